package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.StartApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import standin.StandInServer;

/** The specials' status filter: a chosen status is sent as the server's progress value, "all" sends none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class AllSpecialActivityTest {

    @Before
    public void forgetRepeats() throws Exception {
        Screens.forgetRepeats();
    }

    private static StandInServer.Call choose(AllSpecialActivity specials, String status) throws Exception {
        int since = StandInServer.calls().size();
        Screens.tap(specials.findViewById(R.id.tv_sort_status));
        Screens.settle();
        Field field = AllSpecialActivity.class.getDeclaredField("sortPopup");
        field.setAccessible(true);
        View popup = ((PopupWindow) field.get(specials)).getContentView();
        Screens.tapRow(popup, status);
        Screens.settle();
        List<StandInServer.Call> calls = Screens.callsTo("/portal.example/api/v1/master/special", since);
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    @Test
    public void statusFilterSendsTheProgressOfTheChosenStatus() throws Exception {
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        AllSpecialActivity.start(live);
        AllSpecialActivity specials = Robolectric.buildActivity(AllSpecialActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        Screens.settle();

        assertEquals("1", choose(specials, "进行中").query.get("progress"));
        assertEquals("2", choose(specials, "已完成").query.get("progress"));
        assertFalse(choose(specials, "全部状态").query.containsKey("progress"));
    }
}
