/*
 * Holds one conversation entry: a value string, an integer type and a list of AITagEasyTestBean
 * tags. The list is kept by reference, so changes made to it after setLstTagBean show through the
 * getter.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class SpeechConversation implements Serializable {
    private String value;
    private int type;
    private List<AITagEasyTestBean> lstTagBean;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<AITagEasyTestBean> getLstTagBean() {
        return lstTagBean;
    }

    public void setLstTagBean(List<AITagEasyTestBean> lstTagBean) {
        this.lstTagBean = lstTagBean;
    }
}
