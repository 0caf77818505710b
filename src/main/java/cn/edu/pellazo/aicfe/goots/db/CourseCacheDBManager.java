package cn.edu.pellazo.aicfe.goots.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.CourseFiles;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.PreviewFileEntity;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached lessons and files, one row per download URL: the lesson as it was when cached, where
 * it is saved, its whiteboard (palette) file, its download status (0 when stored, 2 when the
 * download is done) and the last progress of its download task. Type 2 rows are files
 * (course files and preview files); the other types are those of the lessons.
 */
public class CourseCacheDBManager {
    static final int TYPE_FILE = 2;

    private static CourseCacheDBManager manager;
    private final Gson gson = new Gson();

    public static synchronized CourseCacheDBManager getManager() {
        if (manager == null) {
            manager = new CourseCacheDBManager();
        }
        return manager;
    }

    private SQLiteDatabase db() {
        return GootsDbHelper.get(Utils.getApp()).getWritableDatabase();
    }

    /** Stores a lesson for its URL (replacing what that URL held), queued for download. */
    public void insert(LessonInfo lesson, String url, String savePath) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("id", lesson.getId());
        values.put("lesson_id", lesson.getLesson_id());
        values.put("type", lesson.getType());
        values.put("status", 0);
        values.put("save_path", savePath);
        values.put("palette_path", lesson.getPalettePath());
        values.put("info", gson.toJson(lesson));
        db().insertWithOnConflict(GootsDbHelper.COURSE_CACHE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores a course file of the named lesson as a file row. */
    public void insert(CourseFiles files, String lessonName, String url, String savePath) {
        LessonInfo lesson = new LessonInfo();
        lesson.setName(lessonName);
        lesson.setLessonaudio_url(url);
        lesson.setCourseFiles(files);
        lesson.setType(TYPE_FILE);
        insert(lesson, url, savePath);
    }

    /** Stores a preview file of the named lesson as a file row. */
    public void insert(PreviewFileEntity file, String lessonName, String url, String savePath) {
        LessonInfo lesson = new LessonInfo();
        lesson.setName(lessonName);
        lesson.setLessonaudio_url(url);
        lesson.setType(TYPE_FILE);
        insert(lesson, url, savePath);
    }

    /** Records where the lesson's whiteboard file is saved; the lesson is stored if it is not yet. */
    public void insertPaletteData(LessonInfo lesson, String url, String palettePath) {
        ContentValues values = new ContentValues();
        values.put("palette_path", palettePath);
        if (db().update(GootsDbHelper.COURSE_CACHE, values, "url = ?", new String[]{url}) == 0) {
            lesson.setPalettePath(palettePath);
            insert(lesson, url, lesson.getSavePath());
        }
    }

    public void updateLessonState(String url, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db().update(GootsDbHelper.COURSE_CACHE, values, "url = ?", new String[]{url});
    }

    /** Keeps the download progress of the row of the task's URL. */
    public void updateTask(CacheTask task) {
        if (task == null || task.getUrl() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("task", gson.toJson(task));
        db().update(GootsDbHelper.COURSE_CACHE, values, "url = ?", new String[]{task.getUrl()});
    }

    /** The rows of one type, oldest first. */
    public List<LessonInfo> getCacheLesson(int type) {
        return query("type = ?", String.valueOf(type));
    }

    public LessonInfo getCacheLesson(String url) {
        List<LessonInfo> lessons = query("url = ?", url);
        return lessons.isEmpty() ? null : lessons.get(0);
    }

    public LessonInfo getLessonById(int id) {
        List<LessonInfo> lessons = query("id = ?", String.valueOf(id));
        return lessons.isEmpty() ? null : lessons.get(0);
    }

    public boolean hasLesson(int id) {
        return !query("id = ?", String.valueOf(id)).isEmpty();
    }

    public boolean hasLesson(String lessonId) {
        return !query("lesson_id = ?", lessonId).isEmpty();
    }

    public void deleteLessonByLessonId(int id) {
        db().delete(GootsDbHelper.COURSE_CACHE, "id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteLessonByUrl(String url) {
        db().delete(GootsDbHelper.COURSE_CACHE, "url = ?", new String[]{url});
    }

    public void clearLesson() {
        db().delete(GootsDbHelper.COURSE_CACHE, null, null);
    }

    /** Closes the database; the next call opens it again. */
    public void release() {
        GootsDbHelper.closeAll();
    }

    private List<LessonInfo> query(String where, String arg) {
        List<LessonInfo> lessons = new ArrayList<>();
        if (arg == null) {
            return lessons;
        }
        try (Cursor cursor = db().query(GootsDbHelper.COURSE_CACHE,
                new String[]{"info", "status", "save_path", "palette_path", "task", "type"},
                where, new String[]{arg}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                LessonInfo lesson = gson.fromJson(cursor.getString(0), LessonInfo.class);
                if (lesson == null) {
                    lesson = new LessonInfo();
                }
                lesson.setStatus(cursor.getInt(1));
                lesson.setSavePath(cursor.getString(2));
                lesson.setPalettePath(cursor.getString(3));
                lesson.setTask(cursor.isNull(4) ? null : gson.fromJson(cursor.getString(4), CacheTask.class));
                lesson.setType(cursor.getInt(5));
                lessons.add(lesson);
            }
        }
        return lessons;
    }
}
