/*
 * Each manager caches a server session under a lock on SessionManager.class, fetching a new one
 * when forced, when none is cached, or when it is older than fifteen minutes, and supplies its id
 * to code-sending and verification calls. addSessionInterceptorToClientResource installs a network
 * interceptor for UC/INVALID_SESSION_ID errors: it fetches a new session and, when allowed,
 * rewrites the session id in the request URL or JSON body and retries once. beginTransaction
 * starts a background RxJava chain that fetches a fresh session and then renews it by its old id
 * every twelve minutes. endTransaction stops that chain and clears the cache.
 */
package com.nd.uc.account.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nd.android.smartcan.network.NetworkRequest;
import com.nd.android.smartcan.network.mime.TypedJson;
import com.nd.android.smartcan.network.mime.TypedOutput;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.core.http.Interceptor;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ExtraErrorInfo;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.bean.ISession;
import com.nd.uc.account.interfaces.ISessionManager;
import com.nd.uc.account.internal.bean.response.auth.Session;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.net.SessionApiRepository;
import com.nd.uc.account.internal.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SessionManager implements ISessionManager {

    private final static String TAG = SessionManager.class.getSimpleName();
    /**
     * 为一个事务提供统一的session信息。session的有效期按15分钟计算，
     * 事务期间每12分钟自动续期一次。
     */
    private final static long SESSION_AUTO_REFRESH = 12;
    /**
     * Validity window in milliseconds, 15 * 60 * 1000 = 900000, measured from sessionCreatedTime
     * by isSessionExpired.
     */
    private final static long SESSION_PERIOD_OF_VALIDITY = 15 * 60 * 1000;

    private final SessionApiRepository mSessionApiRepository;

    /**
     * Read and written only under the class lock; null before the first fetch and after
     * endTransaction.
     */
    private Session mSession;

    /**
     * Wall-clock millis of the last fetch or renewal; 0 means none recorded, which makes
     * isSessionExpired true for any current clock reading past 900000 ms.
     */
    private long sessionCreatedTime;

    /**
     * Handle to the running renewal chain; beginTransaction replaces it and endTransaction
     * unsubscribes it.
     */
    private Subscription transactionSubscribe;

    public SessionManager(){
        // The repository is taken straight from NdUcDagger's component rather than injected, so
        // that component must exist when the manager is constructed.
        this.mSessionApiRepository = NdUcDagger.instance.getApiRepositoryCmp().getSessionApiRepository();
    }

    private void clearSessionCreatedTime() {
        sessionCreatedTime = 0;
    }

    private boolean isSessionExpired() {
        // Strict comparison: a session recorded at time T counts as expired only once the clock
        // passes T + 900000.
        return ((System.currentTimeMillis() > sessionCreatedTime + SESSION_PERIOD_OF_VALIDITY));
    }

    private void recordSessionCreatedTime() {
        sessionCreatedTime = System.currentTimeMillis();
    }

    /**
     * 获取SESSION，必要时从服务器重新获取
     *
     * @param isRefresh 是否强制重新获取
     * @throws NdUcSdkException
     */
    @NonNull
    public Session getSession(boolean isRefresh) throws NdUcSdkException {
        // Locks on the class, so all instances serialize fetching here.
        // refreshSessionByOldSessionId and endTransaction take this lock too.
        synchronized (SessionManager.class) {
            // Fetches when forced, when nothing is cached, or when expired; otherwise the cached
            // object is returned with no request.
            if (isRefresh || mSession == null || isSessionExpired()) {
                Session session = mSessionApiRepository.getSession();
                // A null result raises NDUC/RESPONSE_NULL_ERROR and leaves the previous mSession
                // and timestamp unchanged.
                if (session == null) {
                    throw new NdUcSdkException("NDUC/RESPONSE_NULL_ERROR");
                }
                mSession = session;
                recordSessionCreatedTime();
            }
            return mSession;
        }
    }

    /**
     * 获取SESSION，缓存的有效时使用缓存
     */
    @NonNull
    @Override
    public Session getSession() throws NdUcSdkException {
        return getSession(false);
    }

    /**
     * 基于旧SessionId，刷新得到新Session
     *
     * @return 新Session对象
     */
    private Session refreshSessionByOldSessionId() throws NdUcSdkException {
        synchronized (SessionManager.class) {
            // Renewal needs an existing session id, so with nothing cached it throws instead of
            // fetching a session.
            if (mSession == null) {
                throw new NdUcSdkException(new IllegalArgumentException());
            }
            // The renewed session replaces the cache and restarts the 15-minute window, so
            // getSession will not refetch it until it ages out.
            mSession = mSessionApiRepository.refreshSessionByOldSessionId(mSession.getSessionId());
            recordSessionCreatedTime();
            return mSession;
        }
    }

    /**
     * isCallback decides whether a rejected request is retried with the new session id or
     * rethrown; in both cases the session cache is refreshed first.
     */
    public void addSessionInterceptorToClientResource(ClientResource clientResource, boolean isCallback) {
        clientResource.getNetworkInterceptors().add(new Interceptor() {
            @Override
            public HttpResponse intercept(@NonNull Chain chain) throws ResourceException {
                NetworkRequest request = chain.getNetworkRequest();
                HttpResponse response;
                try {
                    response = chain.proceed(request);
                } catch (ResourceException e) {
                    ExtraErrorInfo extraErrorInfo = e.getExtraErrorInfo();
                    // Only failures whose extra info carries the code UC/INVALID_SESSION_ID are
                    // handled; every other ResourceException passes through unchanged.
                    if (extraErrorInfo == null) {
                        throw e;
                    }
                    String code = extraErrorInfo.getCode();
                    if (!"UC/INVALID_SESSION_ID".equals(code)) {
                        throw e;
                    }
                    try {
                        // Forces a new session even if the cached one has not aged out, because
                        // the server has just rejected it.
                        Session session = getSession(true);
                        if (isCallback) {
                            String newSessionId = session.getSessionId();
                            String url = request.getUrl();
                            // A URL with a /sessions/ segment carries the id in its path; any
                            // other request gets session_id written into its JSON body.
                            if (url.contains("/sessions/")) {
                                resetSessionInUrl(request, newSessionId);
                            } else {
                                resetSessionInBody(request, newSessionId);
                            }
                            // Retries exactly once; a failure on this second proceed propagates to
                            // the caller.
                            response = chain.proceed(request);
                        } else {
                            throw e;
                        }
                    } catch (NdUcSdkException exp) {
                        // If getting a new session fails, the caller sees the original
                        // ResourceException rather than the NdUcSdkException.
                        throw e;
                    }
                }
                return response;
            }
        });
    }

    private void resetSessionInUrl(NetworkRequest request, String newSessionId) {
        String url = request.getUrl();
        // replaceAll rewrites every match, e.g. /sessions/abc123/codes becomes
        // /sessions/NEW/codes; a segment with characters outside \w, such as '-', or with no slash
        // after it is left unchanged.
        String regEx = "/sessions/\\w+/";
        url = url.replaceAll(regEx, "/sessions/" + newSessionId + "/");
        request.resetUrl(url);
    }

    private void resetSessionInBody(NetworkRequest request, String newSessionId) {
        TypedOutput output = request.getOutput();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            output.writeTo(out);
            String body = out.toString("UTF-8");
            // The body is written out, parsed into a map, given a new or overwritten session_id
            // and re-encoded as a TypedJson; other keys are kept as they were.
            Map bodyMap = JsonUtils.json2map(body);
            bodyMap.put("session_id", newSessionId);
            body = JsonUtils.map2jsonStr(bodyMap);
            TypedJson json = new TypedJson(body);
            request.output(json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getIdentifyCodeUri() throws NdUcSdkException {
        // Uses the cached session while it is still valid, and requests the identify-code URI for
        // that session id.
        return mSessionApiRepository.getIdentifyCodeUri(getSession().getSessionId());
    }

    @Override
    public ISession refreshSession() throws NdUcSdkException {
        return getSession(true);
    }

    @Override
    public void sendEmailCode(int bizAction, @NonNull String email, @Nullable String identifyCode) throws NdUcSdkException {
        String sessionId = getSession().getSessionId();
        mSessionApiRepository.sendEmailCode(bizAction, email, identifyCode, sessionId);
    }

    @Override
    public void checkEmailCode(@NonNull String email, @NonNull String emailCode, int bizAction, Map<String, Object> extra) throws NdUcSdkException {
        // Unlike sendEmailCode, this check sends no session id.
        mSessionApiRepository.checkEmailCode(email, emailCode, bizAction, extra);
    }

    @Override
    public void sendSmsCode(int bizAction, @NonNull String mobile, @Nullable String identifyCode, Map<String, Object> extra) throws NdUcSdkException {
        String sessionId = getSession().getSessionId();
        mSessionApiRepository.sendSmsCode(bizAction, mobile, identifyCode, sessionId, extra);
    }

    @Override
    public void checkSmsCode(@NonNull String mobile, @NonNull String smsCode, int bizAction, Map<String, Object> extra) throws NdUcSdkException {
        mSessionApiRepository.checkSmsCode(mobile, smsCode, bizAction, extra);
    }

    @Override
    public void validIdentifyCode(@NonNull String identifyCode) throws NdUcSdkException {
        String session = getSession().getSessionId();
        mSessionApiRepository.validIdentifyCode(identifyCode, session);
    }

    @Override
    public void beginTransaction(Map<String, Object> extras) {
        Logger.i(TAG, "开启事务");
        // A new transaction first cancels any running renewal chain, so at most one renewal timer
        // runs per manager.
        if(transactionSubscribe != null && !transactionSubscribe.isUnsubscribed()) {
            Logger.i(TAG, "开启事务——结束计数器");
            transactionSubscribe.unsubscribe();
        }

        // First fetches a fresh session on the io scheduler, then renews by old id after a
        // 12-minute delay; repeat resubscribes to the delayed callable each time, so renewals stay
        // 12 minutes apart and never stop on their own.
        transactionSubscribe = Observable.fromCallable(new Callable<Session>() {
            @Override
            public Session call() throws Exception {
                return getSession(true);
            }
        }).subscribeOn(Schedulers.io())
        .flatMap(new Func1<Session, Observable<Session>>() {
            @Override
            public Observable<Session> call(Session session) {
                return Observable.fromCallable(new Callable<Session>() {
                    @Override
                    public Session call() throws Exception {
                        Logger.i(TAG, "续期Session");
                        return refreshSessionByOldSessionId();
                    }
                }).delaySubscription(SESSION_AUTO_REFRESH, TimeUnit.MINUTES).repeat();
            }
        })
        .subscribe(new Action1<Session>() {
            // Counts renewals for logging only; the first fetch is not counted because flatMap
            // emits only renewal results.
            int time = 1;
            @Override
            public void call(Session session) {
                Logger.i(TAG, "第" + time + "次续期Session");
                ++time;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error, including a failed renewal, ends the chain after being logged; no
                // further renewals run until beginTransaction is called again.
                Logger.w(TAG, throwable.getMessage());
            }
        });
    }

    /*
     * 注意开启和结束需要成对出现
     */
    @Override
    public void endTransaction(Map<String, Object> extras) {
        Logger.i(TAG, "结束事务");
        // With no active chain this returns early, and the cached session is not cleared.
        if(transactionSubscribe == null || transactionSubscribe.isUnsubscribed()) {
            return ;
        }
        if(transactionSubscribe != null && !transactionSubscribe.isUnsubscribed()) {
            Logger.i(TAG, "结束事务——结束计时器");
            transactionSubscribe.unsubscribe();
        }

        // Clearing under the class lock means the next getSession fetches a new session instead of
        // reusing the transaction's one.
        synchronized (SessionManager.class) {
            mSession = null;
            clearSessionCreatedTime();
        }
    }
}
