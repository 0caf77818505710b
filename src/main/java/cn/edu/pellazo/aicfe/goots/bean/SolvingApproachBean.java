/*
 * Data holder for one JSON object that Gson maps through @SerializedName into eight string fields
 * and an int status; each key is the snake_case form of its field, such as answer_content for
 * answerContent. The getters and setters only read and write the fields, with no checks or
 * conversion, so missing keys leave the strings null and status at 0.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SolvingApproachBean implements Serializable {
    @SerializedName("answer_content")
    private String answerContent;
    @SerializedName("ask_content")
    private String askContent;
    @SerializedName("course")
    private String course;
    @SerializedName("grade")
    private String grade;
    @SerializedName("heuristic_suggestion")
    private String heuristicSuggestion;
    @SerializedName("knowledge_point_explanation")
    private String knowledgePointExplanation;
    @SerializedName("question_content")
    private String questionContent;
    /**
     * An int rather than a string, so a non-numeric JSON value here would make Gson fail to parse
     * the object instead of storing it.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("title")
    private String title;

    public String getAnswerContent() {
        return answerContent;
    }

    public String getAskContent() {
        return askContent;
    }

    public String getCourse() {
        return course;
    }

    public String getGrade() {
        return grade;
    }

    public String getHeuristicSuggestion() {
        return heuristicSuggestion;
    }

    public String getKnowledgePointExplanation() {
        return knowledgePointExplanation;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public void setAskContent(String askContent) {
        this.askContent = askContent;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHeuristicSuggestion(String heuristicSuggestion) {
        this.heuristicSuggestion = heuristicSuggestion;
    }

    public void setKnowledgePointExplanation(String knowledgePointExplanation) {
        this.knowledgePointExplanation = knowledgePointExplanation;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
