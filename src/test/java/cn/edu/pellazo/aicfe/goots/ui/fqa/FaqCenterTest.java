package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.ask;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.faqTab;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.nextStarted;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.seen;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.tap;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;

/** The Q&A tab of the main screen after sign-in: the latest questions with the student's own, a search sent to every list, the status filter, asking. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class FaqCenterTest {
    private static final String POSTED = "抛物线的对称轴怎么找？";
    private static final String VERTEX = "二次函数的顶点怎么求？";
    private static final String TENSES = "现在完成时和一般过去时的区别";

    @Test
    public void showsLatestQuestionsSearchesFiltersAndAsks() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        ask("数学", POSTED, "y=ax^2+bx+c 的对称轴是哪一条直线？", null);
        MainActivity main = faqTab();
        View root = main.getWindow().getDecorView();
        waitFor(() -> seen(root, POSTED) != null && seen(root, VERTEX) != null && seen(root, TENSES) != null);
        waitFor(() -> seen(root, "光合作用的产物有哪些？") != null); // the student's own question of the data is on the board too

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the user reads, then types a word
        EditText search = main.findViewById(R.id.et_search);
        search.setText(" 顶点 ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> seen(root, VERTEX) != null && seen(root, POSTED) == null && seen(root, TENSES) == null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the user reads the results, then filters
        tap(main.findViewById(R.id.tv_question));
        ListView statuses = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_sort);
        statuses.performItemClick(null, 3, 3); // 待采纳: the question on 顶点 is resolved
        waitFor(() -> seen(root, VERTEX) == null && seen(root, main.getString(R.string.no_data_tip)) != null);

        tap(main.findViewById(R.id.iv_quiz));
        waitFor(() -> lastCall("GET", "/faq/v1/faqcenter/waiting_count") != null);
        waitFor(() -> nextStarted(main, FaqAskModifyQuestion2Activity.class) != null);
    }

    /** A word searched right after a status is picked narrows the latest questions to both. */
    @Test
    public void aSearchRightAfterAFilterIsNotDropped() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        MainActivity main = faqTab();
        View root = main.getWindow().getDecorView();
        waitFor(() -> seen(root, VERTEX) != null);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the user reads, then filters and searches
        tap(main.findViewById(R.id.tv_question));
        ListView statuses = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_sort);
        statuses.performItemClick(null, 1, 1); // 已解决
        EditText search = main.findViewById(R.id.et_search);
        search.setText("顶点");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> seen(root, VERTEX) != null && seen(root, "植物的呼吸作用在什么时候进行？") == null);
    }
}
