/*
 * Contract for turning a remote address, local path and direction into a task key.
 */
package com.nd.smartcan.datatransfer.assist.keying;

/**
 * 任务 key 生成器
 */
public interface IKeyGenerator {
    String generate(String remote, String local, boolean isDownFile);
}
