// Stand-in for the FloatingX library (no registry serves it): shows a view floating over the
// activity it was built with, at the chosen edge, until it is cancelled.
package com.petterp.floatingx;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.petterp.floatingx.assist.helper.FxAppHelper;
import com.petterp.floatingx.listener.control.IFxAppControl;

import java.util.ArrayList;
import java.util.List;

public class FloatingX {
    private static final List<IFxAppControl> INSTALLED = new ArrayList<>();

    public static IFxAppControl install(final FxAppHelper helper) {
        IFxAppControl control = new IFxAppControl() {
            @Override
            public void show() {
                // Shows the view only over helper.context when that is an Activity, and otherwise
                // does nothing; FloatingX's app-level install follows whichever activity is in
                // front.
                if (!(helper.context instanceof Activity) || helper.layoutView == null || helper.layoutView.getParent() != null) {
                    return;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, helper.gravity.getValue());
                helper.layoutView.setTranslationX(helper.offsetX);
                helper.layoutView.setTranslationY(helper.offsetY);
                ViewGroup content = ((Activity) helper.context).findViewById(android.R.id.content);
                content.addView(helper.layoutView, params);
            }

            @Override
            public void cancel() {
                if (helper.layoutView != null && helper.layoutView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) helper.layoutView.getParent()).removeView(helper.layoutView);
                }
            }
        };
        INSTALLED.add(control);
        return control;
    }

    public static void uninstallAll() {
        for (IFxAppControl control : new ArrayList<>(INSTALLED)) {
            control.cancel();
        }
        INSTALLED.clear();
    }
}
