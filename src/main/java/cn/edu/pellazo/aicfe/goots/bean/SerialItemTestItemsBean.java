/*
 * Models one item of a test question. Gson fills its prompt, images, choices, correct answers and
 * blank count from camelCase JSON keys, and two extra fields track the student's response on the
 * client. A SerialItemTestQuestionBean holds a list of these, and each item holds its
 * SerialItemTestItemChoicesBean choices, so one question deserializes as a three-level tree.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SerialItemTestItemsBean implements Serializable {

    @SerializedName("answerAnalye")
    private String answerAnalye;
    /**
     * blankNum is a primitive int, so a missing key leaves it 0 rather than null.
     */
    @SerializedName("blankNum")
    private int blankNum;
    @SerializedName("choices")
    private List<SerialItemTestItemChoicesBean> choices;
    /**
     * correctAnswer is a list of strings kept apart from the isTrueChoice flag on each choice;
     * nothing here keeps the two in step, so code that marks choices must update both itself.
     */
    @SerializedName("correctAnswer")
    private List<String> correctAnswer;
    @SerializedName("hasPercentage")
    private boolean hasPercentage;
    @SerializedName("hasRash")
    private boolean hasRash;
    @SerializedName("images")
    private String images;
    @SerializedName("itemSeq")
    private int itemSeq;
    /**
     * keyWords, tagPoints and tags are wildcard lists, so Gson fills them with its generic types:
     * maps for objects, strings, doubles for numbers, booleans and nested lists.
     */
    @SerializedName("keyWords")
    private List<?> keyWords;
    @SerializedName("prompt")
    private String prompt;
    @SerializedName("questionItemId")
    private String questionItemId;
    @SerializedName("tagPoints")
    private List<?> tagPoints;
    @SerializedName("tags")
    private List<?> tags;
    @SerializedName("type")
    private String type;
    /**
     * isAnswered starts true through its initializer, and this holds after Gson parsing because
     * the class has an implicit no-argument constructor that Gson calls. An item therefore counts
     * as answered unless the JSON carries an isAnswered key or setAnswered(false) is called.
     */
    private boolean isAnswered=true;//该题是否作答
    private String studentAnswer;//学生答案

    public String getAnswerAnalye() {
        return answerAnalye;
    }

    public int getBlankNum() {
        return blankNum;
    }

    public List<SerialItemTestItemChoicesBean> getChoices() {
        return choices;
    }

    public List<String> getCorrectAnswer() {
        return correctAnswer;
    }

    public String getImages() {
        return images;
    }

    public int getItemSeq() {
        return itemSeq;
    }

    public List<?> getKeyWords() {
        return keyWords;
    }

    public String getPrompt() {
        return prompt;
    }

    public String getQuestionItemId() {
        return questionItemId;
    }

    public String getStudentAnswer() {
        return studentAnswer;
    }

    public List<?> getTagPoints() {
        return tagPoints;
    }

    public List<?> getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public boolean isHasPercentage() {
        return hasPercentage;
    }

    public boolean isHasRash() {
        return hasRash;
    }

    public void setAnswerAnalye(String answerAnalye) {
        this.answerAnalye = answerAnalye;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    public void setBlankNum(int blankNum) {
        this.blankNum = blankNum;
    }

    public void setChoices(List<SerialItemTestItemChoicesBean> choices) {
        this.choices = choices;
    }

    public void setCorrectAnswer(List<String> correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public void setHasPercentage(boolean hasPercentage) {
        this.hasPercentage = hasPercentage;
    }

    public void setHasRash(boolean hasRash) {
        this.hasRash = hasRash;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public void setItemSeq(int itemSeq) {
        this.itemSeq = itemSeq;
    }

    public void setKeyWords(List<?> keyWords) {
        this.keyWords = keyWords;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setQuestionItemId(String questionItemId) {
        this.questionItemId = questionItemId;
    }

    public void setStudentAnswer(String studentAnswer) {
        this.studentAnswer = studentAnswer;
    }

    public void setTagPoints(List<?> tagPoints) {
        this.tagPoints = tagPoints;
    }

    public void setTags(List<?> tags) {
        this.tags = tags;
    }

    public void setType(String type) {
        this.type = type;
    }

}
