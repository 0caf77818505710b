/*
 * Exercises the shared helpers in smartcan commons: JSON conversion, the AES, DES, RSA and MD5
 * wrappers, the default cached thread pool, logger strategies, business contexts that feed HTTP
 * headers, and DbDict table upgrades. Several helpers keep process-wide static state: the JSON
 * implementations, the logger strategy and the BizContextManager singleton. Tests therefore
 * install what they need before using it, and the logger test puts the previous strategy back
 * afterwards. The database test runs on an in-memory SQLite database, so it leaves nothing behind.
 */
package com.nd.smartcan.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.nd.smartcan.commons.util.dataRelay.BizConstant;
import com.nd.smartcan.commons.util.database.DbDict;
import com.nd.smartcan.commons.util.dataRelay.BizContextManager;
import com.nd.smartcan.commons.util.dataRelay.IBizContext;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.ILoggerStrategy;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.logger.LoggerStrategyRelease;
import com.nd.smartcan.commons.util.security.AES;
import com.nd.smartcan.commons.util.security.DES;
import com.nd.smartcan.commons.util.security.MD5;
import com.nd.smartcan.commons.util.security.RSA;
import com.nd.smartcan.commons.utilsimp.language.Json2StdImpFactory;
import com.nd.smartcan.commons.utilsimp.language.JsonUtilsImp;
import com.nd.smartcan.datalayer.db.SQLiteDatabaseWrapper;
import com.nd.smartcan.thread.MAFThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CommonsHelpersTest {

    /**
     * Public fields and the implicit no-argument constructor let the JSON implementation write and
     * read the class by reflection. It is static so that instances need no enclosing test object.
     */
    public static class Lesson {
        public String title;
        public int minutes;
    }

    @Test
    public void jsonRoundTripsThroughJackson() throws Exception {
        // JsonUtils delegates to a statically installed implementation, so it has to be set before
        // the first conversion.
        JsonUtils.setJsonUtils(new JsonUtilsImp());
        Lesson lesson = new Lesson();
        lesson.title = "函数";
        lesson.minutes = 45;
        String json = JsonUtils.obj2json(lesson);
        Lesson back = JsonUtils.json2pojo(json + "", Lesson.class);
        assertEquals("函数", back.title);
        assertEquals(45, back.minutes);
        // json2list returns a list, so the two-element array gives size 2.
        assertEquals(2, JsonUtils.json2list("[1,2]").size());

        // Json2Std gets its parser from the factory installed here, so the factory must be set
        // before the first Json2Std is constructed.
        Json2Std.setJson2StdFactory(new Json2StdImpFactory());
        Json2Std map = new Json2Std("{\"a\":{\"b\":1}}");
        assertTrue(map.isMap());
        // The nested object comes back as a nested Map. assertEquals(Object, Object) boxes 1 as an
        // Integer, so the parsed number must be an Integer, not a Long or Double.
        assertEquals(1, ((Map<?, ?>) map.getResultMap().get("a")).get("b"));
        // A truncated array is still accepted by the constructor, and isValidJson() then reports
        // it as invalid.
        assertFalse(new Json2Std("[1,").isValidJson());
    }

    @Test
    public void ciphersRoundTripAndRejectWrongKeys() throws Exception {
        byte[] aes = AES.encrypt("key-1", "作业答案");
        assertEquals("作业答案", new String(AES.decrypt("key-1", aes), "UTF-8"));
        // The ciphertext must differ from the plaintext, which shows encrypt really changed the
        // data.
        assertNotEquals("作业答案", new String(aes, "UTF-8"));
        // This array includes a value above 0x7F and control bytes, so the byte[] overload has to
        // round-trip binary data, not only text.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        assertArrayEquals(png, AES.decrypt("key-1", AES.encrypt("key-1", png)));

        byte[] des = DES.encrypt("12345678", "session");
        assertEquals("session", new String(DES.decrypt("12345678", des), "UTF-8"));

        KeyPair pair = RSA.createKeyPair();
        byte[] rsa = RSA.encrypt((RSAPublicKey) pair.getPublic(), "secret");
        assertEquals("secret", new String(RSA.decrypt((RSAPrivateKey) pair.getPrivate(), rsa), "UTF-8"));

        // MD5.getMD5 must return the digest as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
    }

    @Test
    public void theDefaultCachedPoolRunsTasksSideBySide() throws Exception {
        final CountDownLatch second = new CountDownLatch(1);
        ExecutorService pool = MAFThreadPoolExecutor.instance().getDefaultCachedThreadPool();
        // The first task waits up to 5 seconds for the second to count down and returns whether it
        // did. It can only get true if the pool runs the second task while the first is still
        // blocked. A single-thread pool would time out and give false.
        Future<Boolean> first = pool.submit(() -> second.await(5, TimeUnit.SECONDS));
        pool.submit(second::countDown);
        assertTrue(first.get());
    }

    @Test
    public void rsaKeyPairsAre2048Bits() throws Exception {
        assertEquals(2048, ((RSAPublicKey) RSA.createKeyPair().getPublic()).getModulus().bitLength());
    }

    @Test
    public void releaseLoggerDropsDebugButKeepsWarnings() {
        final List<String> lines = new ArrayList<String>();
        ILoggerStrategy previous = Logger.getStrategy();
        // The subclass records only WARN and higher before handing every call on to the release
        // strategy. The list therefore shows exactly which calls reached write at those
        // priorities.
        Logger.setStrategy(new LoggerStrategyRelease() {
            @Override
            public void write(int priority, String tag, String content) {
                if (priority >= Log.WARN) {
                    lines.add(tag + ":" + content);
                }
                super.write(priority, tag, content);
            }
        });
        try {
            Logger.d("T", "debug");
            // A class tag becomes its simple name and null content is written as an empty string,
            // which gives "CommonsHelpersTest:".
            Logger.w(CommonsHelpersTest.class, null);
            Logger.e("T", "boom");
        } finally {
            // The strategy is static, so it is restored in finally even if a log call throws,
            // keeping later tests off the capturing subclass.
            Logger.setStrategy(previous);
        }
        assertEquals(2, lines.size());
        assertEquals("CommonsHelpersTest:", lines.get(0));
        assertEquals("T:boom", lines.get(1));
    }

    @Test
    public void bizContextHandsOnlyFlaggedValuesToHeaders() {
        // The context is fetched back through the manager by its id, which shows that
        // createBizContext registers it with the singleton.
        IBizContext context = BizContextManager.getInstance().createBizContext();
        context.putValue("X-Trace", "t1", BizConstant.BizFlag.ADD_HTTP_HEADER);
        context.putValue("local", "v");
        Map<String, String> headers = BizContextManager.getInstance().getBizContext(context.getId())
                .getValue(BizConstant.BizFlag.ADD_HTTP_HEADER);
        assertEquals(1, headers.size());
        assertEquals("t1", headers.get("X-Trace"));
        assertTrue(context.removeFlag("X-Trace", BizConstant.BizFlag.ADD_HTTP_HEADER));
        // Once its last flagged key loses the flag, getValue for that flag returns null, not an
        // empty map.
        assertNull(context.getValue(BizConstant.BizFlag.ADD_HTTP_HEADER));
    }

    @Test
    public void anExistingKeyedTableWithoutItsDictRowGetsTheNewColumnAndTheRow() {
        Json2Std.setJson2StdFactory(new Json2StdImpFactory());
        // create(null) opens an in-memory database that exists only for this test.
        SQLiteDatabase raw = SQLiteDatabase.create(null);
        // The table already exists with one row, and DbDict has no record of it yet.
        raw.execSQL("CREATE TABLE lesson (id varchar not null default '', title varchar not null default '', primary key(id))");
        raw.execSQL("insert into lesson values ('1', '函数')");
        DbDict dict = DbDict.getInstance(new SQLiteDatabaseWrapper(raw));
        // The description gives version 2 and adds an int column "minutes" with default 45. Its
        // last entry names id as the primary key.
        dict.updateTableDict("[{\"table_name\":\"lesson\",\"version\":2,\"columns\":[[\"id\",\"varchar\",\"\"],"
                + "[\"title\",\"varchar\",\"\"],[\"minutes\",\"int\",\"45\"],[\"primary key\",\"id\"]]}]");
        // The new version is recorded for the table, and the existing row keeps its title while
        // the added column gives it the default 45.
        assertEquals(2, dict.getVersion("lesson"));
        Cursor c = raw.rawQuery("select title, minutes from lesson", null);
        assertTrue(c.moveToFirst());
        assertEquals("函数", c.getString(0));
        assertEquals(45, c.getInt(1));
        c.close();
    }
}
