package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The message page's pull-to-refresh around its scrolling content: pulling it down at the top
 * calls the refresh listener and shows the spinner until finishRefresh.
 */
public class XScrollView extends SwipeRefreshLayout {

    public XScrollView(Context context) {
        super(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void finishRefresh() {
        setRefreshing(false);
    }
}
