/*
 * Creates Retrofit service proxies, choosing the base URL from the interface's simple name or from
 * the factory method used. One Retrofit is cached per base address after ServerUrls.local. Every
 * Retrofit shares one lazily built OkHttpClient whose interceptor reads the stored access token
 * per request, sends it as a Bearer header, and posts TokenEvent on a 401 answer to that same
 * token. create is synchronized, which guards both the map and the lazy client; it also records
 * the application context that the interceptor later reads on OkHttp's threads.
 */
package cn.edu.pellazo.aicfe.goots.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.event.TokenEvent;

import com.blankj.utilcode.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of api/. Each interface has the base URL of ServerUrls that its
 * paths belong to; the factory names of the callers all come here. Every request carries the
 * access token that the login stored; a 401 to the token that is still stored posts TokenEvent
 * (the open screen shows ExpiredLoginDialog).
 */
public class ApiClient {
    /**
     * The key is the address after ServerUrls.local, so services whose bases map to the same
     * address share one Retrofit.
     */
    private static final Map<String, Retrofit> RETROFITS = new HashMap<>();
    private static OkHttpClient client;
    private static volatile Context app;

    /** The base URL that the paths of an interface of api/ are relative to. */
    static String baseUrlOf(Class<?> service) {
        // Only the simple name is matched, case-sensitively: an interface named FaqApi in any
        // package goes to faqUrl, and a renamed or unlisted one falls to apiUrl.
        switch (service.getSimpleName()) {
            case "LessonConferenceApi":
            case "LessonApi":
                return ServerUrls.hssApiUrl;
            case "DrawingApi":
                return ServerUrls.hssBoardUrl;
            case "ResourceApi":
                return ServerUrls.resourceUrl;
            case "FaqApi":
                return ServerUrls.faqUrl;
            case "TagService":
                return ServerUrls.ndrGatewayUrl;
            default:
                return ServerUrls.apiUrl;
        }
    }

    public static <T> T create(Class<T> service) {
        return create(baseUrlOf(service), service);
    }

    public static synchronized <T> T create(String baseUrl, Class<T> service) {
        // The application is looked up on the caller's (main) thread, not on OkHttp's.
        app = Utils.getApp();
        // Retrofit rejects a base URL that does not end in "/", so every base given here must end
        // with one.
        String url = ServerUrls.local(baseUrl);
        Retrofit retrofit = RETROFITS.get(url);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client())
                    .addConverterFactory(GsonConverterFactory.create())
                    // Answers come on the main thread, as Retrofit's Android platform delivers them.
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
            RETROFITS.put(url, retrofit);
        }
        // A new proxy is made on each call; only the Retrofit is reused.
        return retrofit.create(service);
    }

    private static OkHttpClient client() {
        if (client == null) {
            // Connecting may take up to 15 seconds, and reading and writing up to 30 seconds each,
            // for every service built here.
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        // The token is read afresh for every request, so a new login applies at
                        // once without rebuilding the client; an empty token sends no
                        // Authorization header.
                        Request.Builder builder = chain.request().newBuilder();
                        // The token the login stored (AppPreferences' "access_token", in the default preferences).
                        String token = PreferenceManager.getDefaultSharedPreferences(app)
                                .getString("access_token", "");
                        if (!TextUtils.isEmpty(token)) {
                            builder.header("Authorization", "Bearer " + token);
                        }
                        Response response = chain.proceed(builder.build());
                        // The event is posted only when the rejected token is still the stored
                        // one. If a request sent with token A fails after the login has stored B,
                        // nothing is posted. An empty token never posts.
                        if (response.code() == 401 && !TextUtils.isEmpty(token) && token.equals(
                                PreferenceManager.getDefaultSharedPreferences(app).getString("access_token", ""))) {
                            EventBus.getDefault().post(new TokenEvent());
                        }
                        return response;
                    })
                    .build();
        }
        return client;
    }

    // The callers' factory names, each on the base of the service it is given.
    public static <T> T createService(Class<T> service) {
        return create(service);
    }

    public static <T> T getService(Class<T> service) {
        return create(service);
    }

    public static <T> T createApi(Class<T> service) {
        return create(service);
    }

    /**
     * This always uses apiUrl, whatever the interface: LessonApi made here goes to apiUrl, while
     * createService(LessonApi) goes to hssApiUrl.
     */
    public static <T> T createGoots(Class<T> service) {
        return create(ServerUrls.apiUrl, service);
    }

    public static <T> T createGootsApi(Class<T> service) {
        return create(service);
    }

    public static <T> T createGootsService(Class<T> service) {
        return create(service);
    }

    public static <T> T getGootsService(Class<T> service) {
        return create(ServerUrls.apiUrl, service);
    }

    public static <T> T createLoginService(Class<T> service) {
        return create(ServerUrls.apiUrl, service);
    }

    public static <T> T createAuthService(Class<T> service) {
        return create(ServerUrls.apiUrl, service);
    }

    public static <T> T createUserService(Class<T> service) {
        return create(ServerUrls.apiUrl, service);
    }

    public static <T> T createMaster(Class<T> service) {
        return create(service);
    }

    public static <T> T createMasterApi(Class<T> service) {
        return create(service);
    }

    public static <T> T createMasterService(Class<T> service) {
        return create(service);
    }

    public static <T> T getMasterService(Class<T> service) {
        return create(service);
    }

    public static <T> T createMaterialService(Class<T> service) {
        return create(service);
    }

    /**
     * The base is fixed to faqUrl; for FaqApi this matches baseUrlOf, so both names share one
     * cached Retrofit.
     */
    public static <T> T createFaqService(Class<T> service) {
        return create(ServerUrls.faqUrl, service);
    }

    public static <T> T getFaqService(Class<T> service) {
        return create(ServerUrls.faqUrl, service);
    }

    public static <T> T createResource(Class<T> service) {
        return create(ServerUrls.resourceUrl, service);
    }

    public static <T> T createResourceService(Class<T> service) {
        return create(ServerUrls.resourceUrl, service);
    }

    public static <T> T getResourceService(Class<T> service) {
        return create(ServerUrls.resourceUrl, service);
    }

    /**
     * This is the only way to reach dtsUrl, since baseUrlOf never returns it.
     */
    public static <T> T createDocument(Class<T> service) {
        return create(ServerUrls.dtsUrl, service);
    }

    public static <T> T createLessonApi(Class<T> service) {
        return create(ServerUrls.hssApiUrl, service);
    }

    public static <T> T createLessonService(Class<T> service) {
        return create(ServerUrls.hssApiUrl, service);
    }

    public static <T> T getReplayService(Class<T> service) {
        return create(ServerUrls.hssApiUrl, service);
    }

    public static <T> T getDrawingService(Class<T> service) {
        return create(ServerUrls.hssBoardUrl, service);
    }

    /**
     * The base comes from baseUrlOf, so a coach interface gets apiUrl unless its simple name is
     * one of those listed there.
     */
    public static <T> T getCoachService(Class<T> service) {
        return create(service);
    }
}
