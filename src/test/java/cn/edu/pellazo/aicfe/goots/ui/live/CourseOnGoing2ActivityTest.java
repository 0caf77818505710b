package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.liveplayer.LiveVideoPlayer2Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** An ongoing lesson as the ongoing list opens it by id: its introduction, and entering the live room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class CourseOnGoing2ActivityTest {

    @Test
    public void showsTheLessonAndEntersItsLiveRoom() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CourseOnGoing2Activity.launchById(list, "8", true);
        Intent intent = shadowOf(list).getNextStartedActivity();
        CourseOnGoing2Activity screen = Robolectric.buildActivity(CourseOnGoing2Activity.class, intent).setup().get();
        Screens.settle();
        View root = screen.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("同分母与异分母分数的加减。"));
        int since = StandInServer.calls().size();

        TextView enter = screen.findViewById(R.id.tv_enter);
        assertEquals("进入课堂", enter.getText().toString());
        Screens.tap(enter);
        Screens.settle();
        assertTrue(Screens.callsTo("/api.portal.example/lesson/slplesson", since).get(0).bodyText().contains("lesson_id=8"));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveVideoPlayer2Activity.class.getName(), started.getComponent().getClassName());
        assertEquals("分数的加减法", ((LessonInfo) started.getSerializableExtra("lesson")).getName());
        assertTrue(screen.isFinishing());
    }
}
