/*
 * Models one answer as the client reads it: author profile, content, vote tallies, attachments, an
 * optional voice file, and recommended and extended resources. Server-style flags are ints in
 * which 1 means yes. Several of them have boolean twins (is_supported/isSupported,
 * is_opposed/isOpposed, is_collection/collection, is_accepted/answerAccepted) that are stored and
 * set independently, so a change must update both sides. Only setIs_supported adjusts a tally when
 * it changes; every other setter just stores its value.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.utils.NameUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AcceptedAnswer implements Serializable {

    /**
     * Kept apart from is_accepted; no method links the two, so isAnswerAccepted and getIs_accepted
     * can disagree.
     */
    private boolean answerAccepted;
    private boolean collection;
    /**
     * This is the only field with an explicit JSON key; the other fields rely on their Java names,
     * so renaming one of them changes the key it maps to.
     */
    @SerializedName("commend_content")
    private String commendContent;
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
    private String role;//用户角色: "STUDENT": 同学; "TEACHER": 老师
    private String school_name;//学校
    private String professional_title;//职称
    private int teach_years;//教龄
    /**
     * Objects built by the constructor start with an empty list sized for five; setAttachments can
     * replace it with null.
     */
    private List<AttachmentBean> attachments = new ArrayList<AttachmentBean>(5);//附件列表
    private Voicebean voice_file;//语音文件
    private String answer_idea;//回答思路
    /**
     * Exposed as getRecomendResources and getExpandResources, so the accessor names are camelCase
     * while these fields stay snake_case.
     */
    private List<ResourcePackageBaseInfo> recomend_resources;//推荐资源
    private List<AnswerExpandResouceResp> expand_resources;//扩展资源
    private boolean is_collection;//是否收藏
    private int comment_and_reply_count;//回复和评论数量
    private int comment_count;
    private String favorite_id;//当前答案的收藏id
    private String heuristic_suggestion;

    /**
     * Boolean mirrors of is_supported and is_opposed. setSupported and setOpposed change only
     * these booleans, and setIs_supported changes only the int flag and the count.
     */
    private boolean isSupported;//是否已经赞成
    private boolean isOpposed;//是否已经反对

    /**
     * The collection argument is stored in the collection field.
     */
    public AcceptedAnswer(boolean answerAccepted, boolean collection, boolean isOpposed) {
        this.answerAccepted = answerAccepted;
        this.collection = collection;
        // is_supported still holds its default 0 here, so isSupported always starts false; none of
        // the constructor arguments sets it.
        isSupported = is_supported == 1;
        this.isOpposed = isOpposed;
    }

    public String getAnswer_id() {
        return answer_id;
    }

    public String getAnswer_idea() {
        return answer_idea;
    }

    public String getAnswer_user() {
        return answer_user;
    }

    /**
     * Returns the stored name after NameUtils.decodeName, while setAnswer_user_name stores its
     * argument without that step, so the setter takes the raw form that this getter decodes.
     */
    public String getAnswer_user_name() {
        return NameUtils.decodeName(answer_user_name);
    }

    public List<AttachmentBean> getAttachments() {
        return attachments;
    }

    public String getCommendContent() {
        return commendContent;
    }

    public int getComment_and_reply_count() {
        return comment_and_reply_count;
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
        return expand_resources;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public String getGrade() {
        return grade;
    }

    public String getHeuristic_suggestion() {
        return heuristic_suggestion;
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
        return recomend_resources;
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

    public Voicebean getVoice_file() {
        return voice_file;
    }

    public boolean isAnswerAccepted() {
        return answerAccepted;
    }

    public boolean isCollection() {
        return collection;
    }

    /**
     * Reads is_collection, while isCollection reads the separate collection field that the
     * constructor sets.
     */
    public boolean isIs_collection() {
        return is_collection;
    }

    public boolean isOpposed() {
        return isOpposed;
    }

    /**
     * TextUtils.equals treats a null role as unequal, so a missing role makes both isStudent and
     * isTeacher false; the match is case-sensitive.
     */
    public boolean isStudent() {
        return TextUtils.equals("STUDENT", role);
    }

    public boolean isSupported() {
        return isSupported;
    }

    public boolean isTeacher() {
        return TextUtils.equals("TEACHER", role);
    }

    public void setAnswerAccepted(boolean answerAccepted) {
        this.answerAccepted = answerAccepted;
    }

    public void setAnswer_id(String answer_id) {
        this.answer_id = answer_id;
    }

    public void setAnswer_idea(String answer_idea) {
        this.answer_idea = answer_idea;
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

    public void setCommendContent(String commendContent) {
        this.commendContent = commendContent;
    }

    public void setComment_and_reply_count(int comment_and_reply_count) {
        this.comment_and_reply_count = comment_and_reply_count;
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

    public void setExpandResources(List<AnswerExpandResouceResp> expand_resources) {
        this.expand_resources = expand_resources;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setHeuristic_suggestion(String heuristic_suggestion) {
        this.heuristic_suggestion = heuristic_suggestion;
    }

    public void setIs_accepted(int is_accepted) {
        this.is_accepted = is_accepted;
    }

    public void setIs_collection(boolean is_collection) {
        this.is_collection = is_collection;
    }

    /**
     * Unlike setIs_supported, this stores the flag without touching oppose_count, so callers must
     * adjust that count themselves.
     */
    public void setIs_opposed(int is_opposed) {
        this.is_opposed = is_opposed;
    }

    /**
     * Keeps support_count in step with the flag: with count 5 and flag 0, setIs_supported(1) gives
     * 6, a repeat call with 1 changes nothing, and setIs_supported(0) brings the count back to 5.
     */
    public void setIs_supported(int is_supported) {
        // Returning early on an unchanged value keeps one vote from being counted twice.
        if (this.is_supported == is_supported) {
            return;
        }
        this.is_supported = is_supported;
        // Any new value other than 1 counts as withdrawing support, so a change from 0 to 2 takes
        // a count of 5 down to 4; isSupported keeps its old value either way.
        if (is_supported == 1) {
            support_count++;
        } else {
            support_count--;
        }
    }

    public void setOppose_count(int oppose_count) {
        this.oppose_count = oppose_count;
    }

    public void setOpposed(boolean opposed) {
        isOpposed = opposed;
    }

    public void setProfessional_title(String professional_title) {
        this.professional_title = professional_title;
    }

    public void setRecomendResources(List<ResourcePackageBaseInfo> recomend_resources) {
        this.recomend_resources = recomend_resources;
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

    public void setSupported(boolean supported) {
        isSupported = supported;
    }

    public void setTeach_years(int teach_years) {
        this.teach_years = teach_years;
    }

    public void setVoice_file(Voicebean voice_file) {
        this.voice_file = voice_file;
    }

    /**
     * A non-static inner class, so creating one with new needs an enclosing AcceptedAnswer
     * instance; size is held as a string and never parsed here.
     */
    public class Voicebean implements Serializable {
        private String id;
        private String size;
        private String source_file_name;
        private String url;

        public String getId() {
            return id;
        }

        public String getSize() {
            return size;
        }

        public String getSource_file_name() {
            return source_file_name;
        }

        public String getUrl() {
            return url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setSource_file_name(String source_file_name) {
            this.source_file_name = source_file_name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
