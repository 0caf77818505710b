/*
 * Pairs an int code with a single CoachHistoryInfo, unlike CoachHistoryBean, which holds a list;
 * conference is null until setConference is called.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class CoachHistoryResult implements Serializable {
    private int code;
    private CoachHistoryInfo conference;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public CoachHistoryInfo getConference() {
        return conference;
    }

    public void setConference(CoachHistoryInfo conference) {
        this.conference = conference;
    }
}
