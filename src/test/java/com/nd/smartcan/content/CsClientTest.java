/*
 * Runs CSClient end to end against the server started by StandInServer, with every call given a
 * fixed session through IGetSession. setUp starts that server, marks storage as mounted, destroys
 * the DataTransfer singleton and builds a new AppDelegate, then sets the content and download base
 * URLs. Each test starts from no earlier transfer service state. Test files are written to the
 * cache directory with seeded byte patterns, so files of one size but different seeds differ.
 * Synchronous calls return their Dentry or File directly. Asynchronous uploads and downloads
 * report through listeners whose callbacks await drives by idling the main looper.
 */
package com.nd.smartcan.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.obj.CSClient;
import com.nd.smartcan.content.obj.CSDownLoader;
import com.nd.smartcan.content.obj.bean.UploadRequest;
import com.nd.smartcan.content.obj.listener.IBytesDownLoadProcessListener;
import com.nd.smartcan.content.obj.listener.IDownLoadProcessListener;
import com.nd.smartcan.content.obj.listener.IUploadProcessListener;
import com.nd.smartcan.datatransfer.DataTransfer;
import com.nd.smartcan.frame.AppDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CsClientTest {
    /**
     * Created once per class load, so every test and every request in the run uses one session id.
     * The download URL test checks for it.
     */
    private static final UUID SESSION = UUID.randomUUID();
    private static final IGetSession SESSIONS = new IGetSession() {
        @Override
        public UUID getSession() {
            return SESSION;
        }
    };
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as in a new process, where the download service has never run
        DataTransfer.getInstance().destroy();
        new AppDelegate(app, false);
        CsBaseManager.setContentBaseUrl("https://cs.101.com");
        CsBaseManager.setDownloadBaseUrl("https://cdncs.101.com");
    }

    /**
     * Byte i is (byte)(i * seed). For seed 7, byte 40 is 280, which wraps to 24. The file is
     * overwritten each time, so a name reused across tests always holds fresh content.
     */
    private File sample(String name, int size, int seed) throws Exception {
        File f = new File(app.getCacheDir(), name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * seed);
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    @Test
    public void uploadBySessionThenReadMetadataUrlAndBytesBack() throws Exception {
        File local = sample("notes.txt", 3000, 7);
        // The upload is given both the remote path and the file name. The returned Dentry must
        // carry that name.
        Dentry up = CSClient.uploadSync("demo", local.getPath(), "/demo/docs/notes.txt", "notes.txt", 0, null, SESSIONS);
        assertNotNull(up);
        assertEquals("notes.txt", up.getName());

        Dentry meta = CSClient.getById("demo", up.getDentryId().toString(), null, SESSIONS);
        assertEquals(up.getDentryId(), meta.getDentryId());
        // The size reported in the metadata must equal the 3000 bytes written.
        assertEquals(3000, meta.getINode().getSize());

        // Building the download URL makes no transfer. The session from SESSIONS and the dentry id
        // must both appear as query values.
        String url = CSClient.getDownloadUrlByDentryId("demo", up.getDentryId().toString(), 0, null, null, SESSIONS);
        assertTrue(url, url.contains("dentryId=" + up.getDentryId()));
        assertTrue(url, url.contains("session=" + SESSION));

        // The file lands under cacheDir/back with the given name, and its bytes must equal the
        // uploaded file exactly.
        File back = CSClient.downloadByIdSync("demo", up.getDentryId(), app.getCacheDir() + "/back", "notes.txt", 0, null, SESSIONS);
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(back.toPath()));
    }

    @Test
    public void fileItemsAreFoundByPathListedByDirectoryAndDeleted() throws Exception {
        // Only the first Dentry is kept; its id is compared with the lookup by path, and it is the
        // one deleted.
        Dentry a = CSClient.uploadSync("demo", sample("a.txt", 100, 1).getPath(), "/demo/list/a.txt", "a.txt", 0, null, SESSIONS);
        CSClient.uploadSync("demo", sample("b.txt", 200, 2).getPath(), "/demo/list/b.txt", "b.txt", 0, null, SESSIONS);
        assertEquals(a.getDentryId(), CSClient.getByPath("demo", "/demo/list/a.txt", null, SESSIONS).getDentryId());
        // list counts the entries under the directory. After deleteById removes a.txt the count
        // drops from 2 to 1.
        assertEquals(2, CSClient.list("demo", "/demo/list", null, null, null, null, SESSIONS).size());
        CSClient.deleteById("demo", a.getDentryId().toString(), null, SESSIONS);
        assertEquals(1, CSClient.list("demo", "/demo/list", null, null, null, null, SESSIONS).size());
    }

    @Test
    public void aFileWhoseNameHasASpaceIsFoundByItsPath() throws Exception {
        // The space is kept as it is in both the local and remote names, so lookup by path must
        // cope with it.
        Dentry up = CSClient.uploadSync("demo", sample("my notes.txt", 100, 3).getPath(), "/demo/space/my notes.txt", "my notes.txt", 0, null, SESSIONS);
        assertEquals(up.getDentryId(), CSClient.getByPath("demo", "/demo/space/my notes.txt", null, SESSIONS).getDentryId());
    }

    @Test
    public void uploadCoverOverwritesTheSameFileItem() throws Exception {
        Dentry first = CSClient.uploadSync("demo", sample("plan.txt", 1000, 3).getPath(), "/demo/plan/plan.txt", "plan.txt", 0, null, SESSIONS);
        File newer = sample("plan-v2.txt", 1500, 5);
        // A cover upload is addressed by dentry id rather than path. It keeps the id and replaces
        // the content, so the size goes from 1000 to 1500.
        Dentry cover = CSClient.uploadCoverSync("demo", newer.getPath(), first.getDentryId(), "plan.txt", 0, null, SESSIONS);
        assertEquals(first.getDentryId(), cover.getDentryId());
        Dentry meta = CSClient.getById("demo", first.getDentryId().toString(), null, SESSIONS);
        assertEquals(1500, meta.getINode().getSize());
    }

    @Test
    public void anUploadRequestWithADentryIdAndNoPathOverwritesThatFileItem() throws Exception {
        Dentry first = CSClient.uploadSync("demo", sample("plan.txt", 1000, 3).getPath(), "/demo/plan/plan.txt", "plan.txt", 0, null, SESSIONS);
        // The builder has a service, dentry id, cover flag and session but no remote path. It is
        // built twice, with only the local path changed in between.
        UploadRequest.UploadRequestBuilder request = UploadRequest.UploadRequestBuilder.anUploadRequestBuilder()
                .withServiceName("demo").withDentryId(first.getDentryId().toString()).withCover(true).withIGetSession(SESSIONS);
        // The synchronous upload through the request must overwrite the file item with that dentry
        // id, which the size check of 1500 confirms.
        Dentry cover = CSClient.uploadSync(request.withLocalPath(sample("plan-v2.txt", 1500, 5).getPath()).build());
        assertEquals(first.getDentryId(), cover.getDentryId());
        assertEquals(1500, CSClient.getById("demo", first.getDentryId().toString(), null, SESSIONS).getINode().getSize());

        final Object[] covered = new Object[1];
        // The same request with a new 1800-byte file goes through the asynchronous upload. Either
        // callback fills covered, so await returns the Dentry or the exception.
        CSClient.upload(request.withLocalPath(sample("plan-v3.txt", 1800, 7).getPath()).build(), new IUploadProcessListener() {
            public void onNotifyBeginExecute(String taskId, String localPath) {
            }

            public void onNotifyProgress(String taskId, long current, long total) {
            }

            public void onNotifyPostExecute(String taskId, Dentry dentry) {
                covered[0] = dentry;
            }

            public void onNotifyFail(String taskId, Exception e) {
                covered[0] = e;
            }
        });
        Object again = await(covered);
        // Passing the value as the message prints the exception if the upload failed.
        assertTrue(String.valueOf(again), again instanceof Dentry);
        assertEquals(first.getDentryId(), ((Dentry) again).getDentryId());
        assertEquals(1800, CSClient.getById("demo", first.getDentryId().toString(), null, SESSIONS).getINode().getSize());
    }

    @Test
    public void quickUploadFindsAFileByItsMd5Only() throws Exception {
        File local = sample("same.bin", 2048, 13);
        // After the real upload to /demo/a, a quick upload to /demo/b sends only the file's MD5. A
        // non-null result means the server matched it to the stored content.
        CSClient.uploadSync("demo", local.getPath(), "/demo/a/same.bin", "same.bin", 0, null, SESSIONS);
        Dentry copy = CSClient.tryQuickUploadByMd5("demo", Md5.getFileMD5(local), "/demo/b/same.bin", 0, null, SESSIONS);
        assertNotNull(copy);
        assertNull(CSClient.tryQuickUploadByMd5("demo", "00000000000000000000000000000000", "/demo/b/none.bin", 0, null, SESSIONS));
    }

    /** Waits for the end of an asynchronous task (its callbacks come through the main looper). */
    private static Object await(Object[] end) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart, about 10 seconds in all. Each pass idles the main
        // looper so that posted callbacks can fill the slot. On timeout it returns null, and the
        // caller's instanceof check fails with the message "null".
        for (int i = 0; i < 500 && end[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return end[0];
    }

    @Test
    public void asyncUploadThenDownloadInANewProcess() throws Exception {
        File local = sample("async.txt", 2500, 11);
        final Object[] uploaded = new Object[1];
        // Both listeners store a result in either case, Dentry or exception on upload and path or
        // exception on download, so a failure ends the wait at once.
        CSClient.upload("demo", local.getPath(), "/demo/async/async.txt", "async.txt", 0, new IUploadProcessListener() {
            public void onNotifyBeginExecute(String taskId, String localPath) {
            }

            public void onNotifyProgress(String taskId, long current, long total) {
            }

            public void onNotifyPostExecute(String taskId, Dentry dentry) {
                uploaded[0] = dentry;
            }

            public void onNotifyFail(String taskId, Exception e) {
                uploaded[0] = e;
            }
        }, null, SESSIONS);
        Object up = await(uploaded);
        assertTrue(String.valueOf(up), up instanceof Dentry);

        final Object[] downloaded = new Object[1];
        // The download goes through the transfer service that setUp destroyed, so it has to start
        // that service again from nothing.
        CSClient.downloadById("demo", ((Dentry) up).getDentryId(), app.getCacheDir() + "/async", "async.txt", 0,
                new IDownLoadProcessListener() {
                    public void onNotifyBeginExecute(String taskId, String localPath) {
                    }

                    public void onNotifyProgress(String taskId, long current, long total, int speed) {
                    }

                    public void onNotifyPostExecute(String taskId, String localPath) {
                        downloaded[0] = localPath;
                    }

                    public void onNotifyFail(String taskId, Exception e) {
                        downloaded[0] = e;
                    }
                }, null, SESSIONS);
        Object path = await(downloaded);
        assertTrue(String.valueOf(path), path instanceof String);
        // The listener hands back the local path, and the file there must match the uploaded
        // bytes.
        assertArrayEquals(Files.readAllBytes(local.toPath()), Files.readAllBytes(new File((String) path).toPath()));
    }

    /** Range downloads are asked of the content client's downloader itself. */
    static class RangeDownLoader extends CSDownLoader {
        /**
         * Forwards to the downloader's own downloadByTempUrl with the service fixed to "demo". The
         * range bounds and listener are passed through unchanged.
         */
        String download(String tempUrl, long rangeBegin, long rangeEnd, IBytesDownLoadProcessListener listener) {
            return downloadByTempUrl("demo", tempUrl, rangeBegin, rangeEnd, listener);
        }
    }

    /** Gathers a range's bytes, after gate opens when there is one; end[0] is set once length bytes are in. */
    private static IBytesDownLoadProcessListener gather(final ByteArrayOutputStream into, final int length,
                                                        final Object[] end, final CountDownLatch gate) {
        // Each chunk first blocks on gate when one is given. An interrupt is recorded in end, and
        // the chunk is still written. end is set to the buffer only once it holds at least length
        // bytes, and onNotifyFail overwrites end with the exception.
        return new IBytesDownLoadProcessListener() {
            public void onNotifyBytes(String taskId, byte[] bytes, int n, long offset) {
                try {
                    if (gate != null) {
                        gate.await();
                    }
                } catch (InterruptedException e) {
                    end[0] = e;
                }
                into.write(bytes, 0, n);
                if (into.size() >= length) {
                    end[0] = into;
                }
            }

            public void onNotifyFail(String taskId, Exception e) {
                end[0] = e;
            }
        };
    }

    @Test
    public void twoRangesOfOneFileDownloadedAtOnceEachGetTheirOwnBytes() throws Exception {
        File local = sample("ranges.bin", 4096, 7);
        Dentry up = CSClient.uploadSync("demo", local.getPath(), "/demo/ranges/ranges.bin", "ranges.bin", 0, null, SESSIONS);
        // The temporary URL is relative, with only the dentry id as query, so the downloader has
        // to resolve it against the download base.
        String tempUrl = "v0.1/download?dentryId=" + up.getDentryId();
        byte[] all = Files.readAllBytes(local.toPath());
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        ByteArrayOutputStream second = new ByteArrayOutputStream();
        Object[] firstEnd = new Object[1];
        Object[] secondEnd = new Object[1];
        // the first range runs on until the second has been asked for
        CountDownLatch secondAsked = new CountDownLatch(1);
        // A single downloader instance serves both ranges, so both requests run through one object
        // at once.
        RangeDownLoader loader = new RangeDownLoader();
        // Range 0 to 64 and range 1024 to 1088 are compared with copyOfRange(all, 0, 64) and
        // copyOfRange(all, 1024, 1088). Each should deliver exactly 64 bytes, so the end bound is
        // exclusive.
        loader.download(tempUrl, 0, 64, gather(first, 64, firstEnd, secondAsked));
        loader.download(tempUrl, 1024, 1088, gather(second, 64, secondEnd, null));
        // The gate opens only after the second download has been started, so the two ranges
        // overlap.
        secondAsked.countDown();
        // Comparing by identity with the buffer rules out an exception being stored. The byte
        // comparisons that follow show that neither range got the other's data.
        assertTrue(String.valueOf(await(firstEnd)), firstEnd[0] == first);
        assertTrue(String.valueOf(await(secondEnd)), secondEnd[0] == second);
        assertArrayEquals(Arrays.copyOfRange(all, 0, 64), first.toByteArray());
        assertArrayEquals(Arrays.copyOfRange(all, 1024, 1088), second.toByteArray());
    }
}
