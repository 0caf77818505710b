/*
 * Checks answering a question on the FAQ screens. open starts the StandInServer, opens the
 * question detail for q1004, waits for its text and taps the answer button to reach
 * AnswerQuestionActivity. The first test goes from the FAQ tab, picks a photo from the gallery,
 * posts the answer, then finds the question under 我的回答 with no answer button left. The second
 * checks that a censored text shows a toast, posts nothing and leaves the page open. The third
 * edits an existing answer, adds a photo from a folder whose name holds "http", and checks both
 * the upload and the edit request.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.faqTab;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.next;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.seen;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.tap;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCallSince;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.nextStarted;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.shows;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.started;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import cn.edu.pellazo.aicfe.goots.view.CountingEditText;
import com.flyco.tablayout.CommonTabLayout;
import standin.StandInServer;

/** Answering a question: a photo from the gallery is uploaded, the text passes the censor check, the answer is posted and listed among 我的回答. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class AnswerQuestionTest {
    /**
     * Title of the question the first test answers.
     */
    private static final String TENSES = "现在完成时和一般过去时的区别";
    /**
     * Answer text posted, then looked for on the question page.
     */
    private static final String ANSWER = "完成时连着现在，比如 I have lost my key；过去时只讲过去。";

    /** The answer page as 我来回答 opens it on a question that has no answer yet. */
    private static Activity open() throws Exception {
        StandInServer.start();
        Activity detail = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1004"));
        // Waits for the question text, so the detail has loaded before its button is tapped.
        waitFor(() -> shows(detail.getWindow().getDecorView(), "一元二次方程什么时候没有实数根？"));
        tap(detail.findViewById(R.id.btn_answer));
        return Robolectric.buildActivity(AnswerQuestionActivity.class, nextStarted(detail, AnswerQuestionActivity.class)).setup().get();
    }

    @Test
    public void postsTheAnswerWithAPhotoAndFindsItAmongMyAnswers() throws Exception {
        // Signs in with a second student account.
        SignIn.signIn("student02", "Study2024");
        MainActivity main = faqTab();
        View root = main.getWindow().getDecorView();
        // waitFor polls until the tab lists the question.
        waitFor(() -> seen(root, TENSES) != null);
        tap(seen(root, TENSES));
        Activity detail = next(main, FaqQuestionDetail3Activity.class);
        // The answer button is tapped only once it is shown.
        waitFor(() -> detail.findViewById(R.id.btn_answer).isShown());
        tap(detail.findViewById(R.id.btn_answer));
        Activity activity = next(detail, AnswerQuestionActivity.class);

        // Storage read permission is granted before the gallery is opened.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView grid = activity.findViewById(R.id.rv_image);
        // The first cell of the image grid opens the choice of photo source.
        tap(grid.getChildAt(0).findViewById(R.id.image));
        waitFor(() -> shadowOf(activity.getApplication()).getLatestPopupWindow() != null);
        PopupWindow source = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // answer_map chooses the gallery.
        tap(source.getContentView().findViewById(R.id.answer_map));
        File photo = new File(activity.getCacheDir(), "tenses.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // Robolectric matches this result to the intent the activity started, so the pick intent
        // is rebuilt with the same action and URI.
        shadowOf(activity).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After one photo is picked, the grid holds two items.
        assertEquals(2, grid.getAdapter().getItemCount());
        ((CountingEditText) activity.findViewById(R.id.et_content)).setText(ANSWER);
        tap(activity.findViewById(R.id.title_right));
        // The answer screen finishes once the answer is posted.
        waitFor(activity::isFinishing);
        // The photo is uploaded by a PUT whose path ends with the file's name.
        assertTrue(lastCall("PUT", "/tenses.png") != null);

        // Tab index 2 of the main tab layout.
        tap(((CommonTabLayout) main.findViewById(R.id.ctl)).getTitleView(2)); // 我的回答
        Screens.settle(main);
        // The answers list shows the answered question with a count of "2个回答", and a question from
        // another tab is absent.
        waitFor(() -> seen(root, "2个回答") != null && seen(root, TENSES) != null && seen(root, "二次函数的顶点怎么求？") == null);
        tap(seen(root, TENSES));
        Activity again = next(main, FaqQuestionDetail3Activity.class);
        waitFor(() -> shows(again.getWindow().getDecorView(), ANSWER));
        // Once the student has answered, the question page hides the answer button.
        assertFalse(again.findViewById(R.id.btn_answer).isShown());
    }

    @Test
    public void aCensoredAnswerIsNotPosted() throws Exception {
        Activity activity = open();
        ((CountingEditText) activity.findViewById(R.id.et_content)).setText("考试作弊就行了");
        // Toasts are reset and the call count taken, so only this tap's toast and requests are
        // checked.
        ShadowToast.reset();
        int mark = StandInServer.calls().size();
        tap(activity.findViewById(R.id.title_right));

        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("作弊"));
        // The censor check stops the answer before its POST.
        assertNull(lastCallSince(mark, "POST", "/faq/v1/faqcenter/questions/q1004/answer_tag"));
        // The page stays open, so the text can still be edited.
        assertFalse(activity.isFinishing());
    }

    /** The student edits their answer and adds a photo from a folder whose name holds "http": the photo is uploaded with the edit. */
    @Test
    public void aPhotoAddedToAnEditedAnswerIsUploaded() throws Exception {
        StandInServer.start();
        SignIn.signIn();
        Activity detail = started(FaqQuestionDetail3Activity.class, caller -> FaqQuestionDetail3Activity.start(caller, "q1002"));
        // The edit button is tapped only once it exists and is shown.
        waitFor(() -> detail.findViewById(R.id.tv_edit) != null && detail.findViewById(R.id.tv_edit).isShown());
        tap(detail.findViewById(R.id.tv_edit));
        // The detail starts the edit for a result, so the intent is read with
        // getNextStartedActivityForResult.
        Activity activity = Robolectric.buildActivity(AnswerQuestionActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent)
                .setup().get();
        // The edit screen loads the existing answer text before a photo is added.
        waitFor(() -> ((CountingEditText) activity.findViewById(R.id.et_content)).getText().toString().equals("看动作和现在有没有关系。"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView grid = activity.findViewById(R.id.rv_image);
        // The popup shown before the tap is kept, so the wait below notices only a new one.
        PopupWindow before = FqaTestSupport.latestPopup();
        tap(grid.getChildAt(0).findViewById(R.id.image));
        waitFor(() -> FqaTestSupport.latestPopup() != before);
        tap(FqaTestSupport.latestPopup().getContentView().findViewById(R.id.answer_map));
        // The folder name holds "http", yet the photo is a local file that must still be uploaded.
        File folder = new File(activity.getCacheDir(), "http-downloads");
        folder.mkdirs();
        File photo = new File(folder, "tenses-edit.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        shadowOf(activity).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        tap(activity.findViewById(R.id.title_right));
        waitFor(activity::isFinishing);
        // The new photo is uploaded by a PUT ending with its file name.
        assertTrue(lastCall("PUT", "/tenses-edit.png") != null);
        // The edit request for answer a3004 refers to the uploaded file in its body.
        assertTrue(lastCall("PUT", "/faq/v1/faqcenter/questions/q1002/answers/a3004").bodyText().contains("tenses-edit.png"));
    }
}
