/*
 * Each query ends in one call here. onEvaluate receives the first unscored lesson, which may not
 * be the lesson that was queried.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;

/**
 * LessonEnterPresenter.queryLessonInfo 的结果：进入直播、先去评价，或看回放
 */
public interface LessonEnterCallback {

    void onLive(LessonInfo lesson);

    void onEvaluate(LessonInfo lesson);

    void onPlayback(LessonInfo lesson);

    /** @param errorStringRes 提示文字的资源 id */
    void onError(int errorStringRes);
}
