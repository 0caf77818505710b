/*
 * Describes the FAQ center HTTP interface for Retrofit, with every path under v1/faqcenter/.
 * Create, search and update calls send a map or body object that the converter serializes as the
 * request body. List and detail calls pass their filters as query parameters, and identifiers go
 * into the path. Methods returning ResponseBody hand back the raw reply, which the caller must
 * close after reading.
 */
package cn.edu.pellazo.aicfe.goots.api;

import cn.edu.pellazo.aicfe.goots.bean.SolvingApproachBean;
import cn.edu.pellazo.aicfe.goots.bean.body.log.FaqQuestionRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.AnswerItemModel;
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionsBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.FaqMyAnswerItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFaqRecommendQuestionsBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostResponse;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface FaqApi {

    /**
     * The reply must be an object the converter can map to string keys and values; LinkedHashMap
     * keeps entries in the order the converter inserts them.
     */
    @POST("v1/faqcenter/question/intention")
    Call<LinkedHashMap<String,String>> getQuestionIntention(@Body Map<String, String> params);
    @POST("v1/faqcenter/same/question")
    Call<SlpFaqRecommendQuestionsBean> getSameQuestions(@Body Map<String, String> params);

    @POST("v1/faqcenter/questions")
    Call<QuestionPostResponse> createQuestion(@Body Map<String, Object> params);

    @POST("v1/faqcenter/questions/recording_question_view")
    Call<ResponseBody> recordQuestionView(@Body FaqQuestionRecordBody faqQuestionRecordBody);

    /**
     * logId is a long placed in the path in its string form, so 15 becomes .../log/15, while
     * params travel as the serialized body.
     */
    @POST("v1/faqcenter/same/question/log/{log_id}")
    Call<ResponseBody> recordSameQuestionLog(@Path(value = "log_id") long logId,@Body Map<String, String> params);
    @GET("v1/faqcenter/my_questions")
    Call<QuestionsBean> getMyQuestions(@QueryMap Map<String, String> params);
    @GET("v1/faqcenter/my_answers")
    Call<GootsBaseResult<FaqMyAnswerItemBean>> getMyAnswers(@QueryMap Map<String, String> params);

    @GET("v1/faqcenter/students/questions")
    Call<QuestionsBean> getStudentQuestions(@QueryMap Map<String, String> params);
    /**
     * Takes no parameters, so each call sends the same GET request; its reply is parsed into the
     * same bean type the question list calls use.
     */
    @GET("v1/faqcenter/waiting_count")
    Call<QuestionsBean> getWaitingCount();

    @POST("v1/faqcenter/assist_answer/generate_content")
    Call<SolvingApproachBean> generateSolvingApproach(@Body Map<String, Object> params);

    /**
     * Path values are URL-encoded before substitution. urlParams values are converted to strings
     * and appended as query parameters, and a null key or value in the map makes Retrofit throw
     * when it builds the request.
     */
    @GET(value = "v1/faqcenter/questions/{question_id}")
    Call<AnswerItemModel> getQuestionDetail(@Path(value = "question_id") String questionID,
                                         @QueryMap Map<String, Object> urlParams);

    @DELETE(value = "v1/faqcenter/answers/{answer_id}")
    Call<ResponseBody> deleteAnswer(@Path(value = "answer_id") String answerID);
    @DELETE(value = "v1/faqcenter/questions/{question_id}")
    Call<ResponseBody> deleteQuestion(@Path(value = "question_id") String question_id);
    /**
     * 点赞踩
     * */
    @FormUrlEncoded
    @POST("v1/faqcenter/answers/{answer_id}/actions/vote")
    Call<ResponseBody> voteAnswer(
            @Path("answer_id") String answer_id,
            @FieldMap Map<String, String> params);

    /**
     * Both identifiers fill the path in order, question first, and the whole content map is sent
     * as the PUT body.
     */
    @PUT("v1/faqcenter/questions/{question_id}/answers/{answer_id}")
    Call<ResponseBody> updateAnswer(@Path(value = "question_id") String questionID,
                                                @Path(value = "answer_id") String answerID,
                                                @Body Map<String,Object> content);
    @PUT("v1/faqcenter/questions/{question_id}")
    Call<ResponseBody> updateQuestion(@Path(value = "question_id") String questionID,
                                  @Body Map<String,Object> content);

    @POST("v1/faqcenter/answers/{answer_id}/actions/accept")
    Call<ResponseBody> acceptAnswer(@Path(value = "answer_id") String answerID,
                                  @Body Map<String,String> content);
    @POST("v1/faqcenter/questions/{question_id}/answer_tag")
    Call<ResponseBody> tagAnswer(@Path(value = "question_id") String questionID,
                             @Body Map<String,Object> content);
}
