/*
 * Wraps one int, is_scored; being an int rather than a boolean, it accepts any value and defaults
 * to 0.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LessonScoreBean implements Serializable {
    private int is_scored;

    public int getIs_scored() {
        return is_scored;
    }

    public void setIs_scored(int is_scored) {
        this.is_scored = is_scored;
    }
}
