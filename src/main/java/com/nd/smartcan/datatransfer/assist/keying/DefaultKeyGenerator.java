/*
 * Keys a task as up_ or down_ plus the hash codes of remote and local; a null value hashes as the
 * text "null".
 */
package com.nd.smartcan.datatransfer.assist.keying;

/**
 * 由远端地址、本地路径和方向生成任务 key；相同的参数得到相同的 key
 */
public class DefaultKeyGenerator implements IKeyGenerator {
    @Override
    public String generate(String remote, String local, boolean isDownFile) {
        return (isDownFile ? "down_" : "up_") + String.valueOf(remote).hashCode() + "_" + String.valueOf(local).hashCode();
    }
}
