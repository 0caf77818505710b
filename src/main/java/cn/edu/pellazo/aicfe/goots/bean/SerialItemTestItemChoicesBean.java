/*
 * Holds one answer choice of a test item, read from and written to JSON by Gson through the
 * content, images and identifier keys, plus two flags kept for the client. Instances sit in the
 * choices list of SerialItemTestItemsBean.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SerialItemTestItemChoicesBean implements Serializable{

    @SerializedName("content")
    private String content;
    @SerializedName("images")
    private String images;
    @SerializedName("identifier")
    private String identifier;
    /**
     * isSelected and isTrueChoice carry no SerializedName, so under Gson's default naming they
     * bind to keys spelled like the field names and stay false when those keys are absent.
     */
    private boolean isSelected;//答案是否被选中
    private boolean isTrueChoice;//是否正确答案

    public String getContent() {
        return content;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getImages() {
        return images;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isTrueChoice() {
        return isTrueChoice;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTrueChoice(boolean trueChoice) {
        isTrueChoice = trueChoice;
    }

}
