/*
 * Holds one teacher record read from JSON through Gson, with each private field tied to a key by
 * @SerializedName. Besides the plain accessors, two methods turn JSON text stored inside string
 * fields into lists. Each builds its own Gson instance and leaves the stored string unchanged, so
 * they can be called any number of times in any order. Both catch every exception, print it and
 * fall back to the empty list they started with, so a bad or missing value never reaches the
 * caller as an exception.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so changing the fields changes the JVM-computed one, and older
 * serialized instances can no longer be read.
 */
public class SerialItemTeacherBean implements Serializable {
    @SerializedName("area_code")
    private String areaCode;
    @SerializedName("audit_record_entity")
    private Object auditRecordEntity;
    @SerializedName("audit_result")
    private int auditResult;
    /**
     * autoCode is a long, so whole numbers up to 9,223,372,036,854,775,807 are read exactly. A
     * fractional JSON value makes parsing of the whole bean throw.
     */
    @SerializedName("auto_code")
    private long autoCode;
    @SerializedName("course")
    private String course;
    @SerializedName("create_date")
    private String createDate;
    @SerializedName("declare_date")
    private String declareDate;
    @SerializedName("education_id")
    private String educationId;
    @SerializedName("entry_date")
    private String entryDate;
    @SerializedName("first_apply_master_date")
    private String firstApplyMasterDate;
    @SerializedName("first_audit_pass_date")
    private String firstAuditPassDate;
    /**
     * Holds JSON array text, possibly with escaping backslashes, that getHonoraryTitleList turns
     * into a list. getHonoraryTitle returns it unparsed.
     */
    @SerializedName("honorary_title")
    private String honoraryTitle;
    @SerializedName("id")
    private String id;
    @SerializedName("introduce")
    private Object introduce;
    /**
     * Here isDel is an int, not a boolean, so the JSON must send a number such as 0 or 1. A JSON
     * true or false makes Gson throw for the whole bean.
     */
    @SerializedName("is_del")
    private int isDel;
    @SerializedName("online_range")
    private String onlineRange;
    @SerializedName("online_range_update_date")
    private String onlineRangeUpdateDate;
    @SerializedName("professional_title")
    private String professionalTitle;
    @SerializedName("qq")
    private Object qq;
    @SerializedName("real_name")
    private String realName;
    @SerializedName("school_district_code")
    private Object schoolDistrictCode;
    @SerializedName("school_id")
    private String schoolId;
    @SerializedName("school_name")
    private String schoolName;
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("sex")
    private String sex;
    @SerializedName("status")
    private int status;
    @SerializedName("student_limit")
    private int studentLimit;
    /**
     * Holds JSON array text that getSubscribeRangeList parses on demand. setSubscribeRange does
     * not check it, so a bad value only shows up as an empty list when that method is called.
     */
    @SerializedName("subscribe_range")
    private String subscribeRange;
    @SerializedName("subscribe_range_update_date")
    private String subscribeRangeUpdateDate;
    @SerializedName("teach_years")
    private int teachYears;
    @SerializedName("tenant_id")
    private String tenantId;
    @SerializedName("update_date")
    private String updateDate;

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public Object getAuditRecordEntity() {
        return auditRecordEntity;
    }

    public void setAuditRecordEntity(Object auditRecordEntity) {
        this.auditRecordEntity = auditRecordEntity;
    }

    public int getAuditResult() {
        return auditResult;
    }

    public void setAuditResult(int auditResult) {
        this.auditResult = auditResult;
    }

    public long getAutoCode() {
        return autoCode;
    }

    public void setAutoCode(long autoCode) {
        this.autoCode = autoCode;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDeclareDate() {
        return declareDate;
    }

    public void setDeclareDate(String declareDate) {
        this.declareDate = declareDate;
    }

    public String getEducationId() {
        return educationId;
    }

    public void setEducationId(String educationId) {
        this.educationId = educationId;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public String getFirstApplyMasterDate() {
        return firstApplyMasterDate;
    }

    public void setFirstApplyMasterDate(String firstApplyMasterDate) {
        this.firstApplyMasterDate = firstApplyMasterDate;
    }

    public String getFirstAuditPassDate() {
        return firstAuditPassDate;
    }

    public void setFirstAuditPassDate(String firstAuditPassDate) {
        this.firstAuditPassDate = firstAuditPassDate;
    }

    public String getHonoraryTitle() {
        return honoraryTitle;
    }

    /**
     * Builds a new list on each call, so adding to or removing from the result leaves
     * honoraryTitle untouched. The result can be null, so callers must allow for that as well as
     * for an empty list.
     */
    public List<String> getHonoraryTitleList() {
        // Strips escaping backslashes from the stored title, then parses it as a JSON string array
        List<String> tempList = new ArrayList<>();
        // If honoraryTitle is null, contains throws a NullPointerException, which the catch
        // absorbs, so the result is the empty list.
        try {
            // Parsing happens only when at least one backslash is present. Stored text
            // [\"a\",\"b\"] is parsed, but an unescaped ["a","b"] returns the empty list
            // unchanged.
            if(honoraryTitle.contains("\\")){
                // Every backslash is removed, including any inside the titles themselves. The
                // stored field is never changed here, so repeated calls give the same list.
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the List<String> element type at runtime,
                // which a plain List.class would lose to erasure.
                java.lang.reflect.Type type = new TypeToken<List<String>>(){}.getType();
                // For [\"Senior\",\"Mentor\"], the replace gives ["Senior","Mentor"] and the
                // result is a two-element list. If only backslashes were stored, the stripped text
                // is empty, Gson returns null, and that null is what the method returns.
                tempList = gson.fromJson(honoraryTitle.replace("\\",""), type);
            }
        } catch (Exception e) {
            // On any failure, tempList is still the empty list made at the start, because the
            // assignment above never completes.
            e.printStackTrace();
        }
        return tempList;
    }

    public void setHonoraryTitle(String honoraryTitle) {
        this.honoraryTitle = honoraryTitle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Object getIntroduce() {
        return introduce;
    }

    public void setIntroduce(Object introduce) {
        this.introduce = introduce;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public String getOnlineRange() {
        return onlineRange;
    }

    public void setOnlineRange(String onlineRange) {
        this.onlineRange = onlineRange;
    }

    public String getOnlineRangeUpdateDate() {
        return onlineRangeUpdateDate;
    }

    public void setOnlineRangeUpdateDate(String onlineRangeUpdateDate) {
        this.onlineRangeUpdateDate = onlineRangeUpdateDate;
    }

    public String getProfessionalTitle() {
        return professionalTitle;
    }

    public void setProfessionalTitle(String professionalTitle) {
        this.professionalTitle = professionalTitle;
    }

    public Object getQq() {
        return qq;
    }

    public void setQq(Object qq) {
        this.qq = qq;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Object getSchoolDistrictCode() {
        return schoolDistrictCode;
    }

    public void setSchoolDistrictCode(Object schoolDistrictCode) {
        this.schoolDistrictCode = schoolDistrictCode;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStudentLimit() {
        return studentLimit;
    }

    public void setStudentLimit(int studentLimit) {
        this.studentLimit = studentLimit;
    }

    public String getSubscribeRange() {
        return subscribeRange;
    }

    /**
     * Builds a new list on each call. Its elements are objects that Gson creates from the entries
     * of the stored array.
     */
    public List<AppointmentBean> getSubscribeRangeList() {
        // Parses the stored subscribe range only when it looks like a JSON array
        List<AppointmentBean> tempList = new ArrayList<>();
        // A null subscribeRange makes contains throw. The exception is caught, so the caller gets
        // the empty list.
        try {
            // A bracket anywhere in the text counts. "[]" parses to an empty list, while text such
            // as "none [x]" reaches Gson, fails, and again yields the empty list.
            if(subscribeRange.contains("[")){
                Gson gson = new Gson();
                // The TypeToken keeps the element type, so Gson builds typed objects rather than
                // Maps for each entry.
                java.lang.reflect.Type type = new TypeToken<List<AppointmentBean>>(){}.getType();
                // For [{},{}] this yields two elements. A bare JSON null would make Gson return
                // null, but "null" contains no bracket, so it never reaches this line.
                tempList = gson.fromJson(subscribeRange, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempList;
    }

    public void setSubscribeRange(String subscribeRange) {
        this.subscribeRange = subscribeRange;
    }

    public String getSubscribeRangeUpdateDate() {
        return subscribeRangeUpdateDate;
    }

    public void setSubscribeRangeUpdateDate(String subscribeRangeUpdateDate) {
        this.subscribeRangeUpdateDate = subscribeRangeUpdateDate;
    }

    /**
     * teachYears follows the whole-number rule for int fields; an absent or null key reads as 0.
     */
    public int getTeachYears() {
        return teachYears;
    }

    public void setTeachYears(int teachYears) {
        this.teachYears = teachYears;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Like the other date fields of this bean, update_date stays as the raw JSON string with no
     * parsing or format check.
     */
    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void convert(SerialItemTeacherBean serialItemTeacherBean) {

    }
}
