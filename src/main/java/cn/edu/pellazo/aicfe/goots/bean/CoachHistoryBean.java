/*
 * Holds an int code together with a list of CoachHistoryInfo records; the setter stores and the
 * getter returns the same list reference, with no copying, and the list is null until set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class CoachHistoryBean implements Serializable {
    private int code;
    private List<CoachHistoryInfo> conference;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<CoachHistoryInfo> getConference() {
        return conference;
    }

    public void setConference(List<CoachHistoryInfo> conference) {
        this.conference = conference;
    }
}
