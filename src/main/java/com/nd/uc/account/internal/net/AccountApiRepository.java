/*
 * Wraps the account service's REST endpoints for checking guardian and org bindings, reading
 * public account data and lock time, and resetting passwords. Each method builds a ClientResource
 * from a ${BaseUrl} path template, fills form fields or URL placeholders, sends one request and
 * maps the JSON reply onto a bean. Several methods read the current Session from the shared
 * SessionManager and send its session id, along with values encrypted under its session key. A
 * session must therefore be in place before those methods are called. Request failures are logged
 * under TAG and rethrown as NdUcSdkException, so callers handle one exception type.
 */
package com.nd.uc.account.internal.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.internal.SessionManager;
import com.nd.uc.account.internal.bean.entity.AccountPublicInfos;
import com.nd.uc.account.internal.bean.entity.AccountRelationInternal;
import com.nd.uc.account.internal.bean.entity.GuardianStatusInfoInternal;
import com.nd.uc.account.internal.bean.entity.UserInternal;
import com.nd.uc.account.internal.bean.response.account.AccountSuspendedTimeResponse;
import com.nd.uc.account.internal.bean.response.account.CheckOrgUserCodeMatchMobileResponse;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.bean.response.auth.Session;
import com.nd.uc.account.internal.bean.response.org.ResponseAccountRelationList;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.net.request.person.GetAccountRelationListDao;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.ParamUtil;
import com.nd.uc.account.internal.util.SecurityUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no request state between calls. Its only field is the SessionManager obtained at
 * construction, so each call reads whatever session is current at that moment.
 */
public class AccountApiRepository {

    private static final String TAG = "AccountApiRepository";
    private final SessionManager mSessionManager;

    /**
     * Looks up the SessionManager through the NdUcDagger component, so that component must already
     * be set up when an instance is constructed.
     */
    public AccountApiRepository(){
        mSessionManager = NdUcDagger.instance.getNdUcCmp().getSessionManager();
    }

    /**
     * 原投运重置密码时如果遇到监护人的手机号或邮箱跟UC注册账号标识不一致需要验证时调用
     */
    public void checkGuardianOrgBindRelation(String captchaToken, int checkType, String mobile, String email,
                                               Map<String, Object> params) throws NdUcSdkException {

        // Posts the guardian's contact details together with the captcha token. No reply body is
        // read, so success is signalled only by the absence of an exception.
        ClientResource clientResource = new ClientResource("${BaseUrl}/users/guardians/bind_relation/actions/check");

        clientResource.addField("login_credential", captchaToken);
        // check_type is sent as its decimal text; for example, 1 becomes "1".
        clientResource.addField("check_type", String.valueOf(checkType));
        // Mobile and email are each optional. An empty or null value leaves that field out of the
        // request rather than sending an empty string.
        if(!TextUtils.isEmpty(mobile)){
            clientResource.addField("mobile", mobile);
        }
        if(!TextUtils.isEmpty(email)){
            clientResource.addField("email", email);
        }
        // The third argument, "+86", is the fallback value. The field is dropped only when the
        // resolved value is empty.
        String countryCode = ParamUtil.getString(params, "country_code", "+86");
        if(!TextUtils.isEmpty(countryCode)){
            clientResource.addField("country_code", countryCode);
        }

        // ResourceException is the only failure caught here. It is logged and translated, so
        // callers deal with NdUcSdkException alone.
        try {
            clientResource.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Performs the same check as checkGuardianOrgBindRelation, but against the person_accounts
     * path instead of users. Field rules and error mapping are identical.
     */
    public void checkGuardianPersonBindRelation(String captchaToken, int checkType, String mobile, String email,
                                                Map<String, Object> params) throws NdUcSdkException {
        ClientResource clientResource = new ClientResource("${BaseUrl}/person_accounts/guardians/bind_relation/actions/check");

        clientResource.addField("login_credential", captchaToken);
        clientResource.addField("check_type", String.valueOf(checkType));
        if(!TextUtils.isEmpty(mobile)){
            clientResource.addField("mobile", mobile);
        }
        if(!TextUtils.isEmpty(email)){
            clientResource.addField("email", email);
        }
        String countryCode = ParamUtil.getString(params, "country_code", "+86");
        if(!TextUtils.isEmpty(countryCode)){
            clientResource.addField("country_code", countryCode);
        }
        try {
            clientResource.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 检查org_user_code是否跟提交的手机或则邮箱是否匹配
     * @param orgUserCode 学工号或者userCode
     * @param orgCode org编码
     * @param checkType 0为mobile，1为email
     * @param bindMobileEmail 绑定的手机或者email
     * @param params 其他参数，{key,value},如{@value "country_code", "+86"}
     * @return true：已绑定；false：未绑定
     */
    public boolean checkOrgUserCodeMatchMobile(String orgUserCode, String orgCode, int checkType, String bindMobileEmail,
                                               Map<String, Object> params) throws NdUcSdkException {
        // Unlike the guardian checks, every field is sent unconditionally here, including
        // bind_mobile_email and country_code, whatever their values.
        ClientResource cr = new ClientResource("${BaseUrl}/users/bind_relation/actions/check");
        cr.addField("org_user_code", orgUserCode);
        cr.addField("org_code", orgCode);
        cr.addField("check_type", String.valueOf(checkType));
        cr.addField("bind_mobile_email", bindMobileEmail);
        String countryCode = ParamUtil.getString(params, "country_code", "+86");
        cr.addField("country_code", countryCode);
        try {
            // A null reply is treated as not bound, so false covers both an explicit negative and
            // an empty response.
            CheckOrgUserCodeMatchMobileResponse response = cr.post(CheckOrgUserCodeMatchMobileResponse.class);
            if (response == null) {
                return false;
            }
            return response.isBind();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 获取机构用户公开信息
     * @param loginName 用户登录信息
     * @param params 其他参数，{key,value},如{@value "org_code", "org code value"}
     * @return {@reference com.nd.uc.account.bean.User}
     */
    public User getAccountPublicInfo(String loginName, Map<String, Object> params) throws NdUcSdkException {
        // The query string is a template in which bindArgument substitutes each ${...}
        // placeholder. org_code is bound only when the resolved value is non-empty, with "" as its
        // fallback.
        ClientResource clientResource = new ClientResource(
                "${BaseUrl}/public/users?session_id=${session_id}&login_name=${login_name}&org_code=${org_code}");
        // The session's id is read without a null check and goes into the session_id placeholder,
        // so a session must already exist.
        Session session = mSessionManager.getSession();

        clientResource.bindArgument("login_name", loginName);
        clientResource.bindArgument("session_id", session.getSessionId());
        String orgCode = ParamUtil.getString(params, "org_code", "");
        if(!TextUtils.isEmpty(orgCode)) {
            clientResource.bindArgument("org_code", orgCode);
        }

        try {
            // The reply is deserialized as UserInternal and returned through the public User type.
            return clientResource.get(UserInternal.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 查询账户的公开信息
     * @param loginCredential 登录标识
     * @return 账户公开信息
     */
    public AccountPublicInfos.AccountPublicInfoInternal getAccountPublicInfoByLoginCredential(String loginCredential,
                                                                                              Map<String, Object> params) throws NdUcSdkException {
        // Sends the credential DES-encrypted under the session key, then decrypts the id and
        // credential fields of the reply with that same key. Both steps rely on the single Session
        // object fetched here.
        ClientResource clientResource = new ClientResource("${BaseUrl}/account_public_infos/actions/query");
        try {
            Map<String, Object> mapFields = new HashMap<>();
            Session session = NdUcDagger.instance.getNdUcCmp().getSessionManager().getSession();
            mapFields.put("session_id", session.getSessionId());
            mapFields.put("login_credentials", SecurityUtil.desEncryptNoException(session.getSessionKey(), loginCredential));

            // Lets SessionManager attach its session interceptor to this request before the fields
            // are added and the request is sent.
            NdUcDagger.instance.getNdUcCmp().getSessionManager().addSessionInterceptorToClientResource(clientResource, false);
            clientResource.addField(mapFields);

            AccountPublicInfos.AccountPublicInfoInternal accountPublicInfo = clientResource.post(AccountPublicInfos.AccountPublicInfoInternal.class);
            // The reply carries the ids as encrypted strings. Each one is decrypted and parsed to
            // a long only when present; for example, an empty accountId string leaves the numeric
            // account id untouched.
            String accountId = accountPublicInfo.getAccountIdStr();
            if(!TextUtils.isEmpty(accountId)) {
                accountPublicInfo.setAccountId(Long.parseLong(SecurityUtil.desDecrypt(session.getSessionKey(), accountId)));
            }
            String userId = accountPublicInfo.getUserIdStr();
            if(!TextUtils.isEmpty(userId)){
                accountPublicInfo.setUserId(Long.parseLong(SecurityUtil.desDecrypt(session.getSessionKey(), userId)));
            }
            // The credential is decrypted unconditionally, unlike the two ids above.
            accountPublicInfo.setLoginCredential(SecurityUtil.desDecrypt(session.getSessionKey(), accountPublicInfo.getLoginCredential()));
            return accountPublicInfo;

        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 查询账户的公开信息(批量)
     * @return 账户公开信息列表
     */
    public List<AccountPublicInfos.AccountPublicInfoInternal> getAccountPublicInfosByLoginCredentials(List<String> loginCredentials) throws NdUcSdkException {
        // Sends no session fields, and the whole request body is a single JSON object.
        ClientResource clientResource = new ClientResource("${BaseUrl}/account_public_infos/actions/batch");
        try {
            String joinLoginCredentialsFormatJsonStr =
                    JsonUtils.list2jsonStr(loginCredentials);
            // The list becomes a JSON array under login_credentials, and that object's text is
            // added as the body. For example, ["a","b"] yields {"login_credentials":["a","b"]}.
            JSONArray jsonArray = new JSONArray(loginCredentials);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_credentials", jsonArray);

            clientResource.addField(jsonObject.toString());

            AccountPublicInfos accountPublicInfos = clientResource.post(AccountPublicInfos.class);
            // A null reply returns null rather than an empty list, so callers must handle both
            // null and an empty list.
            if(accountPublicInfos == null) {
                return null;
            }

            return accountPublicInfos.getItems();

        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 查询关联账号信息
     * @param accountId 账户id
     * @param page 指定列表页数
     * @param pageSize 指定列表分页数
     * @param params 其他参数，{key,value},如{@value "force_net", false}
     * @return 关联账号列表
     */
    public List<AccountRelationInternal> getAccountRelationList(long accountId, int page, int pageSize, Map<String, Object> params) throws NdUcSdkException {
        // Reads through GetAccountRelationListDao instead of ClientResource. force_net defaults to
        // false and is forwarded to the DAO together with the paging arguments.
        GetAccountRelationListDao accountRelationListDao = new GetAccountRelationListDao();

        try {
            ResponseAccountRelationList response = accountRelationListDao.get(accountId, page, pageSize, ParamUtil.getBoolean(params, "force_net", false));
            // A null response maps to an immutable empty list. Otherwise the response's items are
            // returned as the DAO produced them.
            if(response == null) {
                return Collections.emptyList();
            }

            return response.getItems();

        } catch (DaoException e) {
            e.printStackTrace();
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 查询帐号的剩余锁定时间
     * @return 账户剩余锁定时间,
     */
    public long getAccountSuspendedTime(String loginCredential) throws NdUcSdkException {
        // Posts the plain login credential, with no session fields and no encryption.
        ClientResource clientResource = new ClientResource("${BaseUrl}/account_suspended_time/action/query");
        clientResource.addField("login_credential", loginCredential);
        try {
            AccountSuspendedTimeResponse response = clientResource.post(AccountSuspendedTimeResponse.class);
            // A null reply is reported as 0 remaining suspended time.
            if(response == null) {
                return 0;
            }
            return response.getRemainSuspendedTime();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public GuardianStatusInfoInternal getOrgUserGuardianStatusInfo(@NonNull String loginCredential, @Nullable String orgCode, @Nullable Map<String, Object> params) throws NdUcSdkException {
        // loginCredential fills the login_name query placeholder. orgCode is bound as given,
        // without the empty check used in getAccountPublicInfo.
        ClientResource clientResource = new ClientResource("${BaseUrl}/users/guardians?login_name=${login_credential}&org_code=${org_code}");

        clientResource.bindArgument("login_credential", loginCredential);
        clientResource.bindArgument("org_code", orgCode);

        try {
            return clientResource.get(GuardianStatusInfoInternal.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 原投运学号或者userCode通过手机验证码重置密码
     * @param orgUserCode 学工号或者userCode
     * @param orgCode org编码
     * @param resetMobileEmail 重置的手机
     * @param resetRandcode 重置手机对应的验证码
     * @param newPassword  重置的新密码
     * @param params 其他参数，{key,value},如{@value "country_code", "+86"}
     * @return LoginResponse
     */
    public LoginResponse resetOrgAccountPasswordByMobile(String orgUserCode, String orgCode,
                                                         String resetMobileEmail, String resetRandcode, String newPassword,
                                                         Map<String, Object> params) throws NdUcSdkException {
        // Uses PUT rather than POST and returns the server's LoginResponse.
        ClientResource cr = new ClientResource("${BaseUrl}/users/password/actions/reset_by_sms_code");
        Session session = mSessionManager.getSession();
        cr.addField("org_user_code", orgUserCode);
        cr.addField("org_code", orgCode);
        // Here country_code is always sent, falling back to "+86".
        String countryCode = ParamUtil.getString(params, "country_code", "+86");
        cr.addField("country_code", countryCode);
        cr.addField("mobile", resetMobileEmail);
        cr.addField("sms_code", resetRandcode);
        // The new password is first hashed with salted MD5, and that hash is then DES-encrypted
        // with the session key. Swapping the two steps would send a different value.
        cr.addField("new_password", SecurityUtil.desEncryptNoException(session.getSessionKey() ,SecurityUtil.md5EncryptWithSalt(newPassword)));
        cr.addField("session_id", session.getSessionId());

        try {
            return cr.put(LoginResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 原投运学号或者userCode通过邮箱验证码重置密码
     * @param orgUserCode 学工号或者userCode
     * @param orgCode org编码
     * @param resetMobileEmail 重置的email
     * @param resetRandcode 重置email对应的验证码
     * @param newPassword  重置的新密码
     * @param params 其他参数，{key,value},如{@value "email_verification_mode", 0}
     * @return LoginResponse
     */
    public LoginResponse resetOrgAccountPasswordByEmail(String orgUserCode, String orgCode,
                                                        String resetMobileEmail, String resetRandcode, String newPassword,
                                                        Map<String, Object> params) throws NdUcSdkException {
        // Mirrors resetOrgAccountPasswordByMobile for email, with email and email_code in place of
        // the SMS fields and no country_code field.
        ClientResource cr = new ClientResource("${BaseUrl}/users/password/actions/reset_by_email");
        Session session = mSessionManager.getSession();
        cr.addField("org_user_code", orgUserCode);
        cr.addField("org_code", orgCode);
        cr.addField("email", resetMobileEmail);
        cr.addField("email_code", resetRandcode);
        cr.addField("new_password", SecurityUtil.desEncryptNoException(session.getSessionKey() ,SecurityUtil.md5EncryptWithSalt(newPassword)));
        // email_verification_mode defaults to 0 and is sent as text; for example, params
        // {email_verification_mode: 2} send "2".
        cr.addField("email_verification_mode", ParamUtil.getInt(params, "email_verification_mode", 0) + "");
        cr.addField("session_id", session.getSessionId());

        try {
            return cr.put(LoginResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 原投运重置密码，通过监护人seq_id流程。通过手机短信验证码重置UC密码
     * @param smsCode 获取的短信验证码
     * @param newPassword 新密码
     */
    public LoginResponse resetOrgPswByGuardianSmsCode(@NonNull String loginCredential, @NonNull String mobile, @NonNull String smsCode,
                                                      @NonNull String newPassword, @Nullable Map<String, Object> params) throws NdUcSdkException {
        // Guardian-flow reset for org users by SMS code. The session id and the encrypted password
        // come from the same Session read here.
        ClientResource clientResource = new ClientResource("${BaseUrl}/users/password/actions/reset_by_guardian_sms_code");

        Session session = mSessionManager.getSession();
        clientResource.addField("login_credential", loginCredential);
        clientResource.addField("mobile", mobile);
        clientResource.addField("sms_code", smsCode);
        // encryptByDesAndMd5 takes the plain password first and the session key second, which is
        // the reverse of desEncryptNoException's argument order.
        clientResource.addField("new_password", SecurityUtil.encryptByDesAndMd5(newPassword, session.getSessionKey()));
        clientResource.addField("session_id", session.getSessionId());

        // country_code follows the same "+86" fallback and empty-check rule as in the guardian
        // checks.
        String countryCode = ParamUtil.getString(params, "country_code", "+86");
        if(!TextUtils.isEmpty(countryCode)){
            clientResource.addField("country_code", countryCode);
        }

        try {
            return clientResource.put(LoginResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 用于发送重置密码邮件
     * @param email 用户邮箱，发送前会加密
     * @param cipherStrength 对应参数 cipher_strength
     * @param params 其他参数，{key,value},如{@value "lang", "zh_cn"}
     */
    public void sendResetEmail(String email, int cipherStrength,
                                 Map<String, Object> params) throws NdUcSdkException {
        // The email address itself is DES-encrypted with the session key before sending, and the
        // reply body is ignored.
        ClientResource cr = new ClientResource("${BaseUrl}/person_accounts/password/actions/send_reset_email");
        Session session = mSessionManager.getSession();
        cr.addField("email", SecurityUtil.desEncryptNoException(session.getSessionKey(), email));
        cr.addField("cipher_strength", String.valueOf(cipherStrength));
        // lang falls back to "zh_cn" when params supply no value.
        cr.addField("lang", ParamUtil.getString(params, "lang", "zh_cn"));
        cr.addField("session_id", session.getSessionId());

        try {
            cr.put();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 通过邮箱及邮箱验证码重置密码
     */
    public LoginResponse resetPasswordByEmail(@NonNull String email, @NonNull String emailCode,
                                              @NonNull String newPassword) throws NdUcSdkException {
        // Takes no params map and fixes email_verification_mode at "0", unlike
        // resetOrgAccountPasswordByEmail, which reads it from params.
        ClientResource cr = new ClientResource("${BaseUrl}/person_accounts/password/actions/reset_by_email");
        Session session = mSessionManager.getSession();

        cr.addField("email_verification_mode", "0");
        cr.addField("email", email);
        cr.addField("email_code", emailCode);
        cr.addField("session_id", session.getSessionId());
        cr.addField("new_password", SecurityUtil.desEncryptNoException(session.getSessionKey() ,SecurityUtil.md5EncryptWithSalt(newPassword)));

        try {
            return cr.put(LoginResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 通过手机号及手机验证码重置密码
     */
    public LoginResponse resetPasswordByMobile(String resetMobileEmail, String resetRandcode, String newPassword,
                                               Map<String, Object> params) throws NdUcSdkException {
        // Personal-account counterpart of resetOrgAccountPasswordByMobile. It sends no org fields,
        // and country_code is always sent with the "+86" fallback.
        ClientResource cr = new ClientResource("${BaseUrl}/person_accounts/password/actions/reset_by_sms_code");
        Session session = mSessionManager.getSession();
        cr.addField("mobile", resetMobileEmail);
        cr.addField("sms_code", resetRandcode);
        cr.addField("new_password", SecurityUtil.desEncryptNoException(session.getSessionKey(), SecurityUtil.md5EncryptWithSalt(newPassword)));
        cr.addField("session_id", session.getSessionId());
        cr.addField("country_code", ParamUtil.getString(params, "country_code", "+86"));

        try {
            return cr.put(LoginResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 原投运重置密码，通过监护人seq_id流程。通过邮箱验证码重置UC密码
     * @param loginCredential 登录标识
     * @param newPassword 新密码
     */
    public LoginResponse restOrgPswByGuardianEmailCode(@NonNull String loginCredential, @NonNull String email, @NonNull String emailCode,
                                                       @NonNull String newPassword, @Nullable Map<String, Object> params) throws NdUcSdkException {
        // Guardian-flow reset for org users by email code. It sends no country_code and adds the
        // auto_login flag.
        ClientResource clientResource = new ClientResource("${BaseUrl}/users/password/actions/reset_by_guardian_email_code");

        Session session = mSessionManager.getSession();
        clientResource.addField("login_credential", loginCredential);
        clientResource.addField("email", email);
        clientResource.addField("email_code", emailCode);
        clientResource.addField("new_password", SecurityUtil.encryptByDesAndMd5(newPassword, session.getSessionKey()));
        clientResource.addField("session_id", session.getSessionId());
        // String.valueOf(false) yields "false", so the server receives the flag as text.
        clientResource.addField("auto_login", String.valueOf(false));

        try {
            return clientResource.put(LoginResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }


    /**
     * 个人中心重置密码，通过监护人seq_id流程。通过邮箱验证码重置UC密码
     * @param loginCredential 登录标识
     * @param newPassword 新密码
     */
    public LoginResponse restPersonPswByGuardianEmailCode(@NonNull String loginCredential, @NonNull String email, @NonNull String emailCode,
                                                       @NonNull String newPassword, @Nullable Map<String, Object> params) throws NdUcSdkException {
        // Sends the same fields as restOrgPswByGuardianEmailCode, but to the person_accounts path.
        ClientResource clientResource = new ClientResource("${BaseUrl}/person_accounts/password/actions/reset_by_guardian_email_code");

        Session session = mSessionManager.getSession();
        clientResource.addField("login_credential", loginCredential);
        clientResource.addField("email", email);
        clientResource.addField("email_code", emailCode);
        clientResource.addField("new_password", SecurityUtil.encryptByDesAndMd5(newPassword, session.getSessionKey()));
        clientResource.addField("session_id", session.getSessionId());

        clientResource.addField("auto_login", String.valueOf(false));

        try {
            return clientResource.put(LoginResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 个人中心重置密码，通过监护人seq_id流程。通过手机短信验证码重置UC密码
     * @param loginCredential 登录标识
     * @param newPassword 新密码
     */
    public LoginResponse restPersonPswByGuardianSmsCode(@NonNull String loginCredential, @NonNull String mobile, @NonNull String smsCode,
                                                        @NonNull String newPassword, @Nullable Map<String, Object> params) throws NdUcSdkException {
        // Combines the guardian SMS fields and country_code rule of resetOrgPswByGuardianSmsCode
        // with the auto_login "false" flag, sent to the person_accounts path.
        ClientResource clientResource = new ClientResource("${BaseUrl}/person_accounts/password/actions/reset_by_guardian_sms_code");

        Session session = mSessionManager.getSession();
        clientResource.addField("login_credential", loginCredential);
        clientResource.addField("mobile", mobile);
        clientResource.addField("sms_code", smsCode);
        clientResource.addField("new_password", SecurityUtil.encryptByDesAndMd5(newPassword, session.getSessionKey()));
        clientResource.addField("session_id", session.getSessionId());

        String countryCode = ParamUtil.getString(params, "country_code", "+86");
        if(!TextUtils.isEmpty(countryCode)){
            clientResource.addField("country_code", countryCode);
        }

        clientResource.addField("auto_login", String.valueOf(false));

        try {
            return clientResource.put(LoginResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

}
