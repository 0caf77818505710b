/*
 * Holds three Strings, code, name and type, with plain getters and setters; all three are null
 * until set, and none is checked or trimmed.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class CodeInfo implements Serializable {
    private String code;
    private String name;
    private String type;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
