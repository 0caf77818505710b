/*
 * Carries one history record as plain fields: text values, two int values and three lists, each
 * reachable only through its own getter and setter. Nothing is validated or derived. Setters store
 * exactly what they receive, including null. Getters hand back that same value or list reference,
 * so a caller that mutates a returned list also changes this record.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class's fields and methods;
 * adding, removing or renaming any field makes previously serialized instances fail to deserialize
 * with InvalidClassException.
 */
public class CoachHistoryInfo implements Serializable {
    private String drawing_id;
    private String end_time;
    private String answer_time;
    private String comment;
    private String knowledge_point;
    private String teacher_name;
    private String teacher_sex;
    private String teacher_headsmall;
    private String subject;
    private String lessonaudio_url;
    /**
     * endtime is separate from end_time: the two are stored and read independently, and setting
     * one never updates the other, so code reading one will not see a value written to the other.
     */
    private String endtime;
    private String school_name;
    /**
     * id and length are ints, so an instance never set holds 0 for both, which cannot be told
     * apart from an explicit 0.
     */
    private int id;
    private int length;
    /**
     * Because the class is Serializable, serializing a record with a non-null list succeeds only
     * if the list and its ReplyVideoFileBean or SimpleImageInfo elements are themselves
     * serializable; otherwise Java throws NotSerializableException.
     */
    private List<ReplyVideoFileBean> replay_file;
    private List<SimpleImageInfo> student_images;
    private List<String> knowledge_list;
    private String board_file_url;

    public String getDrawing_id() {
        return drawing_id;
    }

    public void setDrawing_id(String drawing_id) {
        this.drawing_id = drawing_id;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getAnswer_time() {
        return answer_time;
    }

    public void setAnswer_time(String answer_time) {
        this.answer_time = answer_time;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getKnowledge_point() {
        return knowledge_point;
    }

    public void setKnowledge_point(String knowledge_point) {
        this.knowledge_point = knowledge_point;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getTeacher_sex() {
        return teacher_sex;
    }

    public void setTeacher_sex(String teacher_sex) {
        this.teacher_sex = teacher_sex;
    }

    public String getTeacher_headsmall() {
        return teacher_headsmall;
    }

    public void setTeacher_headsmall(String teacher_headsmall) {
        this.teacher_headsmall = teacher_headsmall;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getLessonaudio_url() {
        return lessonaudio_url;
    }

    public void setLessonaudio_url(String lessonaudio_url) {
        this.lessonaudio_url = lessonaudio_url;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public List<ReplyVideoFileBean> getReplay_file() {
        return replay_file;
    }

    public void setReplay_file(List<ReplyVideoFileBean> replay_file) {
        this.replay_file = replay_file;
    }

    public List<SimpleImageInfo> getStudent_images() {
        return student_images;
    }

    public void setStudent_images(List<SimpleImageInfo> student_images) {
        this.student_images = student_images;
    }

    public List<String> getKnowledge_list() {
        return knowledge_list;
    }

    public void setKnowledge_list(List<String> knowledge_list) {
        this.knowledge_list = knowledge_list;
    }

    public String getBoard_file_url() {
        return board_file_url;
    }

    public void setBoard_file_url(String board_file_url) {
        this.board_file_url = board_file_url;
    }
}
