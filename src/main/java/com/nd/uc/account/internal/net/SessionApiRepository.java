/*
 * Calls the session endpoints: creating and refreshing a session, building the
 * image-verification-code URL, and sending or checking SMS, email and image codes. The
 * code-sending and code-checking requests are POSTed with an interceptor attached by the shared
 * session manager. Those that send codes or validate the image code also carry a session id in the
 * URL path. The session id is always passed in by the caller and never stored here, and each
 * method builds its own ClientResource, so calls share no state. Caught failures are logged and
 * rethrown as NdUcSdkException.
 */
package com.nd.uc.account.internal.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.bean.response.auth.Session;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.DeviceInfoUtil;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.ParamUtil;

import java.util.Map;

/**
 * UC开放的Session接口
 */
public class SessionApiRepository {

    private static final String TAG = "SessionApiRepository";

    /**
     * Looks up the session manager through the NdUcDagger singleton on every call and lets it
     * attach its interceptor to this resource. Every caller here passes isRetry true. It must run
     * before the request is issued, because the interceptor is added to the resource, not to the
     * call.
     */
    private void addSessionInterceptor(ClientResource clientResource, boolean isRetry) {
        // add interceptor
        NdUcDagger.instance.getNdUcCmp().getSessionManager().addSessionInterceptorToClientResource(clientResource, isRetry);
    }

    /**
     * 检查邮箱验证码是否正确
     *
     * @param email     电子邮件
     * @param emailCode 邮箱验证码
     * @param opType    操作类型
     * @param params    附加数据
     *                  key:is_delete
     * @throws NdUcSdkException
     */
    public void checkEmailCode(@NonNull String email, @NonNull String emailCode, int opType, Map<String, Object> params) throws NdUcSdkException {
        ClientResource clientResource = new ClientResource("${BaseUrl}/email/actions/check_email_code");
        clientResource.addField("email", email);
        clientResource.addField("email_code", emailCode);
        clientResource.addField("op_type", String.valueOf(opType));
        // is_delete is sent as the string true or false, and defaults to false when params lacks
        // the key.
        clientResource.addField("is_delete", String.valueOf(ParamUtil.getBoolean(params, "is_delete", false)));

        // add interceptor
        addSessionInterceptor(clientResource, true);

        try {
            // No response is read, so a passing check is signalled only by the absence of an
            // exception.
            clientResource.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 只检查验证码逻辑是否正确
     *
     * @param mobile   手机号
     * @param smsCode  手机验证码
     * @param opType   操作类型
     * @param paramMap 附加数据
     *                 key:is_delete
     *                 key:country_code, 国际码
     * @throws NdUcSdkException
     */
    public void checkSmsCode(@NonNull String mobile, @NonNull String smsCode, int opType, Map<String, Object> paramMap) throws NdUcSdkException {
        ClientResource clientResource = new ClientResource("${BaseUrl}/mobile/actions/check_sms_code");
        clientResource.addField("mobile", mobile);
        clientResource.addField("sms_code", smsCode);
        clientResource.addField("op_type", String.valueOf(opType));
        // country_code falls back to +86 when the key is absent. Unlike sendSmsCode, there is no
        // extra check here for an empty value.
        clientResource.addField("country_code", ParamUtil.getString(paramMap, "country_code", "+86"));
        clientResource.addField("is_delete", String.valueOf(ParamUtil.getBoolean(paramMap, "is_delete", false)));

        // add interceptor
        addSessionInterceptor(clientResource, true);

        try {
            clientResource.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 获取图形验证码地址
     *
     * @param sessionId 当前session_id
     * @return 验证码地址
     */
    public String getIdentifyCodeUri(String sessionId) {
        // Only builds the URL with the session id bound and sends no request, which is why nothing
        // is thrown or logged.
        ClientResource client = new ClientResource("${BaseUrl}/sessions/${session_id}/identify_code");
        client.bindArgument("session_id", sessionId);
        return client.getURI();
    }


    /**
     * 获取UC会话
     */
    public Session getSession() throws NdUcSdkException {

        ClientResource client = new ClientResource("${BaseUrl}/sessions");

        // The device id from DeviceInfoUtil is the only field sent when creating a session. No
        // session interceptor is attached.
        client.addField("device_id", DeviceInfoUtil.getUcDeviceId());

        try {
            return client.post(Session.class);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 通过不是最新的Session ID刷新Session
     */
    public Session refreshSessionByOldSessionId(String oldSessionId) throws NdUcSdkException {

        ClientResource client = new ClientResource("${BaseUrl}/sessions/${session_id}/refresh");

        // The old session id goes into the path. The request has no body fields and no session
        // interceptor, like getSession.
        client.bindArgument("session_id", oldSessionId);

        try {
            return client.post(Session.class);
        } catch (Exception e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 发送邮箱验证码
     *
     * @param opType           操作类型
     * @param email            电子邮件
     * @param identifyCode     图形验证码
     * @param currentSessionId 当前session_id
     * @throws NdUcSdkException
     */
    public void sendEmailCode(int opType, @NonNull String email, @Nullable String identifyCode, String currentSessionId) throws NdUcSdkException {
        ClientResource clientResource = new ClientResource("${BaseUrl}/sessions/${session_id}/actions/send_email_code");
        clientResource.bindArgument("session_id", currentSessionId);
        clientResource.addField("op_type", String.valueOf(opType));
        clientResource.addField("email", email);
        // identify_code is optional: null or empty leaves the field out of the request entirely.
        if (!TextUtils.isEmpty(identifyCode)) {
            clientResource.addField("identify_code", identifyCode);
        }

        // add interceptor
        addSessionInterceptor(clientResource, true);

        try {
            clientResource.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 发送短信验证码
     *
     * @param opType           操作类型
     * @param mobile           手机号
     * @param identifyCode     图形验证码
     * @param currentSessionId 当前session_id
     * @param options          附加数据
     *                         key:country_code, 国际码
     * @throws NdUcSdkException
     */
    public void sendSmsCode(int opType, @NonNull String mobile, @Nullable String identifyCode,
                            String currentSessionId, Map<String, Object> options) throws NdUcSdkException {
        ClientResource clientResource = new ClientResource("${BaseUrl}/sessions/${session_id}/actions/send_sms_code");
        clientResource.bindArgument("session_id", currentSessionId);
        clientResource.addField("op_type", String.valueOf(opType));
        clientResource.addField("mobile", mobile);
        String countryCode = ParamUtil.getString(options, "country_code", "+86");

        // Also replaces an empty or null value, so a country_code mapped to "" is sent as +86 and
        // the field is never blank.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = "+86";
        }

        clientResource.addField("country_code", countryCode);
        if (!TextUtils.isEmpty(identifyCode)) {
            clientResource.addField("identify_code", identifyCode);
        }


        // add interceptor
        addSessionInterceptor(clientResource, true);

        try {
            clientResource.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    /**
     * 图形校验码
     *
     * @param identifyCode     图形验证码
     * @param currentSessionId session id
     * @throws NdUcSdkException
     */
    public void validIdentifyCode(@NonNull String identifyCode, String currentSessionId) throws NdUcSdkException {
        ClientResource clientResource = new ClientResource("${BaseUrl}/sessions/${session_id}/identify_code/actions/valid");
        clientResource.bindArgument("session_id", currentSessionId);
        // The image code is the only body field; the session it belongs to is identified by the
        // path.
        clientResource.addField("identify_code", identifyCode);

        // add interceptor
        addSessionInterceptor(clientResource, true);

        try {
            clientResource.post();
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }
}
