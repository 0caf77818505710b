/*
 * Turns RecyclerView scroll callbacks into page events by way of a SnapHelper. Each scroll-state
 * change is passed to the PageChangeListener. When the state reaches idle, the listener also gets
 * the layout position of the view the SnapHelper would snap to, as the selected page. Each scroll
 * delta is passed on unchanged. With a null listener, every callback does nothing beyond the
 * superclass call.
 */
package cn.edu.pellazo.aicfe.goots.listener;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

public class SnapPageScrollListener extends RecyclerView.OnScrollListener {

    private SnapHelper snapHelper;
    private PageChangeListener listener;

    public SnapPageScrollListener(SnapHelper snapHelper, PageChangeListener listener) {
        this.snapHelper = snapHelper;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Stays 0 when findSnapView returns no view, so an idle state with nothing to snap still
        // reports page 0.
        int position = 0;

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        View snapView = snapHelper.findSnapView(manager);
        if (snapView != null) {
            position = manager.getPosition(snapView);
        }

        if (listener != null) {
            listener.onScrollStateChange(recyclerView, newState);

            // Only the idle state reports a page, so one settled fling gives one onPageSelected
            // call, not one per state change.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                listener.onPageSelected(position);
            }
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (listener != null) {
            listener.onScrolling(recyclerView, dx, dy);
        }

    }

    public interface PageChangeListener {
        void onScrollStateChange(RecyclerView recyclerView, int newState);
        void onScrolling(RecyclerView recyclerView, int dx, int dy);
        void onPageSelected(int position);
    }
}
