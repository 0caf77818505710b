/*
 * Holds the "public" and "private" host lists for downloads, and keeps unknown JSON keys in a map
 * that is written back out. The fields carry underscores because public and private are Java
 * keywords, and the annotations restore the plain JSON keys. Null members are dropped on writing.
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
        "public",
        "private"
})
public class DownloadHost {

    // Starts empty, so an unset list is written as [], not omitted.
    @JsonProperty("public")
    private List<String> _public = new ArrayList<String>();
    // Same as the public list: empty by default, but a setter may replace it with null.
    @JsonProperty("private")
    private List<String> _private = new ArrayList<String>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The _public
     */
    @JsonProperty("public")
    public List<String> getPublic() {
        return _public;
    }

    /**
     * 
     * @param _public
     *     The public
     */
    @JsonProperty("public")
    public void setPublic(List<String> _public) {
        this._public = _public;
    }

    /**
     * 
     * @return
     *     The _private
     */
    @JsonProperty("private")
    public List<String> getPrivate() {
        return _private;
    }

    /**
     * 
     * @param _private
     *     The private
     */
    @JsonProperty("private")
    public void setPrivate(List<String> _private) {
        this._private = _private;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, whose entries are written as sibling keys.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key overwrites the earlier value.
        this.additionalProperties.put(name, value);
    }

}
