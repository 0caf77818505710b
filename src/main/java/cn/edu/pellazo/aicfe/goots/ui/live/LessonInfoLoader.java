/*
 * Fetches one lesson by id, sending the login parameters plus lesson_id, and reports either the
 * lesson or an error string resource to its listener. When the server returns no teacher brief and
 * the caller gave a teacher id, a GuideTeacherInfo holding only that user id is attached before
 * the lesson is handed on.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import java.util.Map;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.api.LessonConferenceApi;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonBaseInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 按课程 id 取课程详情（lesson/slplesson），并记下授课教师
 */
public class LessonInfoLoader {

    private final LessonInfoListener listener;

    public LessonInfoLoader(LessonInfoListener listener) {
        this.listener = listener;
    }

    public void loadLessonInfo(String lessonId, final String teacherId) {
        Map<String, String> params = AppPreferences.getInstance().getLoginParams();
        params.put("lesson_id", lessonId);
        ApiClient.createLessonApi(LessonConferenceApi.class).getSlpLesson(params).enqueue(new Callback<LessonBaseInfo>() {
            @Override
            public void onResponse(Call<LessonBaseInfo> call, Response<LessonBaseInfo> response) {
                // A failed status, a null body, or a body without a lesson all end as
                // live_lesson_error. This keeps them separate from connect_error, which is used
                // for transport failures.
                LessonInfo lesson = response.isSuccessful() && response.body() != null ? response.body().getLessons() : null;
                if (lesson == null) {
                    listener.onError(R.string.live_lesson_error);
                    return;
                }
                // A teacher brief sent by the server is never replaced by teacherId; a null
                // teacherId leaves a missing brief as null.
                if (lesson.getTeacherbrief() == null && teacherId != null) {
                    GuideTeacherInfo teacher = new GuideTeacherInfo();
                    teacher.setUser_id(teacherId);
                    lesson.setTeacherbrief(teacher);
                }
                listener.onSuccess(lesson);
            }

            @Override
            public void onFailure(Call<LessonBaseInfo> call, Throwable t) {
                listener.onError(R.string.connect_error);
            }
        });
    }
}
