/*
 * Tests SMTCacheDao and its helpers against the local server, with LibraryUrl bound to the
 * server's library path in setUp. The detail and list DAO subclasses differ only in their URL
 * templates, and both use "id" as key field. The tests cover detail and list reads served first by
 * the server and then by the business cache, 404 mapped to DaoException, cache keys that ignore
 * fields marked not to calculate, and a wide BusinessCache row with an encrypted column.
 */
package com.nd.smartcan.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;

import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.smtDao.DaoClient;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.DaoRequest;
import com.nd.smartcan.frame.smtDao.DaoUtils;
import com.nd.smartcan.frame.smtDao.cache.BusinessCache;
import com.nd.smartcan.frame.smtDao.cache.IListDataRetrieveListener;
import com.nd.smartcan.frame.smtDao.facade.SMTCacheDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmtCacheDaoTest {
    private String base;

    static class BookDao extends SMTCacheDao<Book> {
        BookDao(Application app) {
            // "id" is passed to the base class as the key field.
            super(app, "id");
        }

        @Override
        protected String getUrl() {
            return "${LibraryUrl}/books/${id}";
        }
    }

    static class BookListDao extends SMTCacheDao<Book> {
        BookListDao(Application app) {
            super(app, "id");
        }

        @Override
        protected String getUrl() {
            return "${LibraryUrl}/books";
        }
    }

    /**
     * Carries the id as a string header entry that fills ${id} in the detail URL, so id(7) reads
     * book 7.
     */
    private static DaoHeader id(int id) {
        return new DaoHeader.Builder().add("id", String.valueOf(id)).build();
    }

    @Before
    public void setUp() throws Exception {
        base = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        new AppDelegate(app, false);
        GlobalHttpConfig.bindArgument("LibraryUrl", base + "/library.example/v1");
    }

    /**
     * With asynchronous cache saving turned off, the server result is stored before get or list
     * returns, so the very next call can already find it in the cache.
     */
    private static DaoClient syncSavingClient() {
        return new DaoClient.Builder().asyncSaveCache(false).build();
    }

    @Test
    public void detailComesFromTheServerThenFromTheBusinessCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Book first = new BookDao(app).get(syncSavingClient(), id(7), null, false);
        assertEquals("数学一年级上册", first.title);
        int calls = StandInServer.calls().size();
        Book second = new BookDao(app).get(syncSavingClient(), id(7), null, false);
        assertEquals(96, second.pages);
        // Compares the total call count, so any request at all during the second read fails the
        // test.
        assertEquals(calls, StandInServer.calls().size());
    }

    @Test
    public void listIsReportedAsServerDataThenAsCachedData() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<String>();
        // Each callback appends a short string, so both the kind and the order of the callbacks
        // can be checked.
        IListDataRetrieveListener<Book> listener = new IListDataRetrieveListener<Book>() {
            @Override
            public void onCacheDataRetrieve(List<Book> data, Map<String, Object> global, boolean isExpire) {
                events.add("cache:" + data.size() + ":" + isExpire);
            }

            @Override
            public void onServerDataRetrieve(List<Book> data, Map<String, Object> global) {
                events.add("server:" + data.size() + ":" + global.get("count"));
            }

            @Override
            public void onException(Exception exception) {
                events.add("error:" + exception.getMessage());
            }

            @Override
            public void done() {
                events.add("done");
            }

            @Override
            public Handler getCallBackLooperHandler() {
                // The assertions read events right after list returns, so they depend on the
                // callbacks having run by then.
                return null;
            }
        };
        new BookListDao(app).list(listener, syncSavingClient(), null, null, false);
        new BookListDao(app).list(listener, syncSavingClient(), null, null, false);
        // Trace: the first list reports two books from the server with a global count of 2, then
        // done; the second list reports the same two books from the cache, not expired; later
        // events are not checked.
        assertEquals("server:2:2", events.get(0));
        assertEquals("done", events.get(1));
        assertEquals("cache:2:false", events.get(2));
    }

    @Test
    public void serverErrorBecomesADaoExceptionWithItsStatus() {
        try {
            new BookDao(RuntimeEnvironment.getApplication()).get(syncSavingClient(), id(404), null, true);
            // assertFalse with true always fails, so reaching this line means no exception was
            // thrown.
            assertFalse("must fail", true);
        } catch (DaoException e) {
            assertEquals(404, e.getStatus().getCode());
        }
    }

    @Test
    public void aBodyFieldLeftOutOfTheCacheKeyDoesNotChangeIt() throws Exception {
        // The two requests differ only in "t" (1000 against 2000), and addNotCalculate("t") keeps
        // "t" out of the key, so both keys must be equal.
        assertEquals(DaoUtils.generateUniqueKey(search(1000L), null), DaoUtils.generateUniqueKey(search(2000L), null));
    }

    @Test
    public void aWideRowWithAnEncryptedFieldIsCachedAndReadBack() {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("id", 1);
        // Builds 40 string columns, f1 to f40, plus the id key field.
        for (int i = 1; i <= 40; i++) {
            row.put("f" + i, "值" + i);
        }
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("request", "wide");
        info.put("member_id", "1");
        info.put("tick", 1L);
        info.put("cache_mode", "list_mode");
        info.put("keyField", "id");
        // With the cache's own columns the table has over 40, and f30 comes eighth: its flag lies past bit 31.
        BusinessCache cache = new BusinessCache(RuntimeEnvironment.getApplication(), null);
        // The last map names f30 as the field to be encrypted in the stored row.
        cache.saveDataToCache("wide_row", new ArrayList<Map<String, Object>>(Collections.singletonList(row)),
                new HashMap<String, Object>(), info, Collections.singletonMap("f30", "f30"));
        List<Map<String, Object>> back = cache.getCacheListResult("wide_row", "wide", "", 0, "1", 20, "", "");
        // f30 must come back in its stored form and f1 as it was saved, so decryption of the
        // encrypted column is checked next to a plain column.
        assertEquals("值30", back.get(0).get("f30"));
        assertEquals("值1", back.get(0).get("f1"));
    }

    private DaoRequest search(long time) throws Exception {
        // Both the URL and the posted JSON feed the key; "t" is excluded from it through
        // addNotCalculate.
        return new DaoRequest.Builder(RuntimeEnvironment.getApplication(), "books", "test", "id").url(base + "/books")
                .post(new JSONObject().put("q", "数学").put("t", time)).addNotCalculate("t").build();
    }
}
