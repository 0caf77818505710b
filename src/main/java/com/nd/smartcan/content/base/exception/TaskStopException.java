/*
 * Checked exception holding just a message, with no cause or extra fields.
 */
package com.nd.smartcan.content.base.exception;

public class TaskStopException extends Exception {
    public TaskStopException(String message) {
        super(message);
    }
}
