/*
 * Reuses TeacherListAdapter's rows and gives its click and coach listeners the names this dialog
 * uses.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.listener.CoachSelectListener;
import cn.edu.pellazo.aicfe.goots.listener.ItemClickListener;

/** The recommended teachers of the subject dialog; rows are TeacherListAdapter's. */
public class GuideTeacherAdapter extends TeacherListAdapter {

    public interface GuideTeacherListener {
        void onCoach(GuideTeacherInfo teacherInfo);
    }

    public GuideTeacherAdapter(Context context, List<GuideTeacherInfo> teachers) {
        super(context, teachers);
    }

    /**
     * Hands the listener straight to setItemClickListener.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        setItemClickListener(listener);
    }

    public void setTeacherListener(final GuideTeacherListener listener) {
        // null clears the coach listener; otherwise each onCoachRequest is passed on to onCoach
        // with the same info.
        setCoachSelectListener(listener == null ? null : new CoachSelectListener() {
            @Override
            public void onCoachRequest(GuideTeacherInfo info) {
                listener.onCoach(info);
            }
        });
    }
}
