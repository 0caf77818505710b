/*
 * Checks text for sensitive words through two remote calls. It first fetches a censor config and
 * keeps it in a static field, then sends the content with the config's scene to the check
 * endpoint. Results reach the caller asynchronously through Callback, which gets onSensitive only
 * when the server answers that the text did not pass; every error path calls onPass. The
 * configFetched flag stops the config request from repeating within a single check.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.bean.SensitiveWordsConfigResult;
import cn.edu.pellazo.aicfe.goots.bean.SensitiveWordsResult;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.api.TeachingMaterialApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 敏感词过滤
 * 使用方法：
 *         SensitiveWordChecker.getInstance().checkSensitiveWords("需要检查敏感词的字符串", new Callback() {
 *              @Override
 *              public void onPass() {
 *                  校验通过或校验接口出错时调用
 *              }
 *
 *              @Override
 *              public void onSensitive(SensitiveWordsResult result, String warn) {
 *                  存在敏感词时调用
 *                  warn：所有敏感词汇拼成的字符串
 *              }
 *          });
 *
 */
public class SensitiveWordChecker {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SensitiveWordChecker instance;
    /**
     * Shared by all checks. Once it holds a non-empty scene, later checks skip the config request;
     * a missing body or an empty scene makes the next check fetch again.
     */
    private static SensitiveWordsConfigResult cachedConfig;

    public static SensitiveWordChecker getInstance() {
        if (instance == null) {
            instance = new SensitiveWordChecker();
        }
        return instance;
    }


    /**
     * Starts with configFetched false, so a check with no cached scene fetches the config first.
     */
    public void checkSensitiveWords(final String content, final Callback callback) {
        checkSensitiveWords(content, callback, false);
    }

    private void checkSensitiveWords(final String content, final Callback callback, final boolean configFetched) {
        // The flag ends the recursion: after one fetch attempt the check runs even if the scene is
        // still empty.
        if (!configFetched && (cachedConfig == null || TextUtils.isEmpty(cachedConfig.getScene()))) {//没有缓存
            //先获取配置信息
            ApiClient.createService(TeachingMaterialApi.class).getCensorConfig().enqueue(new retrofit2.Callback<SensitiveWordsConfigResult>() {
                @Override
                public void onResponse(Call<SensitiveWordsConfigResult> call, Response<SensitiveWordsConfigResult> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Only a successful response with a body replaces the cache; otherwise the
                        // earlier value stays.
                        cachedConfig = response.body();
                    }
                    //继续去校验敏感词，就算获取敏感词配置失败，也继续校验
                    checkSensitiveWords(content, callback, true);
                }

                @Override
                public void onFailure(Call<SensitiveWordsConfigResult> call, Throwable t) {
                    // On a network failure the check still runs, with no scene or with the
                    // previously cached one.
                    checkSensitiveWords(content, callback, true);
                }
            });
        } else {
            Map<String, String> param = new HashMap<>();
            if (cachedConfig != null && !TextUtils.isEmpty(cachedConfig.getScene())) {
                // The scene is sent under the key "sence" only when one is cached; otherwise only
                // content is posted.
                param.put("sence", cachedConfig.getScene());
            }
            param.put("content", content);
            ApiClient.createService(TeachingMaterialApi.class).checkSensitiveWords(param).enqueue(new retrofit2.Callback<SensitiveWordsResult>() {
                @Override
                public void onResponse(Call<SensitiveWordsResult> call, Response<SensitiveWordsResult> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isPass()) {//说明校验通过，不包含敏感词
                            if (callback != null) {
                                callback.onPass();
                            }
                        } else {//拼接敏感词
                            // The words are joined with a trailing space, so ["a","b"] gives "a b
                            // ", and a null or empty list gives "".
                            StringBuilder stringBuilder = new StringBuilder("");
                            List<String> words = response.body().getWords();
                            if (words != null && words.size() > 0) {
                                for (String w : words) {
                                    stringBuilder.append(w + " ");
                                }
                            }
                            if (callback != null) {
                                callback.onSensitive(response.body(), stringBuilder.toString());
                            }
                        }
                    } else {//校验接口返回错误，不要影响用户使用
                        if (callback != null) {
                            callback.onPass();
                        }
                    }
                }

                @Override
                public void onFailure(Call<SensitiveWordsResult> call, Throwable t) {
                    //校验失败，不要影响用户使用
                    if (callback != null) {
                        callback.onPass();
                    }
                }
            });
        }
    }

    /**
     * Each check calls exactly one of these methods, and neither when the callback is null. The
     * calls come from the asynchronous request callbacks, not from checkSensitiveWords itself.
     */
    public interface Callback {
        void onPass();//校验通过

        void onSensitive(SensitiveWordsResult result, String warn);
    }

}
