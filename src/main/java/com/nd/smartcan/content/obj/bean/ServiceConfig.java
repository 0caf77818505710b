/*
 * Holds a service's configuration as filled by Jackson through the @JsonProperty names, and turns
 * its loosely typed strategies map into transfer decisions. The three strategy readers,
 * getChunkSize, isParallelTransfer and getDownloadDirect, each walk nested maps under strategies
 * by fixed string keys. Each falls back to a fixed default whenever a level is missing, so a
 * config with no strategies still yields a 5 MB chunk size, parallel transfer and a
 * download-direct value of -1. The remaining fields are plain values whose getters and setters do
 * no checks.
 */
package com.nd.smartcan.content.obj.bean;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.nd.smartcan.content.obj.TaskType;

import java.util.Map;
import java.util.Set;

/**
 *
 * 服务类
 */

public class ServiceConfig {

    @JsonProperty("bucketName")
    private Map bucketName;
    @JsonProperty("create_at")
    private long create_at;
    @JsonProperty("developer_uid")
    private long developer_uid;
    @JsonProperty("direct")
    private int direct;
    @JsonProperty("domain")
    private String domain;
    @JsonProperty("env")
    private int env;
    @JsonProperty("expires_time")
    private long expires_time;
    @JsonProperty("host")
    private String host;
    @JsonProperty("info")
    private String info;
    @JsonProperty("name")
    private String name;
    @JsonProperty("platform")
    private String platform;
    @JsonProperty("ployId")
    private String ployId;
    @JsonProperty("router")
    private Map router;
    @JsonProperty("sdk_transfer_strategy")
    private Map sdk_transfer_strategy;
    @JsonProperty("service_id")
    private String service_id;
    /**
     * Nested raw maps: the methods below read strategies.platform_transfer_strategy.<task
     * type>.chunk_size and .concurrent, and strategies.direct.downloadDirect. Each level is cast
     * to Map, so a level of another type throws ClassCastException.
     */
    @JsonProperty("strategies")
    private Map strategies;

    private static final int CHUNK_DEFAULT = 5 * 1024 * 1024;  // 默认分块为5M

    private static final String KEY_BUCKETNAME = "bucketName";
    private static final String KEY_CREATE_AT = "create_at";
    private static final String KEY_DEVELOPER_UID = "developer_uid";
    private static final String KEY_DIRECT = "direct";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_ENV = "env";
    private static final String KEY_EXPIRES_TIME = "expires_time";
    private static final String KEY_HOST = "host";
    private static final String KEY_INFO = "info";
    private static final String KEY_NAME = "name";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_PLOYID = "ployId";
    private static final String KEY_ROUTER = "router";
    private static final String KEY_SDK_TRANSFER_STRATEGY = "sdk_transfer_strategy";
    private static final String KEY_SERVICE_ID = "service_id";
    private static final String KEY_STRATEGIES = "strategies";

    public ServiceConfig() {
    }

    public Map getBucketName() {
        return bucketName;
    }

    /**
     * Returns the chunk size in bytes for a file of fileSize bytes, picked from this task type's
     * chunk_size map. Its keys are "start,end" ranges in whole megabytes and its values are
     * Integer megabytes; with no such map or no matching range it returns CHUNK_DEFAULT.
     */
    public int getChunkSize(TaskType taskType, long fileSize) {
        if (strategies != null) {
            Object platformStrategy = strategies.get("platform_transfer_strategy");
            if (platformStrategy != null) {
                Object strategy = ((Map)platformStrategy).get(taskType.getType());
                if (strategy != null) {
                    Object chunkSize = ((Map) strategy).get("chunk_size");
                    if (chunkSize != null) {
                        Map chunkMap = (Map) chunkSize;
                        // The division is done on long values before the float conversion, so the
                        // size is truncated to whole megabytes: 10,485,759 bytes gives 9, not
                        // 9.99.
                        float fileSizeMb = fileSize / (1024 * 1024);
                        // Keys are tried in the map's iteration order and the first range
                        // containing the size wins, so with overlapping ranges the result depends
                        // on that order.
                        for(Object key : chunkMap.keySet()) {
                            // String.split drops trailing empty parts, so "10," yields one element
                            // and therefore no end, while ",10" yields an empty start. A key that
                            // is not a String throws ClassCastException, and a non-numeric bound
                            // throws NumberFormatException.
                            String[] range = ((String)key).split(",");
                            Integer start = 0;
                            if (range[0].length() > 0) {
                                start = Integer.parseInt(range[0]);
                            }
                            Integer end = Integer.MAX_VALUE;
                            if (range.length > 1) {
                                if (!TextUtils.isEmpty(range[1])) {
                                    end = Integer.parseInt(range[1]);
                                }
                            }
                            // Start is inclusive and end exclusive: with keys "0,10" and "10," a
                            // 10 MB file takes the second range, and a value of 2 there returns 2
                            // * 1024 * 1024 = 2,097,152.
                            if (fileSizeMb >= start && fileSizeMb < end) {
                                Integer value = (Integer) chunkMap.get(key);
                                return value * 1024* 1024;
                            }
                        }
                    }
                }
            }
        }

        return CHUNK_DEFAULT;
    }

    public long getCreate_at() {
        return create_at;
    }

    public long getDeveloper_uid() {
        return developer_uid;
    }

    public int getDirect() {
        return direct;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Returns strategies.direct.downloadDirect as an int, or -1 when strategies, the direct map or
     * the entry is absent. A non-Integer entry throws ClassCastException.
     */
    public int getDownloadDirect() {
        if (strategies != null) {
            Object directStrategy = strategies.get("direct");
            if (directStrategy != null) {
                Object status = ((Map)directStrategy).get("downloadDirect");
                if (status != null) {
                    return (Integer)status;
                }
            }
        }

        return -1;
    }

    public int getEnv() {
        return env;
    }

    public long getExpires_time() {
        return expires_time;
    }

    public String getHost() {
        return host;
    }

    public String getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPloyId() {
        return ployId;
    }

    public Map getRouter() {
        return router;
    }

    public Map getSdk_transfer_strategy() {
        return sdk_transfer_strategy;
    }

    public String getService_id() {
        return service_id;
    }

    public Map getStrategies() {
        return strategies;
    }

    /**
     * Follows the same path as getChunkSize to the task type's strategy and returns false only
     * when its concurrent entry equals the exact string "disable". Any other value, including
     * "Disable", or any missing level gives true.
     */
    public boolean isParallelTransfer(TaskType taskType) {
        if (strategies != null) {
            Object transferStrategy = strategies.get("platform_transfer_strategy");
            if (transferStrategy != null) {
                Object strategy = ((Map)transferStrategy).get(taskType.getType());
                if (strategy != null) {
                    Object concurrent = ((Map)strategy).get("concurrent");
                    if (concurrent != null) {
                        if (concurrent.equals("disable")) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    public void setBucketName(Map bucketName) {
        this.bucketName = bucketName;
    }

    public void setCreate_at(long create_at) {
        this.create_at = create_at;
    }

    public void setDeveloper_uid(long developer_uid) {
        this.developer_uid = developer_uid;
    }

    public void setDirect(int direct) {
        this.direct = direct;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public void setExpires_time(long expires_time) {
        this.expires_time = expires_time;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPloyId(String ployId) {
        this.ployId = ployId;
    }

    public void setRouter(Map router) {
        this.router = router;
    }

    public void setSdk_transfer_strategy(Map sdk_transfer_strategy) {
        this.sdk_transfer_strategy = sdk_transfer_strategy;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public void setStrategies(Map strategies) {
        this.strategies = strategies;
    }
}
