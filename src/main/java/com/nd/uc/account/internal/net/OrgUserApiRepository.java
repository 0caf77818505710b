/*
 * Wraps the org-account user endpoints as blocking calls on ClientResource: real-name checks,
 * guardians, bound person and third-party accounts, mobile, email, nickname and passwords. Each
 * public method fills a URL template with ${BaseUrl} and the bound ${user_id}, and marks the
 * request with the org authentication-type header. It then adds any body fields and sends GET,
 * POST, PUT, PATCH or DELETE. Any ResourceException from the send is logged under TAG and rethrown
 * as NdUcSdkException. The only shared state is the SessionManager taken at construction: its
 * session id goes into many bodies, its session key feeds password encoding, and some calls also
 * attach its interceptor.
 */
package com.nd.uc.account.internal.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.Guardian;
import com.nd.uc.account.internal.SessionManager;
import com.nd.uc.account.internal.bean.entity.GuardianInternal;
import com.nd.uc.account.internal.bean.entity.RealNameAuthenInternal;
import com.nd.uc.account.internal.bean.entity.ThirdAccountInternal;
import com.nd.uc.account.internal.bean.response.account.CheckInitialPasswordResponse;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.bean.response.person.BindThirdAccountResponse;
import com.nd.uc.account.internal.bean.response.person.PersonAccountInternal;
import com.nd.uc.account.internal.bean.response.person.PersonAccountWithOrgUserResponse;
import com.nd.uc.account.internal.bean.response.person.ThirdAccountsResponse;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.CollectionsUtil;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.ParamUtil;
import com.nd.uc.account.internal.util.SecurityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgUserApiRepository {
    private static final String TAG = OrgUserApiRepository.class.getSimpleName();

    /**
     * Supplies session id, session key and the request interceptor; it is set once in the
     * constructor and never reassigned.
     */
    private final SessionManager mSessionManager;

    /**
     * Reads the SessionManager from NdUcDagger.instance once, so that component must be ready
     * before any repository is created. The session itself is not cached, because getSessionId and
     * getSessionKey ask getSession() again on every use.
     */
    public OrgUserApiRepository() {
        mSessionManager = NdUcDagger.instance.getNdUcCmp().getSessionManager();
    }

    /**
     * 添加机构账号类型到 Header
     */
    private void addOrgAccountTypeToHeader(ClientResource cr) {
        // Every public method calls this, so each request sent from this class carries the value
        // org under this header key.
        cr.addHeader("UCMafAuthenticationTypeKey", "org");
    }

    /**
     * 给Rest Client 添加Session相关拦截器
     *
     * @param cr 访问资源
     */
    private void addSessionInterceptor(final ClientResource cr, boolean isAppendUid) {
        // isAppendUid is passed through unchanged. checkMobile, sendSmsCodeToMobile and
        // updateEmail pass true; updateMobile and updatePassword pass false; the other methods
        // attach no interceptor at all.
        mSessionManager.addSessionInterceptorToClientResource(cr, isAppendUid);
    }

    /**
     * keyWord is first run through SecurityUtil.md5EncryptWithSalt, and that result is passed with
     * sessionKey to desEncryptNoException. Each password field this class sends is produced here.
     */
    private String getDesAndMdsEncrypResult(String sessionKey, String keyWord) {
        return SecurityUtil.desEncryptNoException(sessionKey, SecurityUtil.md5EncryptWithSalt(keyWord));
    }

    private String getDesEncrypResult(String sessionKey, String originData) {
        return SecurityUtil.desEncryptNoException(sessionKey, String.valueOf(originData));
    }

    /**
     * Each call fetches the current session, and an NdUcSdkException from that lookup propagates
     * unchanged. Callers invoke this while building the body, outside their try blocks, so such a
     * failure stops the method before any request is sent and is not logged.
     */
    private String getSessionId() throws NdUcSdkException {
        return mSessionManager.getSession().getSessionId();
    }

    private String getSessionKey() throws NdUcSdkException {
        return mSessionManager.getSession().getSessionKey();
    }

    public void authRealNameByMobile(long userId, String mobile, String countryCode, String smsCode)
            throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/actions/real_name_authen_by_mobile");
        cr.bindArgument("user_id", userId);
        Map<String, Object> maps = new HashMap<>();
        addOrgAccountTypeToHeader(cr);
        // TextUtils.isEmpty is true for both null and "", so a missing mobile or country code is
        // left out of the body entirely. sms_code, by contrast, is always put, even when null.
        if (!TextUtils.isEmpty(mobile)) {
            maps.put("mobile", mobile);
        }
        if (!TextUtils.isEmpty(countryCode)) {
            maps.put("country_code", countryCode);
        }
        maps.put("sms_code", smsCode);
        cr.addField(maps);
        try {
            cr.post();
        } catch (ResourceException e) {
            // Only the message is logged before conversion, so a ResourceException from the post
            // never reaches the caller; it always surfaces as the NdUcSdkException built by
            // ExceptionUtil.
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Sends the same five fields that updateGuardian sends, but by POST to the bind action rather
     * than by PATCH to the guardian resource.
     */
    public void bindGuardian(long userId, int isAdult, int guardianAgeGroup
            , String guardianMobile, String guardianEmail, String verifyCode) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/guardians/action/bind");
        cr.bindArgument("user_id", userId);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("is_adult", isAdult);
        parameters.put("age_group", guardianAgeGroup);
        parameters.put("guardian_mobile", guardianMobile);
        parameters.put("guardian_email", guardianEmail);
        parameters.put("verify_code", verifyCode);
        cr.addField(parameters);
        addOrgAccountTypeToHeader(cr);
        try {
            cr.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Sends the caller's personId and accessToken together with the current session id. If no
     * session can be read, the method fails before posting.
     */
    public void bindPersonAccount(long userId, long personId, final String accessToken) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/actions/bind");
        cr.bindArgument("user_id", userId);
        Map<String, Object> postParam = new HashMap<>();
        postParam.put("account_id", personId);
        postParam.put("access_token", accessToken);
        postParam.put("session_id", getSessionId());
        cr.addField(postParam);
        addOrgAccountTypeToHeader(cr);
        try {
            cr.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public BindThirdAccountResponse bindThirdAccount(long userId, @NonNull String openId
            , @NonNull String appId, @NonNull String thirdPlatType, @NonNull String thirdAccessToken) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/third_accounts");
        cr.bindArgument("user_id", userId);
        addOrgAccountTypeToHeader(cr);
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("third_plat_app_id", appId);
        postParams.put("open_id", openId);
        postParams.put("third_plat_type", thirdPlatType);
        postParams.put("third_access_token", thirdAccessToken);
        cr.addField(postParams);
        try {
            return cr.post(BindThirdAccountResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Posts to the check action with no body. Success shows only as the absence of an exception.
     */
    public void checkGuardian(long uid) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/guardians/action/check");
        cr.bindArgument("user_id", uid);
        addOrgAccountTypeToHeader(cr);
        try {
            cr.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Besides the org header, this call attaches the session interceptor with isAppendUid true.
     * op_type is passed through as given.
     */
    public void checkMobile(long userId, String smsCode, int opType) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/mobile/actions/valid");
        cr.bindArgument("user_id", userId);
        Map<String, Object> params = new HashMap<>();
        params.put("sms_code", smsCode);
        params.put("session_id", getSessionId());
        params.put("op_type", opType);
        cr.addField(params);
        addSessionInterceptor(cr, true);
        addOrgAccountTypeToHeader(cr);
        try {
            cr.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Only account_id goes in the body; the user is identified by the path alone.
     */
    public void copyGuardian(long userId, long personId) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/guardians/action/copy");
        cr.bindArgument("user_id", userId);
        Map<String, Object> params = new HashMap<>();
        params.put("account_id", personId);
        cr.addField(params);
        addOrgAccountTypeToHeader(cr);
        try {
            cr.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public List<ThirdAccountInternal> getBoundThirdAccounts(long uid) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/third_accounts");
        cr.bindArgument("user_id", uid);
        addOrgAccountTypeToHeader(cr);
        try {
            final ThirdAccountsResponse response = cr.get(ThirdAccountsResponse.class);
            List<ThirdAccountInternal> bindedThirdAccounts = new ArrayList<>();
            // A null response or an empty item list yields an empty ArrayList. Callers therefore
            // always get a new, non-null list rather than the response's own list.
            if (response != null && !CollectionsUtil.isEmpty(response.getItems())) {
                bindedThirdAccounts.addAll(response.getItems());
            }
            return bindedThirdAccounts;
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public GuardianInternal getGuardian(long userId) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/guardians");
        cr.bindArgument("user_id", userId);
        addOrgAccountTypeToHeader(cr);
        try {
            return cr.get(GuardianInternal.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Reads the person_account guardians path rather than the user's own guardians path. The body
     * is parsed as GuardianInternal and returned under its Guardian type.
     */
    public Guardian getOrgUserGuardian(long userId) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/person_account/guardians");
        cr.bindArgument("user_id", userId);
        addOrgAccountTypeToHeader(cr);
        try {
            return cr.get(GuardianInternal.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public PersonAccountInternal getPersonAccountWithOrgUser(long userId) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/person_account");
        cr.bindArgument("user_id", userId);
        addOrgAccountTypeToHeader(cr);
        try {
            PersonAccountWithOrgUserResponse response = cr.get(PersonAccountWithOrgUserResponse.class);
            // A null body maps to null rather than to an exception, so callers must check for
            // null. isInitialPassword treats the same case by throwing.
            if (response == null) {
                return null;
            }
            return response.getPersonAccountSimpleInfo();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public RealNameAuthenInternal getRealNameAuthenResult(long userId, Map<String, Object> parameters) throws NdUcSdkException {
        // The query flag with_realname_data=false is part of the template, so the caller cannot
        // change it.
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/real_name_authen_info?with_realname_data=false");
        cr.bindArgument("user_id", userId);
        addOrgAccountTypeToHeader(cr);
        try {
            return cr.get(RealNameAuthenInternal.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public boolean isInitialPassword(long userId) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/initial_password/actions/check");
        cr.bindArgument("user_id", userId);
        addOrgAccountTypeToHeader(cr);
        try {
            CheckInitialPasswordResponse response = cr.get(CheckInitialPasswordResponse.class);
            // An empty body is reported as an error rather than read as false, so a true or false
            // result always comes from a parsed server response.
            if (response == null) {
                throw new NdUcSdkException("NDUC/RESPONSE_NULL_ERROR");
            }
            return response.isInitialPassword();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public LoginResponse resetInitialPassword(long userId, String newPassword) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/initial_password/actions/modify");
        cr.bindArgument("user_id", userId);
        // The session key and session id are both read before the try. The new password is sent
        // only in the form produced by getDesAndMdsEncrypResult, and the LoginResponse returned is
        // whatever the PUT yields.
        cr.addField("initial_password", getDesAndMdsEncrypResult(getSessionKey(), newPassword));
        cr.addField("session_id", getSessionId());
        addOrgAccountTypeToHeader(cr);
        try {
            return cr.put(LoginResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public void sendSmsCodeToMobile(long userId, String mobile, int opType) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/mobile/actions/send_sms_code");
        cr.bindArgument("user_id", userId);
        Map<String, Object> params = new HashMap<>();
        // The mobile number travels under the field name identify_code, not mobile.
        params.put("identify_code", mobile);
        params.put("op_type", opType);
        params.put("session_id", getSessionId());
        cr.addField(params);
        addOrgAccountTypeToHeader(cr);
        // Unlike checkMobile, the interceptor is attached here after the header; both set
        // everything before the post.
        addSessionInterceptor(cr, true);
        try {
            cr.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }


    /**
     * Sends DELETE with no body to the email resource.
     */
    public void unbindEmail(long userId) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/email");
        cr.bindArgument("user_id", userId);
        addOrgAccountTypeToHeader(cr);
        try {
            cr.delete();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Only is_adult goes in the body; the user is identified by the path alone.
     */
    public void unbindGuardian(long userId, int isAdult) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/guardians/action/unbind");
        cr.bindArgument("user_id", userId);
        Map<String, Object> params = new HashMap<>();
        params.put("is_adult", isAdult);
        cr.addField(params);
        addOrgAccountTypeToHeader(cr);
        try {
            cr.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public void unbindPersonAccount(long userId, long personId, String accessToken, Map<String, Object> parameters)
            throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/actions/unbind");
        cr.bindArgument("user_id", userId);
        addOrgAccountTypeToHeader(cr);
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("access_token", accessToken);
        postParams.put("account_id", personId);
        // The session id is read before the try, so a missing session fails before any request is
        // sent. access_token and account_id are sent as given.
        postParams.put("session_id", getSessionId());
        cr.addField(postParams);
        try {
            cr.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public void updateEmail(long userId, int updateMode, String code, String email, Map<String, Object> parameters)
            throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/email");
        cr.bindArgument("user_id", userId);
        addOrgAccountTypeToHeader(cr);
        Map<String, Object> postParams = new HashMap<>();
        postParams.put("email_verification_mode", updateMode);
        postParams.put("email_code", code);
        postParams.put("new_email", email);
        postParams.put("session_id", getSessionId());
        // "zh_cn" is passed to ParamUtil.getString as the fallback for the "lang" entry of
        // parameters. All other fields come straight from the arguments, plus the session id.
        postParams.put("lang", ParamUtil.getString(parameters, "lang", "zh_cn"));
        cr.addField(postParams);
        addSessionInterceptor(cr, true);
        try {
            cr.put();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Sends the same five fields as bindGuardian, but by PATCH to the guardian resource itself
     * rather than by POST to the bind action.
     */
    public void updateGuardian(long userId, int isAdult, int guardianAgeGroup
            , String guardianMobile, String guardianEmail, String verifyCode) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/guardians");
        cr.bindArgument("user_id", userId);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("is_adult", isAdult);
        parameters.put("age_group", guardianAgeGroup);
        parameters.put("guardian_mobile", guardianMobile);
        parameters.put("guardian_email", guardianEmail);
        parameters.put("verify_code", verifyCode);
        cr.addField(parameters);
        addOrgAccountTypeToHeader(cr);
        try {
            cr.patch();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public void updateMobile(long userId, String newMobile, String code, String countryCode, String password)
            throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/mobile");
        cr.bindArgument("user_id", userId);
        addOrgAccountTypeToHeader(cr);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("new_mobile", newMobile);
        parameters.put("sms_code", code);
        parameters.put("country_code", countryCode);
        // The password is encoded with the current session key. The interceptor added below uses
        // isAppendUid false, unlike checkMobile and sendSmsCodeToMobile.
        parameters.put("new_password", getDesAndMdsEncrypResult(getSessionKey(), password));
        parameters.put("session_id", getSessionId());
        cr.addField(parameters);
        addSessionInterceptor(cr, false);
        try {
            cr.put();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * The caller's map becomes the whole PATCH body unchanged, so any user field it holds is sent,
     * not only a nickname. Nothing here filters its keys.
     */
    public void updateNickName(long userId, Map<String, Object> parameters) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}");
        cr.bindArgument("user_id", userId);
        cr.addField(parameters);
        addOrgAccountTypeToHeader(cr);
        try {
            cr.patch();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public LoginResponse updatePassword(long userId, String oldPassword, String newPassword) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}/password/actions/modify");
        cr.bindArgument("user_id", userId);
        Map<String, Object> postParam = new HashMap<>();
        // getSessionKey() is called once for each password, so each value is encoded with the key
        // of the session current at that read. The PUT response is parsed as LoginResponse and
        // returned.
        postParam.put("old_password", getDesAndMdsEncrypResult(getSessionKey(), oldPassword));
        postParam.put("new_password", getDesAndMdsEncrypResult(getSessionKey(), newPassword));
        postParam.put("session_id", getSessionId());
        cr.addField(postParam);
        addOrgAccountTypeToHeader(cr);
        addSessionInterceptor(cr, false);
        try {
            return cr.put(LoginResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

}
