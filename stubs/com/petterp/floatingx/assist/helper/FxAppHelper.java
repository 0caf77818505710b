// Stand-in for the FloatingX library (no registry serves it): the settings of one floating view.
package com.petterp.floatingx.assist.helper;

import android.content.Context;
import android.view.View;

import com.petterp.floatingx.assist.FxDisplayMode;
import com.petterp.floatingx.assist.FxGravity;

public class FxAppHelper {
    public final Context context;
    public final View layoutView;
    public final FxGravity gravity;
    public final float offsetX;
    public final float offsetY;
    public final FxDisplayMode displayMode;

    private FxAppHelper(Builder b) {
        context = b.context;
        layoutView = b.layoutView;
        gravity = b.gravity;
        offsetX = b.offsetX;
        offsetY = b.offsetY;
        displayMode = b.displayMode;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Context context;
        private View layoutView;
        private FxGravity gravity = FxGravity.RIGHT_OR_BOTTOM;
        private float offsetX;
        private float offsetY;
        /**
         * Nothing in these stubs reads displayMode, so the view never gets drag handling, unlike
         * FloatingX, where Normal mode lets the user drag it.
         */
        private FxDisplayMode displayMode = FxDisplayMode.Normal;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setLayoutView(View view) {
            this.layoutView = view;
            return this;
        }

        public Builder setGravity(FxGravity gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOffsetXY(float x, float y) {
            this.offsetX = x;
            this.offsetY = y;
            return this;
        }

        public Builder setDisplayMode(FxDisplayMode mode) {
            this.displayMode = mode;
            return this;
        }

        /**
         * The flag is ignored here; in FloatingX it turns the library's logging on.
         */
        public Builder setEnableLog(boolean enable) {
            return this;
        }

        public FxAppHelper build() {
            return new FxAppHelper(this);
        }
    }
}
