/*
 * Exercises the frame DAO classes against the local server. setUp starts the server, starts the
 * SDK through AppDelegate and binds BaseUrl to the server's library path, so every ${BaseUrl}
 * template resolves there. The nested subclasses supply the resource URIs or data source defines.
 * The tests cover a RestDao read with a 404 error, a CacheDao read served first from the network
 * and then from its store, a CacheDao list page, and OrmDao insert, update, query and delete on a
 * SQLite file.
 */
package com.nd.smartcan.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.nd.smartcan.datalayer.manager.SdkManager;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.dao.OrmDao;
import com.nd.smartcan.frame.dao.RestDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;
import com.nd.smartcan.frame.util.AppContextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FrameDaoTest {
    /**
     * Server address returned by StandInServer.start() in setUp.
     */
    private String base;

    static class BookRestDao extends RestDao<Book> {
        @Override
        protected String getResourceUri() {
            // ${BaseUrl} comes from the GlobalHttpConfig binding and ${id} from the map passed to
            // get, so id 7 targets base + "/library.example/v1/books/7".
            return "${BaseUrl}/books/${id}";
        }
    }

    static class BookCacheDao extends CacheDao<Book> {
        @Override
        protected DataSourceDefine getDefaultDetailDefine() {
            // The detail URL and an expire value of 3600 are placed on the default detail define
            // instead of the resource URI, which is why getResourceUri below returns null.
            return super.getDefaultDetailDefine().withApi("${BaseUrl}/books/${id}").withExpire(3600);
        }

        @Override
        protected String getResourceUri() {
            return null;
        }
    }

    static class BookListDao extends CacheDao<Book> {
        @Override
        protected String getResourceUri() {
            return "${BaseUrl}/books";
        }

        /**
         * Reads one page through the default list data layer of the CacheDao base class.
         */
        List<Book> nextPage() throws DaoException {
            return getDefaultListDataLayer().nextPage(true);
        }
    }

    static class BookOrmDao extends OrmDao<Book, Integer> {
        BookOrmDao(Application app) {
            super(app, "test_books.db");
        }
    }

    @Before
    public void setUp() throws Exception {
        base = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The app's SdpConfig starts the SDK this way.
        new AppDelegate(app, false);
        // Bound after AppDelegate so the SDK is already started when the template argument is
        // registered.
        GlobalHttpConfig.bindArgument("BaseUrl", base + "/library.example/v1");
        // Confirms that AppDelegate registered this Application with both SdkManager and
        // AppContextUtils, which the DAOs rely on.
        assertSame(app, SdkManager.sharedManager().getApp());
        assertSame(app, AppContextUtils.getContext());
    }

    @Test
    public void restDaoGetsAPojoAndReportsAMissingResource() throws Exception {
        Book book = new BookRestDao().get(Collections.<String, Object>singletonMap("id", 7));
        assertEquals("数学一年级上册", book.title);
        assertEquals(96, book.pages);
        try {
            new BookRestDao().get(Collections.<String, Object>singletonMap("id", 404));
            fail("a missing book must fail");
        } catch (DaoException e) {
            // The DaoException carries the HTTP status of the failed request.
            assertEquals(404, e.getStatus().getCode());
        }
    }

    @Test
    public void cacheDaoAnswersTheSecondReadFromSqliteAndReportsARefusalWithItsStatusAndCode() throws Exception {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", 7);
        // The second argument is true on this first read and false on the next one; the test
        // proves that the false read makes no /books call.
        Book fromServer = new BookCacheDao().get(param, true);
        assertEquals("数学一年级上册", fromServer.title);
        long calls = bookCalls();
        Book fromCache = new BookCacheDao().get(param, false);
        assertEquals("数学一年级上册", fromCache.title);
        // An unchanged count of /books calls shows that the second read was answered without the
        // server.
        assertEquals(calls, bookCalls());
        param.put("id", 404);
        try {
            new BookCacheDao().get(param, true);
            fail("a missing book must fail");
        } catch (DaoException e) {
            assertEquals(404, e.getStatus().getCode());
            // Besides the HTTP status, the exception carries the error code taken from the
            // server's error body.
            assertEquals("STANDIN/NOT_FOUND", e.getExtraErrorInfo().getCode());
        }
    }

    /** The calls for books; other tests' screens may still call the server while this one runs. */
    private static long bookCalls() {
        // Only calls whose path contains "/books" are counted, so calls from other code to the
        // server do not change the number.
        return StandInServer.calls().stream().filter(call -> call.path.contains("/books")).count();
    }

    @Test
    public void cacheDaoNextPageGivesEachBookOfThePage() throws Exception {
        // The first page holds two books, in the server's order: ids 7 and then 8.
        List<Book> books = new BookListDao().nextPage();
        assertEquals(2, books.size());
        assertEquals(7, books.get(0).id);
        assertEquals(8, books.get(1).id);
    }

    @Test
    public void ormDaoStoresAndQueriesBeans() {
        BookOrmDao dao = new BookOrmDao(RuntimeEnvironment.getApplication());
        Book b = new Book();
        b.id = 1;
        b.title = "英语";
        b.pages = 64;
        // insert reports success as a boolean, while update returns the number of rows changed,
        // which is 1 here.
        assertTrue(dao.insert(b));
        b.pages = 70;
        assertEquals(1, dao.update(b));
        assertEquals(70, dao.queryForId(1).pages);
        List<Book> found = dao.query("title", "英语");
        assertEquals(1, found.size());
        assertTrue(dao.delete(1));
        // queryForAll returns an empty list rather than null once the only row has been deleted.
        assertNotNull(dao.queryForAll());
        assertEquals(0, dao.queryForAll().size());
    }
}
