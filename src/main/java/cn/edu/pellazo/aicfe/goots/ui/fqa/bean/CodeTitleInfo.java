/*
 * Pairs a code with a name and adds an otherType string and a hidden flag read through isHidden;
 * hidden is false and the strings are null until set, and no setter checks its value.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;

public class CodeTitleInfo implements Serializable {
    private String code;
    private String name;
    private String otherType;
    private boolean hidden;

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

    public String getOtherType() {
        return otherType;
    }

    public void setOtherType(String otherType) {
        this.otherType = otherType;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

}
