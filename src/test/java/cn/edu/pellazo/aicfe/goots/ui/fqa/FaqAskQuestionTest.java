package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.tap;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.nextStarted;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.QuestionPostInfo;
import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import standin.StandInServer;

/** Asking a question (the title and description rules, the textbook chapter, a photo, the censor check, the visibility, the recommendations, posting) and editing one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class FaqAskQuestionTest {
    private FaqAskModifyQuestion2Activity activity;

    @Before
    public void server() throws Exception {
        StandInServer.start();
    }

    /** A new ask screen; its submit button lets one tap through every 3 s. */
    private void open() {
        activity = started(FaqAskModifyQuestion2Activity.class, AskDialogHelper::show);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void submit(String title, String description) throws Exception {
        ((EditText) activity.findViewById(R.id.et_questionTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.et_questionDescribe)).setText(description);
        ShadowToast.reset();
        PopupWindow before = latestPopup();
        tap(activity.findViewById(R.id.title_right));
        waitFor(() -> ShadowToast.shownToastCount() > 0 || latestPopup() != before);
    }

    @Test
    public void titleAndDescriptionLengthsAreChecked() throws Exception {
        open();
        submit("顶点?", "已知 y=x^2-4x+3，求它的顶点坐标。");
        assertEquals(activity.getString(R.string.slp_faq_post_question_title_limit), ShadowToast.getTextOfLatestToast());
        open();
        submit("二次函数的顶点怎么求？", "求顶点");
        assertEquals(activity.getString(R.string.slp_faq_post_question_describe_limit), ShadowToast.getTextOfLatestToast());
        assertNull(latestPopup());
    }

    @Test
    public void aCensoredTitleIsRefused() throws Exception {
        open();
        submit("考试作弊被发现怎么办", "已知 y=x^2-4x+3，求它的顶点坐标。");
        PopupWindow confirm = latestPopup();
        tap(confirm.getContentView().findViewById(R.id.btn_ok));
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("作弊"));
        assertNull(nextStarted(activity, SlpFaqRecommendQuestion2Activity.class));
    }

    @Test
    public void aValidQuestionLeadsToTheRecommendations() throws Exception {
        SignIn.signIn();
        cn.edu.pellazo.aicfe.goots.ui.mine.Screens.loadBaseData();
        open();
        tap(activity.findViewById(R.id.line_subject));
        waitFor(() -> latestPopup() != null && ((RecyclerView) latestPopup().getContentView().findViewById(R.id.recy_subject)).getChildCount() == 4);
        PopupWindow subjects = latestPopup();
        tap(showing(subjects.getContentView(), "数学"));
        File photo = new File(activity.getCacheDir(), "parabola.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 4, 5, 6});
        RecyclerView pictures = activity.findViewById(R.id.rv_picture);
        tap(pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.image));
        waitFor(() -> latestPopup() != subjects);
        tap(latestPopup().getContentView().findViewById(R.id.answer_map));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList(photo.getPath()))));
        tap(activity.findViewById(R.id.slp_faq_student_question_student));
        submit("二次函数的顶点怎么求？", "已知 y=x^2-4x+3，求它的顶点坐标和对称轴。");
        PopupWindow confirm = latestPopup();
        tap(confirm.getContentView().findViewById(R.id.btn_ok));

        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted(activity, SlpFaqRecommendQuestion2Activity.class)) != null);
        Intent next = started[0];
        assertEquals("二次函数的顶点怎么求？", ((QuestionPostInfo) next.getSerializableExtra("post_question")).getTitle());
        assertEquals(88001L, next.getSerializableExtra("logid"));
        assertTrue(lastCall("POST", "/v1/censor/word/check").bodyText().contains("对称轴"));

        SlpFaqRecommendQuestion2Activity recommendations = Robolectric.buildActivity(SlpFaqRecommendQuestion2Activity.class, next).setup().get();
        tap(recommendations.findViewById(R.id.tv_not_solve));
        waitFor(() -> lastCall("POST", "/faq/v1/faqcenter/same/question/log/88001") != null);
        String posted = lastCall("POST", "/faq/v1/faqcenter/questions").bodyText();
        assertTrue(posted.contains("二次函数的顶点怎么求？"));
        assertTrue(posted.contains("\"target_range\":\"student_visible\""));
        assertTrue(posted.contains("\"course\":\"MA\""));
        assertTrue(posted.contains("parabola.png"));
        waitFor(activity::isFinishing);
    }

    @Test
    public void theAskerEditsAnUnansweredQuestionFromItsDetail() throws Exception {
        SignIn.signIn();
        Activity detail = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1004"));
        waitFor(() -> detail.findViewById(R.id.title_right).isShown());
        tap(detail.findViewById(R.id.title_right));
        RecyclerView menu = latestPopup().getContentView().findViewById(R.id.recy_subject);
        waitFor(() -> menu.getChildCount() == 2);
        tap(menu.getChildAt(1));

        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(FaqAskModifyQuestion2Activity.class, edit).setup().get();
        assertEquals("一元二次方程什么时候没有实数根？", ((EditText) activity.findViewById(R.id.et_questionTitle)).getText().toString());
        submit("一元二次方程何时没有实数根？", "判别式小于零就没有实数根吗？为什么？");
        tap(latestPopup().getContentView().findViewById(R.id.btn_ok));

        waitFor(() -> lastCall("PUT", "/faq/v1/faqcenter/questions/q1004") != null);
        String put = lastCall("PUT", "/faq/v1/faqcenter/questions/q1004").bodyText();
        assertTrue(put.contains("一元二次方程何时没有实数根？"));
        assertTrue(put.contains("\"course\":\"MA\"") && put.contains("\"target_range\":\"student_visible\""));
        waitFor(activity::isFinishing);
    }
    /** The view under root that shows exactly this text, or null. */
    private static View showing(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = showing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTextbookChapterIsPickedForTheQuestion() throws Exception {
        open();
        View screen = activity.getWindow().getDecorView();
        tap(activity.findViewById(R.id.line_add_textbook));
        waitFor(() -> activity.findViewById(R.id.tv_more_textbook) != null);
        tap(activity.findViewById(R.id.tv_more_textbook));
        waitFor(() -> showing(screen, "数学 九年级上册") != null);
        tap(showing(screen, "数学 九年级上册"));
        tap(activity.findViewById(R.id.tv_sure));

        waitFor(() -> showing(screen, "第二十二章 二次函数") != null);
        View unit = showing(screen, "第二十二章 二次函数");
        while (unit.findViewById(R.id.cbNode) == null) {
            unit = (View) unit.getParent();
        }
        tap(unit.findViewById(R.id.cbNode));
        View picker = unit;
        while (picker.findViewById(R.id.tv_sure) == null) {
            picker = (View) picker.getParent();
        }
        tap(picker.findViewById(R.id.tv_sure));
        waitFor(() -> showing(activity.findViewById(R.id.slp_faq_add_chapter_ll), "第二十二章 二次函数") != null);
        assertEquals("mat901", lastCall("GET", "/api/v1/teaching/material/unit").query.get("materialId"));
    }
}
