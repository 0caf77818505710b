/*
 * Checks the pages reached from the mine tab against the server's prepared data. These are the
 * personal details page, the applied-courses page with its two lists, a coaching's message thread,
 * and the network check. Each test signs in and marks the call list first, and teardown destroys
 * the main screens registered through Screens.open. A page is opened by clicking its row, then
 * starting the requested activity with next, which also waits for the page's loads. The thread
 * helper reads a message list as name-and-text pairs, so a whole thread can be compared at once.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.next;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.settle;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.tap;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.PingNetEntity;
import cn.edu.pellazo.aicfe.goots.ui.recommend.MyCoachActivity;
import cn.edu.pellazo.aicfe.goots.ui.same.OnlineMainActivity;
import cn.edu.pellazo.aicfe.goots.utils.PingUtil;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The "mine" tab's own pages: the student's details, a message to a coaching's teacher, the network check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class MineTest {

    @Before
    public void signIn() throws Exception {
        SignIn.signIn();
        // Marking after sign-in keeps the sign-in's own requests out of lastCall.
        Screens.forgetCalls();
    }

    @After
    public void close() {
        // Destroys the main screens opened through Screens.open, so none stays live into the next
        // test.
        Screens.closeAll();
    }

    @Test
    public void personalDetailsShowTheSignedInStudent() throws Exception {
        OnlineMainActivity main = BadgesTest.mineTab();
        Screens.click(main.findViewById(R.id.rl_person_detail));
        // next starts the activity the click asked for and waits for it to load; if nothing was
        // started it returns null, and the instanceof check then fails.
        Activity details = next(main);
        assertTrue(details instanceof PersonDetailActivity);
        List<String> shown = texts(details);
        // The class and school come from the signed-in student's data; the shown texts are printed
        // if the check fails.
        assertTrue(shown.toString(), shown.contains("初一(1)班") && shown.contains("第一中学"));
    }

    @Test
    public void appliedCoursesAreAskedForTheirTwoLists() throws Exception {
        OnlineMainActivity main = BadgesTest.mineTab();
        Screens.click(main.findViewById(R.id.rl_course_apply));
        Activity applied = next(main);
        assertTrue(applied instanceof CourseApply2Activity);
        assertTrue(texts(applied).containsAll(java.util.Arrays.asList("直播课程", "系列课程")));
        Screens.click(applied.findViewById(R.id.rb_micro_course));
        // Choosing the second button moves the pager to page index 1.
        assertEquals(1, ((ViewPager) applied.findViewById(R.id.view_pager)).getCurrentItem());
        // Both lists must have been requested from their first page, offset 0, by the time the
        // second page is shown.
        assertEquals("0", lastCall("GET", "/portal.example/api/v1/master/live_lessons/student/applied").query.get("offset"));
        assertEquals("0", lastCall("GET", "/portal.example/api/v1/serial_lessons/actions/student_applied").query.get("offset"));
    }

    @Test
    public void aMessageLeftOnACoachingIsListedAsTheStudentsOwnUntilDeleted() throws Exception {
        OnlineMainActivity main = BadgesTest.mineTab();
        Screens.click(main.findViewById(R.id.rl_coach_history));
        Activity history = next(main);
        assertTrue(history instanceof MyCoachActivity);
        // tap finds the teacher's name and clicks the nearest clickable view around it, or
        // performs an item click on the list that holds it.
        tap(history, "王老师");
        Activity messages = next(history);
        assertTrue(messages instanceof LeaveMessageActivity);

        EditText input = messages.findViewById(R.id.edt_message);
        Screens.click(input);
        input.setText("谢谢老师，我明白了");
        // The message is sent through the keyboard's send action; there is no button press.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        settle();
        StandInServer.Call left = lastCall("POST", "/api.portal.example/conference/leave_message");
        Uri form = Uri.parse("?" + left.bodyText());
        // The message is posted to the coaching the thread belongs to, identified by its
        // drawing_id.
        assertEquals("d501", form.getQueryParameter("drawing_id"));
        assertEquals("谢谢老师，我明白了", form.getQueryParameter("message"));
        // The input is emptied once the message is sent.
        assertEquals("", input.getText().toString());
        // The thread reloads: the teacher's message under the teacher's name, the student's reply and the new message as 我.
        assertEquals(Arrays.asList("王老师 先看第二题的辅助线", "我 明白了，连接AC", "我 谢谢老师，我明白了"), thread(messages));

        View page = messages.findViewById(R.id.rv_message);
        // Walks up the parents to the enclosing scroll view, because click refuses any view that
        // lies outside the window.
        while (!(page instanceof NestedScrollView)) {
            page = (View) page.getParent();
        }
        // Scrolling by the content's full height brings the newest message up from below the
        // window.
        page.scrollTo(0, ((NestedScrollView) page).getChildAt(0).getHeight());
        tap(messages, "谢谢老师，我明白了");
        // Tapping the student's own message opens a dialog; confirming it sends the delete.
        Screens.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        settle();
        // Closing the thread and opening it again from the history list shows the reloaded thread
        // without the deleted message.
        messages.finish();
        tap(history, "王老师");
        assertEquals(Arrays.asList("王老师 先看第二题的辅助线", "我 明白了，连接AC"), thread(next(history)));
    }

    /** Each message of the coaching's thread as its sender's name and its text. */
    private static List<String> thread(Activity messages) {
        List<String> thread = new ArrayList<>();
        RecyclerView list = messages.findViewById(R.id.rv_message);
        // Reads only the rows the RecyclerView has laid out as children, in their shown order.
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            thread.add(((TextView) item.findViewById(R.id.tv_message_name)).getText() + " "
                    + ((TextView) item.findViewById(R.id.tv_message_content)).getText());
        }
        return thread;
    }

    @Test
    public void networkCheckShowsWhichPermissionsAreOpenAndEnds() throws Exception {
        // Camera is granted and the microphone is not, so the page must show one state of each
        // kind.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity settings = SettingTest.settings();
        Screens.click(settings.findViewById(R.id.rl_network_detection));
        Activity check = next(settings);
        assertTrue(check instanceof NetworkDetectionActivity);
        List<String> shown = texts(check);
        // Each permission's state is the text shown immediately after its label.
        assertEquals("已开启", shown.get(shown.indexOf("相机权限") + 1));
        assertEquals("未开启", shown.get(shown.indexOf("麦克风权限") + 1));
        // Waits up to 20 settle rounds for the view that marks the end of the check to become
        // visible.
        for (int i = 0; i < 20 && check.findViewById(R.id.ll_no).getVisibility() != View.VISIBLE; i++) {
            settle();
        }
        assertEquals(View.VISIBLE, check.findViewById(R.id.ll_no).getVisibility());
    }

    /** The network check finds each result's row by the host it pinged and reads the time as a number. */
    @Test
    public void aPingKeepsItsHostAndGivesTheTimeAsANumber() {
        // The buffer collects the ping's output, which is printed if the time check fails.
        PingNetEntity ping = PingUtil.ping(new PingNetEntity("localhost", 1, 2, new StringBuffer()));
        assertEquals("localhost", ping.getIp());
        // The time must parse as a number of zero or more; a non-numeric value throws
        // NumberFormatException and fails the test.
        assertTrue(ping.getResultBuffer().toString(), Double.parseDouble(ping.getPingTime()) >= 0);
    }
}
