/*
 * Holds the key and sort field names found under "response_field" in a data source definition.
 * Both start as empty strings, not null, so under NON_NULL they are written unless set to null.
 * Unknown keys are kept in a map and written back, and the with* methods return this same instance
 * for chaining.
 */
package com.nd.smartcan.frame.model;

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
        "key_field",
        "sort_field"
})
public class ResponseField {
    // An empty-string default, not null, keeps key_field in the output even when it was never set.
    @JsonProperty("key_field")
    private String keyField = "";
    @JsonProperty("sort_field")
    private String sortField = "";
    // Unknown keys read through the any-setter are kept here and written back flat by the
    // any-getter.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("key_field")
    public String getKeyField() {
        return keyField;
    }

    @JsonProperty("key_field")
    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    @JsonProperty("sort_field")
    public String getSortField() {
        return sortField;
    }

    @JsonProperty("sort_field")
    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public ResponseField withKeyField(String keyField) {
        this.keyField = keyField;
        return this;
    }

    public ResponseField withSortField(String sortField) {
        this.sortField = sortField;
        return this;
    }

    public ResponseField withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }
}
