/*
 * Holds three ints, max_lesson_supported, max_supported and member_count, all defaulting to 0.
 * Nothing compares them, so a member_count above either maximum, or any negative value, is stored
 * as given.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LessonMemberCountBean implements Serializable {
    private int max_lesson_supported;
    private int max_supported;
    private int member_count;

    public int getMax_lesson_supported() {
        return max_lesson_supported;
    }

    public void setMax_lesson_supported(int max_lesson_supported) {
        this.max_lesson_supported = max_lesson_supported;
    }

    public int getMax_supported() {
        return max_supported;
    }

    public void setMax_supported(int max_supported) {
        this.max_supported = max_supported;
    }

    public int getMember_count() {
        return member_count;
    }

    public void setMember_count(int member_count) {
        this.member_count = member_count;
    }
}
