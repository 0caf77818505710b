/*
 * Holds the current user's profile for the CurrentUserInfo interface, filled through setters after
 * construction and read through the interface getters. The constructor takes a wrapped object of
 * any type T, kept only to supply toString. The profile fields are not derived from that object
 * here and keep Java defaults until set. No field carries a Jackson annotation, so every value
 * arrives through the setters.
 */
package com.nd.uc.account.internal.bean.entity;

import androidx.annotation.NonNull;

import com.nd.uc.account.bean.CurrentUserInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CurrentUserInfoInternal<T> implements CurrentUserInfo {

    /**
     * Long and int fields such as ids, statuses and gender stay 0 until their setters run.
     */
    private long mAccountIdWithOrgUser;
    private Date mBirthday;
    private String mCountryCode;
    private long mCurrentUserId;
    private String mEmail;
    private int mEmailStatus;
    /**
     * Starts as an empty map, so getExtByStandard returns a non-null map until setExtByStandard
     * replaces it.
     */
    private Map<String, Object> mExtByStandard = new HashMap<>();
    /**
     * Unlike mExtByStandard, this map has no initial value and stays null until setExtInfo runs.
     */
    private Map<String, Object> mExtInfo;
    private int mGender;
    private String mIdCard;
    private int mIsRealNameAuthen;
    private String mMobile;
    private int mMobileStatus;
    private String mNickName;
    private String mNickNamePinyin;
    private String mNickNamePy;
    private long mOrgId;
    private String mOrgName;
    private String mOrgUserCode;
    private String mPassport;
    private String mRealName;
    private String mRealNamePinyin;
    private String mRealNamePy;
    /**
     * Wrapped object whose only use in this class is toString.
     */
    private T mEntity;

    /**
     * The entity is stored without a null check, and toString dereferences it, so it must be
     * non-null for toString to work.
     */
    public CurrentUserInfoInternal(T entity) {
        mEntity = entity;
    }

    @Override
    public long getAccountIdWithOrgUser() {
        return mAccountIdWithOrgUser;
    }

    @Override
    public Date getBirthday() {
        return mBirthday;
    }

    @Override
    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public long getCurrentUserId() {
        return mCurrentUserId;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public int getEmailStatus() {
        return mEmailStatus;
    }

    /**
     * Returns the stored map itself, so a caller that adds or removes entries changes this
     * object's state.
     */
    @Override
    public Map<String, Object> getExtByStandard() {
        return mExtByStandard;
    }

    /**
     * May return null when setExtInfo was never called.
     */
    @Override
    public Map<String, Object> getExtInfo() {
        return mExtInfo;
    }

    @Override
    public int getGender() {
        return mGender;
    }

    @Override
    public String getIdCard() {
        return mIdCard;
    }

    @Override
    public int getIsRealNameAuthen() {
        return mIsRealNameAuthen;
    }

    @Override
    public String getMobile() {
        return mMobile;
    }

    @Override
    public int getMobileStatus() {
        return mMobileStatus;
    }

    @Override
    public String getNickName() {
        return mNickName;
    }

    @Override
    public String getNickNamePinyin() {
        return mNickNamePinyin;
    }

    @Override
    public String getNickNamePy() {
        return mNickNamePy;
    }

    @Override
    public long getOrgId() {
        return mOrgId;
    }

    @Override
    public String getOrgName() {
        return mOrgName;
    }

    @Override
    public String getOrgUserCode() {
        return mOrgUserCode;
    }

    @Override
    public String getPassport() {
        return mPassport;
    }

    @Override
    public String getRealName() {
        return mRealName;
    }

    @Override
    public String getRealNamePinyin() {
        return mRealNamePinyin;
    }

    @Override
    public String getRealNamePy() {
        return mRealNamePy;
    }

    public void setAccountIdWithOrgUser(long accountIdWithOrgUser) {
        mAccountIdWithOrgUser = accountIdWithOrgUser;
    }

    /**
     * Keeps the given Date reference, so later changes to that Date object show through
     * getBirthday.
     */
    public void setBirthday(Date birthday) {
        mBirthday = birthday;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setCurrentUserId(long currentUserId) {
        mCurrentUserId = currentUserId;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setEmailStatus(int emailStatus) {
        mEmailStatus = emailStatus;
    }

    /**
     * Stores the given map reference as is; passing null replaces the initial empty map and
     * getExtByStandard then returns null.
     */
    public void setExtByStandard(Map<String, Object> extByStandard) {
        mExtByStandard = extByStandard;
    }

    public void setExtInfo(Map<String, Object> extInfo) {
        mExtInfo = extInfo;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public void setIdCard(String idCard) {
        mIdCard = idCard;
    }

    public void setIsRealNameAuthen(int isRealNameAuthen) {
        mIsRealNameAuthen = isRealNameAuthen;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public void setMobileStatus(int mobileStatus) {
        mMobileStatus = mobileStatus;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public void setNickNamePinyin(String nickNamePinyin) {
        mNickNamePinyin = nickNamePinyin;
    }

    public void setNickNamePy(String nickNamePy) {
        mNickNamePy = nickNamePy;
    }

    public void setOrgId(long orgId) {
        mOrgId = orgId;
    }

    public void setOrgName(String orgName) {
        mOrgName = orgName;
    }

    public void setOrgUserCode(String orgUserCode) {
        mOrgUserCode = orgUserCode;
    }

    public void setPassport(String passport) {
        mPassport = passport;
    }

    public void setRealName(String realName) {
        mRealName = realName;
    }

    public void setRealNamePinyin(String realNamePinyin) {
        mRealNamePinyin = realNamePinyin;
    }

    public void setRealNamePy(String realNamePy) {
        mRealNamePy = realNamePy;
    }

    /**
     * Delegates to the wrapped entity's toString, so the text reflects that object and not the
     * profile fields set through this class.
     */
    @NonNull
    @Override
    public String toString() {
        return mEntity.toString();
    }
}
