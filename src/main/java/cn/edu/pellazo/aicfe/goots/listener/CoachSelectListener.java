package cn.edu.pellazo.aicfe.goots.listener;

import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;

/** Told when the student asks a listed teacher for coaching. */
public interface CoachSelectListener {

    void onCoachRequest(GuideTeacherInfo info);
}
