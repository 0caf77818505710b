package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * Covers a list while it loads, and tells why it stays empty. It starts loading (a spinner);
 * state 1 is a failure (no network: a tap on it calls the failure listener, to retry), state 2 is
 * "no data". showContent hides the view so the content shows.
 */
public class LoadingView extends FrameLayout {

    public static final int STATE_LOADING = 0;
    public static final int STATE_FAILURE = 1;
    public static final int STATE_EMPTY = 2;

    private final ProgressBar progressBar;
    private final TextView statusText;
    private OnClickListener failureListener;
    private int state = STATE_LOADING;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        progressBar = findViewById(R.id.pb_loading);
        statusText = findViewById(R.id.tv_loading_status);
        statusText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_FAILURE && failureListener != null) {
                    showState(STATE_LOADING);
                    failureListener.onClick(LoadingView.this);
                }
            }
        });
        showState(STATE_LOADING);
    }

    public int getState() {
        return state;
    }

    public void setFailureOnClickListener(OnClickListener listener) {
        failureListener = listener;
    }

    /** Shows a state with its own text (resId 0: the state's default text). */
    public void showState(int state, int resId) {
        this.state = state;
        setVisibility(VISIBLE);
        if (state == STATE_LOADING) {
            progressBar.setVisibility(VISIBLE);
            statusText.setVisibility(GONE);
            return;
        }
        progressBar.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        if (resId == 0) {
            resId = state == STATE_FAILURE ? R.string.no_network_tip : R.string.no_data_tip;
        }
        statusText.setText(resId);
    }

    public void showState(int state) {
        showState(state, 0);
    }

    public void showContent() {
        setVisibility(GONE);
    }
}
