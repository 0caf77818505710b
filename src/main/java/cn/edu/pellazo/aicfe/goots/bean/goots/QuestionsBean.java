/*
 * Holds a list of QuestionItemBean items with two counts, total and waitingCount, each set on its
 * own.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;
import java.util.List;

public class QuestionsBean implements Serializable {
    private List<QuestionItemBean> items;
    private int total;
    /**
     * waitingCount is not derived from items. The getter returns whatever setWaitingCount last
     * stored, or 0 if it was never called.
     */
    private int waitingCount;

    public List<QuestionItemBean> getItems() {
        return items;
    }

    public void setItems(List<QuestionItemBean> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getWaitingCount() {
        return waitingCount;
    }

    public void setWaitingCount(int waitingCount) {
        this.waitingCount = waitingCount;
    }
}
