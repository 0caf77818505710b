/*
 * Maps a host record: an "ip" string, a nested Data, "host_key", "expire_at" and "update_at". Null
 * members are dropped on writing, and unknown keys round-trip through a map. The deprecated
 * default and proxy accessors reach through data to its HostData entries. JsonIgnore keeps them
 * out of the JSON mapping, so they add no keys.
 */
package com.nd.smartcan.content.base.bean;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "ip",
        "data",
        "expires",
        "expire_at",
        "update_at",
        "host_key"
})
public class Host {

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    @JsonProperty("ip")
    private String ip;
    @JsonProperty("data")
    private Data data;

    // The getters and setters for this field and the two longs below carry no annotation, so the
    // field annotations supply the JSON names.
    @JsonProperty("host_key")
    private String host_key;

    // Primitive long: 0 when absent, and always written, since NON_NULL cannot drop it.
    @JsonProperty("expire_at")
    private long expire_at;

    @JsonProperty("update_at")
    private long update_at;

    /**
     * 
     * @return
     *     The ip
     */
    @JsonProperty("ip")
    public String getIp() {
        return ip;
    }

    /**
     * 
     * @param ip
     *     The ip
     */
    @JsonProperty("ip")
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * 
     * @return
     *     The data
     */
    @JsonProperty("data")
    public Data getData() {
        return data;
    }

    /**
     * 
     * @param data
     *     The data
     */
    @JsonProperty("data")
    public void setData(Data data) {
        this.data = data;
    }

    @Deprecated
    @JsonIgnore
    public void setDefaultData(HostData defaultHostData) {
        // Does nothing while data is null; it never creates a Data. Call setData first, or the
        // value passed in is lost without notice.
        if (data != null) {
            data.setDefault(defaultHostData);
        }
    }

    @Deprecated
    @JsonIgnore
    public void setProxyData(HostData proxyHostData) {
        if (data != null) {
            data.setProxy(proxyHostData);
        }
    }

    @Deprecated
    @JsonIgnore
    public HostData getDefaultData() {
       // Returns null both when data is missing and when data has no default, so a caller cannot
       // tell the two cases apart.
       if (data == null) {
           return null;
       }
        return data.getDefault();
    }

    @Deprecated
    @JsonIgnore
    public HostData getProxyData() {
       // Same null rule as getDefaultData, for the proxy entry.
       if (data == null) {
           return null;
       }
        return data.getProxy();
    }

    public String getHost_key() {
        return host_key;
    }

    public void setHost_key(String host_key) {
        this.host_key = host_key;
    }

    public long getExpire_at() {
        return expire_at;
    }

    public void setExpire_at(long expire_at) {
        this.expire_at = expire_at;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Live map, written out as top-level keys of the host object.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key keeps the last value.
        this.additionalProperties.put(name, value);
    }

}
