/*
 * Data holder for a JSON result mapped by Gson through @SerializedName: a pass flag, a show_words
 * string and a words list, with plain accessors.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SensitiveWordsResult implements Serializable {
    /**
     * A primitive, so it reads false when never set or absent from the JSON.
     */
    @SerializedName("pass")
    private boolean pass;
    @SerializedName("show_words")
    private String showWords;
    @SerializedName("words")
    private List<String> words;

    public String getShowWords() {
        return showWords;
    }

    public List<String> getWords() {
        return words;
    }

    public boolean isPass() {
        return pass;
    }

    public void setPass(boolean pass) {
        this.pass = pass;
    }

    public void setShowWords(String showWords) {
        this.showWords = showWords;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }
}
