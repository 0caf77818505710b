/*
 * Gathers general Retrofit endpoints under v1/: service configs, favorites, lesson and teacher
 * collections, comments and replies, login, tag lookup and cloud signing. Each endpoint picks its
 * argument style by annotation: form fields, serialized bodies, query maps or path segments, and
 * some also carry a role-type header. Each method only builds a Call, so nothing reaches the
 * network until that Call is executed or enqueued. A Call can run only once, so a retry needs a
 * clone.
 */
package cn.edu.pellazo.aicfe.goots.api;

import cn.edu.pellazo.aicfe.goots.bean.AITagEasyTestBean;
import cn.edu.pellazo.aicfe.goots.bean.AreaInfo;
import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.CodeInfo;
import cn.edu.pellazo.aicfe.goots.bean.LoginBaseResult;
import cn.edu.pellazo.aicfe.goots.bean.LoginConfigBean;
import cn.edu.pellazo.aicfe.goots.bean.LoginTokenResult;
import cn.edu.pellazo.aicfe.goots.bean.MasterCollectionStatusResult;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.RecommendBean;
import cn.edu.pellazo.aicfe.goots.bean.body.AddMasterCollectionBody;
import cn.edu.pellazo.aicfe.goots.bean.body.EvaluateBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.FaqFavoriteBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsAISearchResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsFavoriteResourceResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsLessonResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsResourcesResult;
import cn.edu.pellazo.aicfe.goots.net.qcloud.QCloudGootsConfigResult;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqTextItem;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ServiceConfigBean;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface GootsApi {

    /**
     * 通用
     */
    @GET("v1/configs/service_configs")
    Call<List<ServiceConfigBean>> getServiceConfigs(@QueryMap() Map<String, String> param);


    @GET("v1/configs/login_by_jxt")
    Call<LoginConfigBean> getLoginConfig();

    /**
     * A POST with only a path argument, so Retrofit sends it with an empty request body and the
     * answer id in the path is the whole input.
     */
    @POST("v1/favorites/FAQ_ANSWER/{answer_id}")
    Call<FaqTextItem> addFaqAnswerFavorite(@Path(value = "answer_id") String answerId);

    //添加资源收藏
    @POST("v1/favorites/RESOURCE/{resource_id}")
    Call<GootsFavoriteResourceResult> addFavoriteResource(@Path(value = "resource_id") String resourceId);
    /**
     * Although this is a POST, params are bound with QueryMap, so they go into the query string
     * and the body stays empty.
     */
    @POST("v1/favorites/add/{favorite_id}/type")
    Call<ResponseBody> addToFavorite(
            @Path("favorite_id") String favorite_id,
            @QueryMap Map<String, String> params);

    //取消收藏
    @DELETE("v1/favorites/{resource_id}")
    Call<ResponseBody> deleteFavorite(@Path(value = "resource_id") String resourceId);

    /**
     * Each list element becomes its own favorite_id parameter, so [7, 9] yields
     * favorite_id=7&favorite_id=9. An empty list adds no parameter, and null elements are skipped.
     */
    @DELETE("v1/favorites/actions/batch_delete")
    Call<ResponseBody> batchDeleteFavorites(@Query("favorite_id") List<String> favoriteIdSet);

    /**
     * Sends id as a form field built from the int, so 42 is posted as id=42. If roleType is null,
     * Retrofit leaves out the role-type header rather than sending an empty one.
     */
    @FormUrlEncoded
    @POST("v1/comment/delete")
    Call<ResponseBody> deleteComment(@Header("role-type") String roleType,
                        @Field("id") int commentId);
    @FormUrlEncoded
    @POST("v1/comment/reply/delete")
    Call<ResponseBody> deleteReply(@Header("role-type") String roleType,
                      @Field("id") int replyId);

    //获取资源收藏信息
    @GET("v1/favorites/RESOURCE/actions/query_status")
    Call<GootsFavoriteResourceResult> getFavoriteResourceStatus(@QueryMap Map<String, String> params);
    @PUT("v1/favorites/actions/top")
    Call<ResponseBody> topFavorite(@Body Map<String, String> params);
    @PUT("v1/favorites/actions/cancel_top")
    Call<ResponseBody> cancelTop(@Body Map<String, String> params);

    @POST("v1/favorites/update/{favorite_id}/experience")
    Call<ResponseBody> updateFavoriteExperience(@Path("favorite_id") String favoriteId,@Body Map<String,Object> params);

    @POST("v1/evaluates")
    Call<ResponseBody> submitEvaluate(@Body EvaluateBody params);

    @GET("v1/users/actions/get_user_info")
    Call<PersonInfo> getUserInfo();

    @GET("v1/collections/find_collect_lesson")
    Call<GootsLessonResult> findCollectLesson(@QueryMap Map<String, String> params);

    /**
     * The lesson collect, cancel and check calls all use QueryMap, so their parameters ride in the
     * URL, even on this POST and on the DELETE below.
     */
    @POST("v1/collections/collect_lesson")
    Call<ResponseBody> collectLesson(
            @QueryMap Map<String, String> params
    );

    @DELETE("v1/collections/cancel_collect_lesson")
    Call<ResponseBody> cancelCollectLesson(
            @QueryMap Map<String, String> params
    );

    @GET("v1/collections/is_collect_lesson")
    Call<GootsFavoriteResourceResult> isLessonCollected(
            @QueryMap Map<String, String> params
    );

    /**
     * code_type goes into the query string, and a null value drops the parameter entirely rather
     * than sending it empty.
     */
    @GET("v1/commonapi/get_codes")
    Call<List<CodeInfo>> getCodes(@Query("code_type") String code_type);
    @POST("v1/commonapi/heartbeat")
    Call<ResponseBody> sendHeartbeat(@Body Map<String, String> params);

    @GET("v1/collections/actions/query_master_collection")
    Call<RecommendBean> getMasterCollection(@QueryMap Map<String, String> params);
    @POST("v1/collections/actions/add_master_collection")
    Call<AddMasterCollectionBody> addMasterCollection(@Body AddMasterCollectionBody params);
    @GET("v1/collections/actions/get_master_collection_status")
    Call<MasterCollectionStatusResult> getMasterCollectionStatus(@Query("teacher_id") String teacher_id);
    @DELETE("v1/collections/actions/cancel_master_collection")
    Call<ResponseBody> cancelMasterCollection(@Query("teacher_id") String teacher_id);



    @GET("v1/easytest/tags/hss/ai/get")
    Call<List<AITagEasyTestBean>> getAiTagsEasyTest(@QueryMap Map<String, String> params);

    @GET("v1/easytest/tags/hss/ai/get/children")
    Call<List<AITagEasyTestBean>> getAiTagChildren(@QueryMap Map<String, String> params);

    /**
     * 登陆相关
     */
    @FormUrlEncoded
    @POST("v1/ca/login/code")
    Call<LoginBaseResult<LoginTokenResult>> getToken(@Field("code") String code);

    @POST("v1/ca/logout")
    Call<BaseResult> logout();

    /**
     * Has no arguments, so the POST carries an empty body; the reply is parsed into the same bean
     * type as the service config list entries.
     */
    @POST("v1/ndr2/token/refresh")
    Call<ServiceConfigBean> refreshNdrToken();

    @POST("v1/login/password")
    Call<LoginBaseResult<LoginTokenResult>> loginWithPassword(@Body Map<String, Object> params);

    //微讨论
    @GET("v1/comment/list")
    Call<GootsBaseResult<MicroReplyBean>> getMicroComments(@QueryMap Map<String, Object> params);

    @POST("v1/comment/create")
    Call<MicroReplyBean> createComment(@Body Map<String, Object> params);

    @GET("v1/comment/reply/list")
    Call<GootsBaseResult<MicroReplyBean>> getMicroReplies(@QueryMap Map<String, Object> params);

    @POST("v1/comment/reply/create")
    Call<MicroReplyBean> createReply(@Body Map<String, Object> params);

    /**
     * The first argument is sent as the role-type header, the same header the comment delete calls
     * use, while params become query parameters.
     */
    @GET("v1/favorites/faq_answers")
    Call<FaqFavoriteBean> getFaqFavorites(@Header("role-type") String roleId,
                                              @QueryMap Map<String, String> params);
    @GET("v1/favorites/resources")
    Call<GootsResourcesResult> getFavoriteResources(@QueryMap Map<String, String> params);

    @GET("v1/bnu/resources")
    Call<GootsResourcesResult> getBnuResources(@QueryMap Map<String, String> params);

    /**
     * 其他
     */
    @GET("v1/tags/hss/ai/get")
    Call<List<GootsAISearchResult>> getAiTags(@QueryMap Map<String, String> params);

    /**
     * The parent_code filter is fixed inside the relative URL, so every call asks for the same
     * district list and the method takes no arguments.
     */
    @GET("v1/districts?parent_code=110100")
    Call<List<AreaInfo>> getDistricts();

    /**
     * Form-encoded with Object values: each value is turned into a string before posting, and a
     * null key or value in the map makes Retrofit throw.
     */
    @POST("v1/cos/action/tencent/signature/info")
    @FormUrlEncoded
    Call<QCloudGootsConfigResult> getCloudSignatureInfo(@FieldMap Map<String, Object> params);

}
