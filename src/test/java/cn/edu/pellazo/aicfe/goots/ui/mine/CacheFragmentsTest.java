/*
 * Stores cached lessons and course files in the cache database, then hosts a cache fragment in a
 * bare AppCompatActivity and reads what it shows or starts. The `shown` helper builds a new host
 * per call, commits the fragment at once, lets pending work run with `Screens.settle`, and returns
 * the host's texts. The first test checks that each list keeps to its own kind of entry. The
 * second taps a finished course file and checks the started intent. The cache database manager is
 * released after every test.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.CourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.db.CourseCacheDBManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import java.util.List;

/**
 * The offline cache lists. Nothing in the program hosts them (no screen names them), so each is shown here in a
 * plain activity, made by its own newInstance: cached lessons in CourseCacheFragment, course files in FileCacheFragment,
 * where a finished file opens in another app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class CacheFragmentsTest {

    /**
     * `commitNow` attaches the fragment before settling, so its views exist when the texts are
     * read; a new host per call keeps the two lists of one test from sharing a screen.
     */
    static List<String> shown(Fragment fragment) throws InterruptedException {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Screens.settle();
        return Screens.texts(host);
    }

    @After
    public void close() {
        // `getManager` hands out one shared manager, so it is released after every test whatever
        // the test did with it.
        CourseCacheDBManager.getManager().release();
    }

    @Test
    public void lessonsAndCourseFilesAreListedApart() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File video = new File(dir, "lesson7.mp4");
        File handout = new File(dir, "sanjiao.pdf");
        // `&&` stops early, so the handout is only made if the video was; both must be new files,
        // since `createNewFile` gives false when the file already exists.
        assertTrue(video.createNewFile() && handout.createNewFile());
        LessonInfo lesson = new LessonInfo();
        lesson.setId(7);
        lesson.setName("函数复习课");
        lesson.setLessonaudio_url("http://files.example/lesson7.mp4");
        CourseCacheDBManager db = CourseCacheDBManager.getManager();
        // The URL stored here is the key that `updateLessonState` uses below to mark the
        // download's state.
        db.insert(lesson, "http://files.example/lesson7.mp4", video.getPath());
        db.insert(new CourseFiles(), "三角形讲义", "http://files.example/sanjiao.pdf", handout.getPath());
        // Both downloads have finished.
        db.updateLessonState("http://files.example/lesson7.mp4", 2);
        db.updateLessonState("http://files.example/sanjiao.pdf", 2);

        // With `toString` as the message, a failing assertion shows everything the list held.
        List<String> lessons = shown(CourseCacheFragment.newInstance(1));
        assertTrue(lessons.toString(), lessons.contains("函数复习课"));
        assertFalse(lessons.contains("三角形讲义"));

        List<String> files = shown(FileCacheFragment.newInstance());
        assertTrue(files.toString(), files.contains("三角形讲义"));
        assertFalse(files.contains("函数复习课"));
    }

    /** A downloaded course file opens in another app through the app's file provider. */
    @Test
    public void aDownloadedCourseFileOpensThroughTheFileProvider() throws Exception {
        // FileProvider keeps each authority's roots for the process: drop those of an earlier test's data dir
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        // `createNewFile` must give true, so the handout cannot already be in this test's files
        // dir.
        File handout = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sanjiao.pdf");
        assertTrue(handout.createNewFile());
        CourseCacheDBManager db = CourseCacheDBManager.getManager();
        db.insert(new CourseFiles(), "三角形讲义", "http://files.example/sanjiao.pdf", handout.getPath());
        db.updateLessonState("http://files.example/sanjiao.pdf", 2);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // This inlines `shown` because the host is needed afterwards, both to tap in and to read
        // the activity it starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, FileCacheFragment.newInstance()).commitNow();
        Screens.settle();

        Screens.tap(host, "三角形讲义");
        // Robolectric records started activities instead of launching them; this returns the next
        // recorded one.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // A `content` scheme shows that the file was handed over through a FileProvider URI, not
        // as a plain path.
        assertEquals("content", open.getData().getScheme());
    }
}
