/*
 * Represents the signed-in user of an organization account and carries out the current-user
 * operations for it. Most methods pass getCurrentUserId() (two pass mId) to an injected
 * OrgUserApiRepository. Profile reads and edits go through the org manager instead. Operations on
 * the linked personal account first fetch the person user from the authentication manager.
 * Password changes hand the server's LoginResponse back to the authentication manager's
 * updateCurrentUser. The organization id is cached in mOrgId, which both getCurrentUserInfo and
 * getOrgId can fill.
 */
package com.nd.uc.account.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.nd.sdp.android.common.urlfactory.image.Utils;
import com.nd.uc.account.NdUc;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.OtherParamsBuilder;
import com.nd.uc.account.bean.CurrentUserInfo;
import com.nd.uc.account.bean.Guardian;
import com.nd.uc.account.bean.MacToken;
import com.nd.uc.account.bean.PersonAccount;
import com.nd.uc.account.bean.RealNameAuthenResult;
import com.nd.uc.account.bean.ThirdAccount;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.interfaces.ICurrentUser;
import com.nd.uc.account.internal.bean.entity.CurrentUserInfoInternal;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.di.cmp.DaggerOrgUserCmp;
import com.nd.uc.account.internal.net.OrgUserApiRepository;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.ParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * 组织帐户的当前用户
 */
public class OrgUser extends CurrentUser {

    /**
     * Log tag for the warning written by bindPersonAccount.
     */
    private static final String TAG = OrgUser.class.getSimpleName();

    /**
     * Set by the component injection in the constructor; the server calls here that don't go
     * through the org or authentication manager all use it.
     */
    @Inject
    OrgUserApiRepository mOrgUserApiRepository;

    /**
     * Cached organization id, with -1 meaning not loaded yet. getUserInfo overwrites it on every
     * successful lookup, and getOrgId fills it only while it is still -1.
     */
    private long mOrgId = -1;

    /**
     * super(userId) runs first, then the component built on the shared ApiRepositoryCmp injects
     * mOrgUserApiRepository, so the repository is set before the caller gets the object back.
     */
    public OrgUser(long userId) {
        super(userId);
        DaggerOrgUserCmp.builder()
                .apiRepositoryCmp(NdUcDagger.instance.getApiRepositoryCmp())
                .build()
                .inject(this);
    }

    @Override
    public void authRealNameByMobile(String mobile, String idCard, String realName, Map<String, Object> params) throws
            NdUcSdkException {
        mOrgUserApiRepository.authRealNameByMobile(getCurrentUserId(), mobile, idCard, realName);
    }

    @Override
    public void bindGuardian(int guardianType, int guardianId, String mobile, String name, String registerLogo,
                             Map<String, Object> params) throws NdUcSdkException {
        mOrgUserApiRepository.bindGuardian(getCurrentUserId(), guardianType, guardianId, mobile, name, registerLogo);
    }

    @Override
    public void bindPersonAccount() throws NdUcSdkException {
        // Linking needs the personal account to be signed in alongside this org account, because
        // its id and access token go with the request.
        ICurrentUser currentUser = NdUcDagger.instance.getNdUcCmp().getAuthenticationManager().getPersonUser();
        // A missing person user is logged and ignored here, whereas unbindPersonAccount throws in
        // the same case.
        if (currentUser == null) {
            Logger.w(TAG, "个人帐户未登录");
            return;
        }
        MacToken macToken = currentUser.getMacToken();
        mOrgUserApiRepository.bindPersonAccount(getCurrentUserId(), currentUser.getCurrentUserId(), macToken
                .getAccessToken());
    }

    @Override
    public void bindThirdAccount(String accessToken, String openId, String loginName, String accountType) throws
            NdUcSdkException {
        mOrgUserApiRepository.bindThirdAccount(getCurrentUserId(), accessToken, openId, loginName, accountType);
    }

    @Override
    public void checkGuardian() throws NdUcSdkException {
        mOrgUserApiRepository.checkGuardian(getCurrentUserId());
    }

    @Override
    public void copyGuardian(long uid) throws NdUcSdkException {
        mOrgUserApiRepository.copyGuardian(getCurrentUserId(), uid);
    }

    @Override
    public String getAccountType() {
        return "org";
    }

    @Override
    public Guardian getAccountGuardian() throws NdUcSdkException {
        return mOrgUserApiRepository.getOrgUserGuardian(getCurrentUserId());
    }

    @Override
    public String getAvatarUrl(int size) {
        // The URL is built locally, without a request: base URL, then /users/{mId}/avatar_url.
        // size is the bucket Utils.getSizeFromWidth picks for the requested width, and ext comes
        // from Utils.ext(). For mId 42 this gives
        // <base>/users/42/avatar_url?size=<bucket>&ext=<ext>.
        return NdUcDagger.instance.getCommonCmp().getConfigurationParams().getBaseUrl() + "/users/" + mId +
                "/avatar_url?size=" + Utils.getSizeFromWidth(size).getSize() +
                "&ext=" + Utils.ext();
    }

    @Override
    public List<ThirdAccount> getBoundThirdAccounts() throws NdUcSdkException {
        // Copies the repository's result into a new list typed as ThirdAccount, so the caller gets
        // its own list.
        return new ArrayList<>(mOrgUserApiRepository.getBoundThirdAccounts(getCurrentUserId()));
    }

    @Override
    @NonNull
    @WorkerThread
    public CurrentUserInfo getCurrentUserInfo() throws NdUcSdkException {
        // Passes null instead of an options map, so both flags take the defaults given in the
        // overload below.
        return getCurrentUserInfo(null);
    }

    @NonNull
    @Override
    public CurrentUserInfo getCurrentUserInfo(Map<String, Object> optionsMap) throws NdUcSdkException {
        // Reads two optional flags, "force_net" and "allow_degrade", both false unless the caller
        // sets them. They are forwarded to the org manager's user lookup.
        boolean forceNet = ParamUtil.getBoolean(optionsMap, "force_net", false);
        boolean allowDegrade = ParamUtil.getBoolean(optionsMap, "allow_degrade", false);

        return getUserInfo(forceNet, allowDegrade);
    }

    /**
     * Loads the user through the org manager and copies its fields into a CurrentUserInfoInternal.
     * As a side effect it refreshes the cached mOrgId.
     */
    private CurrentUserInfo getUserInfo(boolean forceNet, boolean allowDegrade) throws NdUcSdkException {
        User user = NdUcDagger.instance.getIOrgManager().getUserInfo(getCurrentUserId(), OtherParamsBuilder.create()
                .withForceNet(forceNet)
                .withAllowDegrade(allowDegrade)
                .build());
        // The wrapper is created before the null check so that a failed lookup still returns a
        // non-null object, as the @NonNull contract needs, just with no fields filled.
        CurrentUserInfoInternal currentUserInfo = new CurrentUserInfoInternal<>(user);

        if (user == null) {
            return currentUserInfo;
        }

        // Refreshing the cache here means a later getOrgId call needs no extra request once user
        // info has been loaded.
        mOrgId = user.getOrgId();

        currentUserInfo.setCurrentUserId(user.getUid());
        currentUserInfo.setEmail(user.getEmail());
        currentUserInfo.setEmailStatus(user.getEmailStatus());
        String mobile = user.getMobile();
        currentUserInfo.setMobile(mobile);
        // Mobile status is derived rather than copied: 0 when the mobile is null or empty, 1
        // otherwise.
        currentUserInfo.setMobileStatus(TextUtils.isEmpty(mobile) ? 0 : 1);
        currentUserInfo.setBirthday(user.getBirthday());
        currentUserInfo.setCountryCode(user.getCountryCode());
        currentUserInfo.setGender(user.getGender());
        currentUserInfo.setIdCard(user.getIdCard());
        currentUserInfo.setNickName(user.getNickName());
        currentUserInfo.setNickNamePinyin(user.getNickNamePinyin());
        currentUserInfo.setPassport(user.getPassport());
        currentUserInfo.setRealName(user.getRealName());
        currentUserInfo.setRealNamePinyin(user.getRealNamePinyin());
        currentUserInfo.setRealNamePy(user.getRealNamePy());
        currentUserInfo.setAccountIdWithOrgUser(user.getAccountId());
        currentUserInfo.setOrgId(user.getOrgId());
        currentUserInfo.setOrgUserCode(user.getOrgUserCode());
        currentUserInfo.setOrgName(user.getOrgName());
        currentUserInfo.setExtInfo(user.getExtInfo());
        currentUserInfo.setExtByStandard(user.getExtByStandard());
        currentUserInfo.setIsRealNameAuthen(user.getIsRealNameAuthen());

        return currentUserInfo;
    }

    @Override
    public Guardian getGuardian() throws NdUcSdkException {
        return mOrgUserApiRepository.getGuardian(getCurrentUserId());
    }

    /**
     * Lazily loads the organization id, guarded by this object's lock so that concurrent first
     * calls run the lookup one at a time.
     */
    public long getOrgId() throws NdUcSdkException {
        synchronized (this) {
            if (mOrgId == -1) {
                // The lookup passes null options instead of the force_net and allow_degrade flags
                // used by getUserInfo.
                User user = NdUcDagger.instance.getIOrgManager().getUserInfo(getCurrentUserId(), null);
                // If the lookup returns null, mOrgId stays -1 and is returned as is; the next call
                // tries again.
                if (user != null) {
                    mOrgId = user.getOrgId();
                }
            }
        }

        return mOrgId;
    }

    @Override
    public PersonAccount getPersonAccountWithOrgUser() throws NdUcSdkException {
        return mOrgUserApiRepository.getPersonAccountWithOrgUser(getCurrentUserId());
    }

    @Override
    public RealNameAuthenResult getRealNameAuthenResult(Map<String, Object> params) throws NdUcSdkException {
        return mOrgUserApiRepository.getRealNameAuthenResult(getCurrentUserId(), params);
    }

    @Override
    public boolean isInitialPassword() throws NdUcSdkException {
        return mOrgUserApiRepository.isInitialPassword(mId);
    }

    @Override
    public void resetInitialPassword(String newPassword) throws NdUcSdkException {
        // The server returns a fresh LoginResponse for the new password, and it is passed on only
        // after the call succeeds. If the request throws, the current user is left untouched.
        LoginResponse loginResponse = mOrgUserApiRepository.resetInitialPassword(mId, newPassword);

        NdUcDagger.instance.getNdUcCmp().getAuthenticationManager().updateCurrentUser(loginResponse);
    }

    @Override
    public void sendSmsCodeToMobile(String mobile) throws NdUcSdkException {
        // Uses SMS code type 5 and no options.
        sendSmsCodeToMobile(mobile, 5, null);
    }

    @Override
    public void unbindEmail() throws NdUcSdkException {
        mOrgUserApiRepository.unbindEmail(getCurrentUserId());
    }

    @Override
    public void unbindPersonAccount(Map<String, Object> params) throws NdUcSdkException {
        // Unbinding needs the signed-in person user's id and token.
        ICurrentUser currentUser = NdUcDagger.instance.getNdUcCmp().getAuthenticationManager().getPersonUser();
        if (currentUser == null) {
            // Without a person user the call fails with a parameter error, instead of returning
            // quietly as bindPersonAccount does.
            throw new NdUcSdkException("NDUC/PARAMS_ERROR");
        }

        mOrgUserApiRepository.unbindPersonAccount(getCurrentUserId(), currentUser.getCurrentUserId(),
                currentUser.getMacToken().getAccessToken(), params);
    }

    @Override
    public void updateEmail(int type, String email, String password, Map<String, Object> params) throws NdUcSdkException {
        mOrgUserApiRepository.updateEmail(getCurrentUserId(), type, email, password, params);
    }

    @Override
    public void updateGuardian(int guardianType, int guardianId, String mobile, String realName, String registerLogo, Map<String, Object> optionsMap) throws NdUcSdkException {
        mOrgUserApiRepository.updateGuardian(getCurrentUserId(), guardianType, guardianId, mobile, realName, registerLogo);
    }

    @Override
    public void updateMobile(String oldMobile, String oldMobileCode, String mobile, String mobileCode) throws NdUcSdkException {
        mOrgUserApiRepository.updateMobile(getCurrentUserId(), oldMobile, oldMobileCode, mobile, mobileCode);
    }

    @Override
    public void updateNickName(String nickName) throws NdUcSdkException {
        // The nick name change is sent as a one-key map to the org manager's updateUserInfo.
        // updateUserName does the same with the "user_name" key.
        Map<String, Object> map = new HashMap<>();
        map.put("nick_name", nickName);
        NdUc.getIOrgManager().updateUserInfo(getCurrentUserId(), map);
    }

    @Override
    public void updatePassword(String oldPassword, String newPassword) throws NdUcSdkException {
        LoginResponse response = mOrgUserApiRepository.updatePassword(getCurrentUserId(), oldPassword, newPassword);
        // As in resetInitialPassword, the new login response replaces the current user's state
        // only after the server accepts the change.
        NdUcDagger.instance.getNdUcCmp().getAuthenticationManager().updateCurrentUser(response);
    }

    @Override
    public void updateUserInfo(Map<String, Object> optionsMap) throws NdUcSdkException {
        // The caller's map goes to the org manager unchanged, so the keys it holds decide which
        // fields are updated.
        NdUcDagger.instance.getIOrgManager().updateUserInfo(getCurrentUserId(), optionsMap);
    }

    @Override
    public void updateUserName(String userName) throws NdUcSdkException {
        Map<String, Object> map = new HashMap<>();
        map.put("user_name", userName);
        NdUc.getIOrgManager().updateUserInfo(getCurrentUserId(), map);
    }

    @Override
    public void validMobile(String mobile, int smsCodeType, Map<String, Object> optionsMap) throws NdUcSdkException {
        mOrgUserApiRepository.checkMobile(getCurrentUserId(), mobile, smsCodeType);
    }

    @Override
    public void sendSmsCodeToMobile(String mobile, int smsCodeType, Map<String, Object> optionsMap) throws NdUcSdkException {
        mOrgUserApiRepository.sendSmsCodeToMobile(getCurrentUserId(), mobile, smsCodeType);
    }
}
