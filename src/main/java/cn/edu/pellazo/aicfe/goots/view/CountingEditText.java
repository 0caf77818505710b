/*
 * Wraps an inflated EditText and a counter TextView into one vertical block: the constructor reads
 * hint and maxLength from XML, caps input with a length filter and hooks a text watcher so every
 * edit rewrites the counter. Callers reach the inner EditText only through getText, setText,
 * setCetHint and setMovementMethod.
 */
package cn.edu.pellazo.aicfe.goots.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * A multi-line text box with a "count/max" counter below it; the text can't grow past max
 * (attribute maxLength, 500 by default).
 */
public class CountingEditText extends LinearLayout {

    private final EditText editText;
    private final TextView countText;
    private final int maxLength;

    public CountingEditText(Context context) {
        this(context, null);
    }

    public CountingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_counting_edit_text, this, true);
        editText = findViewById(R.id.et_counting);
        countText = findViewById(R.id.tv_counting);
        // Index 0 of this array is hint and index 1 is maxLength, so the getInt and getText calls
        // below must use the same order.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.maxLength});
        maxLength = a.getInt(1, 500);
        CharSequence hint = a.getText(0);
        a.recycle();
        editText.setHint(hint);
        // The length filter drops typed or pasted text past maxLength, so the count shown does not
        // grow beyond the maximum.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateCount();
            }
        });
        // Called once here because the watcher only fires on changes; an empty box with the
        // default limit thus starts as "0/500".
        updateCount();
    }

    private void updateCount() {
        countText.setText(editText.length() + "/" + maxLength);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        // Puts the cursor after the last character so typing continues at the end; a 12-character
        // text shows "12/500".
        editText.setSelection(editText.length());
    }

    public void setCetHint(String hint) {
        editText.setHint(hint);
    }

    public void setMovementMethod(MovementMethod method) {
        editText.setMovementMethod(method);
    }
}
