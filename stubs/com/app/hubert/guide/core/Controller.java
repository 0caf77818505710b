// Stand-in for NewbieGuide's Controller (see com.app.hubert.guide.NewbieGuide): shows the pages one after the
// other, each tap moving on, and remembers per label that the guide was shown.
package com.app.hubert.guide.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.RelativeGuide;

public class Controller {
    private final Builder builder;
    private Dialog dialog;
    private int page;

    Controller(Builder builder) {
        this.builder = builder;
    }

    private SharedPreferences prefs() {
        return builder.context.getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE);
    }

    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (builder.label != null && prefs().getBoolean(builder.label, false)) {
            return;
        }
        if (builder.pages.isEmpty()) {
            return;
        }
        page = 0;
        dialog = new Dialog(builder.context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xB3000000));
        showPage();
        dialog.show();
        if (builder.label != null) {
            prefs().edit().putBoolean(builder.label, true).apply();
        }
    }

    private void showPage() {
        FrameLayout root = new FrameLayout(builder.context);
        GuidePage guidePage = builder.pages.get(page);
        // Only the hint layouts are inflated here, unplaced, into a plain frame; NewbieGuide also
        // places them by gravity and padding and cuts highlight shapes around the views, both of
        // which this stub ignores.
        for (RelativeGuide guide : guidePage.getRelativeGuides()) {
            View hint = LayoutInflater.from(builder.context).inflate(guide.getLayout(), root, false);
            root.addView(hint);
        }
        root.setBackgroundColor(Color.TRANSPARENT);
        root.setOnClickListener(v -> next());
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void next() {
        page++;
        if (page < builder.pages.size()) {
            showPage();
        } else {
            remove();
        }
    }

    public void remove() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
