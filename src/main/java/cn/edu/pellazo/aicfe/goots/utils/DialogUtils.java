/*
 * Builds the app's dialogs and returns each one to its caller, who gets back the clicked View
 * through the supplied listeners. Most builders inflate a layout into a Dialog_Fullscreen window
 * stretched to match_parent at the top of the screen, with a coloured decor background, no decor
 * padding, and a dismiss listener that sets the owning activity's window alpha back to 1.0. The
 * plain confirm and two-button dialogs use the smaller R.style.dialog theme instead. Some builders
 * show the dialog at once through showDialog, which first finds the owning Activity with
 * getActivityFromDialog and refuses to show if it is finishing. The rest return the dialog unshown
 * for the caller to display.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.adapter.GuideTeacherAdapter;
import cn.edu.pellazo.aicfe.goots.adapter.OptionGridAdapter;
import cn.edu.pellazo.aicfe.goots.base.ActivityLauncher;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;
import cn.edu.pellazo.aicfe.goots.listener.ItemClickListener;
import cn.edu.pellazo.aicfe.goots.ui.mine.BadgeUtils;
import cn.edu.pellazo.aicfe.goots.view.SimpleRatingBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.wutong.imagesharelib.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 对话框工具类
 */
public class DialogUtils {

    /**
     * @description 联网提示对话框
     */
    public static Dialog showLoginTipsDialog(final Activity activity, final View.OnClickListener clickListener) {
        // Full-screen dialog with three buttons: a close icon, a download button and a network
        // button. The dialog is shown before the buttons are wired. That order is fine because the
        // views already exist once the layout has been inflated.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_login_tips, null);
        ViewUtils2.setupToolbar(activity, view, R.id.rl_title);
        Window window = dialog.getWindow();
        // The window attributes are edited as a copy and only take effect through setAttributes
        // below. Changing lp without that call would leave the window's size and gravity
        // untouched.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        lp.x = 0;
        window.setAttributes(lp);
        // The background is painted on the decor view and its padding is zeroed, so the inflated
        // content reaches the window edges instead of sitting inside the theme's default inset.
        window.getDecorView().setBackgroundColor(Color.WHITE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(view);
        // The back key cancels this dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        // On dismiss, the activity's window alpha is set to 1.0 whatever it was before, so any
        // dimming applied to the activity while the dialog was up is removed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });
        // showDialog may decline to show, for example when the activity is finishing, but the
        // dialog is still built, wired and returned either way.
        showDialog(dialog);


        final ImageView iv_close = view.findViewById(R.id.iv_close);
        final Button btn_download = view.findViewById(R.id.btn_download);
        final Button btn_network = view.findViewById(R.id.btn_network);
        // 这里只需要一组listener就可以了的
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the close icon dismisses the dialog itself. The download and network
                // buttons leave it open, and the caller's listener decides what happens, using
                // v.getId() to tell the three apart.
                if (v.getId() == R.id.iv_close) {
                    dialog.dismiss();
                }
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        };
        iv_close.setOnClickListener(listener);
        btn_download.setOnClickListener(listener);
        btn_network.setOnClickListener(listener);
        return dialog;
    }

    /**
     * 显示dialog
     *
     * @param dialog
     */
    public static void showDialog(Dialog dialog) {
        // A null dialog, or one that is already showing, is ignored, so calling this twice never
        // stacks a second show call.
        if (dialog == null) {
            return;
        }
        if (dialog.isShowing()) {
            return;
        }
        // The activity is found by unwrapping the dialog's own context, so a dialog built on a
        // non-Activity context never shows and only logs an error.
        Activity activity = getActivityFromDialog(dialog);
        // Showing a dialog for a finishing activity risks a window token error, so in that case it
        // is logged instead of shown.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        } else {
            GootsLog.logErrorMessage("Dialog shown failed:The Dialog bind's Activity was recycled or finished!");
        }
    }

    /**
     * Full-screen choice between two text options, tv_double and tv_same. Either tap dismisses
     * first and then forwards the tapped view to the listener.
     */
    public static Dialog showSelectModeDialog(final Activity activity,
                                              final View.OnClickListener listener,
                                              final DialogInterface.OnKeyListener keyListener) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_mode, null);
        ViewUtils2.setupToolbar(activity, view, R.id.rl_base_main);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        lp.x = 0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.WHITE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(view);
        // The dialog is not cancelable, so the back key will not close it by itself. Key events
        // still reach keyListener, which is the caller's chance to react to back presses.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });

        // Activity.isDestroyed only exists from API 17 (JELLY_BEAN_MR1), and the short-circuit
        // keeps it from being called on older devices. On those devices, or when the activity is
        // destroyed, the dialog is returned without being shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isDestroyed()) {
            showDialog(dialog);
        }

        TextView tv_double = view.findViewById(R.id.tv_double);
        TextView tv_same = view.findViewById(R.id.tv_same);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the caller's listener runs with the dialog
                // already closing. The caller can therefore open another dialog or screen without
                // this one still on top.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        tv_double.setOnClickListener(clickListener);
        tv_same.setOnClickListener(clickListener);
        return dialog;
    }

    /**
     * Resets a chip in the rating dialog to its unselected style: the outline drawable and the
     * coloured text. It is the counterpart of setChipSelected.
     */
    private static void setChipUnselected(TextView chip) {
        chip.setBackgroundResource(R.drawable.shape_radius100_base);
        chip.setTextColor(Color.parseColor("#2ec4a9"));
    }

    /**
     * Gives a chip the solid background and white text. The click handler pairs this with
     * setChipUnselected on the chip's siblings, so only one chip per group looks selected.
     */
    private static void setChipSelected(TextView chip) {
        chip.setBackgroundResource(R.drawable.shape_radius100_2cc2bc_solid);
        chip.setTextColor(Color.parseColor("#ffffff"));
    }

    public static Dialog showBadgeDialog(final Activity activity, BadgeBean badgeBean, BadgeBean nextBean) {
        //---------------------------------------创建对话框---------------------------------------//
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        // Builds the badge detail dialog but does not show it, so the caller must show it, for
        // example through showDialog. Tapping the root layout or the close icon dismisses it, as
        // do the back key and an outside touch.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_badge, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        lp.x = 0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.parseColor("#20000000"));
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        // The dialog is cancelable by both the back key and an outside touch. Since the window
        // fills the screen, the root_layout click listener below is what makes taps on the visible
        // backdrop close it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(dialogInterface -> {
            Window activityWindow = activity.getWindow();
            WindowManager.LayoutParams activityParams = activityWindow.getAttributes();
            activityParams.alpha = 1.0f;
            activityWindow.setAttributes(activityParams);
        });

        //---------------------------------------控件初始化---------------------------------------//
        final ImageView iv_badge = view.findViewById(R.id.iv_badge);
        final TextView tv_badge_detail = view.findViewById(R.id.tv_badge_detail);
        final TextView tv_badge_next_level = view.findViewById(R.id.tv_badge_next_level);

        // One dismiss-only listener is shared by the whole root layout and the close icon. Clicks
        // on child views that have their own listeners, such as the share button, do not fall
        // through to the root.
        View.OnClickListener listener = v -> dialog.dismiss();
        view.findViewById(R.id.root_layout)
                .setOnClickListener(listener);
        view.findViewById(R.id.iv_close)
                .setOnClickListener(listener);

        // Share opens the badge share screen with the current school year and semester from
        // SchoolYearUtil, and only then dismisses this dialog.
        view.findViewById(R.id.tv_badge_share).setOnClickListener(v -> {
            ActivityLauncher.openBadgeShare(activity, badgeBean, SchoolYearUtil.currentSchoolYear(), SchoolYearUtil.currentSemester());
            dialog.dismiss();
        });

        //---------------------------------------内容部分---------------------------------------//
        if (badgeBean != null) {
            // The icon comes from a resource id resolved by BadgeUtils from the badge's type and
            // level, and the URL argument passed here is an empty string.
            ImageLoader.getInstance()
                    .loadImage(activity, "", BadgeUtils.getBadgeIconResId(activity, badgeBean.getType(), badgeBean.getLevel(), true), iv_badge);
            // The detail text is built in parts, each added only when present. For example, name
            // "Reader", level 2 and condition "Read 10 books" give "ReaderLV.2\nRead 10 books",
            // with no space between the name and the level.
            StringBuilder outputStr = new StringBuilder();
            if (!TextUtils.isEmpty(badgeBean.getName())) {
                outputStr.append(badgeBean.getName());
            }
            // A level of 0 or below adds no "LV." suffix, so a badge with no level shows only its
            // name and condition.
            if (badgeBean.getLevel() > 0) {
                outputStr.append("LV.").append(badgeBean.getLevel());
            }
            if (!TextUtils.isEmpty(badgeBean.getConditionDescribe())) {
                String condition = badgeBean.getConditionDescribe();
                // The Java literal "\\" is a single backslash character. The condition is cut at
                // the first one, so "Read 10 books\more" shows as "Read 10 books".
                if (condition.contains("\\")) {
                    int index = condition.indexOf("\\");
                    condition = condition.substring(0, index);
                }
                // A newline is added only when something was already written. A badge with no name
                // and no positive level therefore starts directly with its condition.
                if (!TextUtils.isEmpty(outputStr.toString())) {
                    outputStr.append("\n");
                }
                outputStr.append(condition);
            }
            tv_badge_detail.setText(TextUtils.isEmpty(outputStr.toString()) ? "" : outputStr.toString());
        }
        // A null nextBean leaves the next-level text view with whatever the layout gives it.
        if (nextBean != null) {
            StringBuilder outputStr = new StringBuilder();
            // With nextBean level 3 and condition "Read 20 books", this produces "下一等级LV.3:Read 20
            // books". If the level is 0 or below, only the condition is shown.
            if (nextBean.getLevel() > 0) {
                outputStr.append("下一等级LV.").append(nextBean.getLevel()).append(":");
            }
            if (!TextUtils.isEmpty(nextBean.getConditionDescribe())) {
                String condition = nextBean.getConditionDescribe();
                // The search text is the four characters backslash, r, backslash, n, as they
                // appear literally in the stored string, not a real line break. Each occurrence
                // becomes a real newline, so a condition spanning several lines shows as several
                // lines.
                if (condition.contains("\\r\\n")) {
                    condition = condition.replace("\\r\\n", "\n");
                }
                outputStr.append(condition);
            }
            tv_badge_next_level.setText(outputStr.toString());
        }
        return dialog;
    }

    /**
     * 显示版本更新的对话框
     *
     * @param isNew         true表示有新版本
     * @param forceUpdate   0表示不必强制更新
     */
    public static Dialog showVersionDialog(Context context, boolean isNew, String forceUpdate, String date,
                                           String content, final View.OnClickListener clickListener) {
        // Version check dialog sized at 272 by 284 dp. isNew selects between the "new version"
        // layout and the "up to date" layout. A forced update removes every way to close the
        // dialog except the OK button.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_check_version, null, false);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown before its window size is set, and the size change is applied to the
        // live window afterwards through setAttributes.
        showDialog(dialog);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // DensityUtils.dp2px turns the dp sizes into pixels, so the dialog keeps the same physical
        // size on screens of different density.
        lp.width = DensityUtils.dp2px(272.0F);
        lp.height = DensityUtils.dp2px(284.0F);
        dialog.getWindow().setAttributes(lp);

        TextView title = dialogView.findViewById(R.id.tv_title);
        final TextView tv_time = dialogView.findViewById(R.id.tv_time);
        final TextView tv_content = dialogView.findViewById(R.id.tv_content);
        final TextView tv_cancel = dialogView.findViewById(R.id.tv_cancel);
        View divider = dialogView.findViewById(R.id.divider);
        final TextView tv_ok = dialogView.findViewById(R.id.tv_ok);
        if (isNew) {
            title.setText(R.string.new_version);
            // forceUpdate is compared with "0" only when isNew is true, and it must not be null on
            // that path. "0" shows the cancel button and divider. Any other value makes the dialog
            // non-cancelable, leaving only tv_ok.
            if (forceUpdate.equals("0")) {
                tv_cancel.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            } else {
                // These two calls override the cancelable settings made before the dialog was
                // shown. With a forced update, neither the back key nor an outside touch can close
                // it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            tv_ok.setText(R.string.update_immediate);
        } else {
            title.setText(R.string.not_new_version);
            tv_cancel.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            tv_ok.setText(R.string.service_holiday_ok);
        }
        StringBuilder sb = new StringBuilder();
        sb.append("更新日期：\n");
        // If date cannot be parsed or formatted, the exception is caught and the raw string is
        // shown in place of the formatted "yyyy年MM月dd日" form.
        try {
            sb.append(DateUtils.format(DateUtils.parse(date), "yyyy年MM月dd日"));
        } catch (Exception e) {
            e.printStackTrace();
            sb.append(date);
        }
        sb.append("\n\n");
        sb.append("更新内容：");
        tv_time.setText(sb);
        tv_content.setText("" + content);
        // ScrollingMovementMethod lets long release notes scroll inside tv_content's fixed area
        // instead of being cut off.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // The OK and cancel buttons share one listener that dismisses first and then forwards the
        // view. The caller tells the two apart by id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        };
        tv_ok.setOnClickListener(listener);
        tv_cancel.setOnClickListener(listener);
        return dialog;
    }

    /**
     * Full-screen learning-resource prompt with a "no more" checkbox, returned unshown. All three
     * buttons save the checkbox state under the key "recommend_learning_resource_nomore" before
     * dismissing.
     */
    public static Dialog showLearningResourceDialog(final Activity activity, final View.OnClickListener clickListener) {
        //---------------------------------------创建dialog---------------------------------------//
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_learning_resource, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        lp.x = 0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.parseColor("#50000000"));
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(view);
        // The back key and an outside touch also dismiss the dialog, but those paths skip the
        // preference save, so the checkbox value is kept only when one of the buttons is used.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(dialogInterface -> {
            Window activityWindow = activity.getWindow();
            WindowManager.LayoutParams activityParams = activityWindow.getAttributes();
            activityParams.alpha = 1.0f;
            activityWindow.setAttributes(activityParams);
        });
        final CheckBox cb_nomore = view.findViewById(R.id.cb_nomore);
        // Cancel and close only save and dismiss, without telling the caller. tv_ok is the only
        // button that reaches clickListener.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            AppPreferences.getInstance().saveObjectWithContext(activity, "recommend_learning_resource_nomore", cb_nomore.isChecked());
            dialog.dismiss();
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            AppPreferences.getInstance().saveObjectWithContext(activity, "recommend_learning_resource_nomore", cb_nomore.isChecked());
            dialog.dismiss();
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            AppPreferences.getInstance().saveObjectWithContext(activity, "recommend_learning_resource_nomore", cb_nomore.isChecked());
            dialog.dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        return dialog;
    }

    /**
     * 显示微课难易程度评分框
     */
    public static Dialog showMicroCourseLevelDialog(final Activity activity,
                                                    final View.OnClickListener clickListener,
                                                    SimpleRatingBar.OnRatingBarChangeListener ratingListener) {
        //---------------------------------------创建dialog---------------------------------------//
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        // Full-screen rating dialog for a micro course, returned unshown. It has three difficulty
        // chips, two usefulness chips, a close icon and a rating bar. The rating bar reports to
        // ratingListener, and every click goes to clickListener.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_micro_course_level, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        lp.x = 0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.parseColor("#20000000"));
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(view);
        // The dialog is not cancelable, and no click handler below dismisses it, not even the one
        // for iv_close. Closing it is left to the caller, through clickListener or the returned
        // dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });

        //---------------------------------------控件处理---------------------------------------//
        final TextView tvEasy = view.findViewById(R.id.tv_easy);
        final TextView tvModerate = view.findViewById(R.id.tv_moderate);
        final TextView tvDifficult = view.findViewById(R.id.tv_difficult);
        final TextView tvUseful = view.findViewById(R.id.tv_useful);
        final TextView tvUnuseful = view.findViewById(R.id.tv_unuseful);
        final SimpleRatingBar ratingBar = view.findViewById(R.id.rating_bar);
        final ImageView ivClose = view.findViewById(R.id.iv_close);

        // 点击处理
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller is notified before the chip styling changes. Code in clickListener
                // that reads the chips' appearance therefore sees the state from before the click.
                if (clickListener != null) {
                    clickListener.onClick(v);
                }

                // Difficulty and usefulness are separate groups of mutually exclusive chips.
                // Tapping tv_moderate, for example, selects it and unselects easy and difficult,
                // while the useful pair keeps its state.
                switch (v.getId()) {
                    case R.id.iv_close:
                        break;
                    case R.id.tv_easy:
                        setChipSelected(tvEasy);
                        setChipUnselected(tvModerate);
                        setChipUnselected(tvDifficult);
                        break;
                    case R.id.tv_moderate:
                        setChipUnselected(tvEasy);
                        setChipSelected(tvModerate);
                        setChipUnselected(tvDifficult);
                        break;
                    case R.id.tv_difficult:
                        setChipUnselected(tvEasy);
                        setChipUnselected(tvModerate);
                        setChipSelected(tvDifficult);
                        break;
                    case R.id.tv_useful:
                        setChipSelected(tvUseful);
                        setChipUnselected(tvUnuseful);
                        break;
                    case R.id.tv_unuseful:
                        setChipUnselected(tvUseful);
                        setChipSelected(tvUnuseful);
                        break;
                }
            }
        };
        tvEasy.setOnClickListener(listener);
        tvModerate.setOnClickListener(listener);
        tvDifficult.setOnClickListener(listener);
        tvUseful.setOnClickListener(listener);
        tvUnuseful.setOnClickListener(listener);
        ivClose.setOnClickListener(listener);
        // Rating changes go straight to the caller's listener, and this method keeps no copy of
        // the chosen rating or chip.
        ratingBar.setOnRatingBarChangeListener(ratingListener);
        return dialog;
    }

    /**
     * 显示微课对评价内容是否有帮助的选择框
     */
    public static Dialog showMicroCourseUsefulDialog(final Activity activity,
                                                     final View.OnClickListener clickListener) {
        // Full-screen "was this helpful" prompt with useful, unuseful and close targets, returned
        // unshown and not cancelable.
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_micro_course_useful, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        lp.x = 0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.parseColor("#20000000"));
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });

        //---------------------------------------控件处理---------------------------------------//
        final TextView tvUseful = view.findViewById(R.id.tv_useful);
        final TextView tvUnuseful = view.findViewById(R.id.tv_unuseful);
        final ImageView ivClose = view.findViewById(R.id.iv_close);

        // 点击处理
        View.OnClickListener listener = v -> {
            // Each of the three targets dismisses the dialog first and then forwards the view. The
            // caller uses the id to tell a close apart from an answer.
            dialog.dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        };
        tvUseful.setOnClickListener(listener);
        tvUnuseful.setOnClickListener(listener);
        ivClose.setOnClickListener(listener);
        return dialog;
    }

    /**
     * Small single-button message dialog built on the R.style.dialog theme and shown at once.
     */
    public static Dialog showOneButtonDialog(Context context, String message, final View.OnClickListener clickListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_one_exit, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        // With both cancel paths off, the confirm button is the only way to close the dialog and
        // reach clickListener.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
        TextView tv_content = dialogView.findViewById(R.id.content);
        // A null message keeps whatever text the layout gives the content view.
        if (message != null) {
            tv_content.setText(message);
        }
        TextView confirm = dialogView.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Same as showOneButtonDialog, but the confirm button gets the caller's label and is centered
     * at its natural size.
     */
    public static Dialog showOneButtonDialogWithText(Context context, String message, String text, final View.OnClickListener clickListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_one_exit, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
        TextView tv_content = dialogView.findViewById(R.id.content);
        if (message != null) {
            tv_content.setText(message);
        }
        TextView confirm = dialogView.findViewById(R.id.confirm);
        // New WRAP_CONTENT params with CENTER gravity replace the layout params confirm had from
        // the layout file. Any width, margins or gravity set there for that button are dropped.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.
                WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        confirm.setLayoutParams(lp);
        // text is set as given, so a null or empty label leaves the button without visible text.
        confirm.setText(text);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Single-button dialog using the dialog_one_btn layout, shown at once.
     */
    public static Dialog showOneBtnLayoutDialog(Context context, String message, final View.OnClickListener clickListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_one_btn, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        // setCancelable is never called here, so the Dialog default applies. The back key can
        // close it without running clickListener, though an outside touch cannot.
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
        final TextView tv_content = dialogView.findViewById(R.id.content);
        if (message != null) {
            tv_content.setText(message);
        }
        TextView confirm = dialogView.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Uses the same layout as showOneButtonDialog, but hides the standard confirm button and shows
     * confirm_white with the caller's label in its place.
     */
    public static Dialog showWhiteButtonDialog(Context context, String message, String text, final View.OnClickListener clickListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_one_exit, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        showDialog(dialog);
        TextView tv_content = dialogView.findViewById(R.id.content);
        if (message != null) {
            tv_content.setText(message);
        }
        TextView orangeConfirm = dialogView.findViewById(R.id.confirm);
        // The standard confirm button is set to GONE, so it takes no space and cannot be clicked.
        // Only confirm_white ever reaches the listener.
        orangeConfirm.setVisibility(View.GONE);
        TextView whiteConfirm = dialogView.findViewById(R.id.confirm_white);
        whiteConfirm.setText(text);
        whiteConfirm.setVisibility(View.VISIBLE);
        whiteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * 广告弹窗
     */
    public static Dialog showPosterDialog(final Activity activity,
                                          final String url, final View.OnClickListener clickListener) {
        //---------------------------------------创建dialog---------------------------------------//
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        // Full-screen poster dialog that loads the image at url into the cover view, returned
        // unshown and not cancelable. Closing goes through iv_close or a tap on the cover.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_poster, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        lp.x = 0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.parseColor("#20000000"));
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1.0f;
                window.setAttributes(lp);
            }
        });

        //---------------------------------------处理页面---------------------------------------//
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dialog.dismiss();
        });
        final ImageView coverView = view.findViewById(R.id.iv_cover);
        // Glide shows the same placeholder drawable while loading and if the load fails, then
        // crops the image with 30-pixel rounded corners.
        Glide.with(coverView)
                .load(url)
                .error(R.mipmap.icon_banner_placeholder)
                .placeholder(R.mipmap.icon_banner_placeholder)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(30)))
                .into(coverView);
        // Only a tap on the cover reaches the caller, after the dialog has been dismissed. The
        // close icon dismisses without any callback.
        coverView.setOnClickListener(v -> {
            dialog.dismiss();
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        });
        return dialog;
    }

    /**
     * 学科切换框
     */
    public static Dialog showSubjectDialog(final Activity activity, final OptionGridAdapter.ScreenSubjectListener listener) {
        //---------------------------------------创建dialog---------------------------------------//
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        // Full-screen subject picker laid out as a three-column grid, returned unshown. Only
        // iv_close dismisses it. A subject choice is reported through the listener handed to
        // OptionGridAdapter, and nothing here closes the dialog on that choice.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_subject, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        lp.x = 0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.parseColor("#20000000"));
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dialogInterface -> {
            Window activityWindow = activity.getWindow();
            WindowManager.LayoutParams activityParams = activityWindow.getAttributes();
            activityParams.alpha = 1.0f;
            activityWindow.setAttributes(activityParams);
        });

        //---------------------------------------处理页面---------------------------------------//
        view.findViewById(R.id.iv_close)
                .setOnClickListener(v -> {
                    dialog.dismiss();
                });

        GridView subjectView = view.findViewById(R.id.gridview);
        subjectView.setNumColumns(3);
        // CodeListUtils supplies the subject names from courseHssType, with the
        // screen_subject_search array resource as a further argument.
        String[] subjects = CodeListUtils.getTypeNames(activity, CodeListUtils.courseHssType,
                R.array.screen_subject_search);
        // The array is copied into an ArrayList because the list returned by Arrays.asList is
        // fixed-size and its remove would throw.
        List<String> subjectList = new ArrayList<>(Arrays.asList(subjects));
        // remove(Object) drops only the first matching entry and does nothing if the name is
        // absent, so these two lines never fail on a list without those subjects.
        subjectList.remove("思想品德");
        subjectList.remove("思想政治");
        OptionGridAdapter subjectAdapter = new OptionGridAdapter(activity,
                subjectList.toArray(new String[subjectList.size()]));
        subjectAdapter.setScreenSubjectListener(listener);
        subjectView.setAdapter(subjectAdapter);
        return dialog;
    }

    /**
     * 推荐的答疑教师显示
     */
    public static Dialog showRecommendTeacherDialog(final Activity activity, final List<GuideTeacherInfo> dataList,
                                                    final ItemClickListener itemClickListener,
                                                    GuideTeacherAdapter.GuideTeacherListener listener) {
        //---------------------------------------创建dialog---------------------------------------//
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        // Full-screen list of recommended teachers in a vertical RecyclerView, returned unshown.
        // Only iv_close dismisses it. Item clicks and teacher actions go to the caller's listeners
        // through GuideTeacherAdapter.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_recommend_teacher, null);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        lp.gravity = Gravity.TOP;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        lp.x = 0;
        window.setAttributes(lp);
        window.getDecorView().setBackgroundColor(Color.parseColor("#20000000"));
        window.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dialogInterface -> {
            Window activityWindow = activity.getWindow();
            WindowManager.LayoutParams activityParams = activityWindow.getAttributes();
            activityParams.alpha = 1.0f;
            activityWindow.setAttributes(activityParams);
        });

        //---------------------------------------处理页面---------------------------------------//
        view.findViewById(R.id.iv_close)
                .setOnClickListener(v -> dialog.dismiss());

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // A LinearLayoutManager must be set before the RecyclerView can lay out any rows. Vertical
        // is its default orientation and is set here explicitly.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // 渲染列表
        if (dataList != null && dataList.size() > 0) {
            // No more than four teachers are shown. With 5 entries, subList(0, 4) keeps the first
            // four. With 4, the same call keeps all four. With 3 or fewer, the list is used as it
            // is. subList is a view of dataList, so later changes to dataList affect the adapter's
            // list. A null or empty list leaves the RecyclerView with no adapter.
            List<GuideTeacherInfo> tutors = (dataList.size() > 3) ? dataList.subList(0, 4) : dataList;
            GuideTeacherAdapter mAdapter = new GuideTeacherAdapter(activity, tutors);
            mAdapter.setOnItemClickListener(itemClickListener);
            mAdapter.setTeacherListener(listener);
            recyclerView.setAdapter(mAdapter);
        }
        return dialog;
    }

    /**
     * Two-button confirm dialog, shown at once. Both buttons share the same behaviour, and the
     * caller uses v.getId(), R.id.confirm or R.id.cancel, to learn the choice.
     */
    public static Dialog showTwoButtonDialog(Context context, String message, final View.OnClickListener clickListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_two_btn, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        // An outside touch, or the back key under the default cancelable setting, closes the
        // dialog without calling clickListener, so the caller may receive no callback at all.
        dialog.setCanceledOnTouchOutside(true);
        showDialog(dialog);
        TextView tv_content = dialogView.findViewById(R.id.content);
        if (message != null) {
            tv_content.setText(message);
        }
        TextView confirm = dialogView.findViewById(R.id.confirm);
        TextView cancel = dialogView.findViewById(R.id.cancel);
        // Confirm and cancel both dismiss before forwarding, so the caller must not assume that a
        // dismissed dialog means the user agreed.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Like showTwoButtonDialog, but takes optional labels for the cancel and confirm buttons.
     */
    public static Dialog showTwoButtonDialogWithLabels(Context context, String message, String cancel, String confirm, final View.OnClickListener clickListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_two_btn, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        showDialog(dialog);
        TextView tv_content = dialogView.findViewById(R.id.content);
        if (message != null) {
            tv_content.setText(message);
        }
        TextView tv_confirm = dialogView.findViewById(R.id.confirm);
        TextView tv_cancel = dialogView.findViewById(R.id.cancel);
        // A null or empty label leaves the button with the text from dialog_two_btn, so callers
        // can override just one of the two.
        if (!TextUtils.isEmpty(confirm)) {
            tv_confirm.setText(confirm);
        }
        if (!TextUtils.isEmpty(cancel)) {
            tv_cancel.setText(cancel);
        }
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Builds the same two-button dialog with optional labels. Confirm and cancel both dismiss and
     * then forward the clicked view, and closing it from outside produces no callback.
     */
    public static Dialog showTwoButtonDialogWithLabelsAlt(Context context, String message, String cancel, String confirm, final View.OnClickListener clickListener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_two_btn, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        showDialog(dialog);
        TextView tv_content = dialogView.findViewById(R.id.content);
        if (message != null) {
            tv_content.setText(message);
        }
        TextView tv_confirm = dialogView.findViewById(R.id.confirm);
        TextView tv_cancel = dialogView.findViewById(R.id.cancel);
        // Labels are applied only when non-empty. An empty string passed for confirm or cancel
        // keeps the layout's own wording.
        if (!TextUtils.isEmpty(confirm)) {
            tv_confirm.setText(confirm);
        }
        if (!TextUtils.isEmpty(cancel)) {
            tv_cancel.setText(cancel);
        }
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Walks the dialog's context chain to find the Activity that owns it. Dialog normally wraps
     * the context it was given in a theme wrapper, so the Activity usually sits one or more levels
     * down.
     */
    private static Activity getActivityFromDialog(Dialog dialog) {
        Context context = dialog.getContext();
        while (true) {
            // The Activity check must come before the ContextThemeWrapper check, because Activity
            // is itself a ContextThemeWrapper. In the opposite order, the loop would unwrap past
            // the Activity it is looking for.
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextThemeWrapper) {
                // Each step replaces context with its base context, so the loop ends once it
                // reaches an Activity or a context that is not a ContextThemeWrapper.
                context = ((ContextThemeWrapper) context).getBaseContext();
            } else {
                // Any other context, such as an Application or a plain ContextWrapper, ends the
                // search with null. showDialog then declines to show the dialog.
                return null;
            }
        }
    }
}
