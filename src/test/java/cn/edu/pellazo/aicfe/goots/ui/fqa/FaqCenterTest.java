package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.tap;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCallSince;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.nextStarted;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.shows;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import standin.StandInServer;

/** The Q&A tab of the main screen after sign-in: the latest questions, a search sent to every list, the status filter, asking. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class FaqCenterTest {

    @Test
    public void showsLatestQuestionsSearchesFiltersAndAsks() throws Exception {
        SignIn.signIn();
        MainActivity main = started(MainActivity.class, MainActivity::launch);
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = tabs.getChildTabViewAt(i).findViewById(R.id.tv_title);
            if (main.getString(R.string.main_faq).contentEquals(title.getText())) {
                tap(tabs.getChildTabViewAt(i));
            }
        }
        waitFor(() -> shows(main.getWindow().getDecorView(), "二次函数的顶点怎么求？"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the user reads, then types a word
        EditText search = main.findViewById(R.id.et_search);
        search.setText(" 顶点 ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> lastCall("GET", "/faq/v1/faqcenter/students/questions") != null
                && "顶点".equals(lastCall("GET", "/faq/v1/faqcenter/students/questions").query.get("word")));
        waitFor(() -> lastCall("GET", "/faq/v1/faqcenter/my_questions") != null
                && "顶点".equals(lastCall("GET", "/faq/v1/faqcenter/my_questions").query.get("word")));
        assertEquals("new_answer", lastCall("GET", "/faq/v1/faqcenter/students/questions").query.get("question_type"));
        assertNull(lastCall("GET", "/faq/v1/faqcenter/students/questions").query.get("status"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the user reads the results, then filters
        int mark = StandInServer.calls().size();
        tap(main.findViewById(R.id.tv_question));
        ListView statuses = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_sort);
        statuses.performItemClick(null, 2, 2);
        waitFor(() -> lastCallSince(mark, "GET", "/faq/v1/faqcenter/students/questions") != null);
        assertEquals("unresolved", lastCallSince(mark, "GET", "/faq/v1/faqcenter/students/questions").query.get("status"));
        assertEquals("顶点", lastCallSince(mark, "GET", "/faq/v1/faqcenter/students/questions").query.get("word"));

        tap(main.findViewById(R.id.iv_quiz));
        waitFor(() -> lastCall("GET", "/faq/v1/faqcenter/waiting_count") != null);
        waitFor(() -> nextStarted(main, FaqAskModifyQuestion2Activity.class) != null);
    }
}
