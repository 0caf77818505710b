/*
 * Pairs a name string with a value string. The constructor sets both, and either one can be
 * replaced later through its setter, so instances are mutable.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class NameValue implements Serializable {
    private String name;
    private String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
