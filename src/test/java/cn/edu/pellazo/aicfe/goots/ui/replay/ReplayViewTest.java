/*
 * Checks ReplayView's controls against a PlayerControl that only records the calls it gets. It
 * verifies that tapping play goes through the player first. The test then pushes duration,
 * progress and play state into the view and reads back the button label, time text, seek bar range
 * and state text.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.listener.PlayerControl;
import cn.edu.pellazo.aicfe.goots.ui.live.Screens;

/** The coach replay's controls: the play button hands over to the player, and the state and time follow it. */
@RunWith(RobolectricTestRunner.class)
public class ReplayViewTest {

    @Test
    public void playButtonTogglesThroughThePlayerAndTheStateFollowsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        final List<String> calls = new ArrayList<>();
        // The anonymous PlayerControl records each method name in call order, so the assertions
        // can compare the whole sequence as a string.
        ReplayView view = new ReplayView(activity, container, "d1", new PlayerControl() {
            public void start() { calls.add("start"); }
            public void hangUp() { calls.add("hangUp"); }
            public void pause() { calls.add("pause"); }
            public void resume() { calls.add("resume"); }
            public void destroy() { calls.add("destroy"); }
        });
        TextView play = container.findViewById(R.id.tv_play);

        // Before any state is set, the tap only calls resume on the player; the view itself
        // changes nothing yet.
        Screens.tap(play);
        assertEquals("[resume]", calls.toString());

        // Times are in milliseconds. 65000 formats as 01:05 and 125000 as 02:05, giving
        // 01:05/02:05.
        view.setDuration(125000);
        view.updateProgress(65000, 125000);
        view.setPlayState(BaseReplayView.STATE_PLAYING);
        assertEquals(activity.getString(R.string.replay_pause), play.getText().toString());
        assertEquals("01:05/02:05", ((TextView) container.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(65000, view.getProgress());
        // The seek bar's range is the duration in milliseconds, not seconds.
        assertEquals(125000, ((SeekBar) container.findViewById(R.id.seek_bar)).getMax());

        // An error state turns the button back to its start label and shows play_error in the
        // state text.
        view.setPlayState(BaseReplayView.STATE_ERROR);
        assertEquals(activity.getString(R.string.replay_start), play.getText().toString());
        assertEquals(activity.getString(R.string.play_error),
                ((TextView) container.findViewById(R.id.tv_state)).getText().toString());
    }
}
