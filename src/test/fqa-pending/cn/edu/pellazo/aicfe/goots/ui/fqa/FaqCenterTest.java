package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.shows;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TabHost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import standin.StandInServer;

/** The Q&A tab of the main screen: the latest questions from the server, and a search sent to every list. */
@RunWith(RobolectricTestRunner.class)
public class FaqCenterTest {

    @Test
    public void showsLatestQuestionsAndSearches() throws Exception {
        StandInServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag(FaqCenterNewFragment.class.getName());

        waitFor(() -> shows(main.getWindow().getDecorView(), "二次函数的顶点怎么求？"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EditText search = main.findViewById(R.id.et_search);
        search.setText("顶点");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> lastCall("GET", "/faq/v1/faqcenter/students/questions") != null
                && "顶点".equals(lastCall("GET", "/faq/v1/faqcenter/students/questions").query.get("word")));
        waitFor(() -> lastCall("GET", "/faq/v1/faqcenter/my_questions") != null
                && "顶点".equals(lastCall("GET", "/faq/v1/faqcenter/my_questions").query.get("word")));
        assertEquals("new_answer", lastCall("GET", "/faq/v1/faqcenter/students/questions").query.get("question_type"));
    }
}
