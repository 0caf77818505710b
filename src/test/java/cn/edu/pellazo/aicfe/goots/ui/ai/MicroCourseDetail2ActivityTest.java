/*
 * Robolectric tests for the micro-course detail screen. Each test opens it through
 * ActivityNavigator from a bare host activity, or from the first course that MainActivity
 * recommends. Playback is simulated by calling the VideoView's prepared and completion listeners,
 * which brings up the rating or feedback dialog. Favourites and comments are kept by StandInServer
 * across reopenings within a test, so later steps read the state that earlier steps left there.
 * Assertions read requests recorded by StandInServer and located with last, alongside views and
 * result intents.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.view.SimpleRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MicroCourseDetail2ActivityTest {

    /**
     * Each test gets a running StandInServer and an application context before any activity is
     * built.
     */
    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        MyApplication.appContext = RuntimeEnvironment.getApplication();
    }

    /** Opens the detail of res-2 the way the list screens do, through ActivityNavigator. */
    public static MicroCourseDetail2Activity open(boolean selectLevel) throws Exception {
        // A bare Activity serves only as the caller whose started intent and request code are
        // recorded.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GootsResourcesBean bean = new GootsResourcesBean();
        bean.setId("res-2");
        bean.setAsset_id("asset-2");
        bean.setAsset_type("video");
        bean.setWeighted_point(2);
        ActivityNavigator.openMicroCourseDetail(host, bean, selectLevel, "", new ResourcePlayRecordBody("ai"));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        MicroCourseDetail2Activity activity = Robolectric.buildActivity(MicroCourseDetail2Activity.class, started.intent).setup().get();
        MicroCourseActivityTest.settle();
        return activity;
    }

    /**
     * Scans every recorded call and keeps the latest one whose method and path match exactly. It
     * returns null when none matches.
     */
    public static StandInServer.Call last(String method, String path) {
        StandInServer.Call found = null;
        for (StandInServer.Call call : StandInServer.calls()) {
            if (call.method.equals(method) && call.path.equals(path)) found = call;
        }
        return found;
    }

    @Test
    public void playsTheVideoAndRatesItWhenItEnds() throws Exception {
        MicroCourseDetail2Activity activity = open(true);
        assertEquals("勾股定理", ((TextView) activity.findViewById(R.id.tv_title_brief)).getText().toString());

        // Tapping start sets the video URI, built from the goots.server system property, and posts
        // a play record for res-2.
        MicroCourseActivityTest.tap(activity.findViewById(R.id.start));
        MicroCourseActivityTest.settle();
        VideoView video = activity.findViewById(R.id.video_view);
        assertEquals(System.getProperty("goots.server") + "/cdn.portal.example/video/asset-2.mp4", shadowOf(video).getVideoURIString());
        assertTrue(last("POST", "/portal.example/resource/v1/resources/res-2/actions/play_record") != null);

        // Robolectric's VideoView does not play, so the test calls the prepared and then the
        // completion listener itself, with a null player. The screen then opens its rating dialog.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        MicroCourseActivityTest.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View stars = dialog.findViewById(R.id.rating_bar);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at 70% of the bar's width is enough for the bar to take a rating. The
        // evaluate request must then name res-2 as its target and contain 4.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 1, 0));
        MicroCourseActivityTest.settle();
        String evaluate = last("POST", "/portal.example/api/v1/evaluates").bodyText();
        assertTrue(evaluate, evaluate.contains("\"target\":\"res-2\"") && evaluate.contains("4"));

        // Choosing easy sets RESULT_OK with micro_course_level 1, which a caller opened with
        // selectLevel true reads.
        MicroCourseActivityTest.tap(dialog.findViewById(R.id.tv_easy));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("micro_course_level", 0));
    }

    /** The course opened from the AI tab shows its rating on the five stars. */
    @Test
    @Config(application = StartApplication.class)
    public void theCourseShowsItsRatingOnFiveStars() throws Exception {
        SignIn.signIn();
        MicroCourseDetail2Activity activity = openFromTheAiTab();
        assertEquals("5.0", MicroCourseActivityTest.shown(activity.<TextView>findViewById(R.id.tv_rating)).getText().toString());
        // A delta of 0 requires exactly five stars.
        assertEquals(5f, activity.<SimpleRatingBar>findViewById(R.id.rating_bar).getRating(), 0f);
    }

    /** Starts the app with the student signed in and opens the AI tab's first recommended course, 一次函数的图像. */
    static MicroCourseDetail2Activity openFromTheAiTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MicroCourseActivityTest.settle();
        // findViewHolderForAdapterPosition only finds laid-out rows, which setup and settle
        // provide. Position 0 is the first recommendation.
        MicroCourseActivityTest.tap(((RecyclerView) main.findViewById(R.id.rv_recommend)).findViewHolderForAdapterPosition(0).itemView);
        MicroCourseDetail2Activity activity = Robolectric.buildActivity(MicroCourseDetail2Activity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        MicroCourseActivityTest.settle();
        assertEquals("一次函数的图像", ((TextView) activity.findViewById(R.id.tv_title_brief)).getText().toString());
        return activity;
    }

    /** The student's favourite is shown again whenever the page opens, to that student only, until it is removed. */
    @Test
    @Config(application = StartApplication.class)
    public void theFavouriteIsShownAgainWhenThePageOpensUntilRemoved() throws Exception {
        SignIn.signIn();
        MicroCourseDetail2Activity activity = openFromTheAiTab();
        // The favourite state is carried by the view's selected flag, as well as its label.
        TextView collect = activity.findViewById(R.id.tv_collect);
        assertTrue(!collect.isSelected());
        MicroCourseActivityTest.tap(collect);
        MicroCourseActivityTest.settle();
        assertTrue(collect.isSelected());
        // collect_change tells the caller that the favourite changed, so it can refresh.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("collect_change", false));

        collect = openFromTheAiTab().findViewById(R.id.tv_collect);
        assertTrue(collect.isSelected());
        assertEquals("已收藏", collect.getText().toString());
        // Favourites are kept per account, so a second account sees the course unmarked.
        SignIn.signIn("student02", "Study2024");
        assertTrue(!openFromTheAiTab().findViewById(R.id.tv_collect).isSelected());

        // Signing back in and tapping again removes the favourite, so the test ends with the
        // course unmarked.
        SignIn.signIn();
        collect = openFromTheAiTab().findViewById(R.id.tv_collect);
        MicroCourseActivityTest.tap(collect);
        MicroCourseActivityTest.settle();
        assertEquals("收藏", openFromTheAiTab().<TextView>findViewById(R.id.tv_collect).getText().toString());
    }

    /** The discussion of the course, as the discuss tab shows it. */
    private static RecyclerView discussion(MicroCourseDetail2Activity activity) throws Exception {
        // Switching to the discuss tab must show the bottom input bar, rl_bottom, as well as the
        // list.
        MicroCourseActivityTest.tapTab(activity, activity.getString(R.string.discuss));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom).getVisibility());
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * The student's comments and the reply to one stay listed when the page opens again, until the student deletes each;
     * after a delete, the next page (offset = rows shown) repeats none of the rows shown.
     */
    @Test
    @Config(application = StartApplication.class, qualifiers = "w360dp-h800dp")
    public void theCommentAndItsReplyAreListedWhenThePageOpensAgainUntilDeleted() throws Exception {
        // The fixed 360×800 dp screen keeps the rows inside the window, which shown requires
        // before each long-click.
        SignIn.signIn();
        MicroCourseDetail2Activity activity = openFromTheAiTab();
        RecyclerView list = discussion(activity);
        assertEquals(0, list.getAdapter().getItemCount());
        EditText input = activity.findViewById(R.id.edt_discuss);
        input.setText("直线过原点时 b=0");
        // onEditorAction with IME_ACTION_SEND submits the text as the keyboard's send key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        MicroCourseActivityTest.settle();
        input.setText("k 决定直线的倾斜");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        MicroCourseActivityTest.settle();
        assertTrue(MicroCourseActivityTest.texts(list).toString(), MicroCourseActivityTest.texts(list).contains("k 决定直线的倾斜"));

        // Row 0 holds the newest comment. Tapping it switches the input into reply mode, shown by
        // the 回复 hint.
        MicroCourseActivityTest.tap(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(input.getHint().toString(), input.getHint().toString().startsWith("回复 "));
        input.setText("b 决定直线与 y 轴的交点");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        MicroCourseActivityTest.settle();
        assertTrue(MicroCourseActivityTest.texts(list).toString(), MicroCourseActivityTest.texts(list).toString().contains("：b 决定直线与 y 轴的交点"));

        activity = openFromTheAiTab();
        list = discussion(activity);
        // Only the two top-level comments are counted; a reply does not add a row.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(MicroCourseActivityTest.texts(list).contains("k 决定直线的倾斜"));
        // On reopening, replies stay folded until ll_open_reply is tapped.
        MicroCourseActivityTest.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_open_reply));
        MicroCourseActivityTest.settle();
        assertTrue(MicroCourseActivityTest.texts(list).toString(), MicroCourseActivityTest.texts(list).toString().contains("：b 决定直线与 y 轴的交点"));

        RecyclerView replies = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rv_reply);
        // A long-click on the reply asks for confirmation. Confirming deletes only that reply,
        // while its comment stays.
        MicroCourseActivityTest.shown(replies.getChildAt(0)).performLongClick();
        MicroCourseActivityTest.settle();
        MicroCourseActivityTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        MicroCourseActivityTest.settle();
        assertTrue(MicroCourseActivityTest.texts(list).toString(), !MicroCourseActivityTest.texts(list).toString().contains("b 决定直线与 y 轴的交点"));
        MicroCourseActivityTest.shown(list.findViewHolderForAdapterPosition(0).itemView).performLongClick();
        MicroCourseActivityTest.settle();
        // The call count is taken just before the confirm, so only the requests the delete caused
        // are searched. With two rows before and one left, the reload must ask for offset 1, equal
        // to the rows still shown, so the remaining row is not fetched again.
        int deleted = StandInServer.calls().size();
        MicroCourseActivityTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        MicroCourseActivityTest.settle();
        assertTrue(StandInServer.calls().subList(deleted, StandInServer.calls().size()).stream()
                .anyMatch(call -> call.path.endsWith("/comment/list") && "1".equals(call.query.get("offset")))); // the next page
        assertEquals(MicroCourseActivityTest.texts(list).toString(), 1, list.getAdapter().getItemCount());
        assertEquals(1, discussion(openFromTheAiTab()).getAdapter().getItemCount());
    }

    /** A comment's replies, opened after a newer comment went on top of it, show under that comment. */
    @Test
    @Config(application = StartApplication.class, qualifiers = "w360dp-h800dp")
    public void repliesOpenedAfterANewerCommentShowUnderTheirComment() throws Exception {
        SignIn.signIn();
        MicroCourseDetail2Activity activity = openFromTheAiTab();
        RecyclerView list = discussion(activity);
        EditText input = activity.findViewById(R.id.edt_discuss);
        input.setText("直线过原点时 b=0");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        MicroCourseActivityTest.settle();
        // The reply goes to the only comment, which is then at row 0.
        MicroCourseActivityTest.tap(list.findViewHolderForAdapterPosition(0).itemView);
        input.setText("b 决定直线与 y 轴的交点");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        MicroCourseActivityTest.settle();

        activity = openFromTheAiTab();
        list = discussion(activity);
        input = activity.findViewById(R.id.edt_discuss);
        // The newer comment takes row 0 and pushes the replied one to row 1. Its replies must then
        // open under row 1, not under the top row.
        input.setText("k 决定直线的倾斜");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        MicroCourseActivityTest.settle();
        MicroCourseActivityTest.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_open_reply));
        MicroCourseActivityTest.settle();
        View first = list.findViewHolderForAdapterPosition(1).itemView;
        assertTrue(MicroCourseActivityTest.texts(list).toString(), MicroCourseActivityTest.texts(first).toString().contains("：b 决定直线与 y 轴的交点"));

        // Deleting from the bottom row upward keeps the row 0 holder valid for the second pass.
        for (int row = 1; row >= 0; row--) { // leaves the course without comments for the other cases
            MicroCourseActivityTest.shown(list.findViewHolderForAdapterPosition(row).itemView).performLongClick();
            MicroCourseActivityTest.settle();
            MicroCourseActivityTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
            MicroCourseActivityTest.settle();
        }
        assertEquals(0, discussion(openFromTheAiTab()).getAdapter().getItemCount());
    }

    /** Plays the video to its end, as the player reports it. */
    static Dialog watchToTheEnd(MicroCourseDetail2Activity activity) throws Exception {
        // Returns the latest dialog, which is whichever dialog the screen opened at the end of
        // playback.
        MicroCourseActivityTest.tap(activity.findViewById(R.id.start));
        MicroCourseActivityTest.settle();
        VideoView video = activity.findViewById(R.id.video_view);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        MicroCourseActivityTest.settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anEasyRatingOfAResourceMovesItsAbilityOneLetterOn() throws Exception {
        // Only the id is set; the title shown comes from the server's record for res-3.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GootsResourcesBean bean = new GootsResourcesBean();
        bean.setId("res-3");
        ActivityNavigator.openMicroCourseDetailForConference(host, bean, true, "", "", new ResourcePlayRecordBody("ai"));
        MicroCourseDetail2Activity activity = Robolectric.buildActivity(MicroCourseDetail2Activity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        MicroCourseActivityTest.settle();
        assertEquals("勾股定理的逆定理", ((TextView) activity.findViewById(R.id.tv_title_brief)).getText().toString());

        // After easy, the result carries the values asserted below together with
        // micro_course_watched.
        MicroCourseActivityTest.tap(watchToTheEnd(activity).findViewById(R.id.tv_easy));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("A2", result.getStringExtra("ability"));
        assertEquals("B", result.getStringExtra("ability_change"));
        assertEquals("L2", result.getStringExtra("ability_level"));
        assertTrue(result.getBooleanExtra("micro_course_watched", false));
    }

    @Test
    public void inAConferenceTheEndAsksWhetherItHelpedReportsItAndCloses() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GootsResourcesBean bean = new GootsResourcesBean();
        bean.setId("res-2");
        bean.setAsset_type("video");
        // The d-77 passed here appears as session_id in the feedback report.
        ActivityNavigator.openMicroCourseDetailForConference(host, bean, true, "", "d-77", new ResourcePlayRecordBody("app_guide"));
        MicroCourseDetail2Activity activity = Robolectric.buildActivity(MicroCourseDetail2Activity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        MicroCourseActivityTest.settle();

        Dialog asked = watchToTheEnd(activity);
        // In this mode the end dialog offers tv_useful and has no tv_easy.
        assertTrue(asked.findViewById(R.id.tv_useful) != null && asked.findViewById(R.id.tv_easy) == null);
        MicroCourseActivityTest.tap(asked.findViewById(R.id.tv_useful));
        MicroCourseActivityTest.settle();
        String report = last("POST", "/portal.example/api/v1/master/guide/feedback/create").bodyText();
        // The report body is checked as key=value pairs. After it is sent, the activity finishes
        // itself.
        assertTrue(report, report.contains("session_id=d-77") && report.contains("resource_id=res-2") && report.contains("is_effective=1"));
        assertTrue(activity.isFinishing());
    }

    /** Easy, then the dialog's close: the result stays easy. */
    @Test
    public void closingTheDialogAfterChoosingEasyKeepsEasy() throws Exception {
        MicroCourseDetail2Activity activity = open(true);
        Dialog dialog = watchToTheEnd(activity);
        MicroCourseActivityTest.tap(dialog.findViewById(R.id.tv_easy));
        // Closing the dialog after choosing easy leaves the level already set in place.
        MicroCourseActivityTest.tap(dialog.findViewById(R.id.iv_close));
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("micro_course_level", 0));
    }

    /** Turned (the activity made again), the page still shows the course. */
    @Test
    public void theCourseIsStillShownAfterTheScreenTurns() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GootsResourcesBean bean = new GootsResourcesBean();
        bean.setId("res-2");
        bean.setAsset_id("asset-2");
        bean.setAsset_type("video");
        // Opened with selectLevel false. After recreate, the new instance must still show the
        // course's title.
        ActivityNavigator.openMicroCourseDetail(host, bean, false, "", new ResourcePlayRecordBody("ai"));
        ActivityController<MicroCourseDetail2Activity> detail = Robolectric.buildActivity(MicroCourseDetail2Activity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        MicroCourseActivityTest.settle();
        detail.recreate();
        MicroCourseActivityTest.settle();
        assertEquals("勾股定理", ((TextView) detail.get().findViewById(R.id.tv_title_brief)).getText().toString());
    }
}
