/*
 * Robolectric tests of answer favourites and their study notes, run as the signed-in student
 * against the recorded server calls. The favourites page is always reached through the Q&A tab's
 * 收藏 button by `favourites`. `favoured` decides whether the favourite mark is on by reading the
 * resource id the button's background was created from. The main test builds on one run: each step
 * relies on the favourites the steps before it added or removed.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.faqTab;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.next;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.nextStarted;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.seen;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.tap;
import static cn.edu.pellazo.aicfe.goots.ui.fqa.FqaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.ui.mine.CollectedActivity;

/**
 * Favourites: an answer favoured on its question is listed among the favourites and shown favoured when it opens
 * again, until it is removed from the list; a favourite opens its question, and a study note is written for it; the
 * course filter lists only the favourites on that course's questions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class FaqFavoriteTest {
    /**
     * The title of the question whose answer gets favoured.
     */
    private static final String TENSES = "现在完成时和一般过去时的区别";
    /**
     * The study note already saved on the student's existing favourite; seeing it shows that the
     * list has loaded.
     */
    private static final String NOTE = "配方法求顶点最快。";

    @Test
    public void favoursAnAnswerListsAndRemovesItAndSavesAStudyNote() throws Exception {
        SignIn.signIn();
        MainActivity main = faqTab();
        waitFor(() -> seen(main.getWindow().getDecorView(), TENSES) != null);
        tap(seen(main.getWindow().getDecorView(), TENSES));
        Activity question = next(main, FaqQuestionDetail3Activity.class);
        waitFor(() -> question.findViewById(R.id.tv_collection_xin) != null);
        // Before the tap the answer a3004 is not favoured, so the POST checked next comes from
        // this tap.
        assertFalse(favoured(question));
        tap(question.findViewById(R.id.tv_collection_xin));
        waitFor(() -> lastCall("POST", "/v1/favorites/FAQ_ANSWER/a3004") != null);

        Activity favourites = favourites(main);
        RecyclerView list = favourites.findViewById(R.id.rv_faq_favorite);
        // Two items: the favourite that already existed, with NOTE, and the one just added.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && seen(list, NOTE) != null);
        View added = list.getChildAt(0); // the newest first
        tap(added);
        Activity again = next(favourites, FaqQuestionDetail3Activity.class);
        waitFor(() -> again.findViewById(R.id.tv_collection_xin) != null && seen(again.getWindow().getDecorView(), TENSES) != null);
        // When the question opens from its favourite, the answer shows as favoured.
        assertTrue(favoured(again));

        // A long press opens a dialog whose item 0 deletes the favourite; the list then drops to
        // one item.
        added.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The favourites page is opened again, to show that the server kept the removal.
        Activity reopened = favourites(main);
        RecyclerView kept = reopened.findViewById(R.id.rv_faq_favorite);
        waitFor(() -> kept.getAdapter().getItemCount() == 1 && seen(kept, NOTE) != null);

        // The remaining favourite is still valid, so the invalid label is hidden.
        assertFalse(reopened.findViewById(R.id.tv_favorite_invalid).isShown());
        tap(kept.getChildAt(0));
        // The remaining favourite belongs to question q1001.
        assertEquals("q1001", nextStarted(reopened, FaqQuestionDetail3Activity.class).getStringExtra("question_id"));
        tap(reopened.findViewById(R.id.tv_favorite_experience));
        Intent notePage = nextStarted(reopened, SlpFavAddStudyActivity.class);
        // The note page is built from the recorded intent, since Robolectric does not launch it.
        Activity note = Robolectric.buildActivity(SlpFavAddStudyActivity.class, notePage).setup().get();
        ((EditText) note.findViewById(R.id.slp_fav_edit)).setText("先配方，再读顶点。");
        tap(note.findViewById(R.id.slp_fav_post));
        // Posting the note asks for confirmation first; the request is sent only after `confirm`.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitFor(() -> lastCall("POST", "/v1/favorites/update/faq7001/experience") != null);
        // The note is saved under the favourite id faq7001, and its body carries the typed text.
        assertTrue(lastCall("POST", "/v1/favorites/update/faq7001/experience").bodyText().contains("先配方，再读顶点。"));
    }

    @Test
    @Config(qualifiers = "h1200dp") // the filter's buttons lie below its subjects and tags
    public void theCourseFilterListsOnlyTheFavouritesOfThatCourse() throws Exception {
        SignIn.signIn();
        cn.edu.pellazo.aicfe.goots.ui.mine.Screens.loadBaseData();
        // The only favourite belongs to a 数学 question, so choosing 英语 must leave the list empty.
        Activity favourites = favourites(faqTab());
        RecyclerView list = favourites.findViewById(R.id.rv_faq_favorite);
        View page = favourites.findViewById(R.id.fl_collected);
        waitFor(() -> seen(list, NOTE) != null && seen(page, "筛选") != null); // on q1001, a 数学 question
        tap(seen(page, "筛选"));
        View[] english = new View[1];
        // The found view is stored in an array slot because a lambda cannot assign a local
        // variable.
        waitFor(() -> (english[0] = seen(favourites.findViewById(R.id.favorite_filter_layout), "英语")) != null);
        tap(english[0]);
        tap(favourites.findViewById(R.id.tv_filter_confirm));
        // The filtered request asks for course `EN`, and the adapter is left with no items.
        waitFor(() -> "EN".equals(lastCall("GET", "/v1/favorites/faq_answers").query.get("course"))
                && list.getAdapter().getItemCount() == 0);
    }

    /** The favourites of answers, as 收藏 on the Q&A tab opens them. */
    private static Activity favourites(MainActivity main) {
        tap(main.findViewById(R.id.iv_collect));
        // Opens the favourites page that the 收藏 button started.
        return next(main, CollectedActivity.class);
    }

    /** Whether the answer on the question's screen shows itself favoured. */
    private static boolean favoured(Activity question) {
        // Compares the resource id the background drawable was created from with the selected
        // favourite icon.
        return shadowOf(question.findViewById(R.id.tv_collection_xin).getBackground()).getCreatedFromResId()
                == R.mipmap.slp_faq_ic_slp_faq_favorite_selected;
    }
}
