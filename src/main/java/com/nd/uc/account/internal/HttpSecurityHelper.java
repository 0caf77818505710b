/*
 * Adds MAC-style authentication to outgoing requests and recovers from authentication errors,
 * through three callbacks that initHttpSecurity registers with the SDK security delegate. A
 * before-send handler writes the Authorization, User-Agent and uc-coll headers. A MAC-content
 * calculator returns the signed token as JSON. An error handler maps server error codes to token
 * refresh, server-time update or logout. The account to sign for is read per request from a
 * UCMafAuthenticationTypeKey header and defaults to current_user, while per-account locks shared
 * by the recovery paths let one thread refresh as others wait and then re-sign.
 */
package com.nd.uc.account.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.security.ErrorHandler;
import com.nd.smartcan.core.security.ICalculateMACContent;
import com.nd.smartcan.core.security.IExtendedRequestDelegate;
import com.nd.smartcan.core.security.IFinalBeforeSendHandler;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.interfaces.ICurrentUser;
import com.nd.uc.account.internal.bean.entity.MacContent;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.CollectionsUtil;
import com.nd.uc.account.internal.util.JsonUtil;
import com.nd.uc.account.internal.util.SecurityUtil;
import com.nd.uc.account.internal.util.UcUtil;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * Http 安全
 */
public class HttpSecurityHelper {
    private static final String TAG = "HttpSecurityHelper";

    /**
     * Five minutes in milliseconds; a nonce error triggers a time update only when the user's
     * service time and the device clock differ by more than this.
     */
    private static final int NONCE_INVALID_INTERVAL = 300000;
    private static final String HEADER_KEY_AUTHORIZATION = "Authorization";
    private static final String HEADER_KEY_UC_COLL = "uc-coll";
    private static final String HEADER_KEY_USER_AGENT = "User-Agent";
    private static final String HEADER_KEY_AUTH_HEADER_SWITCH = "auth-header-switch";

    /**
     * Filled with access token, nonce and MAC in that order by getAuthorization; the resulting
     * value begins with a space before MAC.
     */
    private static final String FORMAT_AUTHORIZATION = " MAC id=\"%s\",nonce=\"%s\",mac=\"%s\"";

    /**
     * Shared by every request handled by this instance and only ever incremented, under the
     * instance monitor; after 50 retries every later unavailable-token error goes to
     * doInvalidToken.
     */
    private int mRetryTimeOfUnavailableToken = 0;
    private static final int MAX_RETRY_TIME_OF_AUTH_UNAVAILABLE_TOKEN = 50;

    private Random mRandom = new SecureRandom();
    /**
     * One lock per account type string, created lazily by getLockForToken; weak keys let an entry
     * disappear once the key string is no longer referenced elsewhere.
     */
    private final Map<String, ReentrantLock> mTokenLocks = new WeakHashMap<>();

    /**
     * Returns the result of the matching recovery method, where 1 means the request may be
     * retried; a missing error code, no current user or an unlisted code gives 0, and an exception
     * thrown during recovery is logged and also leaves 0.
     */
    private ErrorHandler mErrorHandler = new ErrorHandler() {
        @Override
        public int handle(IRequestDelegate iRequestDelegate, ResourceException exception) {

            int httpErrorCode = 0;
            ExtraErrorInfo extraErrorInfo = exception.getExtraErrorInfo();
            if (extraErrorInfo == null || TextUtils.isEmpty(extraErrorInfo.getCode())) {
                return httpErrorCode;
            }

            ICurrentUser currentUser = NdUcDagger.instance.getIAuthenticationManager().getCurrentUser();
            if (currentUser == null) {
                return httpErrorCode;
            }

            String ucMafAuthenticationTypeValue = getUcMafAuthenticationType(iRequestDelegate);
            if (TextUtils.isEmpty(ucMafAuthenticationTypeValue)) {
                ucMafAuthenticationTypeValue = "current_user";
            }

            try {
                switch (extraErrorInfo.getCode()) {
                    case "UC/AUTH_TOKEN_EXPIRED":
                        //Token 过期,需要刷新
                        httpErrorCode = doTokenExpired(iRequestDelegate, ucMafAuthenticationTypeValue);
                        break;

                    case "UC/AUTH_INVALID_TIMESTAMP":
                        //Timestamp 非法,需要刷新
                        httpErrorCode = doInvalidTimestamp(iRequestDelegate, ucMafAuthenticationTypeValue);
                        break;

                    case "UC/AUTH_INVALID_TOKEN":
                        httpErrorCode = doInvalidToken();
                        break;
                    case "UC/NONCE_INVALID":
                        // For example, a 400000 ms gap between service time and device clock
                        // triggers doInvalidTimestamp, while a 200000 ms gap leaves the result 0.
                        if (Math.abs(currentUser.getServiceTime() - System.currentTimeMillis()) > NONCE_INVALID_INTERVAL) {
                            httpErrorCode = doInvalidTimestamp(iRequestDelegate, ucMafAuthenticationTypeValue);
                        }
                        break;
                    case "UC/AUTH_UNAVAILABLE_TOKEN":
                        httpErrorCode = doAuthUnavailableToken(iRequestDelegate, ucMafAuthenticationTypeValue);
                        break;

                    default:
                        break;

                }
            } catch (Exception e) {
                Logger.w(TAG, "ErrorHandler.handle:" + e.getMessage());
            }
            return httpErrorCode;
        }
    };

    /**
     * Requests tagged none, or whose account type has no signed-in user, are sent without any of
     * the headers below.
     */
    private IFinalBeforeSendHandler mBeforeHandler = new IFinalBeforeSendHandler() {
        @Override
        public void handle(IExtendedRequestDelegate iExtendedRequestDelegate) {
            String ucMafAuthenticationTypeValue = getUcMafAuthenticationType(iExtendedRequestDelegate);

            NdUcDagger ucDagger = NdUcDagger.instance;
            AuthenticationManager authenticationManager = ucDagger.getNdUcCmp().getAuthenticationManager();
            if (TextUtils.isEmpty(ucMafAuthenticationTypeValue)) {
                ucMafAuthenticationTypeValue = "current_user";
            }
            if (TextUtils.equals(ucMafAuthenticationTypeValue, "none")) {
                return;
            }
            CurrentUser user = authenticationManager.getCurrentUserByAccountType(ucMafAuthenticationTypeValue);
            if (user == null) {
                return;
            }
            iExtendedRequestDelegate.setRequestHead(HEADER_KEY_AUTHORIZATION, getAuthorization(iExtendedRequestDelegate, user));
            Context context = ucDagger.getCommonCmp().getContext();
            String oldUA = getUserAgent(iExtendedRequestDelegate.getHeaders());
            //base64 of current user id
            String uid = Base64.encodeToString(String.valueOf(user.getCurrentUserId()).getBytes(), Base64.NO_WRAP);
            // The existing User-Agent, or an empty string if there is none, gets the encoded id
            // plus the SDK version string appended.
            iExtendedRequestDelegate.setRequestHead(HEADER_KEY_USER_AGENT, ClientResourceUtils.appendUserAgent(oldUA, uid + UcUtil.getUcVersions()));
            iExtendedRequestDelegate.setRequestHead(HEADER_KEY_UC_COLL, UcUtil.getUcColl(context));
        }
    };

    /**
     * Gives an empty string when the account type has no user and null if JSON serialization
     * throws; unlike the before-send handler, a none value is not special-cased and is looked up
     * as an account type.
     */
    private ICalculateMACContent mCalculateMACContent = new ICalculateMACContent() {
        @Override
        public String getMACContent(IRequestDelegate iRequestDelegate, boolean isReserved) {
            String ucMafAuthenticationTypeValue = getUcMafAuthenticationType(iRequestDelegate);
            NdUcDagger ucDagger = NdUcDagger.instance;
            AuthenticationManager authenticationManager = ucDagger.getNdUcCmp().getAuthenticationManager();
            ucMafAuthenticationTypeValue = (TextUtils.isEmpty(ucMafAuthenticationTypeValue)) ? "current_user" : ucMafAuthenticationTypeValue;
            CurrentUser user = authenticationManager.getCurrentUserByAccountType(ucMafAuthenticationTypeValue);
            if (user == null) {
                return "";
            }
            MacContent macContent = getMacContent(iRequestDelegate.getHost(), iRequestDelegate.getURI(), UcUtil.methodToString(iRequestDelegate.getMethod()), null, user);
            String json = null;
            try {
                json = JsonUtil.obj2json(macContent);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return json;
        }
    };

    /**
     * 获取 MAC 提交对象.
     *
     * @param host                 请求主机
     * @param uri                  请求 URI
     * @param method               请求方法
     * @param iExtendedRequestHead 请求头
     * @param user                 当前用户
     * @return MAC 提交对象
     */
    public MacContent getMacContent(String host, String uri, String method, List<Header> iExtendedRequestHead, CurrentUser user) {
        String accessToken = user.getMacToken().getAccessToken();
        // Nonce is the service time, a colon, then eight random alphanumerics, e.g.
        // 12345:aB3dE9fQ, so two calls in the same instant still differ.
        String nonce = user.getServiceTime() + ":" + generateNonceRandomKey();

        // Passing null for the sdp header values means only the four base lines are signed.
        String mac = getMac(host, uri, method, nonce, user.getMacToken().getMacKey(), null);
        MacContent macContent = new MacContent();
        macContent.setAccessToken(accessToken);
        macContent.setMac(mac);
        macContent.setNonce(nonce);
        return macContent;
    }

    private String getAuthorization(IRequestDelegate iRequestDelegate, CurrentUser user) {
        String accessToken;
        String mac;
        String nonce;
        List<Header> headerList = null;
        // Only extended delegates expose headers; plain delegates pass a null list.
        if (iRequestDelegate instanceof IExtendedRequestDelegate) {
            headerList = ((IExtendedRequestDelegate) iRequestDelegate).getHeaders();
        }
        MacContent macContent = getMacContent(iRequestDelegate.getHost(), iRequestDelegate.getURI(), UcUtil.methodToString(iRequestDelegate.getMethod()), headerList, user);
        accessToken = macContent.getAccessToken();
        mac = macContent.getMac();
        nonce = macContent.getNonce();

        return String.format(FORMAT_AUTHORIZATION, accessToken, nonce, mac);
    }

    private String getUserAgent(List<Header> headerList) {
        String userAgent = "";
        if (headerList != null) {
            // The name match ignores case, and if several User-Agent headers exist the last one
            // wins.
            for (Header header : headerList) {
                if (StringUtils.equalsIgnoreCase(header.getName(), HEADER_KEY_USER_AGENT)) {
                    userAgent = header.getValue();
                }
            }
        }
        return userAgent;
    }

    private String getUcMafAuthenticationType(IRequestDelegate iRequestDelegate) {
        if (!(iRequestDelegate instanceof IExtendedRequestDelegate)) {
            return null;
        }
        IExtendedRequestDelegate extendedRequestDelegate = (IExtendedRequestDelegate) iRequestDelegate;
        List<Header> headerList = extendedRequestDelegate.getHeaders();
        String ucMafAuthenticationTypeValue = null;
        if (!CollectionsUtil.isEmpty(headerList)) {
            for (Header header : headerList) {
                // The name match is exact and case-sensitive, and the first match wins; plain
                // delegates or a missing header yield null, which callers turn into current_user.
                if ("UCMafAuthenticationTypeKey".equals(header.getName())) {
                    ucMafAuthenticationTypeValue = header.getValue();
                    break;
                }
            }
        }
        return ucMafAuthenticationTypeValue;
    }

    private int setAuthorizationHeader(IRequestDelegate iRequestDelegate, String ucMafAuthenticationTypeValue) {
        ReentrantLock waitLock = getLockForToken(ucMafAuthenticationTypeValue);
        // Acquiring and at once releasing the account's lock blocks until any refresh or time
        // update holding it has finished, so the header below is signed with the updated token or
        // time.
        waitLock.lock();
        waitLock.unlock();
        AuthenticationManager authenticationManager = NdUcDagger.instance.getNdUcCmp().getAuthenticationManager();
        CurrentUser user = authenticationManager.getCurrentUserByAccountType(ucMafAuthenticationTypeValue);
        // Returns 1 when the header was rewritten for a found user, 0 otherwise.
        if (user != null) {
            iRequestDelegate.setRequestHead(HEADER_KEY_AUTHORIZATION, getAuthorization(iRequestDelegate, user));
            return 1;
        }
        return 0;
    }

    private int doTokenExpired(IRequestDelegate iRequestDelegate, String ucMafAuthenticationTypeValue) throws NdUcSdkException {
        String url = iRequestDelegate.getURI();
        // A refresh request that itself reports an expired token cannot be fixed by refreshing
        // again, so it is handled as an invalid token.
        if (url.contains("/actions/refresh")) {
            //刷新请求本身 Token 过期,按 Token 无效处理
            return doInvalidToken();
        }
        ReentrantLock refreshLock = getLockForToken(ucMafAuthenticationTypeValue);
        // tryLock lets only one thread refresh a given account; others skip the refresh and then
        // wait in setAuthorizationHeader until it completes.
        if (refreshLock.tryLock()) {
            try {
                NdUcDagger.instance.getNdUcCmp().getAuthenticationManager().refreshToken(ucMafAuthenticationTypeValue);
            } finally {
                refreshLock.unlock();
            }
        }
        return setAuthorizationHeader(iRequestDelegate, ucMafAuthenticationTypeValue);
    }

    // 更新服务器时间
    private int doInvalidTimestamp(IRequestDelegate iRequestDelegate, String ucMafAuthenticationTypeValue) throws NdUcSdkException {
        ReentrantLock timeLock = getLockForToken(ucMafAuthenticationTypeValue);
        // Same single-updater pattern as the refresh: one thread updates the server time, and the
        // rest wait for it before re-signing.
        if (timeLock.tryLock()) {
            try {
                NdUcDagger.instance.getNdUcCmp().getAuthenticationManager().updateServerTime(ucMafAuthenticationTypeValue);
            } finally {
                timeLock.unlock();
            }
        }
        return setAuthorizationHeader(iRequestDelegate, ucMafAuthenticationTypeValue);
    }

    private int doAuthUnavailableToken(IRequestDelegate iRequestDelegate, String ucMafAuthenticationTypeValue) throws NdUcSdkException {
        boolean retry;
        // Checking and incrementing in one synchronized block keeps concurrent errors from pushing
        // the count past 50.
        synchronized (this) {
            retry = mRetryTimeOfUnavailableToken < MAX_RETRY_TIME_OF_AUTH_UNAVAILABLE_TOKEN;
            if (retry) {
                mRetryTimeOfUnavailableToken++;
            }
        }
        if (retry) {
            // Re-signs with the current token and nonce without refreshing anything.
            return setAuthorizationHeader(iRequestDelegate, ucMafAuthenticationTypeValue);
        } else {
            return doInvalidToken();
        }
    }

    private int doInvalidToken() throws NdUcSdkException {
        NdUcDagger ucDagger = NdUcDagger.instance;
        boolean enableTestEnvironment = ucDagger.getCommonCmp().getConfigurationParams().isEnableTestEnvironment();
        // Returning 1 here allows a retry without clearing the account.
        if (enableTestEnvironment) {
            //测试环境下直接重试
            return 1;
        }
        //清除当前用户,并通知 Token 无效
        ucDagger.getNdUcCmp().getAuthenticationManager().clear();
        // The account is cleared before the invalid-token notification, and 0 tells the caller not
        // to retry.
        ucDagger.getNdUcCmp().getAuthenticationManager().doInvalidToken();
        return 0;
    }

    private String generateNonceRandomKey() {
        StringBuilder builder = new StringBuilder();
        for (int idx = 0; idx < 8; ++idx) {
            // Maps 0 to 61 onto ASCII: 0 to 9 plus 48 gives '0' to '9', 10 to 35 plus 55 gives 'A'
            // to 'Z', and 36 to 61 plus 61 gives 'a' to 'z'; e.g. 12 becomes 67 'C' and 40 becomes
            // 101 'e'.
            int index = mRandom.nextInt(62);
            if (index < 10) {
                index += 48;
            } else if (index < 36) {
                index += 55;
            } else {
                index += 61;
            }
            builder.append((char) index);
        }

        return builder.toString();
    }

    private static String getMac(String host, String uri, String method, String nonce, String macKey, List<String> sdpHeaderValues) {
        StringBuilder contentToSignBuilder = new StringBuilder();
        // Signed text is nonce, method, URI and host, each followed by a newline, e.g. n, GET,
        // /users and the host name on four lines.
        contentToSignBuilder.append(nonce).append('\n').append(method).append('\n').append(uri).append('\n').append(host).append('\n');

        if (!CollectionsUtil.isEmpty(sdpHeaderValues)) {
            // Sorting puts the values in a fixed order so both sides sign the same text; the
            // caller's list is sorted in place.
            Collections.sort(sdpHeaderValues);

            for (String headerValue : sdpHeaderValues) {
                contentToSignBuilder.append(headerValue).append('\n');
            }
        }
        // Keyed with the user's MAC key through SecurityUtil.
        return SecurityUtil.encryptHMac256(contentToSignBuilder.toString(), macKey);
    }

    /**
     * Synchronized so two threads asking for the same account type at once always receive the same
     * lock instance.
     */
    private synchronized ReentrantLock getLockForToken(String ucMafAuthenticationType) {
        ReentrantLock lock = mTokenLocks.get(ucMafAuthenticationType);
        if (lock == null) {
            lock = new ReentrantLock();
            mTokenLocks.put(ucMafAuthenticationType, lock);
        }
        return lock;
    }

    private List<String> getHeaderSdpValues(List<Header> iExtendedRequestHead) {
        if (CollectionsUtil.isEmpty(iExtendedRequestHead)) {
            return null;
        }
        List<Header> headers_sdp = new ArrayList<>();
        for (Header header : iExtendedRequestHead) {
            String headerLowCaseName = header.getName().toLowerCase();
            // Keeps names made of sdp- and a letter followed by up to 15 letters, digits,
            // underscores or hyphens; e.g. sdp-app-id passes but sdp-1x fails.
            if (isMatch(headerLowCaseName, "^sdp-[a-zA-Z][a-zA-Z0-9_-]{0,15}$")) {
                headers_sdp.add(header);
            }
        }
        if (CollectionsUtil.isEmpty(headers_sdp)) {
            return null;
        }
        //sort by asc
        Collections.sort(headers_sdp, new Comparator<Header>() {
            @Override
            public int compare(Header header, Header t1) {
                // Both names are effectively compared without regard to case, so the order is
                // alphabetical by lowercase name.
                return header.getName().toLowerCase().compareToIgnoreCase(t1.getName());
            }
        });

        // Only the values are returned, in the sorted order of their header names.
        List<String> headerSdpValue = new ArrayList<>();
        for (Header h : headers_sdp) {
            headerSdpValue.add(h.getValue());
        }
        return headerSdpValue;
    }

    private static boolean isMatch(String value, String patternBody) {
        // The pattern is compiled anew on each call.
        Pattern pattern = Pattern.compile(patternBody);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    /**
     * 初始化 SDP 安全框架数据
     */
    public void initHttpSecurity() {

        //设置 MAC 内容计算器
        SecurityDelegate.getInstance().setCalculateMACContent(mCalculateMACContent);
        //请求最终发出前的处理点,在此添加认证等请求头
        SecurityDelegate.getInstance().setFinalBeforeSendHandler(mBeforeHandler);
        //请求出现异常时的处理点,根据返回的错误码对账号做进一步操作
        SecurityDelegate.getInstance().addErrorHandler(mErrorHandler);
        LogHandler.i(TAG, "initSecurityDelegate success === ");
    }
}
