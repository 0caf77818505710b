/*
 * Jackson bean for the entry that the upload endpoint returns after each chunk. It holds IDs,
 * name, path, scope, flags, counters and timestamps, plus a nested InodeBean with bucket_name,
 * object_name, size, mime and related fields. Each JSON key maps to the field named in its
 * @JsonProperty. Keys with no field are skipped, and missing keys leave Java defaults of 0, false
 * or null.
 */
package com.nd.apm.cs.bean;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.torsavio.smartbaseutils.net.bean.MarsNetEntity;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class Dentry extends MarsNetEntity {
    /**
     * create_at and update_at are longs while expire_at is an int. Jackson rejects a number
     * outside int range for an int field rather than truncating it.
     */
    @JsonProperty("create_at")
    private long create_at;

    @JsonProperty("dentry_id")
    private String dentry_id;

    @JsonProperty("expire_at")
    private int expire_at;

    @JsonProperty("flag")
    private int flag;

    /**
     * folder is false when absent, and its getter is isFolder, the usual bean form for a boolean.
     */
    @JsonProperty("folder")
    private boolean folder;

    @JsonProperty("hits")
    private int hits;

    /**
     * inode stays null when the key is missing, so check getInode() before reading its fields.
     */
    @JsonProperty("inode")
    private InodeBean inode;

    /**
     * This top-level inode_id is separate from InodeBean's own inode_id. Each is filled only from
     * its own JSON level.
     */
    @JsonProperty("inode_id")
    private String inode_id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("parent_id")
    private String parent_id;

    @JsonProperty("path")
    private String path;

    @JsonProperty("scope")
    private int scope;

    @JsonProperty("serviceName")
    private String serviceName;

    @JsonProperty("service_id")
    private String service_id;

    @JsonProperty("type")
    private int type;

    /**
     * uid is an int, so it reads as 0 when absent.
     */
    @JsonProperty("uid")
    private int uid;

    @JsonProperty("update_at")
    private long update_at;

    public long getCreate_at() {
        return create_at;
    }

    public String getDentry_id() {
        return dentry_id;
    }

    public int getExpire_at() {
        return expire_at;
    }

    public int getFlag() {
        return flag;
    }

    public int getHits() {
        return hits;
    }

    public InodeBean getInode() {
        return inode;
    }

    public String getInode_id() {
        return inode_id;
    }

    public String getName() {
        return name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getPath() {
        return path;
    }

    public int getScope() {
        return scope;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getService_id() {
        return service_id;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public long getUpdate_at() {
        return update_at;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public void setDentry_id(String dentry_id) {
        this.dentry_id = dentry_id;
    }

    public void setExpire_at(int expire_at) {
        this.expire_at = expire_at;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public void setInode(InodeBean inode) {
        this.inode = inode;
    }

    public void setInode_id(String inode_id) {
        this.inode_id = inode_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUpdate_at(long update_at) {
        this.update_at = update_at;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Keep
    public static class InodeBean implements Serializable{
        @JsonProperty("bucket_name")
        private String bucket_name;
        @JsonProperty("create_at")
        private long create_at;
        @JsonProperty("ext")
        private String ext;
        @JsonProperty("inode_id")
        private String inode_id;
        @JsonProperty("links")
        private int links;
        @JsonProperty("md5")
        private String md5;
        @JsonProperty("mime")
        private String mime;
        @JsonProperty("object_name")
        private String object_name;
        /**
         * size is read as an int, while create_at and update_at are longs, matching the types used
         * in Dentry.
         */
        @JsonProperty("size")
        private int size;
        @JsonProperty("update_at")
        private long update_at;

        public String getBucket_name() {
            return bucket_name;
        }

        public long getCreate_at() {
            return create_at;
        }

        public String getExt() {
            return ext;
        }

        public String getInode_id() {
            return inode_id;
        }

        public int getLinks() {
            return links;
        }

        public String getMd5() {
            return md5;
        }

        public String getMime() {
            return mime;
        }

        public String getObject_name() {
            return object_name;
        }

        public int getSize() {
            return size;
        }

        public long getUpdate_at() {
            return update_at;
        }

        public void setBucket_name(String bucket_name) {
            this.bucket_name = bucket_name;
        }

        public void setCreate_at(long create_at) {
            this.create_at = create_at;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        public void setInode_id(String inode_id) {
            this.inode_id = inode_id;
        }

        public void setLinks(int links) {
            this.links = links;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setMime(String mime) {
            this.mime = mime;
        }

        public void setObject_name(String object_name) {
            this.object_name = object_name;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public void setUpdate_at(long update_at) {
            this.update_at = update_at;
        }
    }
}
