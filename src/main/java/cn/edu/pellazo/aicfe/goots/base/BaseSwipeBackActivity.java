/*
 * Swipe-back base activity: on create it stores itself as context and activity, runs
 * ActivityHelper.setup and builds a loading dialog; on destroy it dismisses that dialog if it is
 * showing and drops it.
 */
package cn.edu.pellazo.aicfe.goots.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.aicfe.swipeback.SwipeBackActivity;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

/**
 * 支持滑动返回的 基类  Activity
 */

public class BaseSwipeBackActivity extends SwipeBackActivity {
    public Context context;
    public Activity activity;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        this.activity = this;
        ActivityHelper.setup(this);
        loadingDialog = new LoadingDialog(activity);
    }


    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the reference is cleared, so its window is
        // not left attached after the activity ends.
        super.onDestroy();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

}
