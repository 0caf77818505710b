/*
 * Holds the state that is saved for a resumable chunked download: the chunk size and a map from
 * chunk number to bytes already received. It is read and written as JSON by Jackson under the keys
 * "chunk_progresses" and "chunk_size".
 */
package com.nd.smartcan.content.obj.download.chunk;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * 分块下载进度文件实例，用反射实现Json序列化。
 */
public class DownloadStatus {

    private static final String KEY_CHUNK_PROGRESSES  = "chunk_progresses";
    private static final String KEY_CHUNK_SIZE        = "chunk_size";

    @JsonProperty(KEY_CHUNK_PROGRESSES)
    private Map<Integer, Long> chunkProgresses = null;

    @JsonProperty(KEY_CHUNK_SIZE)
    private int chunkSize;

    public Map<Integer, Long> getChunkProgresses() {
        return this.chunkProgresses;
    }

    @JsonIgnore
    public int getChunkSize() {
        return this.chunkSize;
    }

    public  void setChunkProgresses(Map<Integer, Long> chunkProgresses) {
        this.chunkProgresses = chunkProgresses;
    }

    @JsonIgnore
    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    /**
     * Used for deserialization, this constructor leaves the progress map null until JSON or the
     * setter fills it.
     */
    public DownloadStatus() {
    }

    /**
     * Starts a new record with an empty progress map, ready for `put` calls.
     */
    public DownloadStatus(int chunkSize) {
        this.chunkSize = chunkSize;
        this.chunkProgresses = new HashMap<>();
    }
}
