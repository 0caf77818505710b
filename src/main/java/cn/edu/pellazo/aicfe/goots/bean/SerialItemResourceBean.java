/*
 * Holds one resource record read from JSON, with Gson filling each private field from the key in
 * its @SerializedName. Its members are only getters and setters, so the bean does no validation
 * and callers see exactly what was parsed. Dates stay as plain strings, several fields whose JSON
 * shape varies are typed Object, and counts and statuses are int. Java serialization of the bean
 * succeeds only if the values held in its Object fields are themselves serializable.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so any change to the fields changes the JVM-computed one, and
 * instances serialized before the change can no longer be read.
 */
public class SerialItemResourceBean implements Serializable {
    @SerializedName("asset_id")
    private String assetId;
    @SerializedName("asset_type")
    private String assetType;
    /**
     * An int field takes a JSON number only if it is whole: 2 or 2.0 give 2, while 2.5 makes Gson
     * throw a JsonSyntaxException for the entire bean. A missing or null key leaves 0.
     */
    @SerializedName("audit_status")
    private int auditStatus;
    @SerializedName("course")
    private String course;
    @SerializedName("cover")
    private String cover;
    @SerializedName("cover_type")
    private String coverType;
    /**
     * Kept as the raw JSON text, so no date parsing happens and any format is accepted. Comparing
     * or doing arithmetic on dates means parsing this string first.
     */
    @SerializedName("create_date")
    private String createDate;
    @SerializedName("creator_id")
    private String creatorId;
    @SerializedName("curriculum_criteria")
    private String curriculumCriteria;
    @SerializedName("edu_period")
    private String eduPeriod;
    /**
     * An Object field takes whatever JSON shape arrives. With a default Gson, a string becomes
     * String, a number becomes Double, true or false becomes Boolean, an object becomes a Map, an
     * array becomes a List and null stays null. For example, 7 is stored as Double 7.0, not
     * Integer 7.
     */
    @SerializedName("el_identity")
    private Object elIdentity;
    @SerializedName("gehua_asset_cid")
    private Object gehuaAssetCid;
    @SerializedName("gehua_asset_id")
    private Object gehuaAssetId;
    /**
     * A boolean key that is absent or null leaves false, so false here can also mean the key was
     * not sent.
     */
    @SerializedName("is_deleted")
    private boolean isDeleted;
    @SerializedName("is_excellent")
    private boolean isExcellent;
    @SerializedName("is_informed")
    private boolean isInformed;
    @SerializedName("is_sold_out")
    private boolean isSoldOut;
    @SerializedName("is_tagged")
    private boolean isTagged;
    @SerializedName("no_course_type")
    private String noCourseType;
    @SerializedName("origin")
    private String origin;
    /**
     * Read by the same whole-number rule as the other int fields. A page count of 0 is also what
     * an absent key produces.
     */
    @SerializedName("page_count")
    private int pageCount;
    @SerializedName("preview")
    private String preview;
    @SerializedName("resource_id")
    private String resourceId;
    @SerializedName("resource_type")
    private String resourceType;
    @SerializedName("screenshot")
    private String screenshot;
    /**
     * size has no fixed type: a JSON value of 2048 comes back as Double 2048.0, and a quoted value
     * as a String. Callers must check the runtime type before using it.
     */
    @SerializedName("size")
    private Object size;
    @SerializedName("source_file_name")
    private String sourceFileName;
    @SerializedName("status")
    private int status;
    @SerializedName("store_id")
    private String storeId;
    @SerializedName("store_type")
    private String storeType;
    @SerializedName("tchs_one_subject")
    private Object tchsOneSubject;
    @SerializedName("tchs_two_subject")
    private Object tchsTwoSubject;
    @SerializedName("tenant_id")
    private String tenantId;
    @SerializedName("third_url")
    private Object thirdUrl;
    @SerializedName("title")
    private String title;
    @SerializedName("update_by")
    private String updateBy;
    @SerializedName("update_date")
    private String updateDate;
    @SerializedName("weighted_point")
    private Object weightedPoint;
    public String getAssetId() {
        return assetId;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public int getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverType() {
        return coverType;
    }

    public void setCoverType(String coverType) {
        this.coverType = coverType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getCurriculumCriteria() {
        return curriculumCriteria;
    }

    public void setCurriculumCriteria(String curriculumCriteria) {
        this.curriculumCriteria = curriculumCriteria;
    }

    public String getEduPeriod() {
        return eduPeriod;
    }

    public void setEduPeriod(String eduPeriod) {
        this.eduPeriod = eduPeriod;
    }

    /**
     * Returns the value exactly as Gson built it. Casting it to a specific type needs an
     * instanceof check first, or a ClassCastException follows when the JSON shape differs.
     */
    public Object getElIdentity() {
        return elIdentity;
    }

    public void setElIdentity(Object elIdentity) {
        this.elIdentity = elIdentity;
    }

    public Object getGehuaAssetCid() {
        return gehuaAssetCid;
    }

    public void setGehuaAssetCid(Object gehuaAssetCid) {
        this.gehuaAssetCid = gehuaAssetCid;
    }

    public Object getGehuaAssetId() {
        return gehuaAssetId;
    }

    public void setGehuaAssetId(Object gehuaAssetId) {
        this.gehuaAssetId = gehuaAssetId;
    }

    /**
     * Gson maps fields, not accessors, so this doubled is prefix has no effect on the JSON key,
     * which comes from the annotation on isDeleted.
     */
    public boolean isIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isIsExcellent() {
        return isExcellent;
    }

    public void setIsExcellent(boolean isExcellent) {
        this.isExcellent = isExcellent;
    }

    public boolean isIsInformed() {
        return isInformed;
    }

    public void setIsInformed(boolean isInformed) {
        this.isInformed = isInformed;
    }

    public boolean isIsSoldOut() {
        return isSoldOut;
    }

    public void setIsSoldOut(boolean isSoldOut) {
        this.isSoldOut = isSoldOut;
    }

    public boolean isIsTagged() {
        return isTagged;
    }

    public void setIsTagged(boolean isTagged) {
        this.isTagged = isTagged;
    }

    public String getNoCourseType() {
        return noCourseType;
    }

    public void setNoCourseType(String noCourseType) {
        this.noCourseType = noCourseType;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    /**
     * Unlike pageCount, size can also be null when the JSON key is missing, so callers must handle
     * null as well as the varying runtime type.
     */
    public Object getSize() {
        return size;
    }

    public void setSize(Object size) {
        this.size = size;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public void setSourceFileName(String sourceFileName) {
        this.sourceFileName = sourceFileName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getStoreType() {
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public Object getTchsOneSubject() {
        return tchsOneSubject;
    }

    public void setTchsOneSubject(Object tchsOneSubject) {
        this.tchsOneSubject = tchsOneSubject;
    }

    public Object getTchsTwoSubject() {
        return tchsTwoSubject;
    }

    public void setTchsTwoSubject(Object tchsTwoSubject) {
        this.tchsTwoSubject = tchsTwoSubject;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Even a link-like value is held as Object. A JSON string yields a String, so a type check or
     * String.valueOf is needed before it is used as text.
     */
    public Object getThirdUrl() {
        return thirdUrl;
    }

    public void setThirdUrl(Object thirdUrl) {
        this.thirdUrl = thirdUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public Object getWeightedPoint() {
        return weightedPoint;
    }

    /**
     * Any Object is accepted. When Gson writes this bean back to JSON, it serializes the value by
     * its runtime type, so a Map becomes a JSON object and a Double a JSON number.
     */
    public void setWeightedPoint(Object weightedPoint) {
        this.weightedPoint = weightedPoint;
    }
}
