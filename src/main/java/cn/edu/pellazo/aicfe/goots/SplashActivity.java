/*
 * Decides where the app goes at launch and guards the first screen. onCreate closes an extra copy
 * that is not the task root unless it came with a kick-out, re-login or jump extra. It also shuts
 * the app down on rooted devices and, after an upgrade, shows three guide pages that set
 * navigationSuppressed until the last page calls onStartExperience. Each onResume runs
 * checkKickedOut, which either shows the kick-out dialog or goes to checkLoginAndEnter. A stored
 * login is refreshed through CaLoginUtil and leads to checkChangeMode and the main screen;
 * otherwise enterApp opens the CA login. The handler carries the delayed exit and double-back
 * messages, and lastNavigateTime keeps enterApp from navigating twice within one second.
 */
package cn.edu.pellazo.aicfe.goots;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.adapter.GuidePagerAdapter;
import cn.edu.pellazo.aicfe.goots.base.ActivityLauncher;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;
import cn.edu.pellazo.aicfe.goots.service.HeartBeatService;
import cn.edu.pellazo.aicfe.goots.service.KeepLiveService;
import cn.edu.pellazo.aicfe.goots.ui.splash.BaseGuideFragment;
import cn.edu.pellazo.aicfe.goots.ui.splash.DepthPageTransformer;
import cn.edu.pellazo.aicfe.goots.ui.splash.GuideCoachFragment;
import cn.edu.pellazo.aicfe.goots.ui.splash.GuideCoachMoreFragment;
import cn.edu.pellazo.aicfe.goots.ui.splash.GuideRecommendFragment;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.AppUtil;
import cn.edu.pellazo.aicfe.goots.utils.CaLoginUtil;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.LogoutUtil;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import rx.subscriptions.CompositeSubscription;

public class SplashActivity extends AppCompatActivity implements GuideCoachMoreFragment.ExperienceStartListener {

    private Activity activity;
    private LoadingDialog loadingDialog;
    private ViewPager guidePager;
    private GuidePagerAdapter guideAdapter;
    /**
     * Maps the page id of each guide page to its colour array. addGuidePage fills it, and the
     * DepthPageTransformer given this same instance reads it.
     */
    private SparseArray<int[]> pageColors = new SparseArray<>();

    /**
     * True while the guide pages are showing. The loading dialog and the navigation paths check it
     * and do nothing until onStartExperience clears it.
     */
    private boolean navigationSuppressed = false;
    /**
     * Stays true until a stored login succeeds; after that, onStartExperience goes to the main
     * screen instead of the login page.
     */
    private boolean firstLaunch = true;
    /**
     * On unrooted devices onCreate overwrites this from the "kick_out" extra, and it is cleared
     * once the kick-out dialog has been shown.
     */
    private boolean kickedOut = true;
    /**
     * Time of the last navigation that enterApp accepted, used as a one-second throttle.
     */
    private long lastNavigateTime = 0L;

    /**
     * True during the two seconds after a first back press; message 7 resets it.
     */
    private boolean exitPending = false;
    // Message 7 ends the double-back-to-exit window, 17476 closes the app
    private Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 7:
                    exitPending = false;
                    break;
                case 17476:
                    finishAffinity();
                    System.exit(0);
                    break;
                default:
                    break;
            }
        }
    };

    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Each launcher clears the current task and starts the splash in a new task, so the flow
     * restarts from onCreate with the given extras.
     */
    public static void launchForChangeMode(Context context, String mode) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("change_mode", mode);
        context.startActivity(intent);
    }

    public static void launchKickedOut(Context context, boolean fromPc) {
        launchWithKickOut(context, fromPc, false);
    }

    public static void launchForJump(Context context, boolean isJump, String jumpInfo) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("jump", isJump);
        intent.putExtra("jump_info", jumpInfo);
        context.startActivity(intent);
    }

    public static void launchWithKickOut(Context context, boolean fromPc, boolean reLogin) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("kick_out", fromPc);
        intent.putExtra("re_login", reLogin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // A splash that is not the task root and carries none of the three extras is a second
        // launch on top of a running task, so it closes at once.
        if (!isTaskRoot() && !getIntent().getBooleanExtra("kick_out", false)
            && !getIntent().getBooleanExtra("re_login", false)
            && !getIntent().getBooleanExtra("jump", false)) {
            finish();
            return;
        }

        if (ActivityHelper.isRooted()) {
            DialogUtils.showOneButtonDialogWithText(activity,
                "该设备已被root，存在数据泄露风险，暂无法使用App，即将自动关闭。",
                "我知道了", v -> exitApp(v)).show();

            // The app exits after three seconds whether or not the dialog button is tapped.
            handler.sendEmptyMessageDelayed(17476, 3000);
        } else {
            ActivityHelper.configure(activity);
            setContentView(R.layout.activity_splash);
            kickedOut = getIntent().getBooleanExtra("kick_out", false);

            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
            int version = AppPreferences.getInstance().getVersionCode();
            // Example: a stored version of 5 with app version 6 shows the guide and suppresses
            // navigation. onStartExperience then stores 6, so the guide is skipped next time.
            if (version < AppUtil.getAppVersionCode()) {
                navigationSuppressed = true;
                initGuidePages();
            }
        }
    }

    private void initGuidePages() {
        guidePager = findViewById(R.id.view_pager);
        guidePager.setVisibility(View.VISIBLE);
        // A limit of 2 keeps all three guide pages in memory.
        guidePager.setOffscreenPageLimit(2);
        guideAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        addGuidePage(new GuideRecommendFragment());
        addGuidePage(new GuideCoachFragment());
        GuideCoachMoreFragment moreFragment = new GuideCoachMoreFragment();
        moreFragment.setExperienceStartListener(this);
        addGuidePage(moreFragment);
        guidePager.setAdapter(guideAdapter);
        guidePager.setPageTransformer(true, new DepthPageTransformer(1.2f, 0.5f, pageColors));
    }

    private void addGuidePage(BaseGuideFragment guideFragment) {
        guideAdapter.addFragment(guideFragment);
        pageColors.append(guideFragment.getPageId(), guideFragment.getPageColors());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Pending exit and navigation messages are dropped; onKeyDown, enterApp and the back
            // callback check handler for null before posting.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (!subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GootsLog.logErrorMessage("SplashActivity onBackPressed ");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        GootsLog.logErrorMessage("SplashActivity onKeyDown keycode:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first back press opens a two-second window and consumes the key. A second press
            // inside that window falls through to the default key handling.
            if (!exitPending && handler != null) {
                handler.sendEmptyMessageDelayed(7, 2000);
                ToastHelper.showToastText("再按一次退出程序");
                exitPending = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp(View v) {
        finishAffinity();
        System.exit(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from another activity hides the guide once it no longer suppresses navigation.
        if (!navigationSuppressed && guidePager != null && guidePager.getVisibility() == View.VISIBLE) {
            guidePager.setVisibility(View.GONE);
        }

        // onActivityResult runs before onResume, so clearing kickedOut here sends the following
        // checkKickedOut straight to the login check. A cancelled request 17 closes the splash
        // instead.
        if (resultCode == RESULT_OK && requestCode == 17) {
            kickedOut = false;
        } else if (resultCode == RESULT_CANCELED && requestCode == 17) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!ActivityHelper.isRooted()) {
            // Runs on every resume, so coming back to this screen repeats the login check and the
            // navigation.
            checkKickedOut();
        }
    }

    @Override
    public void onStartExperience() {
        GootsLog.logErrorMessage("onStartExperience");
        // Saving the current version marks the guide as seen.
        AppPreferences.getInstance().setVersionCode(AppUtil.getAppVersionCode());
        navigationSuppressed = false;
        // firstLaunch is still true when no stored login has succeeded, so the user goes to the
        // login page; otherwise the main screen opens.
        if (firstLaunch) {
            enterApp("");
        } else {
            checkChangeMode();
        }

    }

    private void checkKickedOut() {
        if (kickedOut) {
            // Cleared first so the dialog shows only once per kick-out launch.
            kickedOut = false;
            AuthService authService = NIMClient.getService(AuthService.class);
            int clientType = authService.getKickedClientType();
            String type;
            // Client types 4, 16 and 32 each get their own label; any other value gets the mobile
            // label.
            switch (clientType) {
                case 4:
                    type = "电脑端";
                    break;
                case 16:
                    type = "网页端";
                    break;
                case 32:
                    type = "服务端";
                    break;
                default:
                    type = "移动端";
            }

            GootsLog.logErrorMessage("SplashActivity " + "被" + type + "端踢出");
            DialogUtils.showOneBtnLayoutDialog(SplashActivity.this, String.format(getString(R.string.kickout_content), type),
                v -> checkLoginAndEnter());
            // Logout and stopping both services happen at once, while the dialog is still showing;
            // its button then runs the normal login check.
            LogoutUtil.logout();
            KeepLiveService.stopKeepLive(this);
            HeartBeatService.stopKeepLive(this);
        } else {
            if (getIntent().getBooleanExtra("jump", false)) {
                String jumpInfo = getIntent().getStringExtra("jump_info");
            }
            checkLoginAndEnter();
        }
    }

    private void checkLoginAndEnter() {
        // Needs both login_success and a non-empty access_token; without them the login page opens
        // after one second.
        boolean loginSuccess = (Boolean) AppPreferences.getInstance().getObject("login_success", false);
        if (loginSuccess && !TextUtils.isEmpty((String) AppPreferences.getInstance().getObject("access_token", ""))) {
            if (!navigationSuppressed) {
                // No loading dialog is shown while the guide is visible.
                loadingDialog.show();
            }
            CaLoginUtil.getInstance().init(activity, new CaLoginUtil.LoginCallback2() {
                @Override
                public void onLoginError(String loginError) {
                    dismissLoadingDialog();
                    // enterApp shows the error text as a toast before the login page opens.
                    enterApp(loginError);
                }

                @Override
                public void onLoginSuccess(UserInfo userInfo, PersonInfo personInfo) {
                    firstLaunch = false;
                    dismissLoadingDialog();
                    // A successful refresh skips the login page and continues to the main screen.
                    checkChangeMode();
                }

                @Override
                public void onLoginBlocked() {
                    dismissLoadingDialog();
                    enterApp("");
                }
            });
        } else {
            enterAfterDelay();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void enterAfterDelay() {
        // While the guide is showing nothing is posted, and navigation waits for
        // onStartExperience.
        if (!navigationSuppressed) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterApp("");
                }
            }, 1000);
        }
    }

    private void exitToLogin() {
        ActivityLauncher.openCALogin(activity);
        finish();
    }

    private void showMessageAndEnter(int resId) {
        enterApp(activity.getResources().getString(resId));
    }

    private void enterApp(String error) {
        // Example: calls at 0 ms and 600 ms navigate only once, because the second sees a gap
        // under 1000 ms; a call at 1200 ms would pass. The time is recorded even while navigation
        // is suppressed.
        if (System.currentTimeMillis() - lastNavigateTime > 1000L) {
            lastNavigateTime = System.currentTimeMillis();
            if (!navigationSuppressed) {
                if (!TextUtils.isEmpty(error)) {
                    ToastHelper.showToastText(error);
                    if (handler != null) {
                        // With an error, the login page opens one second later so the toast can be
                        // read; if the handler is already gone it opens at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exitToLogin();
                            }
                        }, 1000);
                    } else {
                        exitToLogin();
                    }
                } else {
                    exitToLogin();
                }
            }
        }
    }

    private void checkChangeMode() {
        dismissLoadingDialog();
        if (!navigationSuppressed) {
            // change_mode is null when the splash was not started through launchForChangeMode.
            String changeMode = getIntent().getStringExtra("change_mode");
            CaLoginUtil.getInstance().toMainWithAction(activity, changeMode, new CaLoginUtil.ToMainListener() {
                @Override
                public void onSkip() {
                    // A skip from CaLoginUtil is treated as a login that is not allowed: its
                    // message is shown as a toast and the login page follows.
                    showMessageAndEnter(R.string.dont_allowed_login);
                }

                @Override
                public void onBackPressed() {
                    // Works like onKeyDown, except that a second press inside the window finishes
                    // the splash directly.
                    if (!exitPending && handler != null) {
                        handler.sendEmptyMessageDelayed(7, 2000);
                        exitPending = true;
                        ToastHelper.showToastText("再按一次退出程序");
                    } else {
                        finish();
                    }
                }
            });
        }
    }
}
