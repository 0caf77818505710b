package cn.edu.pellazo.aicfe.goots.ui.live;

import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;

/**
 * LessonEnterPresenter.requestLessonInfo 的结果
 */
public interface LessonInfoCallback {

    void onLessonInfo(LessonInfo lesson);

    /** @param errorStringRes 提示文字的资源 id */
    void onError(int errorStringRes);
}
