/*
 * Decides where entering a lesson leads. Both queries first fetch the lesson through
 * LessonInfoLoader. requestLessonInfo hands the lesson straight back through LessonInfoCallback.
 * queryLessonInfo then fetches the user's unscored lessons and routes to evaluation, playback or
 * live through LessonEnterCallback. A presenter holds only the callback its constructor received,
 * so requestLessonInfo needs the LessonInfoCallback constructor and queryLessonInfo needs the
 * LessonEnterCallback one.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import java.util.List;
import java.util.Map;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UnScoredLessonBean;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 进入课程：取课程详情（LessonInfoLoader），未评价的课先去评价，已结束的课看回放，其余进入直播
 */
public class LessonEnterPresenter {

    private LessonEnterCallback enterCallback;
    private LessonInfoCallback infoCallback;

    public LessonEnterPresenter(LessonEnterCallback callback) {
        this.enterCallback = callback;
    }

    public LessonEnterPresenter(LessonInfoCallback callback) {
        this.infoCallback = callback;
    }

    /** 只取课程详情 */
    public void requestLessonInfo(String lessonId, String teacherId) {
        new LessonInfoLoader(new LessonInfoListener() {
            @Override
            public void onSuccess(LessonInfo lessonInfo) {
                infoCallback.onLessonInfo(lessonInfo);
            }

            @Override
            public void onError(int errorStringRes) {
                infoCallback.onError(errorStringRes);
            }
        }).loadLessonInfo(lessonId, teacherId);
    }

    /** 取课程详情，再决定进入直播、评价或回放 */
    public void queryLessonInfo(String lessonId, String teacherId) {
        new LessonInfoLoader(new LessonInfoListener() {
            @Override
            public void onSuccess(LessonInfo lessonInfo) {
                checkEvaluation(lessonInfo);
            }

            @Override
            public void onError(int errorStringRes) {
                enterCallback.onError(errorStringRes);
            }
        }).loadLessonInfo(lessonId, teacherId);
    }

    /**
     * Evaluation comes before everything else. If any unscored lesson exists, the user is sent to
     * evaluate the first of them, even when the lesson being entered is a different one.
     */
    private void checkEvaluation(final LessonInfo lesson) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        ApiClient.create(LessonConferenceApi.class).getUnscoredLessons(params).enqueue(new Callback<UnScoredLessonBean>() {
            @Override
            public void onResponse(Call<UnScoredLessonBean> call, Response<UnScoredLessonBean> response) {
                // An unsuccessful HTTP status or a null body counts as having no unscored lessons,
                // so the flow goes on to playback or live instead of failing.
                List<LessonInfo> unscored = response.isSuccessful() && response.body() != null
                        ? response.body().getLessons() : null;
                if (unscored != null && !unscored.isEmpty()) {
                    enterCallback.onEvaluate(unscored.get(0));
                } else if (isFinished(lesson)) {
                    enterCallback.onPlayback(lesson);
                } else {
                    enterCallback.onLive(lesson);
                }
            }

            @Override
            public void onFailure(Call<UnScoredLessonBean> call, Throwable t) {
                // Only a transport failure reports connect_error here, and the lesson that was
                // already loaded is not passed on.
                enterCallback.onError(R.string.connect_error);
            }
        });
    }

    /** 结束时间已过 */
    static boolean isFinished(LessonInfo lesson) {
        // Example: an end time that parses to a positive instant one minute in the past gives end
        // < now, so the lesson is finished and goes to playback. A parse result of 0 or less
        // counts as not finished, which leads to live.
        long end = DateUtils.parseMillis(lesson.getEnd_time());
        return end > 0 && end < System.currentTimeMillis();
    }
}
