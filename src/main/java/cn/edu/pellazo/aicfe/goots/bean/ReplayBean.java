/*
 * Wraps the list of ReplayAction steps. The list is stored and returned as-is, and it stays null
 * until setReplay is called.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class ReplayBean implements Serializable {
    private List<ReplayAction> replay;

    public List<ReplayAction> getReplay() {
        return replay;
    }

    public void setReplay(List<ReplayAction> replay) {
        this.replay = replay;
    }
}
