/*
 * Wraps a FaqFavoriteItemBean with display state. The top, valid, selected and editMode flags all
 * start false, and the model also has its own question_id.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

public class FaqFavoriteItemModel implements Serializable {
    private boolean top;
    private boolean valid;
    private boolean selected;
    private boolean editMode;
    private FaqFavoriteItemBean itemBean;
    /**
     * This question_id is separate from the wrapped bean's question_id. Setting one does not
     * update the other.
     */
    private String question_id;

    /**
     * Keeps the bean by reference, so changes made through getItemBean also alter the caller's
     * bean.
     */
    public FaqFavoriteItemModel(FaqFavoriteItemBean itemBean) {
        this.itemBean = itemBean;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public FaqFavoriteItemBean getItemBean() {
        return itemBean;
    }

    public void setItemBean(FaqFavoriteItemBean itemBean) {
        this.itemBean = itemBean;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }
}
