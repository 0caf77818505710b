package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;

/** The cached lesson replays; rows and taps are LessonAdapter's. */
public class LessonAdapter3 extends LessonAdapter {

    public interface ItemEventListener extends ItemListener {
    }

    public LessonAdapter3(Context context, ItemEventListener listener, List<LessonInfo> lessons) {
        super(context, listener, lessons);
    }
}
