/*
 * Drives LiveManager against the VideoView of the inflated live player layout and reads the view's
 * URI and play state through Robolectric's ShadowVideoView. The exit callback given to each
 * manager sets the exited flag, so a test can see whether the manager asked its screen to close.
 */
package cn.edu.pellazo.aicfe.goots.liveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;

@RunWith(RobolectricTestRunner.class)
public class LiveManagerTest {

    /**
     * Set by the exit callback; JUnit makes a new test instance per test, so it starts false each
     * time.
     */
    private final boolean[] exited = new boolean[1];

    private LiveManager manager(View root) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LessonInfo lesson = new LessonInfo();
        lesson.setLessonvedio_url("http://127.0.0.1/live/lesson-7.m3u8");
        return new LiveManager(root, activity, lesson, () -> exited[0] = true);
    }

    @Test
    public void playsTheLessonStreamAndHangUpLeavesAndExits() {
        View root = LayoutInflater.from(Robolectric.buildActivity(Activity.class).get())
                .inflate(R.layout.activity_live_video_player2, null);
        LiveManager manager = manager(root);
        ShadowVideoView video = shadowOf((VideoView) root.findViewById(R.id.video_view));

        manager.start();
        assertEquals("http://127.0.0.1/live/lesson-7.m3u8", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Hanging up stops the video and calls the exit callback.
        manager.hangUp();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertTrue(exited[0]);
    }

    @Test
    public void losingTheNetworkLeavesAndItsReturnRejoins() {
        View root = LayoutInflater.from(Robolectric.buildActivity(Activity.class).get())
                .inflate(R.layout.activity_live_video_player2, null);
        LiveManager manager = manager(root);
        ShadowVideoView video = shadowOf((VideoView) root.findViewById(R.id.video_view));
        manager.start();

        // Losing the network stops playback, and a resume while it is still lost keeps it stopped;
        // only the network's return restarts it.
        manager.setNetworkAvailable(false);
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        manager.resume();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());

        manager.setNetworkAvailable(true);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
