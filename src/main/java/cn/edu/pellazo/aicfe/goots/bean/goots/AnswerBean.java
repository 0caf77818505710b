/*
 * Carries an answer's data: author profile, content, vote tallies and flags, attachments, the
 * answer idea, and the recommended and extended resource lists. Every setter only stores its
 * value, so the flags, counts and names never adjust one another. getAnswer_user_name is the only
 * getter that transforms what it returns.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import cn.edu.pellazo.aicfe.goots.utils.NameUtils;

import java.io.Serializable;
import java.util.List;

public class AnswerBean implements Serializable {

    private String answer_id;//回答id
    private String answer_user;//用户id
    private String answer_user_name;//用户名
    private String content;//内容
    private String create_date;//创建时间
    private int is_accepted;//是否是被采纳的回答(1:是; 0:否)
    private int support_count;//赞成人数
    private int oppose_count;//反对人数
    private int is_supported;//当前用户是赞成(1:是; 0:否)
    private int is_opposed;//当前用户是反对(1:是; 0:否)
    private String grade;
    /**
     * Raw role string; this class has no isStudent or isTeacher helper, so callers compare it
     * themselves.
     */
    private String role;
    private String school_name;//学校
    private String professional_title;//职称
    private int teach_years;//教龄
    /**
     * Has no initializer, unlike the list in AcceptedAnswer, so it stays null until it is set.
     */
    private List<AttachmentBean> attachments;//附件列表
    /**
     * These three fields are camelCase, while AcceptedAnswer names the same data in snake_case, so
     * a name-based mapping reads different keys for the two classes.
     */
    private String answerIdea;//回答思路
    private List<ResourcePackageBaseInfo> recomendResources;//推荐资源
    private List<AnswerExpandResouceResp> expandResources;//扩展资源
    private boolean is_collection;//是否收藏
    private String favorite_id;//当前答案的收藏id
    private int comment_count;//评论数量

    /**
     * Separate from is_collection. getCollection and setCollection touch only this field, and
     * toString leaves it out.
     */
    private boolean collection;

    public String getAnswerIdea() {
        return answerIdea;
    }

    public String getAnswer_id() {
        return answer_id;
    }

    public String getAnswer_user() {
        return answer_user;
    }

    /**
     * Decodes through NameUtils.decodeName on each read, while setAnswer_user_name stores its
     * argument as given.
     */
    public String getAnswer_user_name() {
        return NameUtils.decodeName(answer_user_name);
    }

    public List<AttachmentBean> getAttachments() {
        return attachments;
    }

    public boolean getCollection() {
        return collection;
    }

    public int getComment_count() {
        return comment_count;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_date() {
        return create_date;
    }

    public List<AnswerExpandResouceResp> getExpandResources() {
        return expandResources;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public String getGrade() {
        return grade;
    }

    public int getIs_accepted() {
        return is_accepted;
    }

    public int getIs_opposed() {
        return is_opposed;
    }

    public int getIs_supported() {
        return is_supported;
    }

    public int getOppose_count() {
        return oppose_count;
    }

    public String getProfessional_title() {
        return professional_title;
    }

    public List<ResourcePackageBaseInfo> getRecomendResources() {
        return recomendResources;
    }

    public String getRole() {
        return role;
    }

    public String getSchool_name() {
        return school_name;
    }

    public int getSupport_count() {
        return support_count;
    }

    public int getTeach_years() {
        return teach_years;
    }

    public boolean isIs_collection() {
        return is_collection;
    }

    public void setAnswerIdea(String answerIdea) {
        this.answerIdea = answerIdea;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public void setAnswer_user(String answer_user) {
        this.answer_user = answer_user;
    }

    public void setAnswer_user_name(String answer_user_name) {
        this.answer_user_name = answer_user_name;
    }

    public void setAttachments(List<AttachmentBean> attachments) {
        this.attachments = attachments;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setExpandResources(List<AnswerExpandResouceResp> expandResources) {
        this.expandResources = expandResources;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIs_accepted(int is_accepted) {
        this.is_accepted = is_accepted;
    }

    public void setIs_collection(boolean is_collection) {
        this.is_collection = is_collection;
    }

    public void setIs_opposed(int is_opposed) {
        this.is_opposed = is_opposed;
    }

    /**
     * Stores only the flag and leaves support_count as it was, so a caller that toggles support
     * must also adjust the count.
     */
    public void setIs_supported(int is_supported) {
        this.is_supported = is_supported;
    }

    public void setOppose_count(int oppose_count) {
        this.oppose_count = oppose_count;
    }

    public void setProfessional_title(String professional_title) {
        this.professional_title = professional_title;
    }

    public void setRecomendResources(List<ResourcePackageBaseInfo> recomendResources) {
        this.recomendResources = recomendResources;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setSupport_count(int support_count) {
        this.support_count = support_count;
    }

    public void setTeach_years(int teach_years) {
        this.teach_years = teach_years;
    }

    /**
     * Prints answer_user_name undecoded, unlike getAnswer_user_name, and renders the attachment
     * and resource lists through their elements' own toString.
     */
    @Override
    public String toString() {
        return "AnswerBean{" +
                "answer_id='" + answer_id + '\'' +
                ", answer_user='" + answer_user + '\'' +
                ", answer_user_name='" + answer_user_name + '\'' +
                ", content='" + content + '\'' +
                ", create_date='" + create_date + '\'' +
                ", is_accepted=" + is_accepted +
                ", support_count=" + support_count +
                ", oppose_count=" + oppose_count +
                ", is_supported=" + is_supported +
                ", is_opposed=" + is_opposed +
                ", grade='" + grade + '\'' +
                ", role='" + role + '\'' +
                ", school_name='" + school_name + '\'' +
                ", professional_title='" + professional_title + '\'' +
                ", teach_years=" + teach_years +
                ", attachments=" + attachments +
                ", answerIdea='" + answerIdea + '\'' +
                ", recomendResources=" + recomendResources +
                ", expandResources=" + expandResources +
                ", comment_count=" + comment_count +
                ", is_collection=" + is_collection +
                ", favorite_id='" + favorite_id + '\'' +
                '}';
    }
}
