/*
 * Gives every subclass one shared frame: onCreate replaces the window content with a vertical
 * LinearLayout, inflates activity_base (app bar and title bar) into it, and the setContentView
 * overloads append the subclass's views below that frame. initTitleBar looks up the title-bar
 * views once, and the show, hide and set helpers act on those cached views. The class owns a
 * loading dialog and, between onCreate and onDestroy, listens on the default EventBus for
 * TokenEvent to show the expired-login dialog. onDestroy dismisses the dialog and ends the
 * subscription.
 */
package cn.edu.pellazo.aicfe.goots.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.event.TokenEvent;
import cn.edu.pellazo.aicfe.goots.ui.login.ExpiredLoginDialog;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.KeyboardUtils;
import cn.edu.pellazo.aicfe.goots.utils.ViewUtils2;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基本activity
 *
 */
public abstract class BaseActivity extends BaseSwipeBackActivity {
    /**
     * Filled by initTitleBar; they stay null until onCreate has run, so the title helpers must not
     * be called before that.
     */
    protected TextView filterText, titleText, titleRightText;
    public ImageView shareImage;
    protected ImageView leftImage;
    protected View titleBar;
    /**
     * Set to this in onCreate; they hold the same object as the parent's activity and context
     * fields.
     */
    public Activity activity2;
    public Context context2;
    /**
     * Separate from the private dialog in BaseSwipeBackActivity; showLoading and dismissLoading
     * use only this one.
     */
    private LoadingDialog loadingDialog;
    /**
     * Set only by inflateContent; every setContentView overload adds to it, so calling one before
     * onCreate hits a null container.
     */
    private LinearLayout contentLayout;


    /**
     * 用一个纵向的 LinearLayout 替换内容区域并加载基础布局
     */
    private void inflateContent(int layoutResId) {
        // Clearing the window content leaves the new vertical container as its only child.
        ViewGroup root = findViewById(android.R.id.content);
        root.removeAllViews();
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentLayout);
        // attachToRoot is true, so the base layout becomes the container's first child and content
        // added later stacks below it.
        View layout = LayoutInflater.from(this).inflate(layoutResId, contentLayout, true);
        ViewUtils2.setupToolbar(this, layout, R.id.appbar);
    }

    /**
     * 初始化标题
     */
    protected void initTitleBar() {
        // Must run after inflateContent, because at that point only activity_base has been
        // inflated; any id it lacks leaves its field null and the matching helper throws.
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.title);
        titleRightText = findViewById(R.id.title_right);
        filterText = findViewById(R.id.tv_filter);
        leftImage = findViewById(R.id.left_image);
        ImageView tipsImage = findViewById(R.id.tips_image);
        shareImage = findViewById(R.id.iv_share);
        // The back arrow goes through onBackPressed, so the soft keyboard is hidden first, the
        // same as with the system back key.
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }


    /**
     * 加载框消失
     */
    public void dismissLoading() {
        // Both checks let this be called at any time, including after onDestroy nulled the dialog,
        // with no effect.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 隐藏筛选按钮
     */
    protected void hideFilter() {
        filterText.setVisibility(View.GONE);
    }


    /**
     * 标题右侧隐藏
     */
    protected void hideTitleRight() {
        titleRightText.setVisibility(View.GONE);
    }

    /**
     * 隐藏工具栏
     */
    protected void hideToolbar() {
        // Looked up on every call instead of being cached; findViewById returns null when the
        // layout has no such id.
        findViewById(R.id.toolbar).setVisibility(View.GONE);
    }



    /**
     * 隐藏标题栏
     */
    protected void hideAppbar() {
        findViewById(R.id.appbar).setVisibility(View.GONE);
    }




    /**
     * 设置筛选按钮文字
     *
     * @param text 文字
     */
    protected void setFilterText(String text) {
        filterText.setText(text);
    }



    /**
     * 设置筛选按钮点击
     *
     * @param listener 点击事件
     */
    protected void setFilterClickListener(View.OnClickListener listener) {
        filterText.setOnClickListener(listener);
    }



    /**
     * 设置标题右侧按钮点击
     *
     * @param listener 点击事件
     */
    protected void setTitleRightClickListener(View.OnClickListener listener) {
        titleRightText.setOnClickListener(listener);
    }




    /**
     * 设置标题右侧按钮文字
     *
     * @param text 文字
     */
    protected void setTitleRightText(String text) {
        titleRightText.setText(text);
    }

    /**
     * 设置标题文字
     *
     * @param id 文字ID
     */
    protected void setTitleText(int id) {
        titleText.setText(id);
    }


    /**
     * 设置标题文字
     *
     * @param title 文字
     */
    protected void setTitleText(String title) {
        titleText.setText(title);
    }

    public void showLoading() {
        // The empty message falls back to the default text in showLoading(String).
        showLoading("");
    }

    public void showLoading(String message) {
        // Recreated lazily when onDestroy has already cleared the field.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity2);
        }
        // A second call while the dialog is showing does nothing, so the first message stays; for
        // example, showLoading("A") then showLoading("B") still shows "A".
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setMessage(TextUtils.isEmpty(message) ? "加载中。。。" : message);
        }
    }

    /**
     * 显示筛选按钮
     */
    protected void showFilter() {
        filterText.setVisibility(View.VISIBLE);
    }


    /**
     * 显示标题右侧
     */
    protected void showTitleRight() {
        titleRightText.setVisibility(View.VISIBLE);
    }

    /**
     * 显示标题栏
     */
    protected void showAppbar() {
        findViewById(R.id.appbar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed and the screen still leaves in the same back press.
        if (KeyboardUtils.isKeyboardShown(this)) {
            KeyboardUtils.hideKeyboard(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context2 = this;
        this.activity2 = this;
        ActivityHelper.setup(this);
        // Registration needs at least one @Subscribe method, and onTokenInvalid supplies it; it is
        // paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        loadingDialog = new LoadingDialog(activity2);
        // inflateContent must come before initTitleBar, because the title views exist only once
        // activity_base is inflated.
        inflateContent(R.layout.activity_base);
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A showing dialog is dismissed before its reference is dropped, so it does not outlive
        // the window.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }

        // Without this the bus keeps a reference to the destroyed activity and keeps delivering
        // TokenEvent to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode delivers on the UI thread wherever the event was posted, which showing a dialog
     * requires.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenInvalid(TokenEvent event) {
        // Every live BaseActivity receives the event, so this check stops a dialog that getDialog
        // returns while it is already on screen from being shown again.
        if (!ExpiredLoginDialog.getDialog().isShowing()) {
            DialogUtils.showDialog(ExpiredLoginDialog.getDialog());
        }
    }

    /**
     * 设置内容
     *
     * @param layoutResID 布局id
     */
    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated into contentLayout below the base frame instead of replacing the
        // window content.
        LayoutInflater.from(this).inflate(layoutResID, contentLayout, true);
    }


    /**
     * 设置内容
     *
     * @param view 布局 view
     **/
    @Override
    public void setContentView(View view) {
        // Views added this way stack vertically under the base layout and any earlier content.
        contentLayout.addView(view);
    }


    /**
     * 设置内容
     *
     * @param view   布局 view
     * @param params view的布局参数
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentLayout.addView(view, params);
    }

}
