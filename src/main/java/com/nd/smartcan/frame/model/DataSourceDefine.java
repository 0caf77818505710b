/*
 * Holds one data source's settings, such as the source type, an Api reference, list or detail
 * mode, paging, expiry, the response key and sort fields and an "Encrypt" string list, and Jackson
 * maps them to and from JSON. Keys with no declared property are collected into a map on reading
 * and written back as top-level keys. The with* methods change this same instance and return it,
 * so settings can be chained.
 */
package com.nd.smartcan.frame.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nd.smartcan.datalayer.cache.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NON_NULL leaves out null fields on writing, so fields that start with a value are written unless
 * set to null. Properties missing from the order list, such as lastPageCondition and classId, come
 * after the listed ones.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "type",
        "apiId",
        "mode",
        "increment",
        "expire",
        "pagesize",
        "response_field",
        "api",
        "Encrypt"
})
public class DataSourceDefine {

    // Default for expire; its unit is not fixed by this class.
    private static final int DEFAULT_EXPIRE = 600;
    private static final int DEFAULT_PAGE_SIZE = 50;
    public static final int LAST_PAGE_ZERO = 0;
    public static final int LAST_PAGE_ONE = 1;

    // The two values used for lastPageCondition, whose default is the second one (1).
    public static final int LASTPAGECONDITION_ZERO = 0;
    public static final int LASTPAGECONDITION_LESSTHANPAGESIZE = 1;

    @JsonProperty("type")
    private String type = "cacheProxy";

    @JsonProperty("apiId")
    private Api apiId;

    @JsonProperty("mode")
    private String mode = "list";
    // Known mode values; setMode and withMode accept any string without checking it against these.
    public static final String MODE_LIST = "list";
    public static final String MODE_DETAIL = "detail";

    @JsonProperty("increment")
    private Integer increment = 0;

    @JsonProperty("expire")
    private Integer expire = DEFAULT_EXPIRE;

    @JsonProperty("pagesize")
    private Integer pagesize = DEFAULT_PAGE_SIZE;

    // As a primitive int this is always written despite NON_NULL.
    @JsonProperty("lastPageCondition")
    private int lastPageCondition = LASTPAGECONDITION_LESSTHANPAGESIZE;

    // Jackson reaches this through the annotated field, as there is no getter or setter for it.
    // The instance is created up front because withKeyField and withSortField write into it.
    @JsonProperty("response_field")
    private ResponseField responseField = new ResponseField();

    @JsonProperty("api")
    private String api;

    @JsonProperty("Encrypt")
    private List<String> encrypt;

    @JsonProperty("classId")
    private String classId;

    // The any-setter fills this map with unknown JSON keys and the any-getter writes them back
    // flat; JsonIgnore keeps the map from showing up as a property of its own.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("apiId")
    public Api getApiId() {
        return apiId;
    }

    @JsonProperty("apiId")
    public void setApiId(Api apiId) {
        this.apiId = apiId;
    }

    @JsonProperty("mode")
    public String getMode() {
        return mode;
    }

    @JsonProperty("mode")
    public void setMode(String mode) {
        this.mode = mode;
    }

    @JsonProperty("increment")
    public Integer getIncrement() {
        return increment;
    }

    @JsonProperty("increment")
    public void setIncrement(Integer increment) {
        this.increment = increment;
    }

    @JsonProperty("expire")
    public Integer getExpire() {
        return expire;
    }

    @JsonProperty("expire")
    public void setExpire(Integer expire) {
        this.expire = expire;
    }

    @JsonProperty("pagesize")
    public Integer getPagesize() {
        return pagesize;
    }

    @JsonProperty("pagesize")
    public void setPagesize(Integer pagesize) {
        this.pagesize = pagesize;
    }

    // 是否是最后一页依据（列表返回的最后一页）
    @JsonProperty("lastPageCondition")
    public int getLastPageCondition() {
        return lastPageCondition;
    }

    @JsonProperty("lastPageCondition")
    public void setLastPageCondition(int lastPageCondition) {
        this.lastPageCondition = lastPageCondition;
    }

    @JsonProperty("api")
    public String getApi() {
        return api;
    }

    @JsonProperty("api")
    public void setApi(String api) {
        this.api = api;
    }

    @JsonProperty("Encrypt")
    public List<String> getEncrypt() {
        return encrypt;
    }

    // Copies the list, so later changes to the caller's list do not reach this object; a null
    // argument throws NullPointerException from the ArrayList constructor.
    @JsonProperty("Encrypt")
    public void setEncrypt(List<String> encrypt) {
        this.encrypt = new ArrayList<String>(encrypt);
    }

    @JsonProperty("classId")
    public String getClassId() {
        return classId;
    }

    @JsonProperty("classId")
    public void setClassId(String classId) {
        this.classId = classId;
    }

    // Returns the live map, so changes made by the caller change what is serialized.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Like every with* method here, this changes this instance in place and returns it; no copy is
    // made.
    public DataSourceDefine withType(String type) {
        this.type = type;
        return this;
    }

    public DataSourceDefine withApiId(Api apiId) {
        this.apiId = apiId;
        return this;
    }

    public DataSourceDefine withMode(String mode) {
        this.mode = mode;
        return this;
    }

    public DataSourceDefine withIncrement(Integer increment) {
        this.increment = increment;
        return this;
    }

    public DataSourceDefine withExpire(Integer expire) {
        this.expire =expire;
        return this;
    }

    public DataSourceDefine withPagesize(Integer pagesize) {
        this.pagesize = pagesize;
        return this;
    }

    public DataSourceDefine withLastPageCondition(int lastPageCondition) {
        this.lastPageCondition = lastPageCondition;
        return this;
    }

    // Writes into the nested responseField, so the value is written as response_field.key_field.
    public DataSourceDefine withKeyField(String keyField) {
        responseField.setKeyField(keyField);
        return this;
    }

    public DataSourceDefine withSortField(String sortField) {
        responseField.setSortField(sortField);
        return this;
    }

    public DataSourceDefine withApi(String api) {
        this.api = api;
        return this;
    }

    // Copies like setEncrypt does; a null list throws NullPointerException.
    public DataSourceDefine withEncrypt(List<String> encrypt) {
        this.encrypt = new ArrayList<>(encrypt);
        return this;
    }

    public DataSourceDefine withClassId(String classId) {
        this.classId = classId;
        return this;
    }

    public DataSourceDefine withAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
        return this;
    }
}
