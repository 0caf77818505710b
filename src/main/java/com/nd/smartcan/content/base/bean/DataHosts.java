/*
 * Holds host lists for the "api", "upload", "protection_api" and "protection_download" keys, plus
 * a nested DownloadHost under "download". Unknown JSON keys are kept in a map and written back.
 * The four lists start empty, so a fresh object returns [] rather than null, but each setter
 * stores whatever it is given, including null. The two protection keys are not named in the order
 * annotation, so Jackson writes them after the three that are.
 */
package com.nd.smartcan.content.base.bean;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "api",
        "download",
        "upload"
})
public class DataHosts {

    // Starts empty, and NON_NULL does not drop empty lists, so an unset api is written as [].
    @JsonProperty("api")
    private List<String> api = new ArrayList<String>();
    // Unlike the lists, this starts null and is left out of the output until set.
    @JsonProperty("download")
    private DownloadHost download;
    @JsonProperty("upload")
    private List<String> upload = new ArrayList<String>();

    // The JSON key is snake_case while the field is camelCase. The getter and setter carry the
    // same annotation, so every access path uses the same name.
    @JsonProperty("protection_api")
    private List<String> protectionApi = new ArrayList<>();

    @JsonProperty("protection_download")
    private List<String> protectionDownload = new ArrayList<>();

    // Filled by setAdditionalProperty with any key not mapped above.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The api
     */
    @JsonProperty("api")
    public List<String> getApi() {
        // Returns the stored list itself, so changes a caller makes to it change this object.
        return api;
    }

    /**
     * 
     * @param api
     *     The api
     */
    @JsonProperty("api")
    public void setApi(List<String> api) {
        this.api = api;
    }

    /**
     * 
     * @return
     *     The download
     */
    @JsonProperty("download")
    public DownloadHost getDownload() {
        return download;
    }

    /**
     * 
     * @param download
     *     The download
     */
    @JsonProperty("download")
    public void setDownload(DownloadHost download) {
        this.download = download;
    }

    /**
     * 
     * @return
     *     The upload
     */
    @JsonProperty("upload")
    public List<String> getUpload() {
        return upload;
    }

    /**
     * 
     * @param upload
     *     The upload
     */
    @JsonProperty("upload")
    public void setUpload(List<String> upload) {
        this.upload = upload;
    }

    @JsonProperty("protection_api")
    public List<String> getProtectionApi() {
        return protectionApi;
    }

    @JsonProperty("protection_api")
    public void setProtectionApi(List<String> protectionApi) {
        this.protectionApi = protectionApi;
    }

    @JsonProperty("protection_download")
    public List<String> getProtectionDownload() {
        return protectionDownload;
    }

    @JsonProperty("protection_download")
    public void setProtectionDownload(List<String> protectionDownload) {
        this.protectionDownload = protectionDownload;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Live map: Jackson writes its entries as top-level keys of this object.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key overwrites the earlier value.
        this.additionalProperties.put(name, value);
    }

}
