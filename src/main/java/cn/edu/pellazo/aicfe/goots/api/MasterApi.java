/*
 * Declares the Retrofit endpoints for live lessons, school live lessons, mentor subscriptions,
 * tutoring teachers, badges and feedback. Every method only describes one HTTP request and returns
 * a Call, so nothing is sent until the caller runs execute() or enqueue(). Each Call can run only
 * once; clone it to retry. Paths have no leading slash, so Retrofit resolves them against the path
 * of whatever base URL the Retrofit instance is built with. Query maps and body maps pass through
 * unchanged, so the caller supplies every server-side parameter name. Retrofit rejects a null key
 * or value in a @QueryMap with an IllegalArgumentException.
 */
package cn.edu.pellazo.aicfe.goots.api;

import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBankBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.BadgeUserBean;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.bean.RecommendBean;
import cn.edu.pellazo.aicfe.goots.bean.TeacherListBean;
import cn.edu.pellazo.aicfe.goots.bean.VerifyParams;
import cn.edu.pellazo.aicfe.goots.bean.VerifyResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsCourseRecommendResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsNotStartLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.SpecialResult;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/**
 * Retrofit generates the implementation, usually through create(MasterApi.class). Methods typed
 * Call<ResponseBody> hand back the raw OkHttp body without conversion, so the caller must read it
 * and close it. The other methods rely on the converter registered with Retrofit to build the bean
 * types.
 */
public interface MasterApi {

    /**
     * 获取学生已报名的直播课列表
     *
     * @param data
     */
    @GET("v1/master/live_lessons/student/applied")
    Call<GootsNotStartLessonResult> getAppliedLessons(@QueryMap Map<String, String> data);

    /**
     * 获取当前用户获得的所有徽章
     * @param data
     * @return
     */
    @GET("v1/badge/user_badge_list")
    Call<List<BadgeUserBean>> getUserBadgeList(@QueryMap Map<String,String> data);

    @POST("v1/master/live_lessons/{live_lesson_id}/actions/apply")
    Call<ResponseBody> applyLesson(@Path("live_lesson_id") String live_lesson_id);

    /**
     * Fetches one lesson through the same live_lessons path that applyLesson uses, but with GET.
     * It returns the bean directly rather than a paged GootsNotStartLessonResult.
     */
    @GET("v1/master/live_lessons/{lesson_id}")
    Call<GootsNotStartLessonBean> getLesson(@Path("lesson_id") String lessonId);

    /**
     * The map is serialized by the configured converter as the request body. The id goes into the
     * path. This pairs with subscribeMaster, which posts to the same master_info path ending in
     * subscribe instead of subscribe_cancel.
     */
    @POST("v1/master_infos/{master_info_id}/subscribe_cancel")
    Call<ResponseBody> cancelSubscribe(@Path("master_info_id") String master_info_id, @Body Map<String,Object> data);

    /**
     * Returns a single rank bean rather than a list, unlike the other badge queries.
     */
    @GET("v1/badge/user_badge_rank")
    Call<BadgeBankBean> getUserBadgeRank(@QueryMap Map<String,String> data);

    /**
     * Maps to the same response type as getBadges but with a different path segment, so both calls
     * yield List<BadgeBean>.
     */
    @GET("v1/badge/level")
    Call<List<BadgeBean>> getBadgeLevels(@QueryMap Map<String,String> data);

    /**
     * The map values are Objects, so each value is turned into query text by Retrofit's string
     * conversion, which by default is toString(). Results come wrapped in the generic
     * GootsBaseResult.
     */
    @GET("v1/master_infos/actions/student_subscribe_range_history")
    Call<GootsBaseResult<AppointmentBean>> getSubscribeHistory(@QueryMap Map<String,Object> data);

    @POST("v1/bnu/live_lessons/actions/end_by_student")
    Call<ResponseBody> endLessonByStudent(@QueryMap Map<String,String> data);

    /**
     * Takes caller-supplied filters, unlike getTodaySpecials, which sends no parameters.
     */
    @GET("v1/master/special")
    Call<SpecialResult> getSpecial(@QueryMap Map<String, String> data);

    /**
     * 学校直播课列表
     *
     * @param
     */
    @GET("v1/master/school/live_lessons/students")
    Call<GootsNotStartLessonResult> getSchoolLessonsOfStudent(@QueryMap Map<String, String> data);

    /**
     * 校验订阅
     *
     * @param data
     */
    @POST("v1/aft/subscribe/actions/verify")
    Call<VerifyResult> verifySubscribe(@Body VerifyParams data);

    /**
     * 获取我的辅导
     *
     * @param data
     */
    @GET("v1/aft/master_infos/actions/guidance_of_my")
    Call<RecommendBean> getMyGuidance(@QueryMap Map<String, String> data);

    /**
     * 报名学校直播课
     *
     * @param lessonId
     */
    @POST("v1/master/school/live_lessons/{live_lesson_id}/actions/apply")
    Call<ResponseBody> applySchoolLesson(@Path("live_lesson_id") String lessonId);

    /**
     * 获取徽章列表
     * @param data
     * @return
     */
    @GET("v1/badge")
    Call<List<BadgeBean>> getBadges(@QueryMap Map<String,String> data);
    /**
     * 获取辅导老师列表
     *
     * @param data
     */
    @GET("v1/aft/teachers")
    Call<List<GuideTeacherInfo>> getGuideTeachers(@QueryMap Map<String, String> data);

    /**
     * 获取老师推荐列表
     * @param parameters
     * @return
     */
    @GET("v1/master_infos")
    Call<TeacherListBean> getMasterInfos(@QueryMap Map<String,Object> parameters);


    /**
     * Sends no parameters and returns full lesson beans. getRecommendedLessonIds, by contrast,
     * takes a query map and returns only id strings.
     */
    @GET("v1/master/live_lessons/recommend")
    Call<List<GootsNotStartLessonBean>> getRecommendedLessons();

    /**
     * 根据师傅ID获取师傅信息
     * */
    @GET("v1/master_infos/{master_id}")
    Call<GuideTeacherInfo> getMasterInfo(@Path("master_id") String masterId);

    /**
     * 获取直播课推荐历史
     *
     * @param data
     * @return
     */
    @GET("v1/master/live_lessons/recommend/student/conference_history")
    Call<GootsCourseRecommendResult> getRecommendHistory(@QueryMap Map<String, String> data);

    /**
     * 获取老师推荐
     *
     * @param data
     */
    @GET("v1/master_infos/hss/recommend")
    Call<List<GuideTeacherInfo>> getHssRecommend(@QueryMap Map<String, String> data);

    /**
     * 获取当前用户获取徽章解锁条件
     * @param data
     * @return
     */
    @GET("v1/badge/user_badge_detail")
    Call<List<BadgeUserBean>> getUserBadgeDetail(@QueryMap Map<String,String> data);

    /**
     * Fixed endpoint with no parameters. It returns a plain list rather than the SpecialResult
     * wrapper that getSpecial returns.
     */
    @GET("v1/master/special/todayList")
    Call<List<SpecialBean>> getTodaySpecials();




    /**
     * 学校直播课下课
     */
    @POST("v1/bnu/school/live_lessons/actions/end_by_student")
    Call<ResponseBody> endSchoolLessonByStudent(@QueryMap Map<String, String> data);

    /**
     * Only string ids come back, so showing the lessons needs further lookups, such as getLesson
     * per id.
     */
    @GET("v1/master/live_lessons/recommend/ids")
    Call<List<String>> getRecommendedLessonIds(@QueryMap Map<String, String> data);

    /**
     * 订阅师傅
     *
     * @param master_info_id
     */
    @POST("v1/master_infos/{master_info_id}/subscribe")
    Call<ResponseBody> subscribeMaster(@Path("master_info_id") String master_info_id, @Body Map<String, Object> data);

    /**
     * 获取学生的直播课列表
     *
     * @param data
     * @return
     */
    @GET("v1/master/live_lessons/students")
    Call<GootsNotStartLessonResult> getLessonsOfStudent(@QueryMap Map<String, String> data);

    /**
     * 评价辅导老师
     *
     * @param data
     */
    @FormUrlEncoded
    @POST("v1/master/guide/feedback/create")
    Call<ResponseBody> createGuideFeedback(@FieldMap Map<String, String> data);

    /**
     * 查看学校直播课详情
     *
     * @param lessonId
     */
    @GET("v1/master/school/live_lessons/{lesson_id}")
    Call<GootsNotStartLessonBean> getSchoolLesson(@Path("lesson_id") String lessonId);

    /**
     * 获取在线课程
     *
     * @param data
     */
    @GET("v1/aft/master_infos/actions/get_course_onlines?guidance_limit=5&collection_limit=5")
    Call<RecommendBean> getCourseOnlines(@QueryMap Map<String, String> data);

    /**
     * 取消报名直播课
     *
     * @param lessonId
     */
    @POST("v1/master/live_lessons/{live_lesson_id}/actions/apply_cancel")
    Call<ResponseBody> cancelLessonApply(@Path("live_lesson_id") String lessonId);

    /**
     * 分享徽章
     *
     * @param data
     */
    @POST("v1/badge/share")
    Call<BaseResult> shareBadge(@Body Map<String, Object> data);

    /**
     * 取消报名学校直播课
     * @param lessonId
     * @return
     */
    @POST("v1/master/school/live_lessons/{live_lesson_id}/actions/apply_cancel")
    Call<ResponseBody> cancelSchoolLessonApply(@Path("live_lesson_id") String lessonId);

    /**
     * 获取推荐老师
     */
    @GET("v1/master_infos/actions/recommend")
    Call<RecommendBean> getRecommendTeachers(@QueryMap Map<String, String> data);

    /**
     * 按条件筛选老师
     */
    @GET("v1/master_infos/actions/filter")
    Call<RecommendBean> getFilteredTeachers(@QueryMap Map<String, String> data);

    /**
     * 资源是否有用的反馈
     */
    @FormUrlEncoded
    @POST("v1/master/resource/feedback/useful")
    Call<ResponseBody> submitUsefulFeedback(@FieldMap Map<String, String> data);
}
