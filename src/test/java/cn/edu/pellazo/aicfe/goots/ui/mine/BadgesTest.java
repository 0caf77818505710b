package cn.edu.pellazo.aicfe.goots.ui.mine;

import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.next;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.settle;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.tap;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTabHost;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The badges of the "mine" tab: the list of the semester, a badge's levels, the share page of an obtained one, and
 * the levels of another semester once it is chosen; each student's badges are their own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class BadgesTest {

    /** OnlineMainActivity with its "mine" tab chosen (the tab is chosen before the tabs' fragments are made). */
    public static OnlineMainActivity mineTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<OnlineMainActivity> controller = Robolectric.buildActivity(OnlineMainActivity.class).create();
        ((FragmentTabHost) controller.get().findViewById(R.id.tab_host)).setCurrentTab(1);
        controller.start().resume().visible();
        settle();
        return Screens.open(controller);
    }

    @After
    public void close() {
        Screens.closeAll();
    }

    /** Chooses the semester in the list's semester menu. */
    private static void chooseSemester(Activity list, String name) throws Exception {
        Screens.click(list.findViewById(R.id.tv_semester));
        settle();
        ListView semesters = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popup_sort);
        tap(semesters, name);
        settle();
    }

    /** The resource of the icon that the list shows beside the badge's name. */
    private static int icon(Activity list, String badge) {
        ImageView icon = ((View) Screens.withText(list.getWindow().getDecorView(), badge).getParent()).findViewById(R.id.iv_badge);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void obtainedBadgeOpensItsLevelsByTypeAndItsSharePage() throws Exception {
        SignIn.signIn();
        Screens.forgetCalls();
        OnlineMainActivity main = mineTab();
        Screens.click(main.findViewById(R.id.rl_badge));
        Activity list = next(main);
        assertTrue(list instanceof BadgeActivity);
        assertFalse(texts(list).toString(), texts(list).contains("筛选"));
        // A semester's list shows the badges obtained in it: 求知若渴 in 2026年秋季 (data/coach.json), none in 2024年秋季;
        // an obtained badge with its highlighted icon, the others with their plain one.
        chooseSemester(list, "2026年秋季");
        assertTrue(texts(list).toString(), texts(list).contains("LV.1"));
        assertTrue(texts(list).contains("未获得"));
        assertEquals(R.mipmap.icon_guide_info_highlight_lv1, icon(list, "求知若渴"));
        assertEquals(R.mipmap.icon_faq_normal_lv1, icon(list, "答疑达人"));

        tap(list, "求知若渴");
        Activity detail = next(list);
        assertTrue(detail instanceof BadgeDetailActivity);
        StandInServer.Call levels = lastCall("GET", "/portal.example/api/v1/badge/level");
        assertEquals("guide_info", levels.query.get("type"));

        Screens.click(detail.findViewById(R.id.tv_badge_share));
        Activity share = next(detail);
        assertTrue(share instanceof BadgeShareActivity);
        assertTrue(texts(share).toString(), texts(share).contains("求知若渴"));

        // After another semester is chosen, a badge's levels are those of that semester.
        chooseSemester(list, "2024年秋季");
        assertTrue(texts(list).toString(), !texts(list).contains("LV.1") && texts(list).contains("未获得"));
        tap(list, "求知若渴");
        next(list);
        StandInServer.Call obtained = lastCall("GET", "/portal.example/api/v1/badge/user_badge_detail");
        assertEquals("2024-2025", obtained.query.get("year_code"));
        assertEquals("1", obtained.query.get("semester"));
    }

    /** A badge not obtained shows its levels too: 答疑达人 LV.1, its condition in grey and 去学习. */
    @Test
    public void unobtainedBadgeShowsItsLevel() throws Exception {
        SignIn.signIn();
        OnlineMainActivity main = mineTab();
        Screens.click(main.findViewById(R.id.rl_badge));
        Activity list = next(main);
        tap(list, "答疑达人");
        Activity detail = next(list);
        assertTrue(texts(detail).toString(), texts(detail).containsAll(java.util.Arrays.asList("LV.1", "提出1个问题", "去学习")));
        assertEquals(R.mipmap.icon_faq_normal_lv1, icon(detail, "答疑达人"));
    }

    /** student01's badge is his: in 2026年秋季 student02 has obtained none. */
    @Test
    public void anotherStudentHasNotObtainedTheBadgesOfStudent01() throws Exception {
        SignIn.signIn("student02", "Study2024");
        OnlineMainActivity main = mineTab();
        Screens.click(main.findViewById(R.id.rl_badge));
        Activity list = next(main);
        chooseSemester(list, "2026年秋季");
        assertTrue(texts(list).toString(), !texts(list).contains("LV.1") && texts(list).contains("未获得"));
    }
}
