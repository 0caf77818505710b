/*
 * Robolectric tests of the question detail screen, run against StandInServer, which starts before
 * each test. They switch between students with `SignIn.signIn`, so the question board and each
 * student's actions are shared across accounts. A detail is opened either by tapping its title on
 * the Q&A tab (`open`) or by starting it with a question id. The helpers walk the view tree:
 * `shownView`, `showsView` and `pageAcceptButton` search depth-first, while `row` and `commentRow`
 * climb to the item of a `RecyclerView`. `write` plays the comment page itself and passes its
 * result back to the detail that opened it.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.ask;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.faqTab;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.next;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.seen;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.tap;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.showing;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.shows;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import cn.edu.pellazo.aicfe.goots.view.CountingEditText;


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
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import com.flyco.tablayout.CommonTabLayout;
import standin.StandInServer;

/**
 * Question detail: the question and its answers from the server, one board for all students (another's question
 * answered, then accepted by its asker), a like counted for all and an acceptance kept when it opens again, commenting
 * on an answer, the asker's rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class FaqQuestionDetailTest {
    /**
     * A question that already has a teacher's answer in the server data.
     */
    private static final String VERTEX = "二次函数的顶点怎么求？";
    /**
     * A question of the student's own, answered but not yet accepted.
     */
    private static final String PHOTOSYNTHESIS = "光合作用的产物有哪些？";
    /**
     * Asked during the test by student01 and answered by student02.
     */
    private static final String SHARED = "三角形的内角和为什么是 180 度？";
    /**
     * student02's answer to SHARED, which student01 then accepts.
     */
    private static final String ANSWER = "把三个角剪下来拼在一起，正好拼成一个平角。";

    @Before
    public void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void showsTheQuestionRevealsTheAnswerStepByStepAndKeepsTheStudentsLike() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        MainActivity main = faqTab();
        Activity activity = open(main, VERTEX);
        View root = activity.getWindow().getDecorView();
        // The like icon shows only once the answers have loaded, so the test waits for it as well
        // as the title.
        waitFor(() -> shows(root, VERTEX) && activity.findViewById(R.id.tv_support_img) != null);
        assertTrue(shows(root, "陈老师"));
        assertTrue(shows(root, "实验中学 一级教师 8年教龄")); // the title's name, by the code the answer gives

        assertTrue(shows(root, "把一般式配方成顶点式。"));
        // Only the first step of the answer is shown; the second appears after `tv_next`.
        assertFalse(shows(root, "顶点式 y=a(x-h)^2+k 里"));
        // Several rows carry `tv_next`, so the one that is actually shown is tapped.
        tap(shownView(root, R.id.tv_next));
        waitFor(() -> shows(root, "顶点式 y=a(x-h)^2+k 里"));

        // The like count goes from 3 to 4 after the vote, and a reopened detail still shows 4 with
        // the icon in its liked state.
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_support)).getText().toString());
        tap(activity.findViewById(R.id.tv_support_img));
        waitFor(() -> lastCall("POST", "/faq/v1/faqcenter/answers/a3001/actions/vote") != null);
        Activity again = open(main, VERTEX);
        waitFor(() -> again.findViewById(R.id.tv_support) != null
                && "4".contentEquals(((TextView) again.findViewById(R.id.tv_support)).getText()));
        assertEquals(R.mipmap.slp_faq_student_faq_support,
                shadowOf(again.findViewById(R.id.tv_support_img).getBackground()).getCreatedFromResId());

        SignIn.signIn("student02", "Study2024"); // another student sees the like counted, not as theirs
        Activity other = open(faqTab(), VERTEX);
        waitFor(() -> other.findViewById(R.id.tv_support) != null
                && "4".contentEquals(((TextView) other.findViewById(R.id.tv_support)).getText()));
        // For student02 the icon stays un-liked even though the count includes the like.
        assertEquals(R.mipmap.slp_faq_student_faq_un_support,
                shadowOf(other.findViewById(R.id.tv_support_img).getBackground()).getCreatedFromResId());
    }

    /**
     * student02 sees student01's question under student01's name and answers it; student01 sees the answer and accepts
     * it; every student then sees it resolved with that answer. In 我的提问 it goes 待解答, 待采纳.
     */
    @Test
    public void anotherStudentAnswersTheQuestionAndTheAskerAcceptsIt() throws Exception {
        SignIn.signIn();
        Screens.loadBaseData();
        ask("数学", SHARED, "量了几个三角形，内角和都是 180 度，怎么证明？", null);
        MainActivity asked = myQuestions();
        // Right after asking, the question's row in 我的提问 shows 待解答.
        waitFor(() -> row(asked, SHARED) != null && shows(row(asked, SHARED), "待解答"));

        SignIn.signIn("student02", "Study2024");
        MainActivity main = faqTab();
        // student02 sees the row under the asker's name.
        waitFor(() -> row(main, SHARED) != null && shows(row(main, SHARED), "Li Ming"));
        Activity question = open(main, SHARED);
        waitFor(() -> question.findViewById(R.id.btn_answer).isShown());
        tap(question.findViewById(R.id.btn_answer));
        Activity answering = next(question, AnswerQuestionActivity.class);
        ((CountingEditText) answering.findViewById(R.id.et_content)).setText(ANSWER);
        tap(answering.findViewById(R.id.title_right));
        // The answer page closes once the answer has been posted.
        waitFor(answering::isFinishing);

        SignIn.signIn();
        MainActivity mine = myQuestions();
        // With an answer in, the asker's row shows 待采纳.
        waitFor(() -> row(mine, SHARED) != null && shows(row(mine, SHARED), "待采纳"));
        View root = open(mine, SHARED).getWindow().getDecorView();
        // The accept button must be the page's own one and shown before it is tapped.
        waitFor(() -> shows(root, ANSWER) && pageAcceptButton(root) != null && pageAcceptButton(root).isShown());
        tap(pageAcceptButton(root));
        // The first confirm accepts the answer; then a rating dialog opens, gets 5 stars, and is
        // confirmed.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rb_normal)).setRating(5);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitFor(() -> lastCall("POST", "/actions/accept") != null);

        SignIn.signIn("student02", "Study2024");
        MainActivity after = faqTab();
        // For the other student, the question is now shown as 已解决 together with the accepted
        // answer's mark.
        waitFor(() -> row(after, SHARED) != null && shows(row(after, SHARED), "已解决"));
        View resolved = open(after, SHARED).getWindow().getDecorView();
        waitFor(() -> showsView(resolved, R.id.iv_answer_accept) && shows(resolved, ANSWER));
    }

    /** The main screen's Q&A tab on 我的提问. */
    private static MainActivity myQuestions() throws Exception {
        MainActivity main = faqTab();
        // Tab index 1 of the Q&A tab is 我的提问, and `Screens.settle` lets its list load.
        tap(((CommonTabLayout) main.findViewById(R.id.ctl)).getTitleView(1));
        Screens.settle(main);
        return main;
    }

    /** The row of the shown list that holds this title, or null. */
    private static View row(MainActivity main, String title) {
        View view = seen(main.getWindow().getDecorView(), title);
        // Climbs until the parent is a `RecyclerView`, so the item returned is the whole row; if
        // the title is not seen, the result is null.
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the question on the main screen's Q&A tab, scrolling to it, and shows the question's screen. */
    private static Activity open(MainActivity main, String title) throws Exception {
        // Waits for the title, taps it, and returns the detail that the tap started.
        waitFor(() -> seen(main.getWindow().getDecorView(), title) != null);
        tap(seen(main.getWindow().getDecorView(), title));
        return next(main, FaqQuestionDetail3Activity.class);
    }

    /** The shown view of this id under root (several rows carry the id). */
    private static View shownView(View root, int id) {
        // Returns the first match in depth-first child order, and only one that is shown.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownView(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void commentsOnAnAnswer() throws Exception {
        // No sign-in is done here; the detail of q1001 is started by id.
        Activity activity = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1001"));
        // Waits for both the 评论 button and the comment list request, so the tap below acts on a
        // fully loaded page.
        waitFor(() -> activity.findViewById(R.id.tv_discuss) != null && lastCall("GET", "/v1/comment/list") != null);

        tap(activity.findViewById(R.id.tv_discuss));
        Intent commentPage = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PostCommentsActivity.class.getName(), commentPage.getComponent().getClassName());
        // The comment page is aimed at answer a3001.
        assertEquals("a3001", commentPage.getStringExtra("comment_target_id"));

        Activity comment = Robolectric.buildActivity(PostCommentsActivity.class, commentPage).setup().get();
        ((CountingEditText) comment.findViewById(R.id.et_content)).setText("能再讲讲对称轴吗？");
        tap(comment.findViewById(R.id.title_right));
        waitFor(() -> lastCall("POST", "/v1/comment/create") != null);
        // The created comment's body names its target a3001.
        assertTrue(lastCall("POST", "/v1/comment/create").bodyText().contains("a3001"));
    }
    /** The accept button of the answer page itself (the answer's rows carry one of the same id). */
    private static View pageAcceptButton(View root) {
        // Does not go into a `RecyclerView`, so `iv_accept` buttons inside answer rows are never
        // returned.
        if (root.getId() == R.id.iv_accept) {
            return root;
        }
        if (root instanceof ViewGroup && !(root instanceof RecyclerView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = pageAcceptButton(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theAskerCannotDeleteAnAnsweredQuestionAndAcceptsAnAnswerWithStars() throws Exception {
        SignIn.signIn();
        MainActivity main = faqTab();
        tap(((CommonTabLayout) main.findViewById(R.id.ctl)).getTitleView(1)); // 我的提问
        Screens.settle(main);
        Activity activity = open(main, PHOTOSYNTHESIS);
        View root = activity.getWindow().getDecorView();
        waitFor(() -> pageAcceptButton(root) != null && pageAcceptButton(root).getVisibility() == View.VISIBLE);

        // Clears earlier toasts, so the assertion reads the toast from this delete attempt.
        ShadowToast.reset();
        tap(activity.findViewById(R.id.title_right));
        RecyclerView menu = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recy_subject);
        waitFor(() -> menu.getChildCount() == 2);
        // Menu row 0 is delete; on an answered question it is refused with a toast.
        tap(menu.getChildAt(0));
        assertEquals(activity.getString(R.string.slp_faq_question_list_mine_cannot_delete), ShadowToast.getTextOfLatestToast());

        tap(pageAcceptButton(root));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        Dialog rating = ShadowDialog.getLatestDialog();
        tap(rating.findViewById(R.id.confirm));
        // Confirming with no stars gives the stars toast and leaves the rating dialog open.
        assertEquals(activity.getString(R.string.slp_faq_answer_accept_dialog_stars_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isShowing());
        ((RatingBar) rating.findViewById(R.id.rb_normal)).setRating(4);
        tap(rating.findViewById(R.id.confirm));

        waitFor(() -> lastCall("POST", "/faq/v1/faqcenter/answers/a3003/actions/accept") != null);
        // The rating is sent as the string `"4"` in `evaluate`.
        assertTrue(lastCall("POST", "/faq/v1/faqcenter/answers/a3003/actions/accept").bodyText().contains("\"evaluate\":\"4\""));
        // After accepting, the page's accept button is gone, and no DELETE was sent for q1003
        // along the way.
        waitFor(() -> pageAcceptButton(root).getVisibility() == View.GONE);
        assertNull(lastCall("DELETE", "/faq/v1/faqcenter/questions/q1003"));

        Activity again = open(main, PHOTOSYNTHESIS); // the question resolved: its answer accepted, nothing to manage
        View resolved = again.getWindow().getDecorView();
        waitFor(() -> showsView(resolved, R.id.iv_answer_accept) && shows(resolved, "王老师"));
        assertFalse(showsView(resolved, R.id.iv_accept));
        // A resolved question has no manage button.
        assertFalse(again.findViewById(R.id.title_right).isShown());
    }
    @Test
    public void theAskerIsNotOfferedToAcceptOnAResolvedQuestion() throws Exception {
        SignIn.signIn();
        Activity activity = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1005"));
        View root = activity.getWindow().getDecorView();
        waitFor(() -> shows(root, "王老师") && shows(root, "王芳"));
        // The asker sees no accept button on q1005, which is already resolved.
        assertFalse(showsView(root, R.id.iv_accept));
    }

    /** Whether a view of this id under root is shown (on any answer page). */
    private static boolean showsView(View root, int id) {
        // Reports true on the first shown match at any depth, including inside `RecyclerView`
        // rows.
        if (root.getId() == id && root.isShown()) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsView(((ViewGroup) root).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aStudentEditsOrDeletesTheirOwnAnswerAndDoesNotAnswerTwice() throws Exception {
        SignIn.signIn();
        Activity activity = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1002"));
        waitFor(() -> activity.findViewById(R.id.tv_delete) != null && activity.findViewById(R.id.tv_delete).isShown());
        // Because the student already has an answer here, the answer button is `GONE` and the
        // delete button is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_answer).getVisibility());

        tap(activity.findViewById(R.id.tv_edit));
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AnswerQuestionActivity.class.getName(), editor.getComponent().getClassName());
        // Editing opens the answer page for a3004, the student's own answer.
        assertEquals("a3004", editor.getStringExtra("answer_id"));

        tap(activity.findViewById(R.id.tv_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        // Deleting asks for confirmation, then sends a DELETE for a3004.
        waitFor(() -> lastCall("DELETE", "/faq/v1/faqcenter/answers/a3004") != null);
    }

    /**
     * The student's comment on an answer and a reply to it show on the page at once, are listed with the answer's own
     * comments when the question opens again and counted in its 评论(N).
     */
    @Test
    public void theStudentsCommentOnAnAnswerIsListedWhenTheQuestionOpensAgain() throws Exception {
        SignIn.signIn();
        Activity activity = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1001"));
        View page = activity.getWindow().getDecorView();
        waitFor(() -> shows(page, "谢谢老师，配方这一步看懂了。"));
        // The count text before commenting, for example "评论(5)".
        String before = commentCount(activity);
        tap(activity.findViewById(R.id.tv_discuss));
        write(activity, "对称轴就是直线 x=h 吗？");
        waitFor(() -> shows(page, "对称轴就是直线 x=h 吗？"));
        // Tapping the student's own comment opens a reply to it.
        tap(showing(page, "对称轴就是直线 x=h 吗？"));
        write(activity, "是的，顶点式里 h 就是对称轴");
        waitFor(() -> shows(page, "是的，顶点式里 h 就是对称轴"));

        Activity again = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1001"));
        View root = again.getWindow().getDecorView();
        waitFor(() -> shows(root, "对称轴就是直线 x=h 吗？") && shows(root, "谢谢老师，配方这一步看懂了。"));
        // Strips the non-digits from the earlier count and adds two, for the comment and the
        // reply. Example: "评论(5)" gives 5, so "评论(7)" is expected.
        assertEquals("评论(" + (Integer.parseInt(before.replaceAll("\\D", "")) + 2) + ")", commentCount(again));
    }

    /** A comment's replies, opened after a newer comment went on top of it, show under that comment. */
    @Test
    public void repliesOpenedUnderACommentAfterANewCommentShowUnderIt() throws Exception {
        SignIn.signIn();
        Activity replying = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1001"));
        waitFor(() -> shows(replying.getWindow().getDecorView(), "谢谢老师，配方这一步看懂了。"));
        tap(showing(replying.getWindow().getDecorView(), "谢谢老师，配方这一步看懂了。"));
        // Puts one reply under the existing comment, so the detail opened next offers "展开1条回复".
        write(replying, "配方以后顶点就看出来了");

        Activity activity = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1001"));
        View page = activity.getWindow().getDecorView();
        waitFor(() -> shows(page, "展开1条回复"));
        tap(activity.findViewById(R.id.tv_discuss));
        // The new comment goes on top of the list, above the one that has the reply.
        write(activity, "顶点坐标怎么记？");
        waitFor(() -> shows(page, "顶点坐标怎么记？"));
        // Expands the replies in the older comment's own row, which the new comment has pushed
        // down.
        tap(showing(commentRow(page, "谢谢老师，配方这一步看懂了。"), "展开1条回复"));
        waitFor(() -> shows(commentRow(page, "谢谢老师，配方这一步看懂了。"), "配方以后顶点就看出来了"));
    }

    /** The row of the comment list that shows this comment. */
    private static View commentRow(View root, String comment) {
        View view = showing(root, comment);
        // Expects the comment to be shown, and climbs to the item whose parent is the
        // `RecyclerView`.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The answer's 评论(N), beside its 评论 button. */
    private static String commentCount(Activity question) {
        // Reads `tv_add_comment` from the same parent as the 评论 button, which is where 评论(N) sits.
        return ((TextView) ((View) question.findViewById(R.id.tv_discuss).getParent()).findViewById(R.id.tv_add_comment)).getText().toString();
    }

    /** Writes on the comment page that the question's page opened and hands its result back, as the system does. */
    private static void write(Activity question, String text) throws Exception {
        // Takes the comment page the detail started for a result and builds it from that intent.
        Intent opened = shadowOf(question).getNextStartedActivityForResult().intent;
        Activity comment = Robolectric.buildActivity(PostCommentsActivity.class, opened).setup().get();
        ((CountingEditText) comment.findViewById(R.id.et_content)).setText(text);
        tap(comment.findViewById(R.id.title_right));
        waitFor(comment::isFinishing);
        // Hands the comment page's result code and intent back to the detail, which then shows the
        // new text.
        shadowOf(question).receiveResult(opened, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
    }

    /** The asker edits the unanswered question from its detail; the detail, loaded again, still offers 管理. */
    @Test
    public void theAskerStillManagesTheQuestionAfterEditingIt() throws Exception {
        SignIn.signIn();
        Activity detail = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1004"));
        waitFor(() -> detail.findViewById(R.id.title_right).isShown());
        tap(detail.findViewById(R.id.title_right));
        RecyclerView menu = FqaTestSupport.latestPopup().getContentView().findViewById(R.id.recy_subject);
        waitFor(() -> menu.getChildCount() == 2);
        // Menu row 1 opens the edit screen for a result.
        tap(menu.getChildAt(1)); // 修改
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        Activity editing = Robolectric.buildActivity(FaqAskModifyQuestion2Activity.class, edit).setup().get();
        FqaTestSupport.submit(editing, "一元二次方程什么时候没有实数根？", "判别式小于零时为什么没有实数根？");
        tap(FqaTestSupport.latestPopup().getContentView().findViewById(R.id.btn_ok));
        waitFor(editing::isFinishing);

        // Passing the edit result back makes the detail reload, showing a loading dialog until it
        // is done.
        shadowOf(detail).receiveResult(edit, shadowOf(editing).getResultCode(), shadowOf(editing).getResultIntent());
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // After the reload the manage button still reads 管理 and is still shown.
        assertEquals("管理", ((TextView) detail.findViewById(R.id.title_right)).getText().toString());
        assertTrue(detail.findViewById(R.id.title_right).isShown());
    }
}
