/*
 * Maps one JSON object with two HostData entries ("default" and "proxy"), two DataHosts groups
 * ("hosts" and "sslHosts") and an "expires" number. Jackson fills it through the setters, and on
 * writing it drops null members and emits the listed keys in the fixed order. Any key not named
 * here goes through setAdditionalProperty into one map, and getAdditionalProperties writes it back
 * out flat beside the named keys, so unknown keys round-trip.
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
        "default",
        "proxy",
        "hosts",
        "sslHosts",
        "expires"
})
public class Data {

    // Excluded as a property of its own: it is reached only through the any-setter and any-getter
    // below.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    // Named with an underscore because default is a Java keyword; the annotation keeps the JSON
    // key "default".
    @JsonProperty("default")
    private HostData _default;
    @JsonProperty("proxy")
    private HostData proxy;
    @JsonProperty("hosts")
    private DataHosts hosts;
    @JsonProperty("sslHosts")
    private DataHosts sslHosts;

    // A primitive long, so a missing key leaves 0, and NON_NULL cannot drop it: "expires" is
    // always written.
    @JsonProperty("expires")
    private long expires;

    /**
     * 
     * @return
     *     The _default
     */
    @JsonProperty("default")
    public HostData getDefault() {
        return _default;
    }

    /**
     * 
     * @param _default
     *     The default
     */
    @JsonProperty("default")
    public void setDefault(HostData _default) {
        this._default = _default;
    }

    /**
     * 
     * @return
     *     The proxy
     */
    @JsonProperty("proxy")
    public HostData getProxy() {
        return proxy;
    }

    /**
     * 
     * @param proxy
     *     The proxy
     */
    @JsonProperty("proxy")
    public void setProxy(HostData proxy) {
        this.proxy = proxy;
    }

    /**
     * 
     * @return
     *     The hosts
     */
    @JsonProperty("hosts")
    public DataHosts getHosts() {
        return hosts;
    }

    /**
     * 
     * @param hosts
     *     The hosts
     */
    @JsonProperty("hosts")
    public void setHosts(DataHosts hosts) {
        this.hosts = hosts;
    }

    /**
     * 
     * @return
     *     The sslHosts
     */
    @JsonProperty("sslHosts")
    public DataHosts getSslHosts() {
        return sslHosts;
    }

    /**
     * 
     * @param sslHosts
     *     The sslHosts
     */
    @JsonProperty("sslHosts")
    public void setSslHosts(DataHosts sslHosts) {
        this.sslHosts = sslHosts;
    }

    /**
     * 
     * @return
     *     The expires
     */
    @JsonProperty("expires")
    public long getExpires() {
        return expires;
    }

    /**
     * 
     * @param expires
     *     The expires
     */
    @JsonProperty("expires")
    public void setExpires(long expires) {
        this.expires = expires;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy, so entries a caller adds here appear in the next
        // serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // HashMap put, so a repeated key keeps only its last value.
        this.additionalProperties.put(name, value);
    }

}
