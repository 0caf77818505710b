package cn.edu.pellazo.aicfe.goots.ui.live;

import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;

/**
 * LessonInfoLoader 的结果
 */
public interface LessonInfoListener {

    void onSuccess(LessonInfo lessonInfo);

    /** @param errorStringRes 提示文字的资源 id */
    void onError(int errorStringRes);
}
