/*
 * A serializable holder for a single error message string, with a plain getter and setter; the
 * message is null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.result;

import java.io.Serializable;

public class GootsError400Result implements Serializable {
    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
