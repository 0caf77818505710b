/*
 * Groups three lists of TeachingMaterialCodeBean entries, one each for grade, publish and
 * semester. Each list is set and read on its own, and a getter returns null for any list that was
 * never set.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class TeachingMaterialBean implements Serializable {
    private List<TeachingMaterialCodeBean> grade;
    private List<TeachingMaterialCodeBean> publish;
    private List<TeachingMaterialCodeBean> semester;

    public List<TeachingMaterialCodeBean> getGrade() {
        return grade;
    }

    public void setGrade(List<TeachingMaterialCodeBean> grade) {
        this.grade = grade;
    }

    public List<TeachingMaterialCodeBean> getPublish() {
        return publish;
    }

    public void setPublish(List<TeachingMaterialCodeBean> publish) {
        this.publish = publish;
    }

    public List<TeachingMaterialCodeBean> getSemester() {
        return semester;
    }

    public void setSemester(List<TeachingMaterialCodeBean> semester) {
        this.semester = semester;
    }
}
