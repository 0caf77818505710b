/*
 * Holds one micro-course record as a tree of plain data: the outer class carries scalar fields, a
 * single ContentBean and UnitTestBean, and lists of catalog entries, coursewares, discussions,
 * standards, study materials and untyped questions. Every accessor reads or writes its field
 * directly, with no checks, defaults or copies, so callers share the stored objects and lists with
 * the bean. The outer class and every nested class implement Serializable, so the tree can pass
 * through Java serialization provided whatever sits in the Object-typed fields, the questions list
 * and the catalog entries is serializable too.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No constructor is declared, so the implicit public no-arg constructor applies: a new instance
 * holds null in every reference field, false in both booleans and 0 in play_count until setters
 * run.
 */
public class GootsMicroCourseBean implements Serializable {

    /**
     * A primitive boolean cannot be null, so an unset value and an explicit false look the same;
     * the accessor is named isAuto_public, following the JavaBeans boolean pattern, so bean tools
     * see the property as auto_public.
     */
    private boolean auto_public;
    /**
     * Holds a single ContentBean, null until set; getContent hands back this same instance, so
     * edits made through it change this record.
     */
    private ContentBean content;
    private String course;
    private String create_by;
    private String create_date;
    private String creator_type;
    private String curriculum_criteria;
    private String edu_period;
    /**
     * Typed as Object, like tags and votes below, so any runtime type can be stored here; readers
     * must check the type before casting, and Java serialization of the record fails if the held
     * value is not serializable.
     */
    private Object gehua_asset_id;
    private String id;
    private String introduction;
    private boolean is_excellent;
    private String jurisdiction;
    /**
     * Primitive int, so a record whose play count was never set reads as 0, the same as a real
     * count of zero.
     */
    private int play_count;
    private String resource_type;
    private String source_file_name;
    /**
     * This status is a String while ContentBean.status is an int; the two are separate fields and
     * setting one never updates the other.
     */
    private String status;
    private Object tags;
    private String title;
    private UnitTestBean unit_test;
    private String update_date;
    private String upload_origin;
    private Object votes;
    /**
     * Reuses the CatalogBean type nested in GootsResourcesDetailBean, so any change to that class
     * changes the element shape of this list as well.
     */
    private List<GootsResourcesDetailBean.CatalogBean> catalog;
    private List<CoursewaresBean> coursewares;
    private List<DiscussionsBean> discussions;
    /**
     * With a wildcard element type, readers get each element only as Object, and nothing but null
     * can be added through this reference.
     */
    private List<?> questions;
    /**
     * Each StandardsBean pairs an untyped resource_weight with its own list of TagsBean entries.
     */
    private List<StandardsBean> standards;
    private List<StudyMaterialsBean> study_materials;

    public boolean isAuto_public() {
        return auto_public;
    }

    public void setAuto_public(boolean auto_public) {
        this.auto_public = auto_public;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getCreate_by() {
        return create_by;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getCreator_type() {
        return creator_type;
    }

    public void setCreator_type(String creator_type) {
        this.creator_type = creator_type;
    }

    public String getCurriculum_criteria() {
        return curriculum_criteria;
    }

    public void setCurriculum_criteria(String curriculum_criteria) {
        this.curriculum_criteria = curriculum_criteria;
    }

    public String getEdu_period() {
        return edu_period;
    }

    public void setEdu_period(String edu_period) {
        this.edu_period = edu_period;
    }

    public Object getGehua_asset_id() {
        return gehua_asset_id;
    }

    public void setGehua_asset_id(Object gehua_asset_id) {
        this.gehua_asset_id = gehua_asset_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public boolean isIs_excellent() {
        return is_excellent;
    }

    public void setIs_excellent(boolean is_excellent) {
        this.is_excellent = is_excellent;
    }

    public String getJurisdiction() {
        return jurisdiction;
    }

    public void setJurisdiction(String jurisdiction) {
        this.jurisdiction = jurisdiction;
    }

    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public String getResource_type() {
        return resource_type;
    }

    public void setResource_type(String resource_type) {
        this.resource_type = resource_type;
    }

    public String getSource_file_name() {
        return source_file_name;
    }

    public void setSource_file_name(String source_file_name) {
        this.source_file_name = source_file_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Object getTags() {
        return tags;
    }

    public void setTags(Object tags) {
        this.tags = tags;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public UnitTestBean getUnit_test() {
        return unit_test;
    }

    public void setUnit_test(UnitTestBean unit_test) {
        this.unit_test = unit_test;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }

    public String getUpload_origin() {
        return upload_origin;
    }

    public void setUpload_origin(String upload_origin) {
        this.upload_origin = upload_origin;
    }

    public Object getVotes() {
        return votes;
    }

    public void setVotes(Object votes) {
        this.votes = votes;
    }

    public List<GootsResourcesDetailBean.CatalogBean> getCatalog() {
        return catalog;
    }

    /**
     * Stores the caller's list reference as is; later changes the caller makes to that list show
     * up through getCatalog, and the same holds for every list setter below.
     */
    public void setCatalog(List<GootsResourcesDetailBean.CatalogBean> catalog) {
        this.catalog = catalog;
    }

    public List<CoursewaresBean> getCoursewares() {
        return coursewares;
    }

    public void setCoursewares(List<CoursewaresBean> coursewares) {
        this.coursewares = coursewares;
    }

    public List<DiscussionsBean> getDiscussions() {
        return discussions;
    }

    public void setDiscussions(List<DiscussionsBean> discussions) {
        this.discussions = discussions;
    }

    /**
     * Returns the stored wildcard list itself; elements must be cast by the caller, since this
     * class fixes no element type.
     */
    public List<?> getQuestions() {
        return questions;
    }

    public void setQuestions(List<?> questions) {
        this.questions = questions;
    }

    public List<StandardsBean> getStandards() {
        return standards;
    }

    public void setStandards(List<StandardsBean> standards) {
        this.standards = standards;
    }

    public List<StudyMaterialsBean> getStudy_materials() {
        return study_materials;
    }

    public void setStudy_materials(List<StudyMaterialsBean> study_materials) {
        this.study_materials = study_materials;
    }

    /**
     * Carries its own title, status and upload_origin, separate from the outer record's fields of
     * the same names; status and size here are ints, so unset values read as 0.
     */
    public static class ContentBean implements Serializable {

        private String asset_id;
        private String cover;
        private String duration;
        private String origin;
        /**
         * page_count is an Object rather than a number, so callers must inspect its runtime type
         * before doing arithmetic with it.
         */
        private Object page_count;
        private String preview;
        private int size;
        private int status;
        private String title;
        private String type;
        private String upload_origin;

        public String getAsset_id() {
            return asset_id;
        }

        public void setAsset_id(String asset_id) {
            this.asset_id = asset_id;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getOrigin() {
            return origin;
        }

        public void setOrigin(String origin) {
            this.origin = origin;
        }

        public Object getPage_count() {
            return page_count;
        }

        public void setPage_count(Object page_count) {
            this.page_count = page_count;
        }

        public String getPreview() {
            return preview;
        }

        public void setPreview(String preview) {
            this.preview = preview;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getUpload_origin() {
            return upload_origin;
        }

        public void setUpload_origin(String upload_origin) {
            this.upload_origin = upload_origin;
        }
    }

    /**
     * Holds three strings, with id and paper_id kept as separate fields; the whole object is null
     * on the outer record until setUnit_test is called.
     */
    public static class UnitTestBean implements Serializable {

        private String id;
        private String paper_id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPaper_id() {
            return paper_id;
        }

        public void setPaper_id(String paper_id) {
            this.paper_id = paper_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Only an id and title are kept per discussion; the outer list may hold duplicates, since
     * nothing here checks ids.
     */
    public static class DiscussionsBean implements Serializable {

        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * resource_weight is typed as Object, so its numeric or text form is left to whoever reads it.
     */
    public static class StandardsBean implements Serializable {

        private Object resource_weight;
        private List<TagsBean> tags;

        public Object getResource_weight() {
            return resource_weight;
        }

        public void setResource_weight(Object resource_weight) {
            this.resource_weight = resource_weight;
        }

        public List<TagsBean> getTags() {
            return tags;
        }

        public void setTags(List<TagsBean> tags) {
            this.tags = tags;
        }

        /**
         * Nested inside StandardsBean, so outside code names it as
         * GootsMicroCourseBean.StandardsBean.TagsBean; it holds a code and a type as two plain
         * strings.
         */
        public static class TagsBean implements Serializable {
            private String tag_code;
            private String tag_type;

            public String getTag_code() {
                return tag_code;
            }

            public void setTag_code(String tag_code) {
                this.tag_code = tag_code;
            }

            public String getTag_type() {
                return tag_type;
            }

            public void setTag_type(String tag_type) {
                this.tag_type = tag_type;
            }
        }
    }

    /**
     * Has the same five fields as CoursewaresBean, yet the two are distinct classes, so an element
     * cannot move from one list to the other without copying field by field.
     */
    public static class StudyMaterialsBean implements Serializable {

        private String id;
        /**
         * progress and size are primitive ints, so a missing value reads as 0, and a size above
         * 2147483647 cannot be held.
         */
        private int progress;
        private int size;
        private String source_file_name;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getSource_file_name() {
            return source_file_name;
        }

        public void setSource_file_name(String source_file_name) {
            this.source_file_name = source_file_name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Mirrors StudyMaterialsBean field for field; a change to one class does not carry over to the
     * other.
     */
    public static class CoursewaresBean implements Serializable {

        private String id;
        private int progress;
        private int size;
        private String source_file_name;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getSource_file_name() {
            return source_file_name;
        }

        public void setSource_file_name(String source_file_name) {
            this.source_file_name = source_file_name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
