/*
 * Holds one favorite entry: a favorite_id, an experience text, a list of AttachmentBean pictures
 * and a question_id.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;
import java.util.List;

public class FaqFavoriteItemBean implements Serializable {
    private String favorite_id;
    private String experience;
    /**
     * The picture list is kept by reference, so edits made through getExperience_pic change the
     * stored list.
     */
    private List<AttachmentBean> experience_pic;
    private String question_id;

    public String getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public List<AttachmentBean> getExperience_pic() {
        return experience_pic;
    }

    public void setExperience_pic(List<AttachmentBean> experience_pic) {
        this.experience_pic = experience_pic;
    }

    public String getQuestion_id() {
        return question_id;
    }
}
