/*
 * Holds one question record, its accepted answer and its tag list as plain Serializable data. An
 * AnswerNewBean is built in one step through its 29-argument constructor and then read or changed
 * through per-field getters and setters. AcceptedAnswer and Tags are separate static nested
 * holders that it references through its accepted_answer and tags fields. Java serialization of an
 * AnswerNewBean walks into accepted_answer, the tags list and every other non-null field value, so
 * each object placed in them must itself be Serializable. Apart from storage, the only behaviour
 * is the outer toString and one name decode in AcceptedAnswer.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import cn.edu.pellazo.aicfe.goots.utils.NameUtils;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class
 * structure; adding, removing or retyping a field changes it, and streams written before the
 * change no longer deserialize into the new shape.
 */
public class AnswerNewBean implements Serializable {

    private String question_id;
    private String ask_user_id;
    private String ask_user_name;
    private String title;
    private String content;
    private String course;
    private String status;
    private String grade;
    private String school_name;
    private String create_date;
    private String target_range;
    /**
     * assign_teacher_id, assign_teacher_name, delete_date, delete_reason, question_level and
     * favorite_id are all typed Object, so they keep whatever value a caller passes, including
     * null; readers must check the runtime type before casting.
     */
    private Object assign_teacher_id;
    private Object assign_teacher_name;
    /**
     * Only this field and tags use the nested holder types; the constructor and setAccepted_answer
     * store the given reference as is, and null is accepted.
     */
    private AnswerNewBean.AcceptedAnswer accepted_answer;
    /**
     * is_del, is_reminded, is_top and is_high_quality are plain ints with no range check anywhere
     * in this class, so any int, not only 0 or 1, is kept and returned unchanged.
     */
    private int is_del;
    private String edu_period;
    private Object delete_date;
    private Object delete_reason;
    private int is_reminded;
    private int is_top;
    private int is_high_quality;
    private String question_type;
    private Object question_level;
    private boolean is_collection;
    private Object favorite_id;
    /**
     * Declared with element type AttachmentModel, but getAttachments hands it back as List<?>, so
     * a reader who needs AttachmentModel elements must cast.
     */
    private List<AttachmentModel> attachments;
    /**
     * answers and question_tags accept lists of any element type; apart from toString, the class
     * never reads their contents.
     */
    private List<?> answers;
    private List<AnswerNewBean.Tags> tags;
    private List<?> question_tags;

    /**
     * This is the only constructor, so code that needs a no-argument constructor cannot build this
     * class. Parameter order differs from field order: ask_user_name comes seventh, after status,
     * while the field sits third. Because the neighbouring parameters are also Strings, a call
     * that follows field order still compiles but shifts values, e.g. the user name lands in
     * title, title in content, and so on down to status landing in ask_user_name.
     */
    public AnswerNewBean(String question_id, String ask_user_id, String title, String content, String course, String status, String ask_user_name,
                         String grade, String school_name, String create_date, String target_range, Object assign_teacher_id, Object assign_teacher_name,
                         AcceptedAnswer accepted_answer,
                         int is_del, String edu_period, Object delete_date, Object delete_reason, int is_reminded, int is_top, int is_high_quality,
                         String question_type, Object question_level,
                         boolean is_collection, Object favorite_id, List<AttachmentModel> attachments, List<?> answers, List<Tags> tags, List<?> question_tags) {
        // Every argument is stored by reference: the lists passed in are kept themselves, not
        // copied, so later changes the caller makes to them show up in this bean and in its
        // toString.
        this.question_id = question_id;
        this.ask_user_id = ask_user_id;
        this.title = title;
        this.content = content;
        this.course = course;
        this.status = status;
        this.ask_user_name = ask_user_name;
        this.grade = grade;
        this.school_name = school_name;
        this.create_date = create_date;
        this.target_range = target_range;
        this.assign_teacher_id = assign_teacher_id;
        this.assign_teacher_name = assign_teacher_name;
        this.accepted_answer = accepted_answer;
        this.is_del = is_del;
        this.edu_period = edu_period;
        this.delete_date = delete_date;
        this.delete_reason = delete_reason;
        this.is_reminded = is_reminded;
        this.is_top = is_top;
        this.is_high_quality = is_high_quality;
        this.question_type = question_type;
        this.question_level = question_level;
        this.is_collection = is_collection;
        this.favorite_id = favorite_id;
        this.attachments = attachments;
        this.answers = answers;
        this.tags = tags;
        this.question_tags = question_tags;
    }

    /**
     * Returns the stored nested object itself, so calling setters on the result changes this
     * bean's accepted answer as well.
     */
    public AnswerNewBean.AcceptedAnswer getAccepted_answer() {
        return accepted_answer;
    }

    public List<?> getAnswers() {
        return answers;
    }

    public String getAsk_user_id() {
        return ask_user_id;
    }

    public String getAsk_user_name() {
        return ask_user_name;
    }

    public Object getAssign_teacher_id() {
        return assign_teacher_id;
    }

    public Object getAssign_teacher_name() {
        return assign_teacher_name;
    }

    /**
     * Widens the stored List<AttachmentModel> to List<?>; the same list object is returned, while
     * setAttachments still requires List<AttachmentModel>.
     */
    public List<?> getAttachments() {
        return attachments;
    }

    public String getContent() {
        return content;
    }

    public String getCourse() {
        return course;
    }

    public String getCreate_date() {
        return create_date;
    }

    public Object getDelete_date() {
        return delete_date;
    }

    public Object getDelete_reason() {
        return delete_reason;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public Object getFavorite_id() {
        return favorite_id;
    }

    public String getGrade() {
        return grade;
    }

    public int getIs_del() {
        return is_del;
    }

    public int getIs_high_quality() {
        return is_high_quality;
    }

    public int getIs_reminded() {
        return is_reminded;
    }

    public int getIs_top() {
        return is_top;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public Object getQuestion_level() {
        return question_level;
    }

    public List<?> getQuestion_tags() {
        return question_tags;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getStatus() {
        return status;
    }

    public List<AnswerNewBean.Tags> getTags() {
        return tags;
    }

    public String getTarget_range() {
        return target_range;
    }

    public String getTitle() {
        return title;
    }

    /**
     * is_collection is the only boolean field on this class, which is why its accessor carries the
     * is prefix while the int flags use get.
     */
    public boolean isIs_collection() {
        return is_collection;
    }

    public void setAccepted_answer(AnswerNewBean.AcceptedAnswer accepted_answer) {
        this.accepted_answer = accepted_answer;
    }

    public void setAnswers(List<?> answers) {
        this.answers = answers;
    }

    public void setAsk_user_id(String ask_user_id) {
        this.ask_user_id = ask_user_id;
    }

    public void setAsk_user_name(String ask_user_name) {
        this.ask_user_name = ask_user_name;
    }

    public void setAssign_teacher_id(Object assign_teacher_id) {
        this.assign_teacher_id = assign_teacher_id;
    }

    public void setAssign_teacher_name(Object assign_teacher_name) {
        this.assign_teacher_name = assign_teacher_name;
    }

    public void setAttachments(List<AttachmentModel> attachments) {
        this.attachments = attachments;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setDelete_date(Object delete_date) {
        this.delete_date = delete_date;
    }

    public void setDelete_reason(Object delete_reason) {
        this.delete_reason = delete_reason;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public void setFavorite_id(Object favorite_id) {
        this.favorite_id = favorite_id;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setIs_collection(boolean is_collection) {
        this.is_collection = is_collection;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public void setIs_high_quality(int is_high_quality) {
        this.is_high_quality = is_high_quality;
    }

    public void setIs_reminded(int is_reminded) {
        this.is_reminded = is_reminded;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setQuestion_level(Object question_level) {
        this.question_level = question_level;
    }

    public void setQuestion_tags(List<?> question_tags) {
        this.question_tags = question_tags;
    }

    public void setQuestion_type(String question_type) {
        this.question_type = question_type;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTags(List<AnswerNewBean.Tags> tags) {
        this.tags = tags;
    }

    public void setTarget_range(String target_range) {
        this.target_range = target_range;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and the Object, int, boolean and list fields
        // are not, so a null String prints as 'null' and a null Object as null. accepted_answer
        // and each Tags element print through Object's default toString, which gives the class
        // name and hash code, because neither nested class overrides it.
        return "AnswerNewBean{" +
                " question_id='" + question_id + '\'' +
                ", ask_user_id='" + ask_user_id + '\'' +
                ", ask_user_name='" + ask_user_name + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", course='" + course + '\'' +
                ", status='" + status + '\'' +
                ", grade='" + grade + '\'' +
                ", school_name='" + school_name + '\'' +
                ", create_date='" + create_date + '\'' +
                ", target_range='" + target_range + '\'' +
                ", assign_teacher_id=" + assign_teacher_id +
                ", assign_teacher_name=" + assign_teacher_name +
                ", accepted_answer=" + accepted_answer +
                ", is_del=" + is_del +
                ", edu_period='" + edu_period + '\'' +
                ", delete_date=" + delete_date +
                ", delete_reason=" + delete_reason +
                ", is_reminded=" + is_reminded +
                ", is_top=" + is_top +
                ", is_high_quality=" + is_high_quality +
                ", question_type='" + question_type + '\'' +
                ", question_level=" + question_level +
                ", is_collection=" + is_collection +
                ", favorite_id=" + favorite_id +
                ", attachments=" + attachments +
                ", answers=" + answers +
                ", tags=" + tags +
                ", question_tags=" + question_tags +
                '}';
    }


    /**
     * Has no declared constructor, so it gets the implicit no-argument one and is filled only
     * through setters; being static, it can be created without an AnswerNewBean instance.
     */
    public static class AcceptedAnswer implements Serializable{
        private String answer_id;
        private String create_date;
        private String content;
        /**
         * tags here is a single Object, not a list of Tags as on the outer class, so its shape is
         * whatever the setter was given.
         */
        private Object tags;
        private Object answer_type;
        private Object grade;
        private String answer_idea;
        private Object voice_file;
        private String school_name;
        private int comment_count;
        private Object answer_level;
        private int is_supported;
        private int is_opposed;
        private int support_count;
        private int oppose_count;
        private int is_accepted;
        private Object delete_date;
        private Object delete_reason;
        private int is_complain;
        private String answer_user;
        private String answer_user_name;
        private String professional_title;
        private int teach_years;
        private int is_reminded;
        /**
         * is_collection and collection are two independent booleans with separate accessors;
         * nothing in the class keeps them equal.
         */
        private boolean is_collection;
        private boolean collection;
        /**
         * Stored and set as a String, but getFavorite_id returns it typed as Object.
         */
        private String favorite_id;
        private String role;
        /**
         * Each of these three lists has a typed setter but a List<?> getter, so readers get the
         * same list object without its element type.
         */
        private List<AttachmentBean> attachments;
        private List<ResourcePackageBaseInfo> recomend_resources;
        private List<AnswerExpandResouceResp> expand_resources;

        public String getAnswer_id() {
            return answer_id;
        }

        public String getAnswer_idea() {
            return answer_idea;
        }

        public Object getAnswer_level() {
            return answer_level;
        }

        public Object getAnswer_type() {
            return answer_type;
        }

        public String getAnswer_user() {
            return answer_user;
        }

        /**
         * Unlike every other getter here, this one transforms the value and returns
         * NameUtils.decodeName of the raw field. setAnswer_user_name stores its argument
         * unchanged, so a name copied from this getter into the setter is stored in its decoded
         * form and passes through decodeName again on the next read.
         */
        public String getAnswer_user_name() {
            return NameUtils.decodeName(answer_user_name);
        }

        public List<?> getAttachments() {
            return attachments;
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

        public Object getDelete_date() {
            return delete_date;
        }

        public Object getDelete_reason() {
            return delete_reason;
        }

        public List<?> getExpand_resources() {
            return expand_resources;
        }

        public Object getFavorite_id() {
            return favorite_id;
        }

        public Object getGrade() {
            return grade;
        }

        public int getIs_accepted() {
            return is_accepted;
        }

        public int getIs_complain() {
            return is_complain;
        }

        public int getIs_opposed() {
            return is_opposed;
        }

        public int getIs_reminded() {
            return is_reminded;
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

        public List<?> getRecomend_resources() {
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

        public Object getTags() {
            return tags;
        }

        public int getTeach_years() {
            return teach_years;
        }

        public Object getVoice_file() {
            return voice_file;
        }

        /**
         * isCollection reads collection and isIs_collection reads is_collection, so picking the
         * wrong accessor returns the other flag.
         */
        public boolean isCollection() {
            return collection;
        }

        public boolean isIs_collection() {
            return is_collection;
        }

        public void setAnswer_id(String answer_id) {
            this.answer_id = answer_id;
        }

        public void setAnswer_idea(String answer_idea) {
            this.answer_idea = answer_idea;
        }

        public void setAnswer_level(Object answer_level) {
            this.answer_level = answer_level;
        }

        public void setAnswer_type(Object answer_type) {
            this.answer_type = answer_type;
        }

        public void setAnswer_user(String answer_user) {
            this.answer_user = answer_user;
        }

        /**
         * Stores the raw value; decoding happens only when it is read back through
         * getAnswer_user_name.
         */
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

        public void setDelete_date(Object delete_date) {
            this.delete_date = delete_date;
        }

        public void setDelete_reason(Object delete_reason) {
            this.delete_reason = delete_reason;
        }

        public void setExpand_resources(List<AnswerExpandResouceResp> expand_resources) {
            this.expand_resources = expand_resources;
        }

        public void setFavorite_id(String favorite_id) {
            this.favorite_id = favorite_id;
        }

        public void setGrade(Object grade) {
            this.grade = grade;
        }

        public void setIs_accepted(int is_accepted) {
            this.is_accepted = is_accepted;
        }

        public void setIs_collection(boolean is_collection) {
            this.is_collection = is_collection;
        }

        public void setIs_complain(int is_complain) {
            this.is_complain = is_complain;
        }

        public void setIs_opposed(int is_opposed) {
            this.is_opposed = is_opposed;
        }

        public void setIs_reminded(int is_reminded) {
            this.is_reminded = is_reminded;
        }

        public void setIs_supported(int is_supported) {
            this.is_supported = is_supported;
        }

        public void setOppose_count(int oppose_count) {
            this.oppose_count = oppose_count;
        }

        public void setProfessional_title(String professional_title) {
            this.professional_title = professional_title;
        }

        public void setRecomend_resources(List<ResourcePackageBaseInfo> recomend_resources) {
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

        public void setTags(Object tags) {
            this.tags = tags;
        }

        public void setTeach_years(int teach_years) {
            this.teach_years = teach_years;
        }

        public void setVoice_file(Object voice_file) {
            this.voice_file = voice_file;
        }
    }
    /**
     * Has only the implicit no-argument constructor. id and answer_id are typed Object, so
     * whatever was set comes back with its runtime type unchanged, while knowledge_code is a
     * String; instances sit in AnswerNewBean's tags list and so must stay Serializable.
     */
    public static class Tags implements Serializable{

        private Object id;
        private Object answer_id;
        private String knowledge_code;

        public Object getAnswer_id() {
            return answer_id;
        }

        public Object getId() {
            return id;
        }

        public String getKnowledge_code() {
            return knowledge_code;
        }

        public void setAnswer_id(Object answer_id) {
            this.answer_id = answer_id;
        }

        public void setId(Object id) {
            this.id = id;
        }

        public void setKnowledge_code(String knowledge_code) {
            this.knowledge_code = knowledge_code;
        }
    }
}
