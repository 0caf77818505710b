/*
 * Retrofit endpoints for lessons, conference sessions, common app config, user registration and
 * file upload, with paths relative to the base URL. Most calls are form-encoded POSTs whose
 * parameter map becomes the request body. A few use GET with a query map, and a few are POSTs with
 * no arguments. Every map key and value must be non-null, because Retrofit rejects null entries in
 * a FieldMap or QueryMap when it builds the request.
 */
package cn.edu.pellazo.aicfe.goots.api;

import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.BulletinResponse;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryBean;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryResult;
import cn.edu.pellazo.aicfe.goots.bean.ConferenceCheckFreeTeacherResult;
import cn.edu.pellazo.aicfe.goots.bean.ConfigResult;
import cn.edu.pellazo.aicfe.goots.bean.LessonBaseInfo;
import cn.edu.pellazo.aicfe.goots.bean.LessonKickOutBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonListBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMapBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonMemberCountBean;
import cn.edu.pellazo.aicfe.goots.bean.LessonScoreBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatResult;
import cn.edu.pellazo.aicfe.goots.bean.MessageBean;
import cn.edu.pellazo.aicfe.goots.bean.MessageFlagBean;
import cn.edu.pellazo.aicfe.goots.bean.MessageResult;
import cn.edu.pellazo.aicfe.goots.bean.NewConferenceBean;
import cn.edu.pellazo.aicfe.goots.bean.NoLoginResult;
import cn.edu.pellazo.aicfe.goots.bean.PageBean;
import cn.edu.pellazo.aicfe.goots.bean.ReplayBean;
import cn.edu.pellazo.aicfe.goots.bean.TeacherClosedCount;
import cn.edu.pellazo.aicfe.goots.bean.UnScoredLessonBean;
import cn.edu.pellazo.aicfe.goots.bean.UploadUtils;
import cn.edu.pellazo.aicfe.goots.bean.UserInfoBean;
import cn.edu.pellazo.aicfe.goots.bean.YXTokenBean;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudAuthResponse;
import cn.edu.pellazo.aicfe.goots.update.Update;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface LessonConferenceApi {
    //课程接口
    @FormUrlEncoded
    @POST("lesson/chat_list")
    Call<LiveChatBean> getLessonChatList(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("lesson/user_lesson_list")
    Call<LessonListBean> getUserLessons(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("lesson/join_lesson")
    Call<BaseResult> joinLesson(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("lesson/closed_lesson_list")
    Call<LessonListBean> getClosedLessons(@FieldMap Map<String,String> params);
    /**
     * Hits a separate sorted endpoint and parses into a different bean from the closed lesson list
     * above, so one cannot replace the other without changing the result type.
     */
    @FormUrlEncoded
    @POST("lesson/closed_lesson_list_sort")
    Call<LessonMapBean> getClosedLessonsSorted(
            @FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("lesson/ongoing_lesson_list")
    Call<LessonListBean> getOngoingLessons(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("lesson/is_scored")
    Call<LessonScoreBean> isLessonScored(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("lesson/score_lesson")
    Call<BaseResult> scoreLesson(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("lesson/teacher_lesson_count")
    Call<TeacherClosedCount> getTeacherLessonCount(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("lesson/get_member_count")
    Call<LessonMemberCountBean> getLessonMemberCount(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("lesson/unscored_lesson")
    Call<UnScoredLessonBean> getUnscoredLessons(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("lesson/get_replay")
    Call<ReplayBean> getLessonReplay(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("lesson/if_kickout")
    Call<LessonKickOutBean> checkKickOut(@FieldMap Map<String,String> params);
    /**
     * Log and end calls return ResponseBody, the raw reply, which the caller must close once read
     * or discarded to release the connection.
     */
    @FormUrlEncoded
    @POST("lesson/lesson_watch_log_record")
    Call<ResponseBody> recordLessonWatchLog(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("lesson/wl_student_end_lesson")
    Call<ResponseBody> endWlStudentLesson(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("lesson/new_chat")
    Call<LiveChatResult> sendNewChat(
            @FieldMap Map<String, String> params);
    /**
     * chat_id is an int rendered into the path, so 42 posts to lesson/delete/42, while the map
     * still goes as the form body.
     */
    @FormUrlEncoded
    @POST("lesson/delete/{chat_id}")
    Call<BaseResult> deleteLessonChat(
            @Path("chat_id") int chat_id,
            @FieldMap Map<String, String> params);
    //随述接口
    @FormUrlEncoded
    @POST("conference/new_conference")
    Call<NewConferenceBean> createConference(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("conference/guide_watch_log_record")
    Call<ResponseBody> recordGuideWatchLog(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("conference/current_page")
    Call<PageBean> getCurrentPage(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("conference/conference_history")
    Call<CoachHistoryBean> getConferenceHistory(@FieldMap Map<String,String> params);
    /**
     * The drawing id fills the conference path segment and is URL-encoded, so characters such as
     * spaces or '?' cannot break the path.
     */
    @FormUrlEncoded
    @POST("conference/conference/{drawing_id}")
    Call<CoachHistoryResult> getConferenceDetail(
            @Path("drawing_id") String drawing_id,
            @FieldMap Map<String, String> params);
    /**
     * Posts to the same endpoint as getUnscoredConferences below, but with a single user_id field;
     * Retrofit leaves out the field when userId is null, which leaves an empty form body.
     */
    @FormUrlEncoded
    @POST("conference/unscored_conference")
    Call<CoachHistoryBean> getCoachHistory(@Field("user_id") String userId);
    @FormUrlEncoded
    @POST("conference/unscored_conference")
    Call<CoachHistoryBean> getUnscoredConferences(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("conference/get_unread_message")
    Call<MessageResult> getUnreadMessages(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("conference/delete_message")
    Call<BaseResult> deleteMessage(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("conference/leave_message")
    Call<CoachHistoryResult> leaveMessage(@FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("conference/get_replay")
    Call<ReplayBean> getConferenceReplay(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("conference/clean_message_flag")
    Call<ResponseBody> cleanMessageFlag(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("conference/get_message_flag")
    Call<MessageFlagBean> getMessageFlag(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("conference/finish_conference")
    Call<BaseResult> finishConference(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("conference/end_conference")
    Call<ResponseBody> endConference(@FieldMap Map<String,String> params);
    /**
     * Like the other form posts, the keep-alive request is sent only when its Call is executed.
     * Repeating it needs a new Call or a clone, because an executed Call cannot run again.
     */
    @FormUrlEncoded
    @POST("conference/keep_alive")
    Call<ResponseBody> keepAlive(@FieldMap Map<String,String> params);
    /**
     * Despite the get prefix, this is a form POST that returns the raw body.
     */
    @FormUrlEncoded
    @POST("conference/proof_teacher_status")
    Call<ResponseBody> getProofTeacherStatus(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("conference/not_answer_record")
    Call<ResponseBody> recordNotAnswer(@FieldMap Map<String,String> params);
    /**
     * A GET, so params go into the query string; Retrofit allows no body on a GET.
     */
    @GET("conference/check/free_teacher")
    Call<ConferenceCheckFreeTeacherResult> checkFreeTeacher(@QueryMap Map<String,String> params);



    /**
     * A GET with query parameters for listing messages, separate from the form-posted unread and
     * flag calls.
     */
    @GET("conference/messages")
    Call<MessageBean> getMessages(@QueryMap Map<String,String> params);

    //通用接口
    @POST("common/checkversion")
    Call<Update> checkVersion();
    /**
     * The platform filter is fixed in the relative URL, so the method takes no arguments and
     * always asks for the same platform.
     */
    @GET("common/bulletins?platform=android")
    Call<BulletinResponse> getBulletins();
    /**
     * Has no parameters; Retrofit still gives this POST an empty body, and the same holds for
     * noLogin below.
     */
    @POST("common/conf")
    Call<ConfigResult> getConfig();
    @POST("common/nologin")
    Call<NoLoginResult> noLogin();
    /**
     * Feedback fields are sent only as the map supplies them, and an empty map posts an empty form
     * body.
     */
    @FormUrlEncoded
    @POST("common/feedback")
    Call<BaseResult> submitFeedback(@FieldMap Map<String, String> params);
    //用户接口
    @FormUrlEncoded
    @POST("user/goots_register")
    Call<UserInfoBean> registerGoots(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("user/userlog")
    Call<ResponseBody> uploadUserLog(@FieldMap Map<String,String> params);
    /**
     * A single user_id field; a null id posts an empty form rather than an empty value.
     */
    @FormUrlEncoded
    @POST("user/update_single_yxtoken")
    Call<YXTokenBean> updateYxToken(@Field("user_id") String user_id);
    //文件接口
    @FormUrlEncoded
    @POST("file/upload")
    Call<UploadUtils> uploadFile(
            @FieldMap Map<String, String> params);
    /**
     * File configuration is requested by form post, and the reply is parsed into the cloud auth
     * response type rather than the upload bean used by uploadFile.
     */
    @FormUrlEncoded
    @POST("file/getIdConf")
    Call<QCloudAuthResponse> getCloudIdConf(@FieldMap Map<String, String> params);
    //课外使用接口
    @FormUrlEncoded
    @POST("lesson/slplesson")
    Call<LessonBaseInfo> getSlpLesson(@FieldMap Map<String,String> params);

}
