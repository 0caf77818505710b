/*
 * Builds and sends the authentication HTTP requests: password, SMS, email-code, guest and
 * third-party logins, registration, token clone, validation, refresh, exchange and logout, plus
 * binding to, joining and applying to an organisation, and password change. Most calls share one
 * sequence: read the session key and id from the SessionManager, encrypt sensitive fields with
 * that key, attach the session interceptor, send the request, then decrypt the mac key, uid and
 * account id of the LoginResponse with the same key. Failures inside each try block are logged and
 * rethrown as NdUcSdkException through ExceptionUtil. Session reads that sit before a try block
 * throw NdUcSdkException directly, with no log entry.
 */
package com.nd.uc.account.internal.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.RequestDelegateImpl;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.ApplicationItem;
import com.nd.uc.account.interfaces.IAuthenticationManager;
import com.nd.uc.account.internal.SessionManager;
import com.nd.uc.account.internal.bean.entity.ApplicationItemInternal;
import com.nd.uc.account.internal.bean.request.EmailRegisterParam;
import com.nd.uc.account.internal.bean.request.ExchangeTokenParam;
import com.nd.uc.account.internal.bean.request.LoginParam;
import com.nd.uc.account.internal.bean.request.MobileRegisterParam;
import com.nd.uc.account.internal.bean.request.SmsLoginParam;
import com.nd.uc.account.internal.bean.request.ThirdLoginParam;
import com.nd.uc.account.internal.bean.response.auth.LoginResponse;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.AuthUtil;
import com.nd.uc.account.internal.util.DeviceInfoUtil;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.JsonUtil;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.ParamUtil;
import com.nd.uc.account.internal.util.SecurityUtil;
import com.nd.uc.account.internal.util.UcUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证相关功能获取网络接口实体类
 */
public class AuthenticationApiRepository {
    private static final String TAG = AuthenticationApiRepository.class.getSimpleName();
    /**
     * Country code used by mobile registration and SMS login when the pros map has no country_code
     * entry.
     */
    private static final String DEFAULT_COUNTRY_CODE = "+86";

    /**
     * Resolved once, when the repository is constructed, from the NdUcDagger component graph.
     * Every request reads its session id and key from it and uses it to attach interceptors.
     */
    private SessionManager mSessionManager = NdUcDagger.instance.getNdUcCmp()
            .getSessionManager();

    /**
     * The addCookie flag is passed through unchanged. joinOrg and both thirdLogin overloads pass
     * true; every other caller passes false.
     */
    private void addSessionInterceptor(ClientResource resource, boolean addCookie) {
        mSessionManager.addSessionInterceptorToClientResource(resource, addCookie);
    }

    /**
     * Mutates the given response in place, replacing three encrypted fields with their plaintext.
     * The key must be the same session key that encrypted the request. Any failure throws out of
     * the caller's try block, so it becomes an NdUcSdkException and the partly decrypted response
     * is never returned.
     */
    private void decryptLoginResult(LoginResponse loginResponse, String sessionKey) throws Exception {
        loginResponse.setMacKey(SecurityUtil.desDecrypt(sessionKey, loginResponse.getMacKey()));
        loginResponse.setUid(SecurityUtil.desDecrypt(sessionKey, loginResponse.getUid()));
        loginResponse.setAccountId(SecurityUtil.desDecrypt(sessionKey, loginResponse.getAccountId()));
    }

    /**
     * Used for passwords. Note the argument order: SecurityUtil.encryptByDesAndMd5 takes the
     * plaintext first and the key second, the reverse of the DES-only helper below.
     */
    private String getDesAndMdsEncryptResult(String sessionKey, String interfaceRequestParam) {
        return SecurityUtil.encryptByDesAndMd5(interfaceRequestParam, sessionKey);
    }

    /**
     * String.valueOf turns a null parameter into the four-character text "null" before encryption,
     * so a null input is still encrypted rather than rejected here.
     */
    private String getDesEncryptResult(String sessionKey, String interfaceRequestParam) {
        return SecurityUtil.desEncryptNoException(sessionKey, String.valueOf(interfaceRequestParam));
    }

    /**
     * Fetches the session from the SessionManager on every call, so a method that calls this twice
     * reads the session twice.
     */
    private String getSessionId() throws NdUcSdkException {
        return mSessionManager.getSession().getSessionId();
    }

    private String getSessionKey() throws NdUcSdkException {
        return mSessionManager.getSession().getSessionKey();
    }

    /**
     * 【机构端】 机构账户绑定按person级账户。以机构级代码等信息经过加密后传入。
     *
     * @param accountId 个人账户ID，必输
     * @param orgUserCode
     * @param orgCode 机构CODE，必输
     * @param password 密码
     * @param identifyCode 图形验证码
     * @return 登录结果
     * @throws NdUcSdkException
     */
    public LoginResponse boundByOrgAccount(long accountId, @NonNull String orgUserCode,
                                           @NonNull String orgCode, @NonNull String password,
                                           @Nullable String identifyCode) throws NdUcSdkException {
        // The ${account_id} placeholder is filled by bindArgument below, and ${BaseUrl} is left in
        // the template for ClientResource to resolve.
        ClientResource cr = new ClientResource("${BaseUrl}/users/actions/bind/person_accounts/${account_id}");
        AuthUtil.addPersonAuthHeader(cr);
        cr.bindArgument("account_id", accountId);
        // Only org_user_code is DES-encrypted. org_code and identify_code go out as given.
        cr.addField("org_user_code", getDesEncryptResult(getSessionKey(), orgUserCode));
        cr.addField("org_code", orgCode);
        // The password takes the DES-plus-MD5 path through getDesAndMdsEncryptResult, not the
        // DES-only helper used for org_user_code.
        cr.addField("password", getDesAndMdsEncryptResult(getSessionKey(), password));
        cr.addField("session_id", getSessionId());
        cr.addField("identify_code", identifyCode);
        addSessionInterceptor(cr, false);
        try {
            LoginResponse result = cr.post(LoginResponse.class);
            // The session key is read again after the post and used to decrypt the response, so it
            // must still match the key used when the fields were encrypted.
            decryptLoginResult(result, getSessionKey());
            return result;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 根据传入的token, 克隆另一个同样用户的token
     *
     * @param token 包含mac、nonce、access_token、method、uri、host的JSON串
     * @return 登录结果
     * @throws NdUcSdkException
     */
    public LoginResponse cloneToken(String token) throws NdUcSdkException {
        // All parsing sits inside the try block. JSONObject.getString throws JSONException when a
        // key is absent, so all six keys must be present even when their values are empty.
        try {
            JSONObject jsonObject = new JSONObject(token);
            String mac = jsonObject.getString("mac");
            String nonce = jsonObject.getString("nonce");
            String accessToken = jsonObject.getString("access_token");
            String method = jsonObject.getString("method");
            String uri = jsonObject.getString("uri");
            String host = jsonObject.getString("host");
            String url = "${BaseUrl}/tokens/${access_token}/actions/clone";
            ClientResource cr = new ClientResource(url);
            // Sends the uc-coll header, built from the application context, together with the
            // no-auth option. No session interceptor is attached to this request.
            cr.addHeader("uc-coll", UcUtil.getUcColl(NdUcDagger.instance.getCommonCmp().getContext()));
            cr.setOptions(AuthUtil.getNoAuthOption());
            cr.bindArgument("access_token", accessToken);
            // If any one of uri, host or method is empty, all three are replaced: uri and host
            // come from a RequestDelegateImpl wrapped around this ClientResource, and method is
            // forced to POST. For example, a token with an empty host but a valid uri still gets a
            // newly derived uri.
            if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(host) || TextUtils.isEmpty(method)) {
                IRequestDelegate delegate = new RequestDelegateImpl( cr, 1);
                uri = delegate.getURI();
                host = delegate.getHost();
                method = "POST";
            }
            // The caller's mac and nonce are forwarded unchanged. The server checks them against
            // the method, uri and host sent alongside.
            cr.addField("mac", mac);
            cr.addField("nonce", nonce);
            cr.addField("http_method", method);
            cr.addField("request_uri", uri);
            cr.addField("host", host);
            return cr.post(LoginResponse.class);
        } catch (ResourceException | JSONException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 邮箱验证码登录
     *
     * @param email 邮箱
     * @param emailCode 邮箱验证码
     * @param heads http header,key为自定义key-value
     * @return 登录结果
     */
    public LoginResponse emailCodeLogin(@NonNull String email, @NonNull String emailCode,
                                        Map<String, Object> heads) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/email_tokens");
        // Each header value is stringified with String.valueOf, so a null value is sent as the
        // text "null". A null map adds no headers.
        if (heads != null) {
            for (Map.Entry<String, Object> entry : heads.entrySet()) {
                cr.addHeader(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // Captured once and reused both to encrypt the email and to decrypt the response, so both
        // steps use the same key. The email code itself is sent in plain form.
        String sessionKey = getSessionKey();
        cr.addField("email", getDesEncryptResult(sessionKey, email));
        cr.addField("email_code", emailCode);
        cr.addField("session_id", getSessionId());
        addSessionInterceptor(cr, false);
        try {
            LoginResponse result = cr.post(LoginResponse.class);
            decryptLoginResult(result, sessionKey);
            return result;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * Exchanges an existing access token for one of another account identity. The numeric ids and
     * the salted MD5 password are each DES-encrypted with the session key, and the response is
     * decrypted with that same key.
     */
    public LoginResponse exchangeToken(String access_token, int exchange_type, long account_id,
                                       String password, long token_character_id, String identify_code) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/tokens/${access_token}/actions/exchange");
        // The person auth header is used only for EXCHANGE_TYPE_PERSON_TO_ORG. Every other
        // exchange_type value falls through to the org auth header.
        if (exchange_type == IAuthenticationManager.EXCHANGE_TYPE_PERSON_TO_ORG) {
            AuthUtil.addPersonAuthHeader(cr);
        } else {
            AuthUtil.addOrgAuthHeader(cr);
        }
        cr.bindArgument("access_token", access_token);
        String sessionKey = getSessionKey();
        ExchangeTokenParam exchangeTokenParam = new ExchangeTokenParam();
        exchangeTokenParam.setExchangeType(exchange_type);
        // Numeric ids are turned into decimal text before encryption. For example, account_id
        // 12345 is encrypted as the string "12345".
        exchangeTokenParam.setAccountId(SecurityUtil.desEncryptNoException(sessionKey, String.valueOf(account_id)));
        exchangeTokenParam.setUserId(SecurityUtil.desEncryptNoException(sessionKey, String.valueOf(token_character_id)));
        // The password is salted and MD5-hashed, then DES-encrypted, the same two steps login
        // applies.
        exchangeTokenParam.setPassword(SecurityUtil.desEncryptNoException(sessionKey, SecurityUtil.md5EncryptWithSalt(password)));
        exchangeTokenParam.setIdentifyCode(identify_code);
        exchangeTokenParam.setSessionId(getSessionId());
        // The whole parameter object is added as the request body rather than as individual
        // fields.
        cr.addField(exchangeTokenParam);
        addSessionInterceptor(cr, false);
        try {
            LoginResponse resp = cr.post(LoginResponse.class);
            decryptLoginResult(resp, sessionKey);
            return resp;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 游客登录
     *
     * @return 登录结果
     * @throws NdUcSdkException
     */
    public LoginResponse guestLogin() throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/guest_tokens");
        // Kept for decrypting the response. The device id below reads the key again through
        // getSessionKey.
        String sessionKey = getSessionKey();
        cr.addField("session_id", getSessionId());
        // The device id comes from DeviceInfoUtil and is DES-encrypted with the session key.
        cr.addField("device_id", getDesEncryptResult(getSessionKey(), DeviceInfoUtil.getUcDeviceId()));
        addSessionInterceptor(cr, false);
        AuthUtil.addNoneAuthHeader(cr);
        try {
            LoginResponse result = cr.post(LoginResponse.class);
            decryptLoginResult(result, sessionKey);
            return result;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 申请加入机构
     *
     * @param accountId 加入机构的账号
     * @param orgId   机构ID
     * @param nodeId  组织ID(按需)
     * @param pros    扩展字段, auth_info
     * @return 申请结果
     * @throws NdUcSdkException
     */
    public LoginResponse joinOrg(long accountId, long orgId, long nodeId, Map<String, Object> pros) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/person_accounts/${account_id}/actions/join_org");
        AuthUtil.addPersonAuthHeader(cr);
        cr.bindArgument("account_id", accountId);
        // The body is built as a map and serialized to a JSON string, so the nested auth_info map
        // stays nested in the JSON.
        Map<String, Object> joinOrgInfo = new HashMap<>();
        joinOrgInfo.put("org_id", String.valueOf(orgId));
        // node_id is sent only when positive. For example, nodeId 0 or -1 omits the field and
        // applies to the organisation alone.
        if (nodeId > 0) {
            joinOrgInfo.put("node_id", String.valueOf(nodeId));
        }
        joinOrgInfo.put("session_id", getSessionId());
        // auth_info is taken from pros and included only when it is a non-empty map. A missing or
        // empty entry leaves it out.
        Map<String, Object> authInfoMap = ParamUtil.getMap(pros, "auth_info");
        if (authInfoMap != null && authInfoMap.size() > 0) {
            joinOrgInfo.put("auth_info", authInfoMap);
        }
        try {
            // Serialization sits inside the try block, so a failure to build the JSON string is
            // also converted to NdUcSdkException.
            cr.addField(JsonUtils.map2jsonStr(joinOrgInfo));
            // This request attaches the session interceptor with cookies enabled, unlike the login
            // and registration calls.
            addSessionInterceptor(cr, true);
            LoginResponse result = cr.post(LoginResponse.class);
            decryptLoginResult(result, getSessionKey());
            return result;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 登录认证获取token
     *
     * @param loginName 个人账户登录名:邮箱或手机号
     * @param password 登录密码，需要经过md5加密加盐
     * @param identifyCode 名密次数校验失败返回必输，图片上的验证码
     * @param pros 扩展字段，login_name_type，account_type，country_code，is_org_login，org_code，node_id
     * @return 登录结果
     * @throws NdUcSdkException
     */
    public LoginResponse login(@NonNull String loginName, @NonNull String password,
                               String identifyCode, Map<String, Object> pros) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/tokens");
        String sessionKey = getSessionKey();
        LoginParam loginParam = new LoginParam();
        // Login name and password are both encrypted with the same session key that later decrypts
        // the response. The password is salted and MD5-hashed before DES.
        loginParam.setLoginName(SecurityUtil.desEncryptNoException(sessionKey, loginName));
        loginParam.setPassword(SecurityUtil.desEncryptNoException(sessionKey, SecurityUtil.md5EncryptWithSalt(password)));
        loginParam.setSessionId(getSessionId());
        loginParam.setIdentifyCode(identifyCode);
        // Defaults from pros: login_name_type falls back to null, while account_type, country_code
        // and org_code fall back to the empty string.
        loginParam.setLoginNameType(ParamUtil.getString(pros, "login_name_type", null));
        loginParam.setAccountType(ParamUtil.getString(pros, "account_type", ""));
        loginParam.setCountryCode(ParamUtil.getString(pros, "country_code", ""));
        // is_org_login defaults to false and node_id defaults to 0 when pros lacks them.
        loginParam.setIsOrgLogin(ParamUtil.getBoolean(pros, "is_org_login", false));
        loginParam.setOrgCode(ParamUtil.getString(pros, "org_code", ""));
        loginParam.setNodeId(ParamUtil.getLong(pros, "node_id", 0));
        cr.addField(loginParam);
        addSessionInterceptor(cr, false);
        try {
            LoginResponse result = cr.post(LoginResponse.class);
            decryptLoginResult(result, sessionKey);
            return result;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 注销
     *
     * @param accessToken accessToken
     * @throws NdUcSdkException
     */
    public void logout(String accessToken) throws NdUcSdkException {
        String url = "${BaseUrl}/tokens/${access_token}";
        ClientResource cr = new ClientResource(url);
        cr.bindArgument("access_token", accessToken);
        // Sent with the no-auth option and no session interceptor. Only ResourceException is
        // caught and converted.
        cr.setOptions(AuthUtil.getNoAuthOption());
        try {
            // Returns nothing. Success means the delete completed without a ResourceException.
            cr.delete();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 修改申请加入机构的信息
     *
     * @param accountId
     * @param orgId
     * @param nodeId
     * @param pros      real_name
     * @return
     * @throws NdUcSdkException
     */
    public ApplicationItem modifyApplyingInfo(long accountId, long orgId, long nodeId, Map<String, Object> pros) throws NdUcSdkException {
        // Updates the pending application with a PATCH. No session id or session interceptor is
        // attached, only the person auth header.
        ClientResource cr = new ClientResource("${BaseUrl}/person_accounts/${account_id}/applications");
        AuthUtil.addPersonAuthHeader(cr);
        cr.bindArgument("account_id", accountId);
        try {
            Map<String, Object> orgInfo = new HashMap<>();
            orgInfo.put("org_id", String.valueOf(orgId));
            if (nodeId > 0) {
                orgInfo.put("node_id",String.valueOf(nodeId));
            }
            // A missing or empty real_name leaves auth_info out of the body entirely. A non-empty
            // one is wrapped as auth_info containing only real_name.
            String real_name = MapHelper.getStringValueByKey(pros, "real_name", "");
            if (!TextUtils.isEmpty(real_name)) {
                Map<String, Object> auth_info = new HashMap<>();
                auth_info.put("real_name", real_name);
                orgInfo.put("auth_info", auth_info);
            }
            // Serialized through JsonUtil here, while joinOrg uses JsonUtils.
            cr.addField(JsonUtil.map2jsonStr(orgInfo));
            // The response is parsed as ApplicationItemInternal and returned as the public
            // ApplicationItem type.
            return cr.patch(ApplicationItemInternal.class);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 修改密码
     *
     * @param loginName 登录名
     * @param oldPassword 旧密码，需要经过md5加密加盐
     * @param newPassword 新密码，需要经过md5加密加盐
     * @param identifyCode 更换密码次数校验失败时返回，图片验证码
     * @param loginNameType 登录名类型
     * @param pros country_code, org_code
     * @return 修改密码结果
     * @throws NdUcSdkException
     */
    public LoginResponse modifyPswOnTime(@NonNull String loginName, @NonNull String oldPassword,
                                         @NonNull String newPassword, String identifyCode, String loginNameType,
                                         Map<String, Object> pros) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/password/actions/modify");
        String sessionKey = getSessionKey();
        Map<String, Object> parameterMap = new HashMap<>();
        // The login name and both passwords are encrypted with one session key. Each password is
        // salted and MD5-hashed before DES.
        parameterMap.put("login_name", SecurityUtil.desEncryptNoException(sessionKey, loginName));
        parameterMap.put("login_name_type", loginNameType);
        parameterMap.put("old_password", SecurityUtil.desEncryptNoException(sessionKey, SecurityUtil.md5EncryptWithSalt(oldPassword)));
        parameterMap.put("new_password", SecurityUtil.desEncryptNoException(sessionKey, SecurityUtil.md5EncryptWithSalt(newPassword)));
        parameterMap.put("session_id", getSessionId());
        // Optional values are added only when non-empty, so an empty identify code, country code
        // or org code is omitted rather than sent blank.
        if (!TextUtils.isEmpty(identifyCode)) {
            parameterMap.put("identify_code", identifyCode);
        }
        String countryCode = ParamUtil.getString(pros, "country_code", "");
        if (!TextUtils.isEmpty(countryCode)) {
            parameterMap.put("country_code", countryCode);
        }
        String orgCode = ParamUtil.getString(pros, "org_code", "");
        if (!TextUtils.isEmpty(orgCode)) {
            parameterMap.put("org_code", orgCode);
        }
        cr.addField(parameterMap);
        addSessionInterceptor(cr, false);
        try {
            // Sent as a PUT. Unlike the login calls, the response is returned without session-key
            // decryption.
            return cr.put(LoginResponse.class);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 刷新token
     *
     * @param refreshToken 刷新token
     * @return 刷新结果
     * @throws NdUcSdkException
     */
    public LoginResponse refreshToken(String refreshToken) throws NdUcSdkException {
        // Sends no auth header, session id or interceptor, only the refresh token bound into the
        // path.
        ClientResource cr = new ClientResource("${BaseUrl}/tokens/${refresh_token}/actions/refresh");
        cr.bindArgument("refresh_token", refreshToken);
        try {
            // Returned as received, without decrypting the mac key, uid or account id.
            return cr.post(LoginResponse.class);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 通过邮箱注册
     *
     * @param mailbox 邮箱
     * @param password 密码
     * @param emailCode 邮箱验证码
     * @param pros nick_name, auto_login, use_guest_token
     * @return 注册结果
     * @throws NdUcSdkException
     */
    public LoginResponse registerByEmail(@NonNull String mailbox,
                                         @NonNull String password, @NonNull String emailCode,
                                         Map<String, Object> pros) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/person_accounts/actions/register_by_email");
        String sessionKey = getSessionKey();
        EmailRegisterParam emailRegisterParam = new EmailRegisterParam();
        // The verification mode is fixed at 0 for every call.
        emailRegisterParam.setEmailVerificationMode(0);
        emailRegisterParam.setEmail(getDesEncryptResult(sessionKey, mailbox));
        // The password goes through the DES-plus-MD5 helper, and the email through DES alone.
        emailRegisterParam.setPassword(getDesAndMdsEncryptResult(sessionKey, password));
        emailRegisterParam.setNickName(ParamUtil.getString(pros, "nick_name", ""));
        emailRegisterParam.setSessionId(getSessionId());
        emailRegisterParam.setEmailCode(emailCode);
        // auto_login defaults to true when pros does not set it.
        emailRegisterParam.setAutoLogin(ParamUtil.getBoolean(pros, "auto_login", true));
        cr.addField(emailRegisterParam);
        // A true use_guest_token sends the guest auth header. Otherwise the none auth header is
        // sent.
        if (ParamUtil.getBoolean(pros, "use_guest_token", false)) {
            AuthUtil.addGuestAuthHeader(cr);
        } else {
            AuthUtil.addNoneAuthHeader(cr);
        }
        addSessionInterceptor(cr, false);
        try {
            LoginResponse result = cr.post(LoginResponse.class);
            decryptLoginResult(result, sessionKey);
            return result;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 通过手机号注册
     *
     * @param mobile 手机号
     * @param password 密码
     * @param smsCode 短信验证码
     * @param pros nick_name, country_code, auto_login, use_guest_token
     * @return 注册结果
     * @throws NdUcSdkException
     */
    public LoginResponse registerByMobile(@NonNull String mobile,
                                          @NonNull String password, @NonNull String smsCode,
                                          Map<String, Object> pros) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/person_accounts/actions/register_by_mobile");
        String sessionKey = getSessionKey();
        MobileRegisterParam mobileRegisterParam = new MobileRegisterParam();
        mobileRegisterParam.setMobile(getDesEncryptResult(sessionKey, mobile));
        mobileRegisterParam.setPassword(getDesAndMdsEncryptResult(sessionKey, password));
        mobileRegisterParam.setSmsCode(smsCode);
        mobileRegisterParam.setNickName(ParamUtil.getString(pros, "nick_name", ""));
        // Falls back to DEFAULT_COUNTRY_CODE when pros has no country_code. nick_name falls back
        // to the empty string.
        mobileRegisterParam.setCountryCode(ParamUtil.getString(pros, "country_code", DEFAULT_COUNTRY_CODE));
        mobileRegisterParam.setSessionId(getSessionId());
        mobileRegisterParam.setAutoLogin(ParamUtil.getBoolean(pros, "auto_login", true));
        cr.addField(mobileRegisterParam);
        // Same header choice as email registration: guest auth only when use_guest_token is true.
        if (ParamUtil.getBoolean(pros, "use_guest_token", false)) {
            AuthUtil.addGuestAuthHeader(cr);
        } else {
            AuthUtil.addNoneAuthHeader(cr);
        }
        addSessionInterceptor(cr, false);
        try {
            LoginResponse result = cr.post(LoginResponse.class);
            decryptLoginResult(result, sessionKey);
            return result;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 短信验证码登录
     *
     * @param mobile 手机号
     * @param smsCode 短信验证码
     * @param pros country_code
     * @return 登录成功后返回登录结果
     * @throws NdUcSdkException
     */
    public LoginResponse smsLogin(@NonNull String mobile, @NonNull String smsCode,
                                  Map<String, Object> pros) throws NdUcSdkException {
        ClientResource cr = new ClientResource("${BaseUrl}/sms_tokens");
        String sessionKey = getSessionKey();
        SmsLoginParam smsLoginParam = new SmsLoginParam();
        // The mobile number is placed in the request as given, without the session-key encryption
        // applied to email in emailCodeLogin.
        smsLoginParam.setMobile(mobile);
        smsLoginParam.setSmsCode(smsCode);
        smsLoginParam.setSessionId(getSessionId());
        // Country code defaults to DEFAULT_COUNTRY_CODE when pros lacks it.
        smsLoginParam.setCountryCode(ParamUtil.getString(pros, "country_code", DEFAULT_COUNTRY_CODE));
        cr.addField(smsLoginParam);
        addSessionInterceptor(cr, false);
        try {
            LoginResponse result = cr.post(LoginResponse.class);
            decryptLoginResult(result, sessionKey);
            return result;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 第三方登录
     *
     * @param openId 授权用户标识
     * @param thirdPlatAppId 应用编号
     * @param thirdPlatType 第三方平台类型
     * @param accessToken 第三方平台accessToken
     * @param pros auto_register, use_guest_token
     * @return 登录结果
     * @throws NdUcSdkException
     */
    public LoginResponse thirdLogin(String openId, String thirdPlatAppId,
                                    String thirdPlatType, String accessToken, Map<String, Object> pros) throws NdUcSdkException {
        // The request goes to a proxy host looked up per platform type through the other API
        // repository. The URL is absolute, so no ${BaseUrl} template is used.
        String proxy = NdUcDagger.instance.getApiRepositoryCmp().getOtherApiRepository().getThirdProxyHost(thirdPlatType);
        String url = proxy + "/client/tokens/actions/create_by_third_account";
        ClientResource cr = new ClientResource(url);
        String sessionKey = getSessionKey();
        ThirdLoginParam thirdLoginParam = new ThirdLoginParam();
        thirdLoginParam.setThirdPlatAppId(thirdPlatAppId);
        thirdLoginParam.setOpenId(openId);
        thirdLoginParam.setThirdPlatType(thirdPlatType);
        thirdLoginParam.setThirdAccessToken(accessToken);
        thirdLoginParam.setSessionId(getSessionId());
        // auto_register defaults to false, so an unknown third-party account is not registered
        // unless pros enables it.
        thirdLoginParam.setAutoRegister(ParamUtil.getBoolean(pros, "auto_register", false));
        // The guest auth header is added only when use_guest_token is true. Otherwise this method
        // adds no auth header and relies on the no-auth option set below.
        if (ParamUtil.getBoolean(pros, "use_guest_token", false)) {
            AuthUtil.addGuestAuthHeader(cr);
        }
        cr.addField(thirdLoginParam);
        cr.setOptions(AuthUtil.getNoAuthOption());
        // Attaches the session interceptor with cookies enabled, as joinOrg does.
        addSessionInterceptor(cr, true);
        try {
            LoginResponse result = cr.post(LoginResponse.class);
            // Decrypted with the session key captured before the request was built.
            decryptLoginResult(result, sessionKey);
            return result;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * token验证，有效则返回token信息，无效抛出异常
     *
     * @param mac 签名
     * @param nonce 签名串，nonce
     * @param accessToken token
     * @param host 请求的host
     * @param request_uri 请求的uri
     * @param http_method 请求的方式，如GET\POST等
     * @return 登录结果
     * @throws NdUcSdkException
     */
    public LoginResponse validToken(String mac, String nonce,
                                    String accessToken, String host, String request_uri,
                                    String http_method) throws NdUcSdkException {
        // Sends the same field set as cloneToken, but every value comes from the caller, with no
        // fallback when uri, host or method is empty.
        try {
            ClientResource cr = new ClientResource("${BaseUrl}/tokens/${access_token}/actions/valid");
            cr.setOptions(AuthUtil.getNoAuthOption());
            cr.addHeader("uc-coll", UcUtil.getUcColl(NdUcDagger.instance.getCommonCmp().getContext()));
            cr.bindArgument("access_token", accessToken);
            cr.addField("mac", mac);
            cr.addField("nonce", nonce);
            cr.addField("http_method", http_method);
            cr.addField("request_uri", request_uri);
            cr.addField("host", host);
            // Returned without decryption. Only ResourceException is caught, so other runtime
            // failures propagate unconverted.
            return cr.post(LoginResponse.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 通过第三方平台认证码登录
     *
     * @param thirdPlatAppId 应用编号
     * @param thirdPlatType 第三方平台类型
     * @param thirdPlatAuthCode 第三方认证码
     * @param pros
     * @return 登录结果
     * @throws NdUcSdkException
     */
    public LoginResponse thirdLogin(String thirdPlatAppId, String thirdPlatType,
                                    String thirdPlatAuthCode, Map<String, Object> pros) throws NdUcSdkException {
        // Uses the same proxy endpoint as the openId overload, but sends the platform auth code
        // and an optional host instead of an open id and an access token.
        String proxy = NdUcDagger.instance.getApiRepositoryCmp().getOtherApiRepository().getThirdProxyHost(thirdPlatType);
        String url = proxy + "/client/tokens/actions/create_by_third_account";
        ClientResource cr = new ClientResource(url);
        String sessionKey = getSessionKey();
        ThirdLoginParam thirdLoginParam = new ThirdLoginParam();
        thirdLoginParam.setThirdPlatAppId(thirdPlatAppId);
        // host is read from pros and defaults to the empty string.
        thirdLoginParam.setHost(ParamUtil.getString(pros, "host", ""));
        thirdLoginParam.setThirdPlatType(thirdPlatType);
        thirdLoginParam.setCode(thirdPlatAuthCode);
        thirdLoginParam.setSessionId(getSessionId());
        thirdLoginParam.setAutoRegister(ParamUtil.getBoolean(pros, "auto_register", false));
        // Unlike the openId overload, the none auth header is sent when use_guest_token is false.
        // No setOptions call is made here.
        if (ParamUtil.getBoolean(pros, "use_guest_token", false)) {
            AuthUtil.addGuestAuthHeader(cr);
        } else {
            AuthUtil.addNoneAuthHeader(cr);
        }
        cr.addField(thirdLoginParam);
        // Cookie-enabled session interceptor, as in the other third-party login.
        addSessionInterceptor(cr, true);
        try {
            LoginResponse result = cr.post(LoginResponse.class);
            decryptLoginResult(result, sessionKey);
            return result;
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }
}
