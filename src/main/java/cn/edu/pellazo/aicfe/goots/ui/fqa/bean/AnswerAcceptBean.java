/*
 * Carries one int, evaluate, as a Serializable bean; it is 0 until set.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;

public class AnswerAcceptBean implements Serializable {
    private int evaluate;

    public int getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(int evaluate) {
        this.evaluate = evaluate;
    }

}
