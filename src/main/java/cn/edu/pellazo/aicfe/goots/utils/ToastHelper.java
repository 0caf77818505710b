/*
 * Shows short messages either through one Toast shared by every call or through a full-screen
 * Dialog whose text sits in a centre or bottom view. showDialog builds the dialog on first use,
 * cancels any pending hide and posts a ToastArgs message. The handler then shows the text and
 * schedules a SHOW_DIALOG message after the given duration to hide it. The toast, dialog and both
 * text views are static state shared by all callers.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;

public class ToastHelper {

    /**
     * One Toast is reused, so a new message replaces the current text instead of queueing another
     * toast.
     */
    private static Toast toast;
    /**
     * When handled, this code hides the dialog; it is sent delayed to end each display.
     */
    private static final int SHOW_DIALOG = 0x111;
    private static final int SHOW_DIALOG_TEXT = 0x112;
    private static Dialog dialog;
    private static TextView bottomText;
    private static TextView centerText;

    @SuppressLint("HandlerLeak")
    private static final Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    // The dialog is kept rather than nulled so the next showDialog can reuse it.
                    // The null check covers a hide that arrives after dismissDialog.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        bottomText.setVisibility(View.GONE);
                        centerText.setVisibility(View.GONE);
                    }
                    break;

                case SHOW_DIALOG_TEXT:
                    ToastArgs args = (ToastArgs) msg.obj;
                    // Text wins over the resource id. ToastArgs from showDialog never set text, so
                    // the resource branch runs, and an id of 0 shows nothing.
                    if(!TextUtils.isEmpty(args.text)) {
                        showDialogText(args.gravity, args.text, args.duration);
                    }
                    else if(args.textResId != 0) {
                        showDialogRes(args.gravity, args.textResId, args.duration);
                    }
                    break;
            }
        }
    };

    /**
     * Dropping the dialog makes the next showDialog inflate a new one with that caller's context.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * Must run before showDialogRes or showDialogText, which use the dialog and both text views
     * without null checks.
     */
    public static void initDialog(Context ctx) {

        @SuppressLint("InflateParams") View contentView = LayoutInflater.from(ctx).inflate(R.layout.dialog_toast, null);
        dialog = new Dialog(ctx, R.style.Dialog_Fullscreen);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);

        bottomText = contentView.findViewById(R.id.tv_bottom);
        centerText = contentView.findViewById(R.id.tv_center);
    }


    public static void showToastRes(int textResId) {

        // The toast is created once with LENGTH_SHORT; later calls change only its text, so the
        // duration never changes.
        if (ToastHelper.toast == null) {
            ToastHelper.toast = Toast.makeText(MyApplication.appContext, textResId, Toast.LENGTH_SHORT);
        } else {
            ToastHelper.toast.setText(textResId);
        }
        ToastHelper.toast.show();
    }

    private static void showDialogRes(int gravity, int textResId, int duration) {
        // Any exception is printed and swallowed, and then no hide is scheduled.
        try {
            dialog.show();
            if (gravity == Gravity.CENTER) {
                centerText.setVisibility(View.VISIBLE);
                centerText.setText(textResId);
                bottomText.setVisibility(View.GONE);
            } else {
                bottomText.setVisibility(View.VISIBLE);
                bottomText.setText(textResId);
                centerText.setVisibility(View.GONE);
            }

            // The duration is in milliseconds; for example, 2000 hides the dialog two seconds
            // after it is shown.
            handler.sendEmptyMessageDelayed(SHOW_DIALOG, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showDialogText(int gravity, String text, int duration) {
        try {
            dialog.show();
            if (gravity == Gravity.CENTER) {
                centerText.setVisibility(View.VISIBLE);
                centerText.setText(text);
                bottomText.setVisibility(View.GONE);
            } else {
                bottomText.setVisibility(View.VISIBLE);
                bottomText.setText(text);
                centerText.setVisibility(View.GONE);
            }

            handler.sendEmptyMessageDelayed(SHOW_DIALOG, duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastRes(Context ctx, int textResId) {
        // The application context is used so the cached toast holds no reference to the caller's
        // context.
        ctx = ctx.getApplicationContext();

        if (ToastHelper.toast == null) {
            ToastHelper.toast = Toast.makeText(ctx, textResId, Toast.LENGTH_SHORT);
        } else {
            ToastHelper.toast.setText(textResId);
        }
        ToastHelper.toast.show();
    }

    public static void showToastText(Context ctx, String text) {
        try {
            ctx = ctx.getApplicationContext();

            if (ToastHelper.toast == null) {
                ToastHelper.toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.toast.setText(text);
            }
            ToastHelper.toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastText(String text) {
        if (ToastHelper.toast == null) {
            ToastHelper.toast = Toast.makeText(MyApplication.appContext, text, Toast.LENGTH_SHORT);
        } else {
            ToastHelper.toast.setText(text);
        }
        ToastHelper.toast.show();
    }

    public static void showDialog(Context ctx, int gravity, int textResId, int duration) {
        if (dialog == null) {
            initDialog(ctx);
        }
        // Without this, an earlier timer could close the new display early. If a 3000 ms display
        // is replaced after 1000 ms, the old hide would fire at 3000 ms regardless of the new
        // duration.
        handler.removeMessages(SHOW_DIALOG);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }

        Message msg = new Message();
        msg.what = SHOW_DIALOG_TEXT;
        msg.obj = new ToastArgs(gravity, textResId, duration);
        // The dialog is shown through the handler rather than directly, so the work runs on the
        // handler's looper after the current message finishes.
        handler.sendMessage(msg);
    }

    static class ToastArgs {
        int gravity;
        int textResId;
        int duration;
        private String text;

        ToastArgs(int gravity, int textResId, int duration) {
            this.gravity = gravity;
            this.textResId = textResId;
            this.duration = duration;
        }
    }

}
