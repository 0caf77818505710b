// Stand-in for NewbieGuide's HighLight (see com.app.hubert.guide.NewbieGuide).
package com.app.hubert.guide.model;

public interface HighLight {
    enum Shape {
        CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE
    }
}
