/*
 * Declares Retrofit endpoints under the drawing/ path. Each method only builds a lazy Call, and
 * its request is sent when the caller executes or enqueues it. Every method posts its map as a
 * form-encoded body, and the converter parses the reply into the declared type.
 */
package cn.edu.pellazo.aicfe.goots.api;

import cn.edu.pellazo.aicfe.goots.bean.BaseResult;
import cn.edu.pellazo.aicfe.goots.bean.LessonCourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.NewPaintBean;
import cn.edu.pellazo.aicfe.goots.bean.NewPaintInfo;
import cn.edu.pellazo.aicfe.goots.bean.PaintBean;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DrawingApi {
    @FormUrlEncoded
    @POST("drawing/set_image_page")
    Call<BaseResult> setImagePage(
            @FieldMap Map<String, String> params);
    @FormUrlEncoded
    @POST("drawing/get_paint")
    Call<PaintBean> getPaint(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("drawing/new_paint")
    Call<NewPaintInfo> createPaint(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("drawing/new_image")
    Call<NewPaintBean> createImage(@FieldMap Map<String,String> params);
    @FormUrlEncoded
    @POST("drawing/file_shared_list")
    Call<LessonCourseFiles> getSharedFiles(@FieldMap Map<String,String> params);
}
