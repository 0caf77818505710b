/*
 * Robolectric tests that drive the ask-and-edit question screen and check what it shows and what
 * it sends to StandInServer. The shared `activity` field holds the screen under test. `open()`
 * fills it with a new ask screen, and `editQ1004()` fills it with the edit screen reached through
 * a question detail's menu. `submit` then types and sends on whichever screen is held. Tests that
 * need subjects or textbooks sign in and load base data before opening the screen. Results are
 * read from toasts, popups, started intents and the requests the server recorded.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.ask;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.faqTab;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.next;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.seen;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.tap;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.latestPopup;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.nextStarted;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.showing;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.api.GootsApi;
import cn.edu.pellazo.aicfe.goots.net.ApiClient;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import cn.edu.pellazo.aicfe.goots.view.LoadingDialog;
import standin.StandInServer;

/** Asking a question (the title and description rules, the textbook chapter, a photo, the censor check, the visibility, the recommendations, posting, the photo in the posted question's detail) and editing one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class FaqAskQuestionTest {
    /**
     * Replaced on every `open()` or `editQ1004()`, so `submit` always acts on the latest screen;
     * it is null until one of them has run.
     */
    private FaqAskModifyQuestion2Activity activity;

    /**
     * Runs before every test; `lastCall` and `StandInServer.calls()` read the requests this server
     * records while the test runs.
     */
    @Before
    public void server() throws Exception {
        StandInServer.start();
    }

    /** A new ask screen; its submit button lets one tap through every 3 s. */
    private void open() {
        // `started` is handed the screen's class and `AskDialogHelper::show` as the launcher it
        // calls to open it. Calling `open()` again mid-test swaps in a fresh screen, so the 3 s
        // tap limit of the last one does not apply.
        activity = started(FaqAskModifyQuestion2Activity.class, AskDialogHelper::show);
    }

    /**
     * Needs `open()` or `editQ1004()` first: it passes the held `activity`, which is null before
     * either runs.
     */
    private void submit(String title, String description) throws Exception {
        FqaTestSupport.submit(activity, title, description);
    }

    @Test
    public void titleAndDescriptionLengthsAreChecked() throws Exception {
        // Each submit gets its own screen, so the second one is not held back by the first one's 3
        // s tap limit.
        open();
        // The title is too short and the description is valid, so only the title rule can raise
        // the toast that is checked next.
        submit("顶点?", "已知 y=x^2-4x+3，求它的顶点坐标。");
        assertEquals(activity.getString(R.string.slp_faq_post_question_title_limit), ShadowToast.getTextOfLatestToast());
        open();
        // This time the title is valid and the description is too short, so the toast must come
        // from the description rule.
        submit("二次函数的顶点怎么求？", "求顶点");
        assertEquals(activity.getString(R.string.slp_faq_post_question_describe_limit), ShadowToast.getTextOfLatestToast());
        // Neither refused submit got as far as the confirm popup: no popup was shown at all.
        assertNull(latestPopup());
    }

    @Test
    public void aCensoredTitleIsRefused() throws Exception {
        open();
        // The description passes the length rules, so the confirm popup appears; the censor check
        // runs only after its OK is tapped.
        submit("考试作弊被发现怎么办", "已知 y=x^2-4x+3，求它的顶点坐标。");
        PopupWindow confirm = latestPopup();
        tap(confirm.getContentView().findViewById(R.id.btn_ok));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // The refusal toast quotes the censored word, and the assertion after it checks that no
        // recommendations page was opened.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("作弊"));
        assertNull(nextStarted(activity, SlpFaqRecommendQuestion2Activity.class));
    }

    @Test
    public void aValidQuestionIsPostedWithItsPhotoShownInItsDetail() throws Exception {
        // Signing in and loading base data come first, because the subject and the knowledge
        // lookup use the signed-in student's data.
        SignIn.signIn();
        cn.edu.pellazo.aicfe.goots.ui.mine.Screens.loadBaseData();
        // Writes a 60×40 PNG into the app's cache dir for `ask` to attach as the question's photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "parabola.png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        // `ask` returns the intent started from the recommendations page; the lambda makes its
        // checks while that page is showing.
        Intent next = ask("数学", "二次函数 y=x^2-4x+3 的顶点在哪？", "已知 y=x^2-4x+3，求它的顶点坐标和对称轴。", photo, page -> {
            // Its similar questions share its words; its knowledge 二次函数 has no 学科资源 (its micro-courses are 中考专题).
            tip(page, "看看这些与「二次函数」相关的相似问题能否解决你的疑问");
            assertTrue(seen(page.getWindow().getDecorView(), "二次函数的顶点怎么求？") != null);
            // The resource search was asked with the knowledge id K9001, the one the title's 二次函数
            // maps to in the server data.
            assertEquals("K9001", lastCall("GET", "/resources_rss/actions/search/all").query.get("knowledge"));
            assertNull(seen(page.getWindow().getDecorView(), "推荐资源"));
        });
        // The question the recommendations page hands on carries the typed title.
        assertEquals("二次函数 y=x^2-4x+3 的顶点在哪？", ((QuestionPostInfo) next.getSerializableExtra("post_question")).getTitle());
        // This logid 88001 is also the id in the same-question log call that is checked below.
        assertEquals(88001L, next.getSerializableExtra("logid"));
        // The description's word 对称轴 is in the censor request, so the description is checked as
        // well as the title.
        assertTrue(lastCall("POST", "/v1/censor/word/check").bodyText().contains("对称轴"));
        assertTrue(lastCall("POST", "/faq/v1/faqcenter/same/question/log/88001") != null);
        String posted = lastCall("POST", "/faq/v1/faqcenter/questions").bodyText();
        // The posted body carries the default visibility `student_visible` and `MA`, the course
        // code sent for 数学.
        assertTrue(posted.contains("\"target_range\":\"student_visible\""));
        assertTrue(posted.contains("\"course\":\"MA\""));

        // The new question now shows on the Q&A tab, and its detail is opened from there.
        MainActivity main = faqTab();
        waitFor(() -> seen(main.getWindow().getDecorView(), "二次函数 y=x^2-4x+3 的顶点在哪？") != null);
        tap(seen(main.getWindow().getDecorView(), "二次函数 y=x^2-4x+3 的顶点在哪？"));
        Activity detail = next(main, FaqQuestionDetail3Activity.class);
        RecyclerView photos = detail.findViewById(R.id.rv_question_image);
        // The detail's image list must be shown with exactly one item whose drawable has become a
        // `BitmapDrawable`, meaning the posted photo really loaded.
        waitFor(() -> photos.isShown() && photos.getChildCount() == 1
                && ((ImageView) photos.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
    }

    /** The recommendations page shows this tip on its 相似问题 tab (each drawn frame moves its pager's slide on). */
    private static void tip(Activity page, String tip) throws Exception {
        // The tab label appears only after the page has loaded its data, so the test waits for it
        // before tapping.
        waitFor(() -> seen(page.getWindow().getDecorView(), "相似问题") != null);
        tap(seen(page.getWindow().getDecorView(), "相似问题"));
        // A 1×1 bitmap is enough: the drawing is only there to move the pager, and nothing is read
        // from the pixels.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // The page is drawn again on every poll, so the pager keeps moving until the tip text is
        // found.
        waitFor(() -> {
            page.getWindow().getDecorView().draw(frame);
            return seen(page.getWindow().getDecorView(), tip) != null;
        });
    }

    @Test
    public void anEnglishQuestionFindsNoKnowledge() throws Exception {
        SignIn.signIn();
        cn.edu.pellazo.aicfe.goots.ui.mine.Screens.loadBaseData();
        // No photo is passed this time (`null`), so only the text reaches the recommendations
        // page.
        ask("英语", "现在完成时里的连接词 since 怎么用？", "since 后面接一般过去时吗？和现在完成时怎么连起来？", null, page -> {
            // It names no knowledge point; its similar question is the 英语 one that shares its words; the search, asked
            // for no knowledge, gives the most played resources.
            tip(page, "暂未找到相关知识点，为你推荐以下内容");
            assertTrue(seen(page.getWindow().getDecorView(), "现在完成时和一般过去时的区别") != null);
            assertNull(seen(page.getWindow().getDecorView(), "二次函数的顶点怎么求？"));
            // `null` means the search request had no knowledge parameter at all, not an empty one.
            assertNull(lastCall("GET", "/resources_rss/actions/search/all").query.get("knowledge"));
            assertTrue(seen(page.getWindow().getDecorView(), "推荐资源") != null);
        });
    }

    /** Signs in and opens the edit screen of the unanswered question q1004 from its detail's menu. */
    private void editQ1004() throws Exception {
        SignIn.signIn();
        Activity detail = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1004"));
        // The manage button appears only after q1004's detail has loaded and shows the asker's
        // rights.
        waitFor(() -> detail.findViewById(R.id.title_right).isShown());
        tap(detail.findViewById(R.id.title_right));
        RecyclerView menu = latestPopup().getContentView().findViewById(R.id.recy_subject);
        // The menu has two rows; index 1 is the edit entry, index 0 the delete entry.
        waitFor(() -> menu.getChildCount() == 2);
        tap(menu.getChildAt(1));

        // The detail starts the edit screen for a result. Robolectric only records that start, so
        // the test builds the screen itself from the recorded intent.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(FaqAskModifyQuestion2Activity.class, edit).setup().get();
    }

    @Test
    public void theAskerEditsAnUnansweredQuestionFromItsDetail() throws Exception {
        editQ1004();
        // The edit screen opens with q1004's current title already filled in.
        assertEquals("一元二次方程什么时候没有实数根？", ((EditText) activity.findViewById(R.id.et_questionTitle)).getText().toString());
        submit("一元二次方程何时没有实数根？", "判别式小于零就没有实数根吗？为什么？");
        // The edit is sent only after the confirm popup's OK is tapped.
        tap(latestPopup().getContentView().findViewById(R.id.btn_ok));

        waitFor(() -> lastCall("PUT", "/faq/v1/faqcenter/questions/q1004") != null);
        String put = lastCall("PUT", "/faq/v1/faqcenter/questions/q1004").bodyText();
        assertTrue(put.contains("一元二次方程何时没有实数根？"));
        // Editing keeps the question's course and visibility alongside the new text.
        assertTrue(put.contains("\"course\":\"MA\"") && put.contains("\"target_range\":\"student_visible\""));
        // The screen closes itself once the PUT has succeeded.
        waitFor(activity::isFinishing);
    }

    @Test
    public void aRefusedEditLeavesTheScreenFreeToRetry() throws Exception {
        editQ1004();
        // With the session ended, the PUT sent below fails.
        ApiClient.createAuthService(GootsApi.class).logout().execute(); // the server ends the session: the edit is refused
        submit("一元二次方程何时没有实数根？", "判别式小于零就没有实数根吗？为什么？");
        tap(latestPopup().getContentView().findViewById(R.id.btn_ok));
        // After the failure toast, no `LoadingDialog` may still be showing; one left up would
        // block a second try.
        waitFor(() -> "问题提交失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing()));
        // the ended session's expiry dialog is up too: the student answers it, as the next expiry needs
        tap(ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).map(dialog -> dialog.<View>findViewById(R.id.confirm))
                .filter(Objects::nonNull).findFirst().get());
    }

    @Test
    public void theTitlesActionKeyIsTakenWithoutAKeyEvent() throws Exception {
        open();
        EditText title = activity.findViewById(R.id.et_questionTitle);
        title.onEditorAction(EditorInfo.IME_ACTION_DONE); // the soft keyboard's action key sends no key event
        // Handling the action key must not close the screen.
        assertFalse(activity.isFinishing());
    }

    /** The student cancels the picture chooser, then the camera: the question being written stays. */
    @Test
    public void aCancelledPhotoLeavesTheQuestionAsWritten() throws Exception {
        open();
        ((EditText) activity.findViewById(R.id.et_questionTitle)).setText("二次函数的顶点怎么求？");
        // The last item of the picture list is tapped on each pass to open the photo source popup.
        RecyclerView pictures = activity.findViewById(R.id.rv_picture);
        for (int source : new int[]{R.id.answer_map, R.id.answer_camera}) {
            // Keeps the popup that is current now, so the wait below can tell when the new source
            // popup has opened.
            PopupWindow before = latestPopup();
            tap(pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.image));
            waitFor(() -> latestPopup() != before);
            tap(latestPopup().getContentView().findViewById(source));
            // Sends back `RESULT_CANCELED` with no data for the chooser or camera intent that was
            // just started, as the system does on a cancel.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertFalse(activity.isFinishing());
        }
        // After both cancels the title typed earlier is unchanged.
        assertEquals("二次函数的顶点怎么求？", ((EditText) activity.findViewById(R.id.et_questionTitle)).getText().toString());
    }

    @Test
    public void aTextbookChapterIsPickedForTheQuestion() throws Exception {
        SignIn.signIn();
        cn.edu.pellazo.aicfe.goots.ui.mine.Screens.loadBaseData();
        open();
        View screen = activity.getWindow().getDecorView();
        // 数学 is picked first because the only textbook belongs to 数学; the screen starts on 语文.
        tap(activity.findViewById(R.id.line_subject));
        waitFor(() -> latestPopup() != null && showing(latestPopup().getContentView(), "数学") != null);
        tap(showing(latestPopup().getContentView(), "数学"));
        tap(activity.findViewById(R.id.line_add_textbook));
        waitFor(() -> activity.findViewById(R.id.tv_more_textbook) != null);
        tap(activity.findViewById(R.id.tv_more_textbook));
        waitFor(() -> showing(screen, "数学 九年级上册") != null);
        tap(showing(screen, "数学 九年级上册"));
        // Confirms the chosen book, which opens the chapter picker.
        tap(activity.findViewById(R.id.tv_sure));

        // The picker loads its chapters twice (on creation and when the book is set): take the row that stays on screen.
        View[] row = new View[1];
        // Counts the polls in a row that found the same visible row; a replaced or hidden row
        // resets it to 0.
        int[] steadyPolls = new int[1];
        waitFor(() -> {
            View found = showing(screen, "第二十二章 二次函数");
            // Climbs from the chapter text to the ancestor holding the `cbNode` checkbox, which is
            // the tappable row.
            while (found != null && found.findViewById(R.id.cbNode) == null) {
                found = (View) found.getParent();
            }
            // Example: the first load's row is found twice (count 1), then the second load
            // replaces it and `found != row[0]` resets the count to 0. Five more steady polls are
            // then needed.
            steadyPolls[0] = found != null && found == row[0] && found.getGlobalVisibleRect(new Rect()) ? steadyPolls[0] + 1 : 0;
            row[0] = found;
            return steadyPolls[0] >= 5;
        });
        View unit = row[0];
        tap(unit.findViewById(R.id.cbNode));
        View picker = unit;
        // Climbs from the row to the ancestor that holds the picker's `tv_sure` button.
        while (picker.findViewById(R.id.tv_sure) == null) {
            picker = (View) picker.getParent();
        }
        tap(picker.findViewById(R.id.tv_sure));
        // The chosen chapter now shows in the ask screen's chapter area.
        waitFor(() -> showing(activity.findViewById(R.id.slp_faq_add_chapter_ll), "第二十二章 二次函数") != null);
        // The chapter list was requested for the textbook mat901.
        assertEquals("mat901", lastCall("GET", "/api/v1/teaching/material/unit").query.get("materialId"));

        // Its knowledge point is the chapter's, though the question names none.
        submit("抛物线的开口方向由什么决定？", "y=ax^2 中 a 的正负和开口方向有什么关系？");
        tap(latestPopup().getContentView().findViewById(R.id.btn_ok));
        waitFor(() -> lastCall("GET", "/resources_rss/actions/search/all") != null);
        // The search uses K9001, the chapter's knowledge point, because the question text names
        // none.
        assertEquals("K9001", lastCall("GET", "/resources_rss/actions/search/all").query.get("knowledge"));
    }

    /** The looper stands still from each tap to the close, so the server's answer comes after the picker has gone. */
    @Test
    public void theTextbookPickersCloseBeforeTheirAnswersCome() throws Exception {
        SignIn.signIn();
        cn.edu.pellazo.aicfe.goots.ui.mine.Screens.loadBaseData();
        open();
        tap(activity.findViewById(R.id.line_subject));
        waitFor(() -> latestPopup() != null && showing(latestPopup().getContentView(), "数学") != null);
        tap(showing(latestPopup().getContentView(), "数学"));
        tap(activity.findViewById(R.id.line_add_textbook));
        waitFor(() -> activity.findViewById(R.id.tv_more_textbook) != null);
        tap(activity.findViewById(R.id.tv_more_textbook));
        // Finishes the fragment change, so the textbook choices exist before their cancel button
        // is looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        // `performClick` closes the choices at once, without waiting for the looper to run.
        activity.findViewById(R.id.tv_cancel).performClick(); // the textbook choices, before their grades come
        activity.getSupportFragmentManager().executePendingTransactions();
        // Lets ten polls go by so the server's late answers arrive after the picker has closed.
        int[] polls = new int[1];
        waitFor(() -> ++polls[0] > 10);
        tap(activity.findViewById(R.id.tv_more_textbook));
        waitFor(() -> showing(activity.getWindow().getDecorView(), "数学 九年级上册") != null);
        tap(showing(activity.getWindow().getDecorView(), "数学 九年级上册"));
        tap(activity.findViewById(R.id.tv_sure));
        activity.getSupportFragmentManager().executePendingTransactions();
        // Closes the chapter picker the same way, before its chapter answer has come.
        activity.findViewById(R.id.iv_back).performClick(); // the chapter picker, before its chapters come
        activity.getSupportFragmentManager().executePendingTransactions();
        polls[0] = 0;
        waitFor(() -> ++polls[0] > 10);
        // The late answers did not bring the textbook choices back.
        assertNull(activity.findViewById(R.id.tv_more_textbook));
    }

    @Test
    public void aSubjectWithoutATextbookIsOfferedNone() throws Exception {
        open(); // a 语文 question, as the screen starts; the one textbook is 数学's
        tap(activity.findViewById(R.id.line_add_textbook));
        waitFor(() -> activity.findViewById(R.id.tv_more_textbook) != null);
        // Marks how many calls were recorded before the tap, so the count below looks only at the
        // calls this tap caused.
        int mark = StandInServer.calls().size();
        tap(activity.findViewById(R.id.tv_more_textbook));
        int[] polls = new int[1];
        // the choices ask for grades, publishers, semesters, then textbooks, each after the answer before
        waitFor(() -> StandInServer.calls().stream().skip(mark).filter(call -> call.path.endsWith("/teaching/material/options")
                && "CN".equals(call.query.get("subject"))).count() == 4 && ++polls[0] > 5);
        // No 数学 textbook is offered for the 语文 question.
        assertNull(showing(activity.getWindow().getDecorView(), "数学 九年级上册"));
    }
}
