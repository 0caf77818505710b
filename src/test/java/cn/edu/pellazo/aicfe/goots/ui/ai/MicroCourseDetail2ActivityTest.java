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

import cn.edu.pellazo.aicfe.goots.MyApplication;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.body.log.ResourcePlayRecordBody;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;
import cn.edu.pellazo.aicfe.goots.navigation.ActivityNavigator;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MicroCourseDetail2ActivityTest {

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        MyApplication.appContext = RuntimeEnvironment.getApplication();
    }

    /** Opens the detail of res-2 the way the list screens do, through ActivityNavigator. */
    public static MicroCourseDetail2Activity open(boolean selectLevel) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GootsResourcesBean bean = new GootsResourcesBean();
        bean.setId("res-2");
        bean.setAsset_id("asset-2");
        bean.setAsset_type("video");
        bean.setWeighted_point(38);
        ActivityNavigator.openMicroCourseDetail(host, bean, selectLevel, "", new ResourcePlayRecordBody("ai"));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(10001, started.requestCode);
        MicroCourseDetail2Activity activity = Robolectric.buildActivity(MicroCourseDetail2Activity.class, started.intent).setup().get();
        MicroCourseActivityTest.settle();
        return activity;
    }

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
        assertEquals("勾股定理（微课）", ((TextView) activity.findViewById(R.id.tv_title_brief)).getText().toString());

        MicroCourseActivityTest.tap(activity.findViewById(R.id.start));
        MicroCourseActivityTest.settle();
        VideoView video = activity.findViewById(R.id.video_view);
        assertEquals(System.getProperty("goots.server") + "/cdn.portal.example/video/asset-2.mp4", shadowOf(video).getVideoURIString());
        assertTrue(last("POST", "/portal.example/resource/v1/resources/res-2/actions/play_record") != null);

        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        MicroCourseActivityTest.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View stars = dialog.findViewById(R.id.rating_bar);
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 1, 0));
        MicroCourseActivityTest.settle();
        String evaluate = last("POST", "/portal.example/api/v1/evaluates").bodyText();
        assertTrue(evaluate, evaluate.contains("\"target\":\"res-2\"") && evaluate.contains("4"));

        MicroCourseActivityTest.tap(dialog.findViewById(R.id.tv_easy));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("micro_course_level", 0));
    }

    @Test
    public void collectsTheCourse() throws Exception {
        MicroCourseDetail2Activity activity = open(false);
        TextView collect = activity.findViewById(R.id.tv_collect);
        MicroCourseActivityTest.tap(collect);
        MicroCourseActivityTest.settle();
        assertTrue(collect.isSelected());
        assertTrue(last("POST", "/portal.example/api/v1/favorites/RESOURCE/res-2") != null);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("collect_change", false));
    }

    @Test
    public void discussesTheCourseAndRepliesToAComment() throws Exception {
        MicroCourseDetail2Activity activity = open(false);
        MicroCourseActivityTest.tapTab(activity, activity.getString(R.string.discuss));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom).getVisibility());

        EditText input = activity.findViewById(R.id.edt_discuss);
        input.setText("勾股定理讲得很清楚");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        MicroCourseActivityTest.settle();
        String comment = last("POST", "/portal.example/api/v1/comment/create").bodyText();
        assertTrue(comment, comment.contains("\"target_id\":\"res-2\"") && comment.contains("勾股定理讲得很清楚"));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        MicroCourseActivityTest.tap(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(input.getHint().toString(), input.getHint().toString().startsWith("回复 "));
        input.setText("谢谢");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        MicroCourseActivityTest.settle();
        String reply = last("POST", "/portal.example/api/v1/comment/reply/create").bodyText();
        assertTrue(reply, reply.contains("\"comment_id\":501") && reply.contains("谢谢"));
    }

    /** Plays the video to its end, as the player reports it. */
    static Dialog watchToTheEnd(MicroCourseDetail2Activity activity) throws Exception {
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
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GootsResourcesBean bean = new GootsResourcesBean();
        bean.setId("res-3");
        ActivityNavigator.openMicroCourseDetailForConference(host, bean, true, "", "", new ResourcePlayRecordBody("ai"));
        MicroCourseDetail2Activity activity = Robolectric.buildActivity(MicroCourseDetail2Activity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        MicroCourseActivityTest.settle();
        assertEquals("勾股定理的逆定理", ((TextView) activity.findViewById(R.id.tv_title_brief)).getText().toString());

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
        ActivityNavigator.openMicroCourseDetailForConference(host, bean, true, "", "d-77", new ResourcePlayRecordBody("app_guide"));
        MicroCourseDetail2Activity activity = Robolectric.buildActivity(MicroCourseDetail2Activity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        MicroCourseActivityTest.settle();

        Dialog asked = watchToTheEnd(activity);
        assertTrue(asked.findViewById(R.id.tv_useful) != null && asked.findViewById(R.id.tv_easy) == null);
        MicroCourseActivityTest.tap(asked.findViewById(R.id.tv_useful));
        MicroCourseActivityTest.settle();
        String report = last("POST", "/portal.example/api/v1/master/guide/feedback/create").bodyText();
        assertTrue(report, report.contains("session_id=d-77") && report.contains("resource_id=res-2") && report.contains("is_effective=1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theStudentDeletesOwnCommentAfterConfirming() throws Exception {
        // Signed in as the writer of comment 501 (the stand-in's comment list).
        AppPreferences.getInstance().saveObject("user_id", "u2001");
        try {
            deleteOwnComment();
        } finally {
            AppPreferences.getInstance().saveObject("user_id", "");
        }
    }

    private static void deleteOwnComment() throws Exception {
        MicroCourseDetail2Activity activity = open(false);
        MicroCourseActivityTest.tapTab(activity, activity.getString(R.string.discuss));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());

        MicroCourseActivityTest.shown(list.findViewHolderForAdapterPosition(0).itemView).performLongClick();
        MicroCourseActivityTest.settle();
        MicroCourseActivityTest.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        MicroCourseActivityTest.settle();
        StandInServer.Call deleted = last("POST", "/portal.example/api/v1/comment/delete");
        assertEquals("id=501", deleted.bodyText());
        assertEquals("STUDENT", deleted.header("role-type"));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.getVisibility());
    }
}
