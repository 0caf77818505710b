/*
 * Declares Retrofit endpoints for tag cascades, tag-view search, chapter children and a POSTed
 * book search. Their paths start with v1.0/1/, not v1/, so they resolve under that prefix of the
 * base URL.
 */
package cn.edu.pellazo.aicfe.goots.api;

import cn.edu.pellazo.aicfe.goots.ui.fqa.TagViewActionBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagCascadesBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagViewBookBean;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TagViewChapterBean;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface TagService {

    /**
     * 获取对应资源列表
     * @return
     */
    @POST("v1.0/1/search/query")
    Call<TagViewBookBean> searchBooks(@Body Map<String,String> data);

    /**
     * Query map entries become URL parameters. The cascade bean is returned unwrapped.
     */
    @GET("v1.0/1/tag_cascades")
    Call<TagCascadesBean> getTagCascades(@QueryMap Map<String, String> data);

    @GET("v1.0/1/tag_views/actions/search")
    Call<List<TagViewActionBean>> searchTagViewActions(@QueryMap Map<String,String> data);

    /**
     *
     * @param data
     * @return
     * 根据参数获取二级目录
     */
    @GET("v1.0/1/tree_nodes/none/children")
    Call<List<TagViewChapterBean>> getChapterChildren(@QueryMap Map<String, String> data);
}
