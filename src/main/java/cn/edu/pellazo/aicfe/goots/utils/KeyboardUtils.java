package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard: show and hide for a view, and a listener told when the keyboard comes up or goes
 * down. The keyboard counts as shown while the visible part of the window is more than a quarter
 * shorter than the window.
 */
public class KeyboardUtils {

    public interface KeyboardListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static void showKeyboard(View view, Context context) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view, Context context) {
        imm(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        hideKeyboard(focus, activity);
    }

    static boolean isShown(View root) {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getHeight();
        return height > 0 && height - visible.height() > height / 4;
    }

    public static boolean isKeyboardShown(Activity activity) {
        return isShown(activity.getWindow().getDecorView().getRootView());
    }

    /** Tells listener each time the keyboard state of view's window changes. */
    public static void setKeyboardListener(Context context, View view, final KeyboardListener listener) {
        final View root = view.getRootView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                boolean now = isShown(root);
                if (now != shown) {
                    shown = now;
                    if (now) {
                        listener.onKeyboardShow();
                    } else {
                        listener.onKeyboardHide();
                    }
                }
            }
        });
    }
}
