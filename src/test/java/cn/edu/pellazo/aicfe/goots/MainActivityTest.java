package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.base.BaseFragment;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;
import cn.edu.pellazo.aicfe.goots.bean.TeacherMessage;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.observer.IMMessageReceiver;
import cn.edu.pellazo.aicfe.goots.ui.fqa.FaqQuestionListMineActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.CALoginActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.LeaveMessageActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.JsonUtils2;

import com.nd.uc.account.NdUc;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The main screen: its tabs, the red point that a teacher's message and the one-to-one tab's count raise (and reading
 * the messages ends), the expiry of the session, the jump into a live lesson and the badge dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        SignIn.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Each tab shows the fragment its tag names, a BaseFragment that casts its host to MainActivity. */
    @Test
    public void hostsTheFourTabFragments() throws Exception {
        SignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabHost = main.findViewById(R.id.tab_host);
        assertEquals(4, tabHost.getTabWidget().getTabCount());
        for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
            tabHost.getTabWidget().getChildTabViewAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
            assertTrue(fragment instanceof BaseFragment);
            assertEquals(tabHost.getCurrentTabTag(), fragment.getClass().getName());
            assertTrue(fragment.isResumed());
        }
        Screens.settle(); // the tabs' answers arrive in this test, not in the next one
    }

    /** checkCurrentTab: a teacher's message to this user, and only to this user, raises the one-to-one tab's red point. */
    @Test
    public void teacherMessageToThisUserRaisesTheRedPoint() throws Exception {
        SignIn.signIn();
        AppPreferences.getInstance().setHaveTips(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View redPoint = oneToOneTab(main).findViewById(R.id.iv_red_point);

        receive("someone-else");
        assertFalse(AppPreferences.getInstance().isHaveTips());
        assertEquals(View.GONE, redPoint.getVisibility());

        receive(AppPreferences.getInstance().getUserId());
        assertTrue(AppPreferences.getInstance().isHaveTips());
        assertEquals(View.VISIBLE, redPoint.getVisibility());
    }

    /**
     * The one-to-one tab loads the count of the teacher messages not yet read: the tab's red point shows it until the
     * messages page (辅导记录, a coaching of the list) clears it. student02: no other test reads its messages.
     */
    @Test
    public void theOneToOneTabsRedPointGoesAwayAfterTheMessagesAreRead() throws Exception {
        SignIn.signIn("student02", "Study2024");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View tab = oneToOneTab(main);
        View redPoint = tab.findViewById(R.id.iv_red_point);
        tab.performClick();
        assertTrue(SignIn.await(() -> redPoint.getVisibility() == View.VISIBLE));
        assertEquals("1", ((TextView) main.findViewById(R.id.view_red_point)).getText().toString());

        Screens.tap(main, "辅导记录");
        Activity history = Screens.next(main);
        Screens.tap(history, "李老师");
        Activity messages = Screens.next(history);
        assertTrue(messages instanceof LeaveMessageActivity);
        // the thread is the student's own: his teacher's message, none of student01's
        List<String> thread = Screens.texts(messages);
        assertTrue(thread.toString(), thread.contains("完形填空先读首尾句，再看选项") && !thread.contains("明白了，连接AC"));
        controller.pause().resume();

        assertTrue(SignIn.await(() -> redPoint.getVisibility() == View.GONE));
        controller.pause().stop().destroy();
    }

    private static View oneToOneTab(MainActivity main) {
        TabWidget tabs = ((FragmentTabHost) main.findViewById(R.id.tab_host)).getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getChildTabViewAt(i);
            if (main.getString(R.string.main_one2one).equals(((TextView) tab.findViewById(R.id.tv_title)).getText().toString())) {
                return tab;
            }
        }
        throw new AssertionError("no one-to-one tab");
    }

    /**
     * A 401 to the stored token (the server ended the session) shows the expiry dialog on the screen open then; its
     * button signs out and ends on the sign-in screen. Every expiry of one run does so: after signing in again (as
     * student02), the server refuses the ended token on the Q&A server's my-questions list too, and 我的提问 shows it.
     */
    @Test
    public void everyExpiryShowsTheDialogWhoseButtonLeadsToSignIn() throws Exception {
        SignIn.signIn();
        ApiClient.createAuthService(GootsApi.class).logout().execute();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        confirmEndsOnSignIn(main.get());
        main.pause().stop().destroy();

        SignIn.signIn("student02", "Study2024");
        ApiClient.createAuthService(GootsApi.class).logout().execute();
        Activity faqTab = Robolectric.buildActivity(Activity.class).setup().get();
        FaqQuestionListMineActivity.launch(faqTab, "0");
        confirmEndsOnSignIn(Robolectric.buildActivity(FaqQuestionListMineActivity.class,
                shadowOf(faqTab).getNextStartedActivity()).setup().get());
    }

    /** The expiry dialog shows on the screen; its button signs out and ends on the sign-in screen. */
    private void confirmEndsOnSignIn(Activity screen) throws Exception {
        assertTrue(SignIn.await(() -> expiryDialogOn(screen) != null));
        expiryDialogOn(screen).findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(false, AppPreferences.getInstance().getObject("login_success", true));
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(CALoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static Dialog expiryDialogOn(Activity screen) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView content = dialog.isShowing() ? dialog.findViewById(R.id.content) : null;
            if (content != null && "登录过期，请重新登录。".equals(content.getText().toString())
                    && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen) {
                return dialog;
            }
        }
        return null;
    }

    private static void receive(String userId) {
        TeacherMessage message = new TeacherMessage();
        message.setType(100);
        message.setUserid(userId);
        IMMessageReceiver.getInstance().onEvent(Collections.singletonList(
                MessageBuilder.createTextMessage("teacher", SessionTypeEnum.P2P, JsonUtils2.toJson(message))));
    }

    /** AppJumpActivity's live_enter hands the lesson to MainActivity, which enters it. */
    @Test
    public void liveJumpEntersTheLesson() throws Exception {
        SignIn.signIn();
        NdUc.getIAuthenticationManager().login(SignIn.ACCOUNT, SignIn.PASSWORD, null, null);
        String args = new JSONObject().put("action", "live_enter").put("id", " 9 ").toString();
        Intent jump = new Intent(app, AppJumpActivity.class).putExtra("args", args).putExtra("from_main", true);
        Robolectric.buildActivity(AppJumpActivity.class, jump).setup();
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        Robolectric.buildActivity(MainActivity.class, toMain).setup();

        Intent join = shadowOf(app).getNextStartedActivity();
        assertEquals("cn.edu.pellazo.aicfe.goots.ui.coach.JoinLiveActivity", join.getComponent().getClassName());
        assertEquals("9", join.getStringExtra("lesson_id"));
        NdUc.getIAuthenticationManager().logout();
    }

    /** A badge that arrives after the screen is closed shows nothing. */
    @Test
    public void badgeDialogOnlyWhileTheScreenIsOpen() throws Exception {
        SignIn.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BadgeBean badge = new BadgeBean();
        badge.setType("resource");
        badge.setName("微课达人");
        badge.setLevel(1);
        BadgeBean next = new BadgeBean();
        next.setLevel(2);
        ShadowDialog.reset();

        main.showBadgeDialog(main, badge, next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("微课达人LV.1", ((TextView) dialog.findViewById(R.id.tv_badge_detail)).getText().toString());
        dialog.dismiss();

        ShadowDialog.reset();
        main.finish();
        main.showBadgeDialog(main, badge, next);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
