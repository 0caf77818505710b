package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

/** The signed-in user as the lesson, coach and replay screens read it; it is kept by AppPreferences. */
public class UserManager {

    private static final UserManager instance = new UserManager();

    public static UserManager getInstance() {
        return instance;
    }

    private AppPreferences prefs() {
        return AppPreferences.getInstance();
    }

    public String getUserId() {
        return prefs().getUserId();
    }

    public String getStudentId() {
        return prefs().getUserId();
    }

    public String getSchoolId() {
        return prefs().getSchoolId();
    }

    public String getGrade() {
        return prefs().getGrade();
    }

    /** The grade label, from which StudentInfo.getEduPeriod gives the stage. */
    public String getStudentInfo() {
        return prefs().getGrade();
    }

    public String getPeriod() {
        return prefs().getGrade();
    }

    public String getValidGrade() {
        return prefs().getValidGrade();
    }

    public String getAreaCode() {
        return prefs().getAreaCode();
    }

    public boolean isSameSchoolDenied() {
        return prefs().getDenySameSchool();
    }

    public boolean isHighGradeDenied() {
        return prefs().getDenyHighSchool();
    }

    public boolean isStudent() {
        return "STUDENT".equals(prefs().getObject("role", ""));
    }

    public boolean isDoubleMode() {
        return prefs().isStudentRoleDouble();
    }

    /** Lessons the user was put out of. */
    public ArrayList<String> getOffLiveLessons() {
        return prefs().getKickoffLive();
    }

    /** A new map with the user's login and password (user id and yx token) for requests. */
    public Map<String, String> getBaseParams() {
        return prefs().getLoginParams();
    }

    public Map<String, String> getCommonParams() {
        return prefs().getLoginParams();
    }

    public String getLoginName() {
        return prefs().getUserId();
    }

    public String getPassword() {
        return prefs().getYxToken();
    }

    public boolean getFlag(String key) {
        return prefs().getBoolean(key);
    }

    public boolean getBoolean(String key) {
        return prefs().getBoolean(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBooleanWithDefault(key, defaultValue);
    }

    public Object getPref(Context context, String key, Object defaultValue) {
        return prefs().getObjectWithContext(context, key, defaultValue);
    }

    public void putPref(Context context, String key, Object value) {
        prefs().saveObjectWithContext(context, key, value);
    }

    public boolean hasNewMessage() {
        return prefs().getBoolean("has_new_message");
    }

    public void setHasNewMessage(boolean has) {
        prefs().saveBoolean("has_new_message", has);
    }

    public int getMessageCount() {
        return prefs().getMessageCount();
    }

    public void setMessageCount(int count) {
        prefs().setMessageCount(count);
    }

    /** 3 while the user is in a lesson, 1 after leaving it. */
    public void setConferenceStatus(int status) {
        prefs().saveObject("conference_states", String.valueOf(status));
    }

    /** Seconds spent in a lesson, read back by the evaluation page (1 s to 3 h are kept). */
    public void saveLessonDuration(String lessonId, int seconds) {
        prefs().saveLimitedInt(lessonId, seconds);
    }
}
