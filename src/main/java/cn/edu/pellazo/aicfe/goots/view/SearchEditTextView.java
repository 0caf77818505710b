package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.util.AttributeSet;

/** The search box: a ClearEditText that tells when its clear button emptied it. */
public class SearchEditTextView extends ClearEditText {

    public SearchEditTextView(Context context) {
        super(context);
    }

    public SearchEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmClearListener(OnClearListener listener) {
        setClearListener(listener);
    }
}
