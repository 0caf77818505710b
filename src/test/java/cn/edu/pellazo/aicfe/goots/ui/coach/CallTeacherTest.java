/*
 * Exercises a coaching call to a teacher from the teacher's page. The teacher helper plays the
 * teacher's side of the RTC channel by calling every registered engine callback for the teacher's
 * uid. In the first test, the teacher joining moves the call screen into coaching and creates a
 * conference, whose drawing_id links the later photo upload, the end of the conference and the
 * evaluation page. The teacher leaving ends the conference, opens EvaluateWebActivity and finishes
 * the call screen. The second test checks that a busy teacher gets a toast and no request or new
 * screen, and that an offline teacher's call button is disabled.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.lastCall;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.next;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.settle;
import static cn.edu.pellazo.aicfe.goots.ui.mine.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.SignIn;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.crop.TakePhotoActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.Screens;
import cn.edu.pellazo.aicfe.goots.ui.recommend.TeacherInfoActivity;

import com.netease.lava.nertc.sdk.NERtcCallbackEx;
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCVideoCall;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackProxyMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * Calling a free teacher from the teacher's page: the coaching call, its conference on the server, a photo on its
 * drawing, then the evaluation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class CallTeacherTest {

    @Before
    public void signIn() throws Exception {
        SignIn.signIn();
        Screens.forgetCalls();
    }

    /** The teacher's side of the RTC channel: what the engine tells the app when the teacher joins or leaves. */
    static void teacher(String teacherId, boolean joins) {
        // The engine's callbacks take the RTC uid, so the teacher's account id is mapped to it
        // first.
        long uid = NERTCVideoCall.sharedInstance().getRtcUidByAccId(teacherId);
        // Every registered callback is told, just as the engine would tell each one; the leave
        // reason passed is 0.
        for (NERtcCallbackEx callback : NERtcCallbackProxyMgr.getInstance().getCallbacks()) {
            if (joins) {
                callback.onUserJoined(uid);
            } else {
                callback.onUserLeave(uid, 0);
            }
        }
    }

    @Test
    public void callingAFreeTeacherCoachesAndThenAsksForTheEvaluation() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TeacherInfoActivity.start(host, "t1001");
        Activity info = next(host);
        assertTrue(texts(info).toString(), texts(info).contains("王老师"));

        // The audio permission is granted before the tap that starts the call.
        shadowOf(info.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Screens.click(info.findViewById(R.id.tv_online));
        settle();
        Activity coach = next(info);
        assertTrue(coach instanceof CoachActivity);
        // Until the teacher joins, the screen shows that it is still calling.
        assertTrue(texts(coach).toString(), texts(coach).contains("正在呼叫老师…"));

        teacher("t1001", true);
        settle();
        assertTrue(texts(coach).toString(), texts(coach).contains("辅导中"));
        StandInServer.Call created = lastCall("POST", "/api.portal.example/conference/new_conference");
        assertNotNull(created);
        // The body is form-encoded; prefixing "?" lets Uri read it as a query, so
        // "drawing_id=x&teacher_id=t1001" becomes "?drawing_id=x&teacher_id=t1001".
        String drawingId = Uri.parse("?" + created.bodyText()).getQueryParameter("drawing_id");
        assertEquals("t1001", Uri.parse("?" + created.bodyText()).getQueryParameter("teacher_id"));

        // A photo taken during the coaching is uploaded and becomes an image of the drawing.
        Screens.click(coach.findViewById(R.id.tv_coach_photo));
        Intent takePhoto = shadowOf(coach).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), takePhoto.getComponent().getClassName());
        File photo = new File(coach.getCacheDir(), "board.jpg");
        // The file's bytes only have to exist; what is checked is the upload URL ending with the
        // file's name.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The photo screen answers with the file's path under the "path" extra.
        shadowOf(coach).receiveResult(takePhoto, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        settle();
        StandInServer.Call image = lastCall("POST", "/board.portal.example/drawing/new_image");
        assertNotNull(image);
        // The uploaded image belongs to the same drawing that the conference created.
        assertEquals(drawingId, Uri.parse("?" + image.bodyText()).getQueryParameter("drawing_id"));
        assertTrue(Uri.parse("?" + image.bodyText()).getQueryParameter("url").endsWith("/board.jpg"));

        teacher("t1001", false);
        settle();
        // The end_conference request names the drawing the call was working on.
        StandInServer.Call ended = lastCall("POST", "/api.portal.example/conference/end_conference");
        assertEquals(drawingId, Uri.parse("?" + ended.bodyText()).getQueryParameter("drawing_id"));
        Intent evaluate = shadowOf(coach).getNextStartedActivity();
        assertEquals(EvaluateWebActivity.class.getName(), evaluate.getComponent().getClassName());
        // The evaluation page receives the drawing id, so it rates this coaching.
        assertEquals(drawingId, evaluate.getStringExtra("drawing_id"));
        assertTrue(coach.isFinishing());
    }

    @Test
    public void aBusyTeacherIsNotCalledAndAnOfflineOneCannotBe() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TeacherInfoActivity.start(host, "t1002");
        Activity busy = next(host);
        TextView call = busy.findViewById(R.id.tv_online);
        // A busy teacher's call button shows the busy label and can still be tapped.
        assertEquals("辅导中", call.getText().toString());
        Screens.click(call);
        settle();
        assertEquals("老师正在辅导中，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Because calls were forgotten before the test, a null here means no conf request was made
        // after the tap.
        assertNull(lastCall("POST", "/api.portal.example/common/conf"));
        assertNull(shadowOf(busy).getNextStartedActivity());

        // The same host starts a second teacher page, this time for an offline teacher.
        TeacherInfoActivity.start(host, "t1004");
        Activity offline = next(host);
        call = offline.findViewById(R.id.tv_online);
        assertEquals("离线", call.getText().toString());
        // An offline teacher's call button is disabled, so no tap is tried.
        assertFalse(call.isEnabled());
    }
}
