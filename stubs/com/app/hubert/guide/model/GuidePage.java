// Stand-in for NewbieGuide's GuidePage (see com.app.hubert.guide.NewbieGuide): the views to point at and the
// hint layouts placed beside them.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuidePage {
    private final List<View> highLights = new ArrayList<>();
    private final List<RelativeGuide> relativeGuides = new ArrayList<>();

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view, HighLight.Shape shape, int round, int padding, RelativeGuide relativeGuide) {
        highLights.add(view);
        if (relativeGuide != null) {
            relativeGuides.add(relativeGuide);
        }
        return this;
    }

    public List<RelativeGuide> getRelativeGuides() {
        return relativeGuides;
    }
}
