package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The lesson lists as the app shows them: the live tab of MainActivity with its three CourseListFragments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class, qualifiers = "w411dp-h891dp")
public class LessonListsTest {

    @Before
    public void forgetRepeats() throws Exception {
        Screens.forgetRepeats();
    }

    @Test
    public void liveTabListsOngoingAndNotStartedLessonsAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        View root = main.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("分数的加减法"));

        main.findViewById(R.id.rb_not_start).performClick();
        Screens.settle();
        Screens.tapRow(root, "三角形的内角和");
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseNotStartActivity.class.getName(), started.getComponent().getClassName());
        GootsNotStartLessonBean lesson = (GootsNotStartLessonBean) started.getSerializableExtra("course_info");
        assertEquals("9", lesson.getLive_lesson_id());
    }

    @Test
    public void allSpecialsListsThePostersAndOpensOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        main.findViewById(R.id.tv_all_special).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AllSpecialActivity.class.getName(), started.getComponent().getClassName());

        int since = StandInServer.calls().size();
        AllSpecialActivity specials = Robolectric.buildActivity(AllSpecialActivity.class, started).setup().get();
        Screens.settle();
        assertEquals("0", Screens.callsTo("/portal.example/api/v1/master/special", since).get(0).query.get("offset"));
        RecyclerView list = specials.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(specials).getNextStartedActivity();
        assertEquals(SlpSpecialActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5", opened.getStringExtra("special_id"));
    }

    @Test
    public void todaysPosterShowsOnceADayOnTheNotStartedPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppPreferences.getInstance().saveObjectWithContext(main, "first_poster", 0L);
        ((FragmentTabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(LiveFragment.class.getName());
        Screens.settle();
        int since = StandInServer.calls().size();
        main.findViewById(R.id.rb_not_start).performClick();
        Screens.settle();
        Dialog poster = ShadowDialog.getLatestDialog();
        assertTrue(poster.isShowing());
        poster.findViewById(R.id.iv_cover).performClick();
        assertEquals("12", shadowOf(main).getNextStartedActivity().getStringExtra("special_id"));

        main.findViewById(R.id.rb_ongoing).performClick();
        Screens.settle();
        main.findViewById(R.id.rb_not_start).performClick();
        Screens.settle();
        assertEquals(1, Screens.callsTo("/portal.example/api/v1/master/special/todayList", since).size());
    }
}
