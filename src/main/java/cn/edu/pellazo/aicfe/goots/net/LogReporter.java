/*
 * Sends usage records to the backend without waiting: each report method fills a parameter map or
 * body, builds a Retrofit service through ApiClient and enqueues the call, ignoring the response
 * and any failure. Conference and lesson watch reports start from the login parameters in
 * AppPreferences. FAQ and resource-play reports send a body object, and search and watch logs
 * share postLog. buildLogUrl only composes a URL string and sends nothing.
 */
package cn.edu.pellazo.aicfe.goots.net;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.body.log.FaqQuestionRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.api.FaqApi;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.api.ResourceApi;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;
import cn.edu.pellazo.aicfe.goots.utils.NetworkUtils2;
import cn.edu.pellazo.aicfe.goots.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogReporter {
    /**
     * Both URLs are composed once, when the class loads, from ServerUrls fields that were
     * themselves resolved during ServerUrls' initialization.
     */
    public static String resourcesUrl = ServerUrls.apiUrlAlt + "v1/bnu/resources";
    public static String rssSearchUrl = ServerUrls.resourceUrl + "v1/resources_rss/actions/search";

    public static void reportConferenceWatch(int conferenceId, long playTimeMills) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("conferenceId", String.valueOf(conferenceId));
        // Milliseconds are truncated to whole seconds by integer division: 90500 becomes "90" and
        // 999 becomes "0".
        params.put("watchedSecond", String.valueOf(playTimeMills / 1000));
        Call<ResponseBody> call = ApiClient.createService(LessonConferenceApi.class).recordGuideWatchLog(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Uses the FAQ service from ApiClient and sends the record body alone, with no login
     * parameters added here.
     */
    public static void reportFaqQuestion(FaqQuestionRecordBody recordBody) {
        Call<ResponseBody> call = ApiClient.createFaqService(FaqApi.class).recordQuestionView(recordBody);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    public static void reportLessonWatch(String lessonId, long playTimeMillis) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lessonId", lessonId);
        params.put("watchedSecond", String.valueOf(playTimeMillis / 1000));
        Call<ResponseBody> call = ApiClient.createService(LessonConferenceApi.class).recordLessonWatchLog(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * A null map is replaced by an empty one before the base URL is built. The ly value and the
     * current time are then appended after "&" by plain concatenation, without encoding.
     */
    public static String buildLogUrl(String url, Map<String, String> params, String ly) {
        if (params == null) {
            params = new HashMap<>();
        }
        String wholeUrl = NetworkUtils2.buildUrlWithParams(url, params);
        return wholeUrl + "&ly=" + ly + "&ly_time=" + TimeUtils.currentTime();
    }

    /**
     * Common sink for reportSearch and reportWatch; the call goes to uploadUserLog and its outcome
     * is dropped.
     */
    private static void postLog(Map<String, String> params) {
        Call<ResponseBody> call = ApiClient.createService(LessonConferenceApi.class).uploadUserLog(params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Resource plays go to the resource service, with the resource id passed beside the body.
     */
    public static void reportResourcePlay(String resourceId, ResourcePlayRecordBody body) {
        Call<ResponseBody> call = ApiClient.createResourceService(ResourceApi.class).recordPlay(resourceId, body);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Building the map and enqueuing both run inside one try, so any exception there is dropped
     * without output and nothing is sent.
     */
    public static void reportSearch(String keyword, String subject) {
        try {
            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            params.put("module ", "wk");
            params.put("user_id", AppPreferences.getInstance().getUserId());
            params.put("verb", "search");
            params.put("message", "{\"User-Agent\":\"Android\"}");
            // Only non-empty values enter refer, and a subject equal to the fixed literal is also
            // left out. For example, keyword "math" with that subject yields a refer holding just
            // the keyword. With neither value set, an empty map is still serialized and sent.
            Map<String, String> refer = new HashMap<>();
            if (!TextUtils.isEmpty(keyword)) {
                refer.put("keyword", keyword);
            }
            if (!TextUtils.isEmpty(subject) && !TextUtils.equals(subject, "全部")) {
                refer.put("subject", subject);
            }
            params.put("refer", JsonUtils2.toJson(refer));
            postLog(params);
        } catch (Exception e) {

        }
    }

    /**
     * Unlike reportSearch, refer arrives as a ready-made string. Both refer and object_id are
     * omitted when empty, and exceptions are printed.
     */
    public static void reportWatch(String refer, String objectId) {
        try {
            Map<String, String> params = AppPreferences.getInstance().getLoginParams();
            params.put("module ", "wk");
            params.put("user_id", AppPreferences.getInstance().getUserId());
            params.put("verb", "watch");
            params.put("message", "{\"User-Agent\":\"Android\"}");
            if (!TextUtils.isEmpty(refer)) {
                params.put("refer", refer);
            }
            if (!TextUtils.isEmpty(objectId)) {
                params.put("object_id", objectId);
            }
            postLog(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
