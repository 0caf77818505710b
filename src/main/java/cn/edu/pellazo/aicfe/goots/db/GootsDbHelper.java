/*
 * Opens the app's single SQLite file through one shared helper that the DB managers reach with
 * get. It creates the three tables the first time the file is opened. closeAll drops the helper,
 * so the next get builds and opens a fresh one.
 */
package cn.edu.pellazo.aicfe.goots.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own tables: the code and knowledge names of the base data, and the cached lessons and
 * files with their download state.
 */
class GootsDbHelper extends SQLiteOpenHelper {
    private static final String NAME = "goots.db";
    private static final int VERSION = 1;

    static final String CODES = "codes";
    static final String KNOWLEDGES = "knowledges";
    static final String COURSE_CACHE = "course_cache";

    private static GootsDbHelper instance;

    static synchronized GootsDbHelper get(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the shared helper never holds on to an
            // activity.
            instance = new GootsDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private GootsDbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + CODES + " (type TEXT, code TEXT, name TEXT)");
        db.execSQL("CREATE TABLE " + KNOWLEDGES + " (code TEXT PRIMARY KEY, name TEXT)");
        // url is the key, so CourseCacheDBManager's CONFLICT_REPLACE insert swaps the whole row of
        // a URL and leaves its task column empty; codes has no key and keeps duplicates.
        db.execSQL("CREATE TABLE " + COURSE_CACHE + " (url TEXT PRIMARY KEY, id INTEGER, lesson_id TEXT,"
                + " type INTEGER, status INTEGER, save_path TEXT, palette_path TEXT, info TEXT, task TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static synchronized void closeAll() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }
}
