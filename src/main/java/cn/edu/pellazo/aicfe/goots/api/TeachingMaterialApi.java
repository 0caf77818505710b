/*
 * Declares Retrofit endpoints for subjects, textbooks, textbook units, code types, sensitive-word
 * checking and censor config, and knowledge points. getSubjects and getSubjectOptions hit the same
 * v1/subject path with identical signatures. The query maps hold Object values, which Retrofit
 * turns into text with toString() by default. Only checkSensitiveWords sends a body, which the
 * configured converter serializes. getCensorConfig takes no parameters.
 */
package cn.edu.pellazo.aicfe.goots.api;

import cn.edu.pellazo.aicfe.goots.bean.KnowledgeAIBean;
import cn.edu.pellazo.aicfe.goots.bean.KnowledgeTreeBean;
import cn.edu.pellazo.aicfe.goots.bean.MaterialBean;
import cn.edu.pellazo.aicfe.goots.bean.MaterialUnitBean;
import cn.edu.pellazo.aicfe.goots.bean.SensitiveWordsConfigResult;
import cn.edu.pellazo.aicfe.goots.bean.SensitiveWordsResult;
import cn.edu.pellazo.aicfe.goots.bean.TeachingMaterialBean;
import cn.edu.pellazo.aicfe.goots.bean.TeachingMaterialCodeBean;
import cn.edu.pellazo.aicfe.goots.bean.UnitKnowledgeBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.GootsBaseResult;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * getUnitKnowledge carries module=unit in its fixed path. If the caller's map also holds a module
 * entry, Retrofit appends it as a second module parameter instead of replacing the fixed one.
 */
public interface TeachingMaterialApi {

    /**
     * 获取科目
     * @param data
     * @return
     */
    @GET("v1/subject")
    Call<List<TeachingMaterialCodeBean>> getSubjects(@QueryMap Map<String,Object> data);

    /**
     * 敏感词检测
     * @param data
     * @return
     */
    @POST("v1/censor/word/check")
    Call<SensitiveWordsResult> checkSensitiveWords(@Body Map<String,String> data);

    /**
     * 获取课本列表
     * @param data
     * @return
     */
    @GET("v1/teaching/material/list")
    Call<GootsBaseResult<MaterialBean>> getMaterials(@QueryMap Map<String,Object> data);

    /**
     * 按类型获取代码
     * @param data
     * @return
     */
    @GET("v1/codes/type")
    Call<TeachingMaterialBean> getCodeType(@QueryMap Map<String,Object> data);

    /**
     * 获取科目列表
     * @param data
     * @return
     */
    @GET("v1/subject")
    Call<List<TeachingMaterialCodeBean>> getSubjectOptions(@QueryMap Map<String,Object> data);

    /**
     * 获取课本单元列表
     * @param data
     * @return
     */
    @GET("v1/teaching/material/unit")
    Call<List<MaterialUnitBean>> getMaterialUnits(@QueryMap Map<String,Object> data);

    /**
     * 获取敏感词配置
     * @return
     */
    @GET("v1/censor/word/findCensorConfig")
    Call<SensitiveWordsConfigResult> getCensorConfig();

    /**
     * 获取单元知识点
     * @param data
     * @return
     */
    @GET("v1/indicator/unit/data/object_id?module=unit")
    Call<List<UnitKnowledgeBean>> getUnitKnowledge(@QueryMap Map<String,Object> data);

    /**
     * 获取推荐知识点
     * @param data
     * @return
     */
    @GET("v1/knowledge/faq/get_recommend_knowledge")
    Call<List<KnowledgeAIBean>> getRecommendedKnowledge(@QueryMap Map<String,Object> data);

    /**
     * 获取知识点树
     * @param data
     * @return
     */
    @GET("v1/knowledges/tree")
    Call<List<KnowledgeTreeBean>> getKnowledgeTree(@QueryMap Map<String,Object> data);
}
