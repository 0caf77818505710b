/*
 * Drives AllSpecialActivity through its status and grade popups, and checks the single request
 * that each choice sends to the special endpoint and the list that its answer leaves. open()
 * builds the screen from the intent that AllSpecialActivity.start puts on a plain activity.
 * choose() taps a header, reads the popup through the private sortPopup field, taps a row and
 * keeps only the calls made after the taps. The grade tests sign in and load the code lists before
 * they open the screen.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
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

/** The specials' filters: a chosen status is sent as the server's progress value, "all" sends none; a grade as its code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class AllSpecialActivityTest {

    @Before
    public void forgetRepeats() throws Exception {
        Screens.forgetRepeats();
    }

    private static StandInServer.Call choose(AllSpecialActivity specials, int header, String choice) throws Exception {
        // Counting the calls before the taps lets callsTo skip everything already sent, such as
        // the list's first load.
        int since = StandInServer.calls().size();
        Screens.tap(specials.findViewById(header));
        Screens.settle();
        // The popup is reached through the private sortPopup field, so renaming that field makes
        // this lookup throw NoSuchFieldException at run time.
        Field field = AllSpecialActivity.class.getDeclaredField("sortPopup");
        field.setAccessible(true);
        View popup = ((PopupWindow) field.get(specials)).getContentView();
        Screens.tapRow(popup, choice);
        Screens.settle();
        List<StandInServer.Call> calls = Screens.callsTo("/portal.example/api/v1/master/special", since);
        // Each choice must send exactly one request to the special endpoint; none or two fails
        // here before the caller sees a query.
        assertEquals(1, calls.size());
        return calls.get(0);
    }

    /** 全部专题 as the live tab starts it, loaded. */
    private static AllSpecialActivity open() throws InterruptedException {
        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting from a plain Activity takes the intent exactly as start() builds it, and the
        // next line runs AllSpecialActivity with that intent.
        AllSpecialActivity.start(live);
        AllSpecialActivity specials = Robolectric.buildActivity(AllSpecialActivity.class,
                shadowOf(live).getNextStartedActivity()).setup().get();
        Screens.settle();
        return specials;
    }

    @Test
    public void statusFilterSendsTheProgressOfTheChosenStatus() throws Exception {
        AllSpecialActivity specials = open();

        assertEquals("1", choose(specials, R.id.tv_sort_status, "进行中").query.get("progress"));
        assertEquals("2", choose(specials, R.id.tv_sort_status, "已完成").query.get("progress"));
        // 全部状态 must leave the progress key out of the query entirely, not send it with an empty
        // value.
        assertFalse(choose(specials, R.id.tv_sort_status, "全部状态").query.containsKey("progress"));
    }

    /** A student of 七年级 to 九年级 picks 八年级: its code K8 is sent and the list keeps that grade's specials, 3 and 12. */
    @Test
    public void gradeFilterSendsTheGradesCodeAndListsItsSpecials() throws Exception {
        SignIn.signIn();
        Screens.loadCodeLists();
        AllSpecialActivity specials = open();

        assertEquals("K8", choose(specials, R.id.tv_sort_grade, "八年级").query.get("grade"));
        // The count is read after choose() has settled, so it reflects the answer to the K8
        // request: two specials, 3 and 12.
        assertEquals(2, ((RecyclerView) specials.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** 七年级 has no special: after 八年级's two, picking it leaves the list empty. */
    @Test
    public void aGradeWithoutSpecialsListsNone() throws Exception {
        SignIn.signIn();
        Screens.loadCodeLists();
        AllSpecialActivity specials = open();
        // 八年级 first fills the list with two specials, so the empty list below shows that 七年级
        // replaced them and not that nothing loaded.
        choose(specials, R.id.tv_sort_grade, "八年级");

        assertEquals("K7", choose(specials, R.id.tv_sort_grade, "七年级").query.get("grade"));
        assertEquals(0, ((RecyclerView) specials.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
