/*
 * Declares Retrofit endpoints that use three request styles: JSON bodies built from maps,
 * form-encoded fields, and query maps. Deleting a comment or a reply sends the id as a form field
 * and the caller's role in a "role-type" header. Adding, removing and checking a favorite all pass
 * their parameters only in the query string.
 */
package cn.edu.pellazo.aicfe.goots.api;

import cn.edu.pellazo.aicfe.goots.bean.FaqMaterialBean;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemDiscussionBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestQuestionBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsFavoriteResourceResult;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * Discussions of serial lessons and lesson replays: topics, comments and replies, test questions,
 * textbook options and the lesson favorite.
 */
public interface DiscussionApi {

    /**
     * The discussion is chosen by the query parameters, not by a path id.
     */
    @GET("v1/serial_lessons/discussions/actions/detail")
    Call<SerialItemDiscussionBean> getDiscussion(@QueryMap Map<String, Object> params);

    /**
     * Comments and their replies come from separate list endpoints, both wrapped in
     * GootsBaseResult.
     */
    @GET("v1/comment/list")
    Call<GootsBaseResult<MicroReplyBean>> getComments(@QueryMap Map<String, Object> params);

    @GET("v1/comment/reply/list")
    Call<GootsBaseResult<MicroReplyBean>> getReplies(@QueryMap Map<String, Object> params);

    /**
     * The map is serialized as the request body; the created comment comes back parsed as a
     * MicroReplyBean.
     */
    @POST("v1/comment/create")
    Call<MicroReplyBean> postComment(@Body Map<String, Object> params);

    @POST("v1/comment/reply/create")
    Call<MicroReplyBean> postReply(@Body Map<String, Object> params);

    @FormUrlEncoded
    @POST("v1/comment/delete")
    Call<ResponseBody> deleteComment(@Header("role-type") String roleType, @Field("id") int commentId);

    /**
     * Same shape as deleteComment, but aimed at the reply delete path.
     */
    @FormUrlEncoded
    @POST("v1/comment/reply/delete")
    Call<ResponseBody> deleteReply(@Header("role-type") String roleType, @Field("id") int replyId);

    @GET("v1/serial_lessons/exam_papers/questions")
    Call<GootsBaseResult<SerialItemTestQuestionBean>> fetchQuestions(@QueryMap Map<String, Object> params);

    /** Grades, publishers, semesters and textbooks to choose from. */
    @GET("v1/teaching/material/options")
    Call<FaqMaterialBean> getMaterials(@QueryMap Map<String, Object> params);

    /**
     * The POST carries no body; everything goes in the query string.
     */
    @POST("v1/collections/collect_lesson")
    Call<ResponseBody> addFavorite(@QueryMap Map<String, String> params);

    /**
     * Removing a favorite uses DELETE with the same kind of query map.
     */
    @DELETE("v1/collections/cancel_collect_lesson")
    Call<ResponseBody> removeFavorite(@QueryMap Map<String, String> params);

    /**
     * The favorite state is parsed into GootsFavoriteResourceResult.
     */
    @GET("v1/collections/is_collect_lesson")
    Call<GootsFavoriteResourceResult> getFavoriteState(@QueryMap Map<String, String> params);
}
