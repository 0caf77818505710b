/*
 * Wraps the textbook and chapter pick of a question in one nested Serializable bean, so it can be
 * written out whole by Java serialization. Every field is a private value behind a plain getter
 * and setter with no checks, so any of them stays null until set and callers fill them in whatever
 * order suits them.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import java.io.Serializable;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.bean.MaterialBean;

/**
 * The textbook material a question is filed under.
 */
public class RoleMaterialBean implements Serializable {

    /**
     * A chosen textbook (id, name, course, grade, period) and the chapters picked in it: chapterIds
     * holds every picked node, chapterId and chapterName the last one or the joined ids, and
     * knowledgeId/knowledgeName the knowledge point found for them.
     */
    public static class ClassBookChapter implements Serializable {
        /**
         * Fields with underscores keep that form in their accessors (getTextbook_id,
         * getEdu_period), so a rename has to change field, getter and setter together.
         */
        private String textbook_id;
        private String textbook_name;
        private String title;
        private String course;
        private String grade;
        private String edu_period;
        private String containerId;
        /**
         * Because chapterId may hold the joined ids rather than one node's id, code that needs
         * single node ids should read chapterIds.
         */
        private String chapterId;
        private String chapterName;
        /**
         * The getter hands back the stored list itself, not a copy, so adding to it changes this
         * bean; it is null until setChapterIds.
         */
        private List<String> chapterIds;
        private String knowledgeId;
        private String knowledgeName;
        /**
         * Java serialization of this bean also writes materialBean, so whenever it is set its type
         * must be serializable or writing the bean throws NotSerializableException.
         */
        private MaterialBean materialBean;

        public String getTextbook_id() {
            return textbook_id;
        }

        public void setTextbook_id(String textbook_id) {
            this.textbook_id = textbook_id;
        }

        public String getTextbook_name() {
            return textbook_name;
        }

        public void setTextbook_name(String textbook_name) {
            this.textbook_name = textbook_name;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCourse() {
            return course;
        }

        public void setCourse(String course) {
            this.course = course;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getEdu_period() {
            return edu_period;
        }

        public void setEdu_period(String edu_period) {
            this.edu_period = edu_period;
        }

        public String getContainerId() {
            return containerId;
        }

        public void setContainerId(String containerId) {
            this.containerId = containerId;
        }

        public String getChapterId() {
            return chapterId;
        }

        public void setChapterId(String chapterId) {
            this.chapterId = chapterId;
        }

        public String getChapterName() {
            return chapterName;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public List<String> getChapterIds() {
            return chapterIds;
        }

        /**
         * Stores the caller's list as is; passing null leaves getChapterIds returning null.
         */
        public void setChapterIds(List<String> chapterIds) {
            this.chapterIds = chapterIds;
        }

        public String getKnowledgeId() {
            return knowledgeId;
        }

        public void setKnowledgeId(String knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        public String getKnowledgeName() {
            return knowledgeName;
        }

        public void setKnowledgeName(String knowledgeName) {
            this.knowledgeName = knowledgeName;
        }

        public MaterialBean getMaterialBean() {
            return materialBean;
        }

        /**
         * Stored by reference, so later changes to the passed MaterialBean show through
         * getMaterialBean.
         */
        public void setMaterialBean(MaterialBean materialBean) {
            this.materialBean = materialBean;
        }
    }
}
