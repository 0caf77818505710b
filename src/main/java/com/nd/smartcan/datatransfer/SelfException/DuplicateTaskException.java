/*
 * Checked exception that carries only a message and no cause.
 */
package com.nd.smartcan.datatransfer.SelfException;

/**
 * 相同的任务还没有执行结束
 */
public class DuplicateTaskException extends Exception {
    public DuplicateTaskException(String message) {
        super(message);
    }
}
