/*
 * Keeps the app's login profile and assorted flags in the default SharedPreferences of the
 * application context, through one eagerly created instance that all callers share. saveUser
 * writes the profile fields in a single batch and clearUser blanks them again. The getters,
 * buildUserInfo, buildUserInfoByFlag and getLoginParams read those same keys back. Typed save and
 * get helpers let callers use their own keys, and list-like data is kept either as a string set
 * or, for the kickoff list, as a JSON string. Writes that end in apply() update memory at once and
 * reach disk in the background, while commit() writes synchronously.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.SimpleUserInfo;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AppPreferences {
    /**
     * The single store that every method here reads and writes.
     */
    private SharedPreferences prefs;
    /**
     * Built in a static initializer, so MyApplication.appContext must already be set the first
     * time any code touches this class.
     */
    private static AppPreferences instance = new AppPreferences();

    private AppPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.appContext);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Returns a boxed Boolean that defaults to true until setDenySameSchool stores a value.
     */
    public Boolean getDenySameSchool() {
        return prefs.getBoolean("deny_same_school", true);
    }

    public String getSchoolDistrictName() {
        return prefs.getString("school_district_name", "");
    }

    public String getSchoolId() {
        return prefs.getString("school_id", "");
    }

    public String getSchoolName() {
        return prefs.getString("school_name", "");
    }

    /**
     * When the key is absent the default is a fresh empty HashSet; callers that change the set
     * copy it first, as addToStringSet and removeFromStringSet do.
     */
    public Set<String> getStringSet(String key) {
        return prefs.getStringSet(key, new HashSet<String>());
    }

    public String getSex() {
        return prefs.getString("sex", "");
    }

    public boolean isStudentLogin() {
        return prefs.getBoolean("student_login",false);
    }
    /**
     * Defaults to 1, not 0, until setStudentState writes a value.
     */
    public int getStudentState() {
        return prefs.getInt("student_state", 1);
    }

    public int getMessageCount() {
        return prefs.getInt("message_count", 0);
    }

    public String getUserAccount(){
        return prefs.getString("user_account", "");
    }




    public String getUserId() {
        return prefs.getString("user_id", "");
    }

    /**
     * Unlike the other string getters this defaults to null, so callers must handle null before
     * the first setValidGrade.
     */
    public String getValidGrade() {
        return prefs.getString("valid_grade", null);
    }

    public int getVersionCode() {
        return prefs.getInt("version_code", 0);
    }
    public String getYxToken() {
        return prefs.getString("yx_token", "");
    }




    /**
     * The key is prefixed with the stored account, so the flag is kept per account: account "abc"
     * reads "abclive_has_show_guide", and an empty account reads the bare suffix.
     */
    public boolean isLiveHasShowGuide() {
        return prefs.getBoolean(getUserAccount()+"live_has_show_guide", false);
    }

    public boolean isNewVersion (){
        return prefs.getBoolean("new_version",false);
    }

    /**
     * Defaults to true until setStudentRoleIsDouble writes a value.
     */
    public boolean isStudentRoleDouble() {
        return prefs.getBoolean("student_role_is_double",true);
    }

    public boolean isHaveTips() {
        return prefs.getBoolean("have_tips",false);
    }

    /**
     * Defaults to true until setServiceRunning writes a value.
     */
    public boolean isServiceRunning() {
        return prefs.getBoolean("service_running",true);
    }



    /**
     * Does nothing when userInfo is null. With a null personInfo it falls back to a new
     * StudentInfo. If personInfo returns a null student info, nothing is saved at all.
     */
    public void saveUser(UserInfo userInfo, PersonInfo personInfo) {
        if (userInfo == null) {
            return;
        }
        StudentInfo studentInfo = new StudentInfo();
        if (personInfo != null) {
            studentInfo = personInfo.getStudent_info();
        }

        if (studentInfo != null) {
            // All fields go in one editor batch, so readers see either the whole new profile or
            // the old one. Student fields that are null are stored as "", while userInfo fields
            // are written as given. auto_login is set true here, and clearUser does not reset it.
            prefs.edit()
                    .putString("user_id", userInfo.getUser_id())
                    .putString("real_name", userInfo.getReal_name())
                    .putString("sex", userInfo.getSex())
                    .putString("class_name", studentInfo.getClass_name() == null ? "" : studentInfo.getClass_name())
                    .putString("grade", studentInfo.getGrade() == null ? "" : studentInfo.getGrade())
                    .putString("school_name", studentInfo.getSchool_name() == null ? "" : studentInfo.getSchool_name())
                    .putString("school_id", studentInfo.getSchool_id() == null ? "" : studentInfo.getSchool_id() + "")
                    .putString("login_name", userInfo.getLogin_name())
                    .putString("head_img", userInfo.getIco_url())
                    .putString("yx_token", userInfo.getYx_token())
                    .putString("school_district_name", studentInfo.getSchool_district_name() == null ? "" : studentInfo.getSchool_district_name())
                    .putString("area_name",studentInfo.getArea_name() == null ? "" : studentInfo.getArea_name())
                    .putString("area_code",studentInfo.getArea_code() == null ? "" : studentInfo.getArea_code())
                    .putInt("entry_year",studentInfo.getEntry_year())
                    .putString("role",userInfo.getRole())
                    .putString("conference_states",userInfo.getConference_status()+"")
                    .putBoolean("auto_login", true).apply();
        }
    }

    /**
     * Blanks exactly the profile keys that saveUser writes and sets entry_year to -1, the same
     * value getEntryYear returns when the key is absent. commit() makes the cleared values durable
     * before the method returns.
     */
    public void clearUser() {
        prefs.edit().putString("user_id", "")
                .putString("real_name", "")
                .putString("sex", "")
                .putString("class_name", "")
                .putString("grade", "")
                .putString("school_name", "")
                .putString("school_id", "")
                .putString("login_name", "")
                .putString("head_img", "")
                .putString("yx_token", "")
                .putString("school_district_name", "")
                .putString("area_name","")
                .putString("area_code","")
                .putString("role","")
                .putString("conference_states","")
                .putInt("entry_year",-1)
                .commit();
    }

    /**
     * Takes a context but writes through the same prefs as saveObject and stores values in the
     * same way.
     */
    public void saveObjectWithContext(Context mContext, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // The runtime type of value selects the typed put. Any other type is stored as its
        // toString(), so a Double 1.5 is saved as the string "1.5". value must be non-null because
        // that fallback calls toString().
        if (value instanceof String)
            editor.putString(key, (String) value).apply();
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value).apply();
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public void saveObject(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // The runtime type of value selects the typed put. Any other type is stored as its
        // toString(), so a Double 1.5 is saved as the string "1.5". value must be non-null because
        // that fallback calls toString().
        if (value instanceof String)
            editor.putString(key, (String) value).apply();
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value).apply();
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Empty or null ids are ignored. Otherwise the current list is read, the id is appended with
     * duplicates kept, and the list is rewritten as JSON. For example, a stored ["u1"] plus "u2"
     * becomes ["u1","u2"].
     */
    public void addKickoffLive(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ArrayList<String> kickoffLive = getKickoffLive();
        kickoffLive.add(uid);

        prefs.edit().putString("kickoff_live", JsonUtils2.toJson(kickoffLive)).commit();
    }
    /**
     * 增加元素至现有的string set中
     *
     * @param key
     * @param value
     */
    public void addToStringSet(String key, String value) {
        // 复制一份，不能直接修改 getStringSet 返回的实例
        Set<String> stringSet = new HashSet<>(getStringSet(key));
        if (stringSet.isEmpty()) {
            stringSet = new HashSet<>();
        }
        // Adding a value that is already present leaves the set unchanged, but it is still written
        // back.
        if (!stringSet.contains(value)) {
            stringSet.add(value);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet(key, stringSet).apply();
    }

    /**
     * Overwrites the key with the serialized empty list rather than removing it.
     */
    public void clearKickoffLive() {
        ArrayList<String> kickoffLive = new ArrayList<>();
        prefs.edit().putString("kickoff_live", JsonUtils2.toJson(kickoffLive)).commit();
    }

    public void clearDrawingId() {
        prefs.edit().remove("drawing_id").apply();
    }

    /**
     * Stores an empty set instead of removing the key, so containsKey still reports true
     * afterwards.
     */
    public void clearStringSet(String key) {
        prefs.edit().putStringSet(key, new HashSet<String>()).apply();
    }

    /**
     * 从string set中删除指定value
     *
     * @param key
     * @param value
     */
    public void removeFromStringSet(String key, String value) {
        // 复制一份，不能直接修改 getStringSet 返回的实例
        Set<String> stringSet = new HashSet<>(getStringSet(key));
        if (stringSet.contains(value)) {
            stringSet.remove(value);
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putStringSet(key, stringSet).apply();
    }

    public boolean containsKey(String key) {
        return prefs.contains(key);
    }


    public void setBaseDataTime(long time) {
        prefs.edit().putLong("base_data_time", time).commit();
    }

    /**
     * Only reads the returned set, so no copy is needed here.
     */
    public boolean containsInStringSet(String key, String value) {
        Set<String> stringSet = getStringSet(key);
        return stringSet.contains(value);
    }

    /**
     * 获取共享参数中的时间戳值，如果有且在三十秒以内，返回true否则返回false
     *
     * @param key
     * @return
     */
    public boolean isTimestampRecent(String key) {
        long timeOld = 0;
        if (prefs.contains(key)) {
            timeOld = prefs.getLong(key, 0);
        }
        long time = System.currentTimeMillis() - timeOld;
        // Both bounds are exclusive. A value stored 10 s ago gives 10000, so true; one stored 30 s
        // or more ago, or one in the future, gives false. On false the key is also removed, so a
        // stale entry does not linger.
        if (time < 30 * 1000 && time > 0) {
            return true;
        } else {
            prefs.edit().remove(key).apply();
            return false;
        }
    }

    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /**
     * Adds the offset saved by setServerTimeOffset to the local clock. For example, with offset
     * 500 and a local time of 2000000, the result is 2000500.
     */
    public long getServerTime() {
        return System.currentTimeMillis() + prefs.getLong("server_time_offset", 0);
    }

    public void saveLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    /**
     * Only values from 1 to 10800 are stored; 0, negatives and 10801 and above return silently and
     * keep the previous value.
     */
    public void saveLimitedInt(String key, int value) {
        //只保存 1 到 3 * 60 * 60 之间的值
        if (value > 3 * 60 * 60 || value <= 0) {
            return;
        }
        prefs.edit().putInt(key, value).apply();
    }


    public void setDrawingId(String drawingId) {
        prefs.edit().putString("drawing_id", drawingId).commit();
    }

    /**
     * Snapshots the stored profile. The grade name is looked up in CodeDBManager from the stored
     * grade code, the name passes through getRealName's decoding, im_type is fixed at "2" and type
     * is taken from the caller.
     */
    public SimpleUserInfo buildUserInfo(String drawingId, int type) {
        SimpleUserInfo userInfo = new SimpleUserInfo();
        userInfo.setId(getUserId());
        userInfo.setGrade(CodeDBManager.getManager().getNameByCode(getGrade()));
        userInfo.setGrade_id(getGrade());
        userInfo.setHeadImg(getHeadImg());
        userInfo.setName(getRealName());
        userInfo.setSchool(getSchoolName());
        userInfo.setSchool_id(getSchoolId());
        userInfo.setArea_code(getAreaCode());
        userInfo.setArea_name(getAreaName());
        userInfo.setSex(getSex());
        userInfo.setPlatform("Android");
        userInfo.setDrawing_id(drawingId);
        userInfo.setIm_type("2");
        userInfo.setType(type);
        return userInfo;
    }


    /**
     * Fills the same fields as buildUserInfo. A true flag gives im_type "2" and type 100, and a
     * false flag gives "1" and 0.
     */
    public SimpleUserInfo buildUserInfoByFlag(String drawingId, boolean roundTableFlag) {
        SimpleUserInfo userInfo = new SimpleUserInfo();
        userInfo.setId(getUserId());
        userInfo.setGrade(CodeDBManager.getManager().getNameByCode(getGrade()));
        userInfo.setGrade_id(getGrade());
        userInfo.setHeadImg(getHeadImg());
        userInfo.setName(getRealName());
        userInfo.setSchool(getSchoolName());
        userInfo.setSchool_id(getSchoolId());
        userInfo.setArea_code(getAreaCode());
        userInfo.setArea_name(getAreaName());
        userInfo.setSex(getSex());
        userInfo.setPlatform("Android");
        userInfo.setDrawing_id(drawingId);
        userInfo.setIm_type(roundTableFlag ? "2" : "1");
        userInfo.setType(roundTableFlag ? 100 : 0);
        return userInfo;
    }



    public void setStudentRoleIsDouble(boolean isDouble) {
        prefs.edit().putBoolean("student_role_is_double",isDouble).apply();
    }

    /**
     * The runtime type of defaultObject picks the typed getter. Any other default, including null,
     * returns null without reading the key.
     */
    public Object getObjectWithContext(Context mContext, String key, Object defaultObject) {
        if (defaultObject instanceof String)
            return prefs.getString(key, (String) defaultObject);
        else if (defaultObject instanceof Integer)
            return prefs.getInt(key, (Integer) defaultObject);
        else if (defaultObject instanceof Boolean)
            return prefs.getBoolean(key, (Boolean) defaultObject);
        else if (defaultObject instanceof Float)
            return prefs.getFloat(key, (Float) defaultObject);
        else if (defaultObject instanceof Long)
            return prefs.getLong(key, (Long) defaultObject);
        else
            return null;
    }

    /**
     * The runtime type of defaultObject picks the typed getter. Any other default, including null,
     * returns null without reading the key. The result is boxed, and the caller casts it back.
     */
    public Object getObject(String key, Object defaultObject) {
        if (defaultObject instanceof String)
            return prefs.getString(key, (String) defaultObject);
        else if (defaultObject instanceof Integer)
            return prefs.getInt(key, (Integer) defaultObject);
        else if (defaultObject instanceof Boolean)
            return prefs.getBoolean(key, (Boolean) defaultObject);
        else if (defaultObject instanceof Float)
            return prefs.getFloat(key, (Float) defaultObject);
        else if (defaultObject instanceof Long)
            return prefs.getLong(key, (Long) defaultObject);
        else
            return null;
    }

    public void setNewVersion (boolean newVersion){
        prefs.edit().putBoolean("new_version",newVersion).commit();
    }

    public String getAreaCode (){
        return prefs.getString("area_code","");
    }

    public void setHaveTips (boolean have){
        prefs.edit().putBoolean("have_tips",have).commit();
    }

    public String getAreaName (){
        return prefs.getString("area_name","");
    }

    public void setDenyHighSchool(boolean denyHighSchool) {
        prefs.edit().putBoolean("deny_high_school", denyHighSchool).commit();

    }

    public long getBaseDataTime() {
        return prefs.getLong("base_data_time", 0);
    }

    public void setLiveHasShowGuide(boolean shown) {
        prefs.edit().putBoolean(getUserAccount()+"live_has_show_guide", shown).apply();

    }

    /**
     * Sends user_id as "login" and yx_token as "passwd"; after clearUser both are empty strings.
     */
    public Map<String, String> getLoginParams() {
        Map<String, String> params = new HashMap<>();
        params.put("login", getUserId());
        params.put("passwd", getYxToken());
        return params;
    }

    public void setDenySameSchool(boolean deny) {
        prefs.edit().putBoolean("deny_same_school", deny).commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * The argument is the server's current time in milliseconds, and the stored value is its
     * difference from the local clock. For example, server 1000500 at local 1000000 stores 500.
     */
    public void setServerTimeOffset(long serverTimeOffset) {
        prefs.edit().putLong("server_time_offset", serverTimeOffset - System.currentTimeMillis()).apply();
    }

    public boolean getBooleanWithDefault(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setServiceRunning(boolean running) {
        prefs.edit().putBoolean("service_running", running).commit();
    }

    public String getClassName() {
        return prefs.getString("class_name", "");
    }

    public void setStudentLogin(boolean loggedIn) {
        prefs.edit().putBoolean("student_login",loggedIn).commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void setStudentState(int state) {
        prefs.edit().putInt("student_state", state).commit();
    }

    /**
     * Takes no default from the caller: an absent key always yields 10.
     */
    public int getIntWithDefault(String key) {
        return prefs.getInt(key, 10);
    }

    public String getDrawingId() {
        return prefs.getString("drawing_id", "");
    }

    public void setMessageCount(int count) {
        prefs.edit().putInt("message_count", count).apply();
    }

    public int getEntryYear() {
        return prefs.getInt("entry_year",-1);
    }

    public void setValidGrade(String validGrade) {
        prefs.edit().putString("valid_grade",validGrade).apply();
    }

    public String getGrade() {
        return prefs.getString("grade", "");
    }

    public void setVersionCode(int versionCode) {
        prefs.edit().putInt("version_code",versionCode).commit();
    }

    public String getHeadImg() {
        return prefs.getString("head_img","");
    }

    public Boolean getDenyHighSchool() {
        return prefs.getBoolean("deny_high_school",true);
    }

    /**
     * Builds a new list on each call, so changing the result has no effect until addKickoffLive or
     * another write stores it again. An empty string, unparsable JSON or a null parse result all
     * yield an empty list, because exceptions are swallowed.
     */
    public ArrayList<String> getKickoffLive() {
        ArrayList<String> kickoffLive = new ArrayList<>();
        String objectStr = prefs.getString("kickoff_live", "");
        if (!TextUtils.isEmpty(objectStr)) {

            try {
                Gson gson = (new GsonBuilder()).create();
                ArrayList<String> object = gson.fromJson(objectStr, new TypeToken<ArrayList<String>>() {
                }.getType());
                if (object != null) {
                    kickoffLive.addAll(object);
                }
            } catch (Exception e) {
            }
        }
        return kickoffLive;
    }

    /**
     * real_name is stored as saveUser received it and is decoded here on every read.
     */
    public String getRealName() {
        //解密用户名
        return NameUtils.decodeName(prefs.getString("real_name", ""));
    }
}
