/*
 * Wraps one int, if_kickout, which reads 0 on an instance never set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LessonKickOutBean implements Serializable {
    private int if_kickout;

    public int getIf_kickout() {
        return if_kickout;
    }

    public void setIf_kickout(int if_kickout) {
        this.if_kickout = if_kickout;
    }
}
