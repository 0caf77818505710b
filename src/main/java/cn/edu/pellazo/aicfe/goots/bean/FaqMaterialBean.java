/*
 * Groups four option lists that are returned together from JSON. grade, publish and semester share
 * the TeachingMaterialCodeBean element type, while material holds MaterialBean entries. The class
 * only stores and returns the lists it is given.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @description 教辅系列三级联动的 列表
 */
public class FaqMaterialBean implements Serializable
{


    /**
     * Each getter returns the same list reference that was set or parsed. A key absent from the
     * JSON leaves its list null, not empty, so a caller must check before reading any of the four.
     */
    @SerializedName("grade")
    private List<TeachingMaterialCodeBean> grade;
    @SerializedName("material")
    private List<MaterialBean> material;
    @SerializedName("publish")
    private List<TeachingMaterialCodeBean> publish;
    @SerializedName("semester")
    private List<TeachingMaterialCodeBean> semester;


    public List<TeachingMaterialCodeBean> getGrade()
    {
        return grade;
    }

    public List<MaterialBean> getMaterial()
    {
        return material;
    }

    public List<TeachingMaterialCodeBean> getPublish()
    {
        return publish;
    }

    public List<TeachingMaterialCodeBean> getSemester()
    {
        return semester;
    }

    public void setGrade(List<TeachingMaterialCodeBean> grade)
    {
        this.grade = grade;
    }

    public void setMaterial(List<MaterialBean> material)
    {
        this.material = material;
    }

    public void setPublish(List<TeachingMaterialCodeBean> publish)
    {
        this.publish = publish;
    }

    public void setSemester(List<TeachingMaterialCodeBean> semester)
    {
        this.semester = semester;
    }

}
