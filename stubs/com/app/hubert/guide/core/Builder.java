// Stand-in for NewbieGuide's Builder (see com.app.hubert.guide.NewbieGuide).
package com.app.hubert.guide.core;

import android.content.Context;

import com.app.hubert.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    final Context context;
    String label;
    final List<GuidePage> pages = new ArrayList<>();

    public Builder(Context context) {
        this.context = context;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public Controller build() {
        return new Controller(this);
    }
}
