/*
 * Declares Retrofit endpoints. Each method only builds a Call, and nothing is sent until the
 * caller executes or enqueues it. Query maps become URL query parameters, @Body values are
 * serialized by the converter the Retrofit instance was built with, and @Path values fill the
 * braces in the path. Some paths are declared under several method names with the same return
 * type: one school lesson path, one double-mode lesson path and one teacher path each have two or
 * three names.
 */
package cn.edu.pellazo.aicfe.goots.api;

import cn.edu.pellazo.aicfe.goots.bean.CoachClaimBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachClaimTimeBean;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestItemAnswerBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestStudentAnswerBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialLessonApplyBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Coach claims (a student's request for coaching at chosen times), serial lessons and the live
 * lessons they hold. The "Double" methods are the double-teacher mode endpoints of MasterApi, the
 * others the school ones.
 */
public interface CoachClaimApi {

    /**
     * The lessonId fills {live_lesson_id}. The reply comes back as a raw ResponseBody that the
     * caller reads itself.
     */
    @POST("v1/master/school/live_lessons/{live_lesson_id}/actions/apply")
    Call<ResponseBody> applyLesson(@Path("live_lesson_id") String lessonId);

    /**
     * Same action as applyLesson, but without the "school" path segment.
     */
    @POST("v1/master/live_lessons/{live_lesson_id}/actions/apply")
    Call<ResponseBody> applyLessonDouble(@Path("live_lesson_id") String lessonId);

    /**
     * The cancel counterpart of applyLesson, using the same path shape.
     */
    @POST("v1/master/school/live_lessons/{live_lesson_id}/actions/apply_cancel")
    Call<ResponseBody> unApplyLesson(@Path("live_lesson_id") String lessonId);

    @POST("v1/master/live_lessons/{live_lesson_id}/actions/apply_cancel")
    Call<ResponseBody> unApplyLessonDouble(@Path("live_lesson_id") String lessonId);

    /**
     * Declares the same GET path as getLessonInfo and queryLessonDetail, so all three fetch the
     * same data.
     */
    @GET("v1/master/school/live_lessons/{lesson_id}")
    Call<GootsNotStartLessonBean> getLesson(@Path("lesson_id") String lessonId);

    /**
     * Declares the same GET path as getDoubleModeLessonInfo and queryLessonDetailDouble.
     */
    @GET("v1/master/live_lessons/{lesson_id}")
    Call<GootsNotStartLessonBean> getDoubleModeLesson(@Path("lesson_id") String lessonId);

    @GET("v1/master/school/live_lessons/{lesson_id}")
    Call<GootsNotStartLessonBean> getLessonInfo(@Path("lesson_id") String lessonId);

    @GET("v1/master/live_lessons/{lesson_id}")
    Call<GootsNotStartLessonBean> getDoubleModeLessonInfo(@Path("lesson_id") String lessonId);

    @GET("v1/master/school/live_lessons/{lesson_id}")
    Call<GootsNotStartLessonBean> queryLessonDetail(@Path("lesson_id") String lessonId);

    @GET("v1/master/live_lessons/{lesson_id}")
    Call<GootsNotStartLessonBean> queryLessonDetailDouble(@Path("lesson_id") String lessonId);

    /**
     * Declares the same path as getGuideTeacherInfo.
     */
    @GET("v1/master_infos/{master_id}")
    Call<GuideTeacherInfo> getTeacher(@Path("master_id") String teacherId);

    @GET("v1/master_infos/{master_id}")
    Call<GuideTeacherInfo> getGuideTeacherInfo(@Path("master_id") String teacherId);

    /**
     * Unlike the coach-claim calls, its query map holds only strings.
     */
    @GET("v1/master_infos/hss/recommend")
    Call<List<GuideTeacherInfo>> getRecommendTeachers(@QueryMap Map<String, String> params);

    /** 辅导申请列表 */
    @GET("v1/coach_claims")
    Call<GootsBaseResult<CoachClaimBean>> getList(@QueryMap Map<String, Object> params);

    /**
     * The claim to fetch is chosen by the query parameters, not by a path segment.
     */
    @GET("v1/coach_claims/actions/detail")
    Call<CoachClaimBean> getDetail(@QueryMap Map<String, Object> params);

    /**
     * The body map is sent as the request body, and the created claim is returned parsed as a
     * CoachClaimBean.
     */
    @POST("v1/coach_claims")
    Call<CoachClaimBean> createCoachClaimRecord(@Body Map<String, Object> params);

    /**
     * Cancel and delete both POST a body map and return the raw reply.
     */
    @POST("v1/coach_claims/actions/cancel")
    Call<ResponseBody> cancel(@Body Map<String, Object> params);

    @POST("v1/coach_claims/actions/delete")
    Call<ResponseBody> delete(@Body Map<String, Object> params);

    /** The times already claimed on each of the given dates. */
    @POST("v1/coach_claims/actions/claim_times")
    Call<List<CoachClaimTimeBean>> getClaimTimes(@QueryMap Map<String, Object> params, @Body List<String> dates);

    /** 系列课 */
    @GET("v1/serial_lessons")
    Call<GootsBaseResult<SerialLessonBean>> fetchLessons(@QueryMap Map<String, Object> params);

    /**
     * Same result type as fetchLessons, but uses the student_applied action path.
     */
    @GET("v1/serial_lessons/actions/student_applied")
    Call<GootsBaseResult<SerialLessonBean>> fetchLessonsByType(@QueryMap Map<String, Object> params);

    @GET("v1/serial_lessons/actions/detail")
    Call<SerialLessonBean> getSerialLessonDetail(@QueryMap Map<String, Object> params);

    /**
     * The reply body is parsed as a single Boolean.
     */
    @GET("v1/serial_lessons/actions/apply_state")
    Call<Boolean> getSerialApplyState(@QueryMap Map<String, Object> params);

    /**
     * Apply and apply_cancel both take a body map and return a SerialLessonApplyBean.
     */
    @POST("v1/serial_lessons/actions/apply")
    Call<SerialLessonApplyBean> applySerialLesson(@Body Map<String, Object> params);

    @POST("v1/serial_lessons/actions/apply_cancel")
    Call<SerialLessonApplyBean> cancelSerialLesson(@Body Map<String, Object> params);

    /** Correct rate of each test of the serial lesson, by test id. */
    @GET("v1/serial_lessons/actions/test_correct_rates")
    Call<Map<Long, Float>> getSerialTestCorrectRates(@QueryMap Map<String, Object> params);

    /**
     * The GET here and the POST below share one path: this one reads a student's answers, and
     * saveAnswers writes them.
     */
    @GET("v1/serial_lessons/exam_papers/actions/student_answers")
    Call<List<SerialItemTestStudentAnswerBean>> fetchStudentAnswers(@QueryMap Map<String, Object> params);

    /**
     * Query parameters go in the URL while the answer list goes in the body; the reply is parsed
     * as a Boolean.
     */
    @POST("v1/serial_lessons/exam_papers/actions/student_answers")
    Call<Boolean> saveAnswers(@QueryMap Map<String, Object> params, @Body List<SerialItemTestItemAnswerBean> answers);
}
