/*
 * Declares the Retrofit endpoints for micro courses, resource search, resource detail, play
 * recording and document or video URL lookup. searchResources and searchResourceList call the same
 * search path and differ only in the type the converter builds from the response. Every call is
 * lazy until it is executed or enqueued. Resource ids are placed into the path, where Retrofit
 * URL-encodes them.
 */
package cn.edu.pellazo.aicfe.goots.api;

import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsMicroCourseBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesDetailBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesVideoBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsResourcesResult;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.DocumentBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.ResourceListBean;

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
 * Retrofit builds the implementation at runtime. recordPlay returns a raw ResponseBody, which the
 * caller must close, while the other methods return converted beans.
 */
public interface ResourceApi {

    /**
     * Fetches one micro course by id, using a path segment the id fills. A null id makes Retrofit
     * throw before the request is built.
     */
    @GET("v1/micro_courses/{resource_id}")
    Call<GootsMicroCourseBean> getMicroCourse(@Path("resource_id") String id);

    /**
     * 搜索资源
     * @param data
     * @return
     */
    @GET("v1/resources_rss/actions/search/all")
    Call<GootsResourcesResult> searchResources(@QueryMap Map<String, String> data);

    /**
     * 资源播放记录
     * @param id
     * @param data
     * @return
     */
    @POST("v1/resources/{resource_id}/actions/play_record")
    Call<ResponseBody> recordPlay(@Path("resource_id") String id, @Body ResourcePlayRecordBody data);

    /**
     * 搜索资源列表
     * @param data
     * @return
     */
    @GET("v1/resources_rss/actions/search/all")
    Call<ResourceListBean> searchResourceList(@QueryMap Map<String, String> data);

    /**
     * 获取单个资源详情
     * @param resourceId
     * @return
     */
    @GET("v1/resources/{resource_id}")
    Call<GootsResourcesDetailBean> getResource(@Path("resource_id") String resourceId);

    /**
     * 获取微课列表
     * @param data
     * @return
     */
    @GET("v1/micro_courses/micro_course_list")
    Call<GootsBaseResult<GootsResourcesBean>> getMicroCourseList(@QueryMap Map<String, Object> data);

    /**
     * 获取文档url
     * @param data
     * @return
     */
    @GET("v1/resources/actions/get_document_url")
    Call<DocumentBean> getDocumentUrl(@QueryMap Map<String, String> data);

    /**
     * 获取视频地址
     * @param data
     * @return
     */
    @GET("v1/resources/actions/get_video_url")
    Call<List<GootsResourcesVideoBean>> getVideoUrls(@QueryMap Map<String, String> data);
}
