/*
 * Main screen that holds two tabs in a FragmentTabHost, the live course fragment and the mine
 * fragment. Each tab is tagged with its title string so that later lookups can find its fragment
 * by that tag. onCreate builds the tabs, marks the student as logged in, starts the keep-alive and
 * heartbeat services, registers an online status observer, checks for updates and asks for phone
 * state and storage permissions if either one is missing. Activity results, new intents and back
 * presses go to the current tab's fragment first. A two-second flag means the back key must be
 * pressed twice before default handling runs, and a kicked-out status sends the user to the splash
 * screen.
 */
package cn.edu.pellazo.aicfe.goots.ui.same;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SplashActivity;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.ui.mine.MineFragment;
import cn.edu.pellazo.aicfe.goots.update.UpdateManager;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.request.PermissionBuilder;

/**
 * 主界面
 * <p>
 * 包含直播课和我的两个Tab
 */
public class OnlineMainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener {

    private FragmentTabHost tabHost;

    /**
     * Parallel arrays indexed by tab position, where index 0 is the live tab and index 1 is the
     * mine tab; tabClasses, tabTitles and tabIcons must keep the same length and order.
     */
    private Class[] tabClasses = {OnlineLiveFragment.class, MineFragment.class};

    /**
     * The resolved title text also serves as the tab tag and the fragment tag, which every
     * findFragmentByTag call rebuilds with getTabTitle.
     */
    private int[] tabTitles = {R.string.main_interactive_online, R.string.main_mine};

    private int[] tabIcons = new int[]{R.drawable.nav_button_livetv_selector, R.drawable.nav_button_my_selector};





    /**
     * 从其它地方进入主界面
     */
    public static void launch(Activity from) {
        Intent intent = new Intent(from, OnlineMainActivity.class);
        // CLEAR_TOP removes activities above an existing instance; when that instance receives the
        // intent, onNewIntent switches the live tab to ongoing.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 为Tab标签创建自定义视图
     */
    private View createTabView(int index) {
        View rootView = getLayoutInflater().inflate(R.layout.item_main_tab, null);
        TextView tv = rootView.findViewById(R.id.tv_title);
        ImageView iv = rootView.findViewById(R.id.iv_image);
        tv.setText(tabTitles[index]);
        iv.setImageResource(tabIcons[index]);
        android.view.ViewGroup.LayoutParams lp = iv.getLayoutParams();
        // The icon is forced to a 24dp square, converted to pixels by DensityUtils.
        lp.width = DensityUtils.dp2px(24.0F);
        lp.height = DensityUtils.dp2px(24.0F);
        iv.setLayoutParams(lp);
        return rootView;
    }


    private void setupTabs() {

        tabHost = findViewById(R.id.tab_host);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        for (int i = 0; i < tabClasses.length; i++) {
            // The tag is the localized title; for example, index 0 uses the text of
            // main_interactive_online.
            tabHost.addTab(tabHost.newTabSpec(getTabTitle(tabTitles[i]))
                    .setIndicator(createTabView(i)), tabClasses[i], null);
        }
        try {
            // Wrapped so that an exception from the tab widget does not stop setup; the change
            // listener is still set afterwards.
            tabHost.getTabWidget().setDividerDrawable(android.R.color.transparent);
        } catch (Exception e) {
        }
        tabHost.setOnTabChangedListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_main);
        setupTabs();
        AppPreferences.getInstance().setStudentLogin(true);
        KeepLiveService.startKeepLive(this);
        HeartBeatService.startKeepLive(this);
        /**
         *  监听用户在使用中被强制下线
         */
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);

        checkUpdate();
        // Asks for both permissions together when either one is missing. The builder shows a
        // reason dialog before asking, and the null callback means the outcome is not handled
        // here.
        if(!PermissionX.isGranted(OnlineMainActivity.this, Manifest.permission.READ_PHONE_STATE)
                ||!PermissionX.isGranted(OnlineMainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            PermissionBuilder request = PermissionX.init(OnlineMainActivity.this).permissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE
            );
            request.explainReasonBeforeRequest();
            request.onExplainRequestReason((scope, deniedList) -> {
                String message = "好双师需要您授权开启以下权限";
                scope.showRequestReasonDialog(deniedList, message, "我知道了");
            });
            request.request(null);
        }
    }


    private void checkUpdate() {
        UpdateManager.getInstance().checkUpdate();
    }


    //默认是正在进行
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Finds the live fragment by its tab tag; if it has not been created yet, the call on
            // null throws and the exception is only printed.
            OnlineLiveFragment fragment = (OnlineLiveFragment) this.getSupportFragmentManager().
                    findFragmentByTag(getTabTitle(tabTitles[0]));
            fragment.selectOngoingTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTabTitle(int tabTitle) {
        return getResources().getString(tabTitle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                Fragment fragment = this.getSupportFragmentManager().
                        findFragmentByTag(getTabTitle(tabTitles[tabHost.getCurrentTab()]));
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        GootsLog.logErrorMessage("onTabChanged tabId:" + tabId);

    }

    /**
     * True for two seconds after the first back press; message 7 on the handler clears it.
     */
    private boolean backPressedOnce = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 7 is the delayed reset sent by onKeyDown.
            if (msg.what == 7) {
                backPressedOnce = false;
            }
        }
    };

    @Override
    public void onBackPressed() {
        try {
            // The current fragment gets the first chance at the back press; a cast or null failure
            // is printed and back handling continues.
            BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(getTabTitle(tabTitles[tabHost.getCurrentTab()]));
            if (fragment.handleBackPressed()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Skips default back handling once the activity is already finishing.
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(getTabTitle(tabTitles[tabHost.getCurrentTab()]));
                if (fragment.handleBackPressed()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The first press shows the exit toast, sets the flag and schedules its reset after
            // 2000 ms; a second press within that window falls through to default key handling.
            if (!backPressedOnce) {
                handler.sendEmptyMessageDelayed(7, 2000);
                ToastHelper.showToastText("再按一次退出程序");
                backPressedOnce = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending reset messages so the handler does not run after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // 注销监听用户在使用中被强制下线
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Writes student state 1 each time the screen resumes.
        AppPreferences.getInstance().setStudentState(1);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * 账号被踢下线状态监听
     */
    private Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            // 被踢下线时回到启动页
            if (statusCode.wontAutoLogin()) {
                // Only statuses for which wontAutoLogin is true leave the screen, opening the
                // splash screen in kicked-out mode; all other statuses are ignored.
                GootsLog.logErrorMessage("被其他端踢出");
                SplashActivity.launchKickedOut(OnlineMainActivity.this, true);
            }
        }
    };
}
