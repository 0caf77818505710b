/*
 * Adds a subject listener on top of OptionGridAdapter: each time the parent reports a selection
 * through onSelected, the position and subject text are passed on to the listener, if one is set.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;

/** The subject grid of the recommend page: an OptionGridAdapter with its own listener. */
public class SubjectGridAdapter extends OptionGridAdapter {

    public interface OnSubjectSelectListener {
        void onSubjectSelected(int position, String subject);
    }

    private OnSubjectSelectListener subjectListener;

    public SubjectGridAdapter(Context context, String[] subjects) {
        super(context, subjects);
    }

    public void setOnSubjectSelectListener(OnSubjectSelectListener listener) {
        subjectListener = listener;
    }

    @Override
    protected void onSelected(int position, String text) {
        // The parent's own selection handling runs before the listener is told.
        super.onSelected(position, text);
        if (subjectListener != null) {
            subjectListener.onSubjectSelected(position, text);
        }
    }
}
