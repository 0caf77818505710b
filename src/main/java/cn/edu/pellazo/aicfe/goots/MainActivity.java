/*
 * Builds the main screen's tab bar from a fixed list of fragment class names. Each class is loaded
 * by reflection, and any that cannot be found is dropped. The classes actually added are recorded
 * in tabs, so later lookups use positions that match the tab widget. onCreate runs in order: tabs
 * first, then the NIM online-status observer and the EventBus registration, and last the
 * live-lesson jump, which needs the tabs to exist. onDestroy undoes the observer, the registration
 * and any pending handler callback. The current tab's fragment is found by its tag, the class
 * name. It gets successful activity results and the back key before the activity's own two-press
 * exit.
 */
package cn.edu.pellazo.aicfe.goots;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.event.TokenEvent;
import cn.edu.pellazo.aicfe.goots.ui.login.ExpiredLoginDialog;
import cn.edu.pellazo.aicfe.goots.utils.ActivityHelper;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DialogUtils;
import cn.edu.pellazo.aicfe.goots.utils.GootsLog;
import cn.edu.pellazo.aicfe.goots.utils.ToastHelper;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 双师模式主页: the home, live-lesson, one-to-one and question tabs. Their fragments cast their host to this
 * class. Each tab is named by its fragment's class; a tab whose class is not in the build is left out.
 */
public class MainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener {
    /**
     * Parallel to TAB_TITLES: the class at index i gets the title at index i, and the class name
     * doubles as the tab's tag.
     */
    private static final String[] TAB_CLASSES = {
            "cn.edu.pellazo.aicfe.goots.ui.ai.AIFragment",
            "cn.edu.pellazo.aicfe.goots.ui.live.LiveFragment",
            "cn.edu.pellazo.aicfe.goots.ui.recommend.One2OneNewFragment",
            "cn.edu.pellazo.aicfe.goots.ui.fqa.FaqCenterNewFragment"};
    private static final int[] TAB_TITLES = {R.string.main_home, R.string.main_live, R.string.main_one2one,
            R.string.main_faq};
    /**
     * Both constants are taken by index, so reordering TAB_CLASSES changes which tab they name.
     */
    private static final String TAB_LIVE = TAB_CLASSES[1];
    private static final String TAB_ONE2ONE = TAB_CLASSES[2];
    /**
     * The screen that enters a live lesson, reading the extra lesson_id.
     */
    private static final String JOIN_LIVE = "cn.edu.pellazo.aicfe.goots.ui.coach.JoinLiveActivity";

    private FragmentTabHost tabHost;
    /**
     * Class names of the tabs really added, in order. A name's index here is its child index in
     * the tab widget, which differs from its TAB_CLASSES index once a class is skipped. For
     * example, without the first class the one-to-one tab is index 1 here, not 2.
     */
    private final List<String> tabs = new ArrayList<>();
    /**
     * Set by the first back press and cleared by a handler callback 2000 ms later.
     */
    private boolean backPressedOnce = false;
    /**
     * Runs on the main looper; its pending callbacks are dropped in onDestroy.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupTabs();
        AppPreferences.getInstance().setStudentLogin(true);
        // 监听用户在使用中被强制下线
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
        // A refused token (TokenEvent) shows ExpiredLoginDialog here, as on every BaseActivity screen.
        ActivityHelper.addActivity(this);
        // onTokenInvalid only receives events after this registration; it is matched by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Runs after setupTabs because enterLive reads tabs and tabHost.
        enterLive(getIntent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenInvalid(TokenEvent event) {
        // getDialog hands back one shared dialog, so the isShowing check keeps several token
        // events from showing it again while it is open.
        if (!ExpiredLoginDialog.getDialog().isShowing()) {
            DialogUtils.showDialog(ExpiredLoginDialog.getDialog());
        }
    }

    private void setupTabs() {
        tabHost = findViewById(R.id.tab_host);
        // setup must run before any addTab; the tab fragments are placed in R.id.realtabcontent.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < TAB_CLASSES.length; i++) {
            Class<?> type;
            try {
                // A class missing from the build is logged and skipped along with its title, and
                // nothing is added to tabs for it.
                type = Class.forName(TAB_CLASSES[i]);
            } catch (ClassNotFoundException e) {
                GootsLog.logErrorMessage("MainActivity tab not in the build: " + TAB_CLASSES[i]);
                continue;
            }
            // Added to tabs before addTab, so the list index and the widget index stay the same.
            tabs.add(TAB_CLASSES[i]);
            View indicator = getLayoutInflater().inflate(R.layout.item_main_double_tab, tabHost.getTabWidget(), false);
            ((TextView) indicator.findViewById(R.id.tv_title)).setText(TAB_TITLES[i]);
            // The class name is the tab tag that currentFragment later uses to find the fragment.
            tabHost.addTab(tabHost.newTabSpec(TAB_CLASSES[i]).setIndicator(indicator), type, null);
        }
        tabHost.setOnTabChangedListener(this);
        // Called once all tabs exist, to set the red point's first state.
        checkCurrentTab();
    }

    /**
     * A jump to a live lesson (AppJumpActivity's live_enter) opens the live tab and enters the lesson.
     */
    private void enterLive(Intent intent) {
        String lessonId = intent.getStringExtra("lesson_id");
        // Both the boolean extra live and a non-empty lesson_id are needed; a missing or empty id
        // does nothing.
        if (!intent.getBooleanExtra("live", false) || TextUtils.isEmpty(lessonId)) {
            return;
        }
        // The live tab is selected only if it was added, but the lesson is started either way.
        if (tabs.contains(TAB_LIVE)) {
            tabHost.setCurrentTabByTag(TAB_LIVE);
        }
        // The target screen is named by string through setClassName, so it needs no compile-time
        // reference.
        Intent join = new Intent().setClassName(this, JOIN_LIVE);
        join.putExtra("lesson_id", lessonId);
        startActivity(join);
    }

    /**
     * Shows the red point of the one-to-one tab while a teacher's message waits (AppPreferences' tips flag).
     */
    public void checkCurrentTab() {
        // A missing one-to-one tab gives -1 and nothing is shown; otherwise the index in tabs is
        // the widget child index.
        int index = tabs.indexOf(TAB_ONE2ONE);
        if (index < 0) {
            return;
        }
        // The red point lives in the indicator inflated for that tab in setupTabs.
        View point = tabHost.getTabWidget().getChildTabViewAt(index).findViewById(R.id.iv_red_point);
        point.setVisibility(AppPreferences.getInstance().isHaveTips() ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing when the given activity is null or already finishing.
     */
    public void showBadgeDialog(Activity activity, BadgeBean badge, BadgeBean nextBadge) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogUtils.showDialog(DialogUtils.showBadgeDialog(activity, badge, nextBadge));
    }

    private Fragment currentFragment() {
        // FragmentTabHost adds each tab's fragment under its tab tag, the class name, so this
        // finds the fragment of the selected tab or null.
        return getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens the tabs started with the activity go on to the current tab.
        if (resultCode == RESULT_OK) {
            Fragment fragment = currentFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        checkCurrentTab();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = currentFragment();
            // The current fragment gets the back key first; if it handles the key, the activity
            // does nothing more.
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).handleBackPressed()) {
                return true;
            }
            // The first press only sets the flag, shows the toast and schedules the reset. A
            // second press within 2000 ms finds the flag set and falls through to super, which
            // finishes the screen. A press after 2000 ms starts over.
            if (!backPressedOnce) {
                backPressedOnce = true;
                handler.postDelayed(() -> backPressedOnce = false, 2000);
                ToastHelper.showToastText("再按一次退出程序");
                return true;
            }
        }
        // Other keys and the second back press get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Passing false removes the observer that onCreate registered with true.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        EventBus.getDefault().unregister(this);
        // Drops a pending backPressedOnce reset so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 账号被踢下线时回到启动页
     */
    private final Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            // Only statuses for which wontAutoLogin is true send the user back to the start
            // screen; any other status is ignored.
            if (statusCode.wontAutoLogin()) {
                SplashActivity.launchKickedOut(MainActivity.this, true);
            }
        }
    };
}
