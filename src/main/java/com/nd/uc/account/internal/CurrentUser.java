/*
 * Base class for the signed-in user that holds the user id, the MAC token and the client login
 * time, while most account operations just throw NdUcSdkException with
 * "NDUC/NONSUPPORT_METHOD_ERROR" until a subclass overrides them. The methods that do real work
 * here build on the stored token. generateUCKey and getLoginToken both ask the HttpSecurityHelper
 * from NdUcDagger for a MAC signature over a request built from ClientResource and
 * RequestDelegateImpl, then encode the result. getServiceTime combines the token's server time
 * with the device's elapsed-realtime clock and the stored login time. For these to work,
 * setMacToken and setClientLoginTime must be called first.
 */
package com.nd.uc.account.internal;

import android.os.SystemClock;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.RequestDelegateImpl;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.ApplicationItem;
import com.nd.uc.account.bean.CurrentUserInfo;
import com.nd.uc.account.bean.Guardian;
import com.nd.uc.account.bean.Invitation;
import com.nd.uc.account.bean.NodePath;
import com.nd.uc.account.bean.PersonAccount;
import com.nd.uc.account.bean.RealNameAuthenResult;
import com.nd.uc.account.bean.ThirdAccount;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.interfaces.ICurrentUser;
import com.nd.uc.account.internal.bean.entity.MacContent;
import com.nd.uc.account.internal.bean.entity.MacTokenInternal;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.JsonUtil;
import com.nd.uc.account.internal.util.SecurityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Abstract so that each concrete user type overrides only the interface operations it supports;
 * any operation left alone reaches callers as the unsupported-method exception.
 */
public abstract class CurrentUser implements ICurrentUser {

    /**
     * Fixed at construction; getCurrentUserId returns it, and getLoginToken copies it into the
     * encrypted payload as user_id.
     */
    protected long mId;
    /**
     * Null until setMacToken is called; getLoginToken and getServiceTime dereference it without a
     * check, so they need the token set before use.
     */
    protected MacTokenInternal mMacToken;
    /**
     * Must be a reading of SystemClock.elapsedRealtime, because getServiceTime subtracts it from
     * that clock; it stays 0 until setClientLoginTime is called.
     */
    protected long mClientLoginTIme;

    public CurrentUser(long userId) {
        this.mId = userId;
    }

    public void setMacToken(MacTokenInternal macToken) {
        this.mMacToken = macToken;
    }

    /** 校验手机号
     */
    @Override
    public void checkMobile(String mobile) throws NdUcSdkException {
        // Like the other unsupported operations in this class, this throws a fixed error code
        // rather than returning a default, so callers can tell an unimplemented feature from an
        // empty or successful result.
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    @NonNull
    public CurrentUserInfo getCurrentUserInfo() throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void updateNickName(String nickName) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void updateUserName(String userName) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void updateUserInfo(Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void updatePassword(String oldPassword, String newPassword) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void bindPersonAccount() throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void unbindPersonAccount(Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public PersonAccount getPersonAccountWithOrgUser() throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public List<NodePath> getNodePaths() throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public boolean isInitialPassword() throws NdUcSdkException  {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void resetInitialPassword(String newPassword) throws NdUcSdkException  {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public List<Guardian> getAssociateUsersGuardian(int offset, int pageSize) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void bindGuardian(int guardianType, int relation, String name, String typeId, String typeNumber, Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void updateGuardian(int guardianType, int relation, String name, String typeId, String typeNumber, Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void copyGuardian(long student_id) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void unbindGuardian(int guardianType) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public Guardian getAccountGuardian() throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public Guardian getGuardian() throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /** 校验是否存在监护人
     */
    @Override
    public void checkGuardian() throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public List<Invitation> getInvitationsList(int type, Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /** 获取申请列表
     */
    @Override
    public List<ApplicationItem> getApplicationItems(int pageNo, int pageSize, int applicationState, Map<String, Object> extras) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public List<ApplicationItem> getApplicationItems(List<String> userList) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void haveReadRefusedApplications() throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /** 取消申请
     */
    @Override
    public void cancelApplication(String applicationId) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /** 接受或拒绝邀请
     */
    @Override
    public void acceptOrRejectInvitation(int type, String invitationId, String acceptOrReject, Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /**
     * 解绑第三方帐号
     */
    @Override
    public void unbindThirdAccount(String openId, String accessToken, String platform) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /**
     * 绑定第三方帐号
     */
    @Override
    public void bindThirdAccount(String openId, String accessToken, String platform) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public void bindThirdAccount(String openId, String accessToken, String unionId, String platform) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public List<ThirdAccount> getBoundThirdAccounts() throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    @Override
    public List<User> getAssociateUsers(int offset, int pageSize, Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /**
     * 更新邮箱
     */
    @Override
    public void updateEmail(int verifyNo, String emailAddress, String code, Map<String, Object> extras) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /** 解绑邮箱
     */
    @Override
    public void unbindEmail() throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /**
     * 发送短信验证码到手机号
     */
    @Override
    public void sendSmsCodeToMobile(String mobile) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /**
     * 发送短信验证码到手机号
     */
    @Override
    public void sendSmsCodeToMobile(String mobile, int smsPurposeType, Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /**
     * 验证手机号
     */
    @Override
    public void validMobile(String mobile, int smsCode, Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /**
     * 修改用户当前手机号码
     */
    @Override
    public void updateMobile(String oldMobile, String newMobile, String requestVerifyInfo, String password) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /**
     * 实名认证
     */
    @Override
    public RealNameAuthenResult getRealNameAuthenResult(Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /**
     * 实名认证发送验证码
     */
    @Override
    public void authRealNameByMobile(String mobile, String realName, String birthday, Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /**
     * 生成UCKey：对 MAC 授权头进行 Base64 编码
     *
     * @return string
     */
    @Override
    public String generateUCKey() {
        // The resource is not executed here; it only supplies the host and URI that the MAC is
        // computed over and that are written into the header text.
        ClientResource clientResource = new ClientResource("${BaseUrl}/");

        IRequestDelegate requestStream = new RequestDelegateImpl(clientResource, 0);

        HttpSecurityHelper httpSecurtiy = NdUcDagger.instance.getCommonCmp().getHttpSecurityHelper();

        // Signed as a GET with a null body; the same URI and host are reused in the header below,
        // so the text describes exactly what was signed.
        MacContent macContent = httpSecurtiy.getMacContent(requestStream.getHost(), requestStream.getURI(), "GET", null, this);

        // For token "t", nonce "n", mac "m", URI "/" and host "h", this yields Authorization: MAC
        // id="t",nonce="n",mac="m",request_uri="/",host="h".
        String src = String.format("Authorization: MAC id=\"%s\",nonce=\"%s\",mac=\"%s\",request_uri=\"%s\",host=\"%s\"",
                macContent.getAccessToken(), macContent.getNonce(), macContent.getMac(), requestStream.getURI(), requestStream.getHost());

        // NO_WRAP keeps the encoded key on one line with no newline characters; getBytes uses the
        // platform default charset.
        return Base64.encodeToString(src.getBytes(), Base64.NO_WRAP);
    }

    @Override
    @NonNull
    public CurrentUserInfo getCurrentUserInfo(Map<String, Object> params) throws NdUcSdkException {
        throw new NdUcSdkException("NDUC/NONSUPPORT_METHOD_ERROR");
    }

    /** 获取用户信息，允许降级
     *
     * @param params
     * @return CurrentUserInfo 用户信息
     * @throws NdUcSdkException
     */
    @Override
    @NonNull
    public CurrentUserInfo getCurrentUserInfoDegrade(Map<String, Object> params) throws NdUcSdkException {
        // A null map is replaced with a new one, but a map the caller passes in is modified in
        // place and keeps allow_degrade afterwards.
        if(null == params) {
            params = new HashMap<String, Object>();
        }
        params.put("allow_degrade", true);
        // Dispatches to the overridable getCurrentUserInfo(Map), so in this class the call still
        // ends in the unsupported-method exception unless a subclass provides it.
        return getCurrentUserInfo(params);
    }

    @Override
    public String getAvatarUrl(int size) {
        // Returns an empty string rather than null for every size, so callers can use the value
        // without a null check.
        return "";
    }


    @Override
    public MacTokenInternal getMacToken() {
        return mMacToken;
    }

    @Override
    public long getCurrentUserId() {
        return mId;
    }

    public void setClientLoginTime(long clientLoginTime) {
        mClientLoginTIme = clientLoginTime;
    }

    @Override
    public long getClientLoginTime() {
        return mClientLoginTIme;
    }

    @Override
    public String getLoginToken() throws NdUcSdkException {
        HttpSecurityHelper httpSecurtiy = NdUcDagger.instance.getCommonCmp().getHttpSecurityHelper();
        // The URL embeds the current access token, so mMacToken must already be set or this line
        // throws before any signing happens.
        String url = "${BaseUrl}/tokens/" + mMacToken.getAccessToken() + "/actions/clone";

        ClientResource cr = new ClientResource(url);
        IRequestDelegate requestStream = new RequestDelegateImpl(cr, 1);

        // Signed as POST to match the clone action; the request itself is not sent, only its MAC
        // content is used.
        MacContent macContent = httpSecurtiy.getMacContent(requestStream.getHost(), requestStream.getURI(), "POST", null, this);
        try {
            // The MacContent is serialized to JSON through JsonUtil and user_id is added on top,
            // so the encrypted string carries both the signature fields and the user id.
            JSONObject jsonObject = new JSONObject(JsonUtil.obj2json(macContent));
            jsonObject.put("user_id", getCurrentUserId());

            return SecurityUtil.desEncrypt(jsonObject.toString());
        } catch (Exception ex) {
            // Any failure in JSON building or DES encryption is wrapped, so callers handle only
            // NdUcSdkException.
            throw new NdUcSdkException(ex);
        }
    }

    /**
     * 获取服务器时间
     *
     * @return 服务器时间
     * @see ICurrentUser
     */
    @Override
    public long getServiceTime() {
        // The token's server time is advanced by the time elapsed since login on the device's
        // monotonic clock. For example, with a service time of 1,000,000, a client login time of
        // 5,000 and an elapsedRealtime of 65,000, the result is 1,060,000. Changes to the device's
        // wall clock do not affect the result.
        return getMacToken().getServiceTime() + SystemClock.elapsedRealtime() - getClientLoginTime();
    }
}
