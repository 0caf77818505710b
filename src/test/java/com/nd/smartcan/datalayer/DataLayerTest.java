/*
 * Tests the data layer against the server: JSON-defined sources (an inline listMap and a
 * cacheProxy list kept in SQLite), RestDao posts that wait in the pending queue, and how an async
 * cache search reports a failure. setUp starts the server, creates an AppDelegate for the
 * Robolectric application, and binds BaseUrl so NoteDao's ${BaseUrl}/notes points at the server.
 * Where the code under test works on background threads, the tests poll with short sleeps and a
 * bounded loop. Helpers filter by API name or path because the database and the server's call log
 * hold entries from other tests.
 */
package com.nd.smartcan.datalayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.datalayer.cache.CacheProxyResult;
import com.nd.smartcan.datalayer.cache.CacheProxySearchResultDataSource;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.db.DbManager;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.interfaces.IMember;
import com.nd.smartcan.datalayer.pending.PendingRequest;
import com.nd.smartcan.datalayer.tools.MemberWrapper;
import com.nd.smartcan.frame.AppDelegate;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.dao.RestDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private String base;

    /**
     * Body type for NoteDao; a posted note's text is expected to appear in the POST body.
     */
    public static class Note {
        public String text;
    }

    /**
     * RestDao whose URI is a template; ${BaseUrl} is filled from the global binding made in setUp.
     */
    static class NoteDao extends RestDao<Note> {
        @Override
        protected String getResourceUri() {
            return "${BaseUrl}/notes";
        }
    }

    @Before
    public void setUp() throws Exception {
        base = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Created only for its effect on the application; the instance is not kept.
        new AppDelegate(app, false);
        GlobalHttpConfig.bindArgument("BaseUrl", base + "/library.example/v1");
    }

    @Test
    public void jsonDefinedListSourceIsReadFieldByField() throws Exception {
        DataLayerBase layer = new DataLayerBase();
        // A listMap source carries its rows inline under data; the cursor starts before the first
        // row, so next() must be called before each row's fields are read.
        assertTrue(layer.makeDataLayer("{\"grades\":{\"type\":\"listMap\",\"data\":"
                + "[{\"name\":\"一年级\",\"n\":1},{\"name\":\"二年级\",\"n\":2}]}}"));
        IDataResult result = layer.retrieveData("grades", false);
        assertEquals(2, result.count());
        assertTrue(result.next());
        assertEquals("一年级", result.stringForField("name", ""));
        assertTrue(result.next());
        assertEquals(2, result.intForField("n", 0));
        assertFalse(result.next());

        // makeDataLayer can be called again on the same layer to add a source; an empty data array
        // gives a result whose model() is null.
        assertTrue(layer.makeDataLayer("{\"classes\":{\"type\":\"listMap\",\"data\":[]}}"));
        assertNull(((ListMapResult) layer.retrieveData("classes", false)).model());
    }

    @Test
    public void cachedRestListIsKeptInSqliteAndReadBackWithoutTheServer() throws Exception {
        // cacheProxy list with expire 600, identified by apiId ns test and name books, fetched
        // from the server's books URL, each row keyed by its id field.
        String define = "{\"books\":{\"type\":\"cacheProxy\",\"mode\":\"list\",\"expire\":600,"
                + "\"apiId\":{\"ns\":\"test\",\"name\":\"books\",\"languageSensitive\":false},"
                + "\"api\":\"" + base + "/library.example/v1/books\","
                + "\"response_field\":{\"key_field\":\"id\"}}}";
        DataLayerBase first = new DataLayerBase();
        first.makeDataLayer(define);
        IDataResult fromServer = first.retrieveData("books", false);
        assertEquals(2, fromServer.count());
        // The list is written to the cache in the background: its request row first, then its two books.
        for (int i = 0; i < 200 && listRowsCached() < 2; i++) {
            // Polls up to 200 times at 50 ms, about 10 s; on timeout the test goes on and the
            // cache assertions below fail instead.
            Thread.sleep(50);
        }
        // List requests so far; reading from the cache must not add to this number.
        int calls = booksCalls();

        // A new DataLayerBase with the same definition and apiId reads the cached rows, so the
        // count and first title match while booksCalls stays unchanged.
        DataLayerBase second = new DataLayerBase();
        second.makeDataLayer(define);
        IDataResult fromCache = second.retrieveData("books", false);
        assertEquals(2, fromCache.count());
        fromCache.next();
        assertEquals("数学一年级上册", fromCache.stringForField("title", ""));
        assertEquals(calls, booksCalls());
    }

    /** Calls for the list itself: other tests' background threads may still call the server. */
    private static int booksCalls() {
        int n = 0;
        for (StandInServer.Call call : StandInServer.calls()) {
            // Matching on the /books suffix leaves out calls to other paths such as /notes.
            n += call.path.endsWith("/books") ? 1 : 0;
        }
        return n;
    }

    /** This list's rows: the database is kept between tests, with other lists' rows in it. */
    private static int listRowsCached() {
        // Joins detail rows to their master request on request_seq = req and keeps only ns test
        // and name books; the two ? placeholders take the selection args in order.
        Cursor c = DbManager.instance().getDb().rawQuery("select count(*) from cp_list_requestd_det d"
                + " join cp_list_request_mstr m on d.request_seq = m.req where m.api_ns = ? and m.api_name = ?",
                new String[] {"test", "books"});
        try {
            // A count(*) query without GROUP BY yields one row; the moveToFirst check still gives
            // 0 if there is none.
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            // The cursor is closed in finally so it is released even if reading throws.
            c.close();
        }
    }

    @Test
    public void postNeedingLoginWaitsInThePendingQueueUntilLogin() throws Exception {
        // A one-element array lets the anonymous IMember see the flag the test flips later, since
        // a captured local cannot be reassigned.
        final boolean[] login = {false};
        MemberWrapper.instance().setImplement(new IMember() {
            public String getId() { return "42"; }
            public boolean isLogin() { return login[0]; }
            public String memberSeq() { return "42"; }
        });
        NoteDao dao = new NoteDao();
        // Turns on queueing of posts under Api test/notes.
        dao.enablePendingQueueForPost(new Api("test", "notes"), true);
        Note note = new Note();
        note.text = "明天交作业";
        // While isLogin() is false the post is queued rather than sent: the count is 1 and the
        // note can be read back by the returned key.
        String key = dao.postWithPendingQueue(note, new HashMap<String, Object>());
        assertEquals(1, dao.getPendingRequestCount());
        assertEquals("明天交作业", dao.getPendingRequest(key).text);

        login[0] = true;
        // Once logged in, sending the pending jobs is expected to succeed, empty the queue, and
        // POST the note, leaving nothing under the key.
        assertTrue(PendingRequest.daemonInstance().sendPendingJob(Collections.<String, Object>emptyMap()));
        assertEquals(0, dao.getPendingRequestCount());
        StandInServer.Call sent = StandInServer.calls().get(StandInServer.calls().size() - 1);
        assertEquals("POST", sent.method);
        assertTrue(sent.bodyText().contains("明天交作业"));
        assertNull(dao.getPendingRequest(key));
    }

    @Test
    public void aPendingPostIsFoundForItsMemberWhenAnotherMemberQueuedOneFirst() throws Exception {
        // The data layer's tables, the pending queue among them.
        CacheProxyDb.instance();
        // Member id reported by the IMember; it is changed from 7 to 43 between the two posts.
        final String[] member = {"7"};
        MemberWrapper.instance().setImplement(new IMember() {
            public String getId() { return member[0]; }
            public boolean isLogin() { return false; }
            public String memberSeq() { return member[0]; }
        });
        NoteDao dao = new NoteDao();
        dao.enablePendingQueueForPost(new Api("test", "drafts"), true);
        Note first = new Note();
        first.text = "周一带课本";
        dao.postWithPendingQueue(first, new HashMap<String, Object>());

        // A second member queues a post after member 7 already has one; looking it up by its own
        // key must still return the second note.
        member[0] = "43";
        Note second = new Note();
        second.text = "周二交作业";
        String key = dao.postWithPendingQueue(second, new HashMap<String, Object>());
        assertEquals("周二交作业", dao.getPendingRequest(key).text);
    }

    @Test
    public void aFailedCacheSearchReachesTheListenerAsAnError() throws Exception {
        // A thread-safe list, because the listener may add events on another thread while the test
        // reads the list.
        final List<String> events = new CopyOnWriteArrayList<String>();
        // nextPage always throws SQLiteException, so every page read of this search fails.
        new CacheProxySearchResultDataSource(new Api("test", "books"), "", false) {
            @Override
            protected CacheProxyResult nextPage(int page) {
                throw new SQLiteException("disk I/O error");
            }
        }.retrieveDataAsync(new IDataSource.IDataSourceRetrieveListener() {
            public void onCacheDataRetrieve(IDataSource ds, IDataResult r, boolean net, SdkException se) {
                events.add("cache");
            }
            public void onServerDataRetrieve(IDataSource ds, IDataResult r, SdkException se) {
                events.add("error:" + se.getCode());
            }
            public void done(IDataSource ds) {
                events.add("done");
            }
        }, false);
        // Waits up to 100 × 20 ms for the done event.
        for (int i = 0; i < 100 && !events.contains("done"); i++) {
            Thread.sleep(20);
        }
        // Expected order: no cache event, then one server callback whose SdkException code is
        // SERVER_ERROR, then done.
        assertEquals("[error:" + SdkException.SERVER_ERROR + ", done]", events.toString());
    }
}
