/*
 * Holds an upload string and a download string, used by Data for its "default" and "proxy"
 * entries. Null members are dropped when written, and unknown JSON keys are kept in a map and
 * written back.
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
        "upload",
        "download"
})
public class HostData {

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    // Both strings stay null until set, so an unset one is left out of the output.
    @JsonProperty("upload")
    private String upload;
    @JsonProperty("download")
    private String download;

    /**
     * 
     * @return
     *     The upload
     */
    @JsonProperty("upload")
    public String getUpload() {
        return upload;
    }

    /**
     * 
     * @param upload
     *     The upload
     */
    @JsonProperty("upload")
    public void setUpload(String upload) {
        this.upload = upload;
    }

    /**
     * 
     * @return
     *     The download
     */
    @JsonProperty("download")
    public String getDownload() {
        return download;
    }

    /**
     * 
     * @param download
     *     The download
     */
    @JsonProperty("download")
    public void setDownload(String download) {
        this.download = download;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map; its entries appear beside "upload" and "download".
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key overwrites the earlier value.
        this.additionalProperties.put(name, value);
    }

}
