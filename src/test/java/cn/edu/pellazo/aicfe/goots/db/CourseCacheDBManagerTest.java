/*
 * Checks the lesson download cache held by the CourseCacheDBManager from getManager, which is
 * released after every test. Rows are inserted with a download URL and a save path, updated by
 * URL, read back by lesson id, by URL or by type, and then deleted.
 */
package cn.edu.pellazo.aicfe.goots.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.CourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseCacheDBManagerTest {
    private final CourseCacheDBManager db = CourseCacheDBManager.getManager();

    @After
    public void close() {
        db.release();
    }

    @Test
    public void storesALessonAndReadsBackItsDownloadState() {
        LessonInfo lesson = new LessonInfo();
        lesson.setId(7);
        lesson.setName("函数");
        db.insert(lesson, "http://host/a.mp4", "/sdcard/a");
        // A freshly inserted lesson reads back with status 0.
        assertEquals(0, db.getLessonById(7).getStatus());

        // The status, the task's byte count and the palette path are all written by URL and read
        // back as one lesson from the lookup by the same URL.
        db.updateLessonState("http://host/a.mp4", 2);
        CacheTask task = new CacheTask();
        task.setUrl("http://host/a.mp4");
        task.setSofarBytes(40);
        db.updateTask(task);
        db.insertPaletteData(lesson, "http://host/a.mp4", "/sdcard/a.json");

        LessonInfo stored = db.getCacheLesson("http://host/a.mp4");
        assertEquals("函数", stored.getName());
        assertEquals(2, stored.getStatus());
        assertEquals("/sdcard/a", stored.getSavePath());
        assertEquals("/sdcard/a.json", stored.getPalettePath());
        assertEquals(40, stored.getTask().getSofarBytes());

        // Deleting by id removes the row from both lookups, and the lookup by URL then returns
        // null.
        db.deleteLessonByLessonId(7);
        assertFalse(db.hasLesson(7));
        assertNull(db.getCacheLesson("http://host/a.mp4"));
    }

    @Test
    public void filesAreListedApartFromLessons() {
        LessonInfo lesson = new LessonInfo();
        lesson.setId(1);
        lesson.setType(1);
        db.insert(lesson, "http://host/l.mp4", "/l");
        db.insert(new CourseFiles(), "函数", "http://host/f.pdf", "/f.pdf");

        // The int overload lists by type: the lesson of type 1 falls under 1 and the file row
        // under 2, with the file's URL stored in the lesson audio URL field.
        assertEquals(1, db.getCacheLesson(1).size());
        assertEquals(1, db.getCacheLesson(2).size());
        assertEquals("http://host/f.pdf", db.getCacheLesson(2).get(0).getLessonaudio_url());
        assertTrue(db.hasLesson(1));

        db.clearLesson();
        assertTrue(db.getCacheLesson(2).isEmpty());
    }
}
