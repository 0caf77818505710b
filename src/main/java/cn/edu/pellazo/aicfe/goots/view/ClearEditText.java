/*
 * Keeps a clear icon in the right compound-drawable slot while the field has text, and refreshes
 * it on every text change. A touch released over the icon's column clears the text and calls the
 * optional listener. The left, top and bottom drawables are left untouched.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText with a clear button at its right end while it has text; a tap on the button empties
 * the text and tells the clear listener.
 */
public class ClearEditText extends AppCompatEditText {

    public interface OnClearListener {
        void onClear();
    }

    private Drawable clearDrawable;
    private OnClearListener clearListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square 1.2 times the text size; for example, 40 px text gives a 48 px
        // icon.
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        // This covers text that was already set from XML before the watcher below existed.
        updateClearButton();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setmClearListener(OnClearListener listener) {
        clearListener = listener;
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the other three drawables are put back as they were.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the strip ending at the inner edge of the right padding, at any height.
        // For example, width 600, right padding 20 and a 48 px icon make any x ≥ 532 count.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // Emptying the text fires the watcher, which removes the icon.
            setText("");
            if (clearListener != null) {
                clearListener.onClear();
            }
            // Consuming the release keeps it from the default touch handling of the field.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
