/*
 * Jackson bean for an upload request. It carries name, otherName, parentId, path, mime, scope and
 * size, plus the infoJson and metaJson strings, and holds no logic beyond its getters and setters.
 */
package com.nd.apm.cs.bean;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class CSTokenUploadRequestEntity extends MarsNetEntity {
    /**
     * infoJson : {"purpose":"use"}
     * metaJson : {"convert_version":"720P"}
     * mime : image/gif
     * name : string
     * otherName : string
     * parentId : string
     * path : /a/b/c
     * scope : 1
     * size : 1
     */

    @JsonProperty("infoJson")
    private String infoJson;
    /**
     * Like infoJson, metaJson is a String, so Jackson writes it as a quoted string holding the
     * escaped object text, not as a nested object.
     */
    @JsonProperty("metaJson")
    private String metaJson;
    @JsonProperty("mime")
    private String mime;
    @JsonProperty("name")
    private String name;
    @JsonProperty("otherName")
    private String otherName;
    @JsonProperty("parentId")
    private String parentId;
    @JsonProperty("path")
    private String path;
    /**
     * scope and size are ints, so they read as 0 when absent from the JSON.
     */
    @JsonProperty("scope")
    private int scope;
    @JsonProperty("size")
    private int size;

    public String getInfoJson() {
        return infoJson;
    }

    public String getMetaJson() {
        return metaJson;
    }

    public String getMime() {
        return mime;
    }

    public String getName() {
        return name;
    }

    public String getOtherName() {
        return otherName;
    }

    public String getParentId() {
        return parentId;
    }

    public String getPath() {
        return path;
    }

    public int getScope() {
        return scope;
    }

    public int getSize() {
        return size;
    }

    public void setInfoJson(String infoJson) {
        this.infoJson = infoJson;
    }

    public void setMetaJson(String metaJson) {
        this.metaJson = metaJson;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
