/*
 * Implements the current-user operations for a personal account by handing each call to an
 * injected PersonUserApiRepository, usually with the id from getCurrentUserId so the request
 * targets the logged-in person. The constructor passes the id to CurrentUser and then runs Dagger
 * injection, so the repository field is set before any public method can be called on the finished
 * object. Methods that return lists copy the repository results into new ArrayLists.
 * getInvitationsList and getNodePaths fall back to an empty list when the response or its items
 * are missing. getCurrentUserInfo maps the internal account into a CurrentUserInfoInternal, and
 * updatePassword passes the returned login response to the authentication manager.
 */
package com.nd.uc.account.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.nd.sdp.android.common.urlfactory.image.Utils;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.ApplicationItem;
import com.nd.uc.account.bean.CurrentUserInfo;
import com.nd.uc.account.bean.Guardian;
import com.nd.uc.account.bean.Invitation;
import com.nd.uc.account.bean.NodePath;
import com.nd.uc.account.bean.RealNameAuthenResult;
import com.nd.uc.account.bean.ThirdAccount;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.internal.bean.entity.CurrentUserInfoInternal;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.bean.response.org.ResponseNodePathList;
import com.nd.uc.account.internal.bean.response.person.PersonAccountInternal;
import com.nd.uc.account.internal.bean.response.person.ResponseInvitationsList;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.di.cmp.DaggerPersonUserCmp;
import com.nd.uc.account.internal.net.PersonUserApiRepository;
import com.nd.uc.account.internal.util.CollectionsUtil;
import com.nd.uc.account.internal.util.ParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Personal-account variant of CurrentUser; getAccountType reports the fixed type "person" whatever
 * user id it was built with.
 */
public class PersonUser extends CurrentUser {

    /**
     * Assigned by inject(this) in the constructor, so it is still null while super(userId) runs.
     */
    @Inject
    PersonUserApiRepository mPersonUserApiRepository;

    public PersonUser(long userId) {
        super(userId);
        // Builds the component from the repository component held by NdUcDagger.instance, which
        // must already be set up; inject(this) then assigns mPersonUserApiRepository.
        DaggerPersonUserCmp.builder()
                .apiRepositoryCmp(NdUcDagger.instance.getApiRepositoryCmp())
                .build()
                .inject(this);
    }

    @Override
    public void acceptOrRejectInvitation(int actionType, String orgId, String relationId, Map<String, Object> extra) throws NdUcSdkException {
        mPersonUserApiRepository.getInvitationOperationResult(actionType, orgId, relationId,null);
    }

    @Override
    public void authRealNameByMobile(String mobile, String idCard, String realName, Map<String, Object> extra) throws NdUcSdkException {
        mPersonUserApiRepository.authRealNameByMobile(getCurrentUserId(), mobile, idCard, realName, extra);
    }

    @Override
    public void bindGuardian(int relation, int mode, String guardianName, String guardianMobile, String guardianIdCard, Map<String, Object> extra) throws NdUcSdkException {

        mPersonUserApiRepository.bindGuardian(getCurrentUserId(), relation, mode, guardianName, guardianMobile, guardianIdCard);
    }

    @Override
    public void bindThirdAccount(String openid, String access_token, String platform, String instance_link) throws NdUcSdkException {
        mPersonUserApiRepository.bindThirdAccount(getCurrentUserId(), openid, access_token, platform, instance_link);
    }

    @Override
    public void cancelApplication(String joinOrgId) throws NdUcSdkException {
        mPersonUserApiRepository.cancelApplication(getCurrentUserId(), joinOrgId);
    }

    @Override
    public void copyGuardian(long sourceId) throws NdUcSdkException {

        mPersonUserApiRepository.copyGuardian(getCurrentUserId(), sourceId);
    }

    @Override
    public List<ApplicationItem> getApplicationItems(int type, int count, int offset, Map<String, Object> extra) throws NdUcSdkException {

        // The copy gives the caller its own mutable list typed as List<ApplicationItem>, whatever
        // subtype the repository list holds; the repository must return a non-null collection,
        // since the ArrayList copy constructor throws on null.
        return new ArrayList<ApplicationItem>(mPersonUserApiRepository.getApplicationItems(getCurrentUserId(), type, count, offset, extra));
    }

    @Override
    public List<User> getAssociateUsers(int count, int offset, Map<String, Object> extra) throws NdUcSdkException {
        return new ArrayList<User>(mPersonUserApiRepository.getAssociateUsers(getCurrentUserId(), count, offset, extra));
    }

    @Override
    public List<Guardian> getAssociateUsersGuardian(int count, int offset) throws NdUcSdkException {
        return new ArrayList<Guardian>(mPersonUserApiRepository.getPersonUserGuardian(getCurrentUserId(), count, offset));
    }

    /**
     * 获取当前用户头像地址
     *
     * @param defaultSize 头像宽度
     */
    @Override
    public String getAvatarUrl(int defaultSize) {
        // Builds the URL locally with no network call: the configured base URL, then
        // /person_accounts/<id>/avatar_url, with size taken from
        // Utils.getSizeFromWidth(defaultSize) rather than the raw width, and ext from Utils.ext().
        // For user 42 the shape is <base>/person_accounts/42/avatar_url?size=S&ext=E, where S and
        // E come from those helpers.
        return NdUcDagger.instance.getCommonCmp().getConfigurationParams().getBaseUrl() + "/person_accounts/" +
                getCurrentUserId() +
                "/avatar_url?size=" +
                Utils.getSizeFromWidth(defaultSize).getSize() +
                "&ext=" +
                Utils.ext();
    }

    @Override
    public List<ThirdAccount> getBoundThirdAccounts() throws NdUcSdkException {
        return new ArrayList<ThirdAccount>(mPersonUserApiRepository.getBoundThirdAccounts(getCurrentUserId()));
    }

    @Override
    @NonNull
    @WorkerThread
    public CurrentUserInfo getCurrentUserInfo() throws NdUcSdkException {
        // Delegates with a null extra, so force_net and allow_degrade both take their false
        // defaults in the overload further down.
        return getCurrentUserInfo(null);
    }

    @Override
    public Guardian getGuardian() throws NdUcSdkException {

        return mPersonUserApiRepository.getGuardian(getCurrentUserId());
    }

    @Override
    public List<Invitation> getInvitationsList(int status, Map<String, Object> extra) throws NdUcSdkException {
        // Starting from an empty list means the caller gets an empty result, not null, when the
        // response is null or has no items.
        List<Invitation> retListData = new ArrayList<Invitation>();
        ResponseInvitationsList responseInvitationsList = mPersonUserApiRepository.getInvitationList(status,null);
        if (responseInvitationsList != null && !CollectionsUtil.isEmpty(responseInvitationsList.getItems())) {
            retListData.addAll(responseInvitationsList.getItems());
        }
        return retListData;
    }

    @Override
    public List<NodePath> getNodePaths() throws NdUcSdkException {
        List<NodePath> retListData = new ArrayList<NodePath>();
        ResponseNodePathList response = mPersonUserApiRepository.getNodePaths(getCurrentUserId());
        // Same guard as getInvitationsList: the items are added only when the response and its
        // item list are both present and non-empty.
        if (response != null && !CollectionsUtil.isEmpty(response.getItems())) {
            retListData.addAll(response.getItems());
        }
        return retListData;
    }

    @Override
    public RealNameAuthenResult getRealNameAuthenResult(Map<String, Object> extra) throws NdUcSdkException {

        return mPersonUserApiRepository.getRealNameAuthenResult(getCurrentUserId(), null);
    }

    @Override
    public void haveReadRefusedApplications() throws NdUcSdkException {

        mPersonUserApiRepository.haveReadRefusedApplications(getCurrentUserId());
    }

    /**
     * Fixed-type shortcut; the three-argument overload near the end passes the caller's checkType
     * to the same repository call.
     */
    @Override
    public void sendSmsCodeToMobile(String mobile) throws NdUcSdkException {
        // 默认校验类型为 5
        mPersonUserApiRepository.sendSmsCodeToMobile(getCurrentUserId(), mobile, 5);
    }

    @Override
    public void unbindEmail() throws NdUcSdkException {

        mPersonUserApiRepository.unbindEmail(getCurrentUserId());
    }

    @Override
    public void unbindGuardian(int guardianUserId) throws NdUcSdkException {

        mPersonUserApiRepository.unbindGuardian(getCurrentUserId(), guardianUserId);
    }

    @Override
    public void unbindThirdAccount(String openid, String thirdPartyAccessToken, String clientId) throws NdUcSdkException {

        mPersonUserApiRepository.unbindThirdAccount(getCurrentUserId(), openid, thirdPartyAccessToken, clientId);
    }

    @Override
    public void updateEmail(int operation, String email, String captcha, Map<String, Object> extra) throws NdUcSdkException {

        mPersonUserApiRepository.updateEmail(getCurrentUserId(), operation, email, captcha, extra);
    }

    @Override
    public void updateGuardian(int guardianUserId, int relation, String mode, String guardianName, String guardianMobile, Map<String, Object> extra) throws NdUcSdkException {

        mPersonUserApiRepository.updateGuardian(getCurrentUserId(), guardianUserId, relation, mode, guardianName, guardianMobile);
    }

    @Override
    public void updateMobile(String toCheckMobile, String toCheckCaptcha, String mobile, String captcha) throws NdUcSdkException {

        mPersonUserApiRepository.updateMobile(getCurrentUserId(), toCheckMobile, toCheckCaptcha, mobile, captcha);
    }

    @Override
    public void updateNickName(String nickName) throws NdUcSdkException {

        // The repository takes a field map; only nick_name is put, so the update carries just this
        // one field.
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("nick_name", nickName);
        mPersonUserApiRepository.updateNickName(getCurrentUserId(), fields);
    }

    @Override
    public void updatePassword(String originPassword, String newPassword) throws NdUcSdkException {

        // The password change returns a LoginResponse, which is handed to the authentication
        // manager's updateCurrentUser; if updatePassword throws, that step never runs.
        LoginResponse loginResponse = mPersonUserApiRepository.updatePassword(getCurrentUserId(), originPassword, newPassword);
        NdUcDagger.instance.getNdUcCmp().getAuthenticationManager().updateCurrentUser(loginResponse);
    }

    @Override
    public void updateUserInfo(Map<String, Object> userInfo) throws NdUcSdkException {

        mPersonUserApiRepository.updateUserInfo(getCurrentUserId(), userInfo);
        // After the update, the user info is re-read with force-net true and degrade false, the
        // same argument order getCurrentUserInfo uses, so the repository goes to the network; the
        // returned account is not used here.
        mPersonUserApiRepository.getCurrentUserInfo(getCurrentUserId(), true, false);
    }

    @Override
    public void updateUserName(String userName) throws NdUcSdkException {
        // Same map-based repository call as updateNickName, but the single key is user_name.
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("user_name", userName);
        mPersonUserApiRepository.updateNickName(getCurrentUserId(), fields);
    }

    @Override
    public void validMobile(String mobile, int checkType, Map<String, Object> extra) throws NdUcSdkException {
        mPersonUserApiRepository.checkMobile(getCurrentUserId(), mobile, checkType);
    }

    @Override
    public void bindThirdAccount(String openid, String accessToken, String platform) throws NdUcSdkException {
        // Three-argument overload; it reaches a repository overload that takes no instance_link.
        mPersonUserApiRepository.bindThirdAccount(getCurrentUserId(), openid, accessToken, platform);
    }

    @Override
    public List<ApplicationItem> getApplicationItems(List<String> status) throws NdUcSdkException {

        return new ArrayList<ApplicationItem>(mPersonUserApiRepository.getApplicationItems(getCurrentUserId(), status));
    }

    @NonNull
    @Override
    public CurrentUserInfo getCurrentUserInfo(Map<String, Object> extra) throws NdUcSdkException {
        // Both flags default to false when extra lacks the key; they become the repository's
        // force-net and degrade arguments.
        boolean isForceNet = ParamUtil.getBoolean(extra, "force_net", false);
        boolean isDegrade = ParamUtil.getBoolean(extra, "allow_degrade", false);

        PersonAccountInternal personAccount = mPersonUserApiRepository.getCurrentUserInfo(getCurrentUserId(), isForceNet, isDegrade);
        // The wrapper is built even when personAccount is null, so the method still returns a
        // non-null object, as @NonNull promises, just with no fields copied.
        CurrentUserInfoInternal<PersonAccountInternal> currentUserInfo = new CurrentUserInfoInternal<PersonAccountInternal>(personAccount);
        if (personAccount == null) {
            return currentUserInfo;
        }
        // The user id is taken from the account's getAccountId, not from getCurrentUserId.
        currentUserInfo.setCurrentUserId(personAccount.getAccountId());
        currentUserInfo.setEmail(personAccount.getEmail());
        currentUserInfo.setEmailStatus(personAccount.getEmailStatus());
        String mobile = personAccount.getMobile();
        currentUserInfo.setMobile(mobile);
        // Mobile status is derived rather than read: 1 when a number is present, 0 when it is null
        // or empty, so "" gives 0 and "13800000000" gives 1.
        currentUserInfo.setMobileStatus((TextUtils.isEmpty(mobile) ? 0 : 1));
        currentUserInfo.setBirthday(personAccount.getBirthday());
        currentUserInfo.setCountryCode(personAccount.getCountryCode());
        currentUserInfo.setGender(personAccount.getGender());
        currentUserInfo.setIdCard(personAccount.getIdCard());
        currentUserInfo.setNickName(personAccount.getNickName());
        currentUserInfo.setNickNamePinyin(personAccount.getNickNamePinyin());
        currentUserInfo.setPassport(personAccount.getPassport());
        currentUserInfo.setRealName(personAccount.getRealName());
        currentUserInfo.setRealNamePinyin(personAccount.getRealNamePinyin());
        currentUserInfo.setRealNamePy(personAccount.getRealNamePy());
        currentUserInfo.setExtInfo(personAccount.getExtInfo());
        currentUserInfo.setIsRealNameAuthen(personAccount.getIsRealNameAuthen());
        return currentUserInfo;
    }

    @Override
    public void sendSmsCodeToMobile(String mobile, int checkType, Map<String, Object> extra) throws NdUcSdkException {
        mPersonUserApiRepository.sendSmsCodeToMobile(getCurrentUserId(), mobile, checkType);
    }

    @Override
    public String getAccountType() {
        return "person";
    }
}
