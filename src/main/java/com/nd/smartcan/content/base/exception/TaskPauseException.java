/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.nd.smartcan.content.base.exception;

public class TaskPauseException extends Exception {
    public TaskPauseException(String message) {
        super(message);
    }
}
