package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;

/** Sharing a lesson from its page: the share card with the lesson, the teacher and a QR code goes out as an image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class CourseShareActivityTest {

    /**
     * FileProvider keeps each authority's roots in a static map, built from the data folder of the first test
     * that used it; Robolectric gives every test a folder of its own. Before and after this test the map is empty.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void sharesTheLessonCardAsAnImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        GootsNotStartLessonBean lesson = new GootsNotStartLessonBean();
        lesson.setLive_lesson_id("9");
        CourseNotStartActivity.launch(list, lesson, true);
        CourseNotStartActivity page = Robolectric.buildActivity(CourseNotStartActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        Screens.settle();
        Screens.tap(page.findViewById(R.id.iv_share));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseShareActivity.class.getName(), intent.getComponent().getClassName());

        CourseShareActivity share = Robolectric.buildActivity(CourseShareActivity.class, intent).setup().get();
        Screens.settle();
        View root = share.getWindow().getDecorView();
        assertTrue(Screens.texts(root).toString(), Screens.texts(root).contains("三角形的内角和"));
        assertTrue(Screens.texts(root).contains("授课教师：王老师"));
        ShadowActivity.IntentForResult chooser = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(1001, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
