/*
 * Extends CourseFileAdapter with a second tap callback: after the parent handles a tap, the
 * preview listener also receives this adapter's type and the tapped position.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;

/** The preview files of a lesson (type 3), with their own tap listener; rows are CourseFileAdapter's. */
public class PreviewFileAdapter extends CourseFileAdapter {

    public interface OnPreviewClickListener {
        void onPreviewClick(int type, int position);
    }

    /**
     * Kept here as well as passed to super, because it is sent with each tap.
     */
    private final int type;
    private OnPreviewClickListener previewClickListener;

    public PreviewFileAdapter(Context context, int type) {
        super(context, type);
        this.type = type;
    }

    public void setOnPreviewClickListener(OnPreviewClickListener listener) {
        previewClickListener = listener;
    }

    @Override
    protected void onItemTapped(int position) {
        // The parent's handling runs first, then the preview listener.
        super.onItemTapped(position);
        if (previewClickListener != null) {
            previewClickListener.onPreviewClick(type, position);
        }
    }
}
