/*
 * Declares Retrofit endpoints. Most are POSTs whose parameters go in a form-encoded body through
 * @FieldMap or @Field, and a few are GETs with a query map. Replies are parsed into bean types
 * such as BaseResult, or returned as a raw ResponseBody for the caller to read.
 */
package cn.edu.pellazo.aicfe.goots.api;

import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.CoachHistoryResult;
import cn.edu.pellazo.aicfe.goots.bean.ConferenceCheckFreeTeacherResult;
import cn.edu.pellazo.aicfe.goots.bean.LessonScoreBean;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatBean;
import cn.edu.pellazo.aicfe.goots.bean.MessageBean;
import cn.edu.pellazo.aicfe.goots.bean.MessageFlagBean;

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

/**
 * Lesson and one-to-one coaching endpoints on the same server as LessonConferenceApi, posted as
 * form fields.
 */
public interface LessonApi {

    @FormUrlEncoded
    @POST("lesson/join_lesson")
    Call<BaseResult> joinLesson(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("lesson/is_scored")
    Call<LessonScoreBean> getLessonScore(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("lesson/chat_list")
    Call<LiveChatBean> getChatList(@FieldMap Map<String, String> params);

    /**
     * Reports watch time through a form body and returns the raw reply.
     */
    @FormUrlEncoded
    @POST("lesson/lesson_watch_log_record")
    Call<ResponseBody> reportWatchTime(@FieldMap Map<String, String> params);

    /**
     * Posts to conference/keep_alive and returns the raw reply.
     */
    @FormUrlEncoded
    @POST("conference/keep_alive")
    Call<ResponseBody> updateConferenceStatus(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("common/feedback")
    Call<BaseResult> uploadFeedback(@FieldMap Map<String, String> params);

    /**
     * A GET, so its parameters travel in the query string instead of a form body.
     */
    @GET("conference/check/free_teacher")
    Call<ConferenceCheckFreeTeacherResult> checkFreeTeacher(@QueryMap Map<String, String> params);

    /** Asks the free teachers of the course for a one-to-one session. */
    @FormUrlEncoded
    @POST("conference/coach_apply")
    Call<ResponseBody> sendCoachApply(@FieldMap Map<String, String> params);

    /**
     * Sends a single form field, user_id.
     */
    @FormUrlEncoded
    @POST("conference/get_message_flag")
    Call<MessageFlagBean> getMessageFlag(@Field("user_id") String userId);

    @GET("conference/messages")
    Call<MessageBean> getMessages(@QueryMap Map<String, String> params);

    /**
     * The drawingId fills the path, while the remaining parameters go as form fields in the body.
     */
    @FormUrlEncoded
    @POST("conference/conference/{drawing_id}")
    Call<CoachHistoryResult> getCoachHistory(@Path("drawing_id") String drawingId,
                                             @FieldMap Map<String, String> params);
}
