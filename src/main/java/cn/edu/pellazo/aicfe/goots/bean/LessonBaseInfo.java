/*
 * Wraps a result with two LessonInfo slots, data and lessons, which Gson fills from keys of those
 * names; any fields BaseResult declares are read alongside them.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class LessonBaseInfo extends BaseResult implements Serializable
{

    private LessonInfo data;
    private LessonInfo lessons;

    public LessonInfo getData()
    {
        return data;
    }

    public LessonInfo getLessons()
    {
        return lessons;
    }

    public void setData(LessonInfo data)
    {
        this.data = data;
    }

    public void setLessons(LessonInfo lessons)
    {
        this.lessons = lessons;
    }
}
