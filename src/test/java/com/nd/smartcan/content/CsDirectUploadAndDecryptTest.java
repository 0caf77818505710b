/*
 * Covers direct uploads to the "s3demo" service, pause and resume of such uploads, token-based
 * authorization, and CSClient.decryptFile. PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH is a mutable
 * static that decides whether a file goes up whole or in parts. setUp saves it and tearDown
 * restores it, so the smaller limit set by some tests does not reach others. The pause tests call
 * the upload processors directly with an IDataProcessListenerForAdapter whose isPause answer they
 * control. Uploaded content is always checked by downloading it again through a session.
 */
package com.nd.smartcan.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.obj.CSClient;
import com.nd.smartcan.content.obj.listener.IDecryptListener;
import com.nd.smartcan.content.obj.upload.UploadCoverPathDataProcessorBySession;
import com.nd.smartcan.content.obj.upload.UploadDataProcessorBySession;
import com.nd.smartcan.content.obj.upload.adapter.PlatformAdapter;
import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.upload.IFileUpLoader;
import com.nd.smartcan.frame.AppDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CsDirectUploadAndDecryptTest {
    /**
     * The session UUID is created once when the class is loaded, so uploads and the downloads that
     * check them share it.
     */
    private static final IGetSession SESSIONS = new IGetSession() {
        private final UUID session = UUID.randomUUID();

        @Override
        public UUID getSession() {
            return session;
        }
    };
    private Application app;
    private int chunkLength;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new AppDelegate(app, false);
        CsBaseManager.setContentBaseUrl("https://cs.101.com");
        CsBaseManager.setDownloadBaseUrl("https://cdncs.101.com");
        // The static part limit is saved before any test changes it.
        chunkLength = PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
    }

    @After
    public void tearDown() {
        PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH = chunkLength;
    }

    /**
     * Byte i is (byte)(i * 17 + size), so the size changes the pattern. For 5000 bytes, byte 0 is
     * 5000, which wraps to 136, or -120 as a signed byte. Two files of the same size get identical
     * content.
     */
    private File sample(String name, int size) throws Exception {
        File f = new File(app.getCacheDir(), name);
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 17 + size);
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    private byte[] download(Dentry d, String name) throws Exception {
        File back = CSClient.downloadByIdSync("s3demo", d.getDentryId(), app.getCacheDir() + "/back", name, 0, null, SESSIONS);
        return Files.readAllBytes(back.toPath());
    }

    @Test
    public void directUploadPutsSmallFilesWholeAndLargeOnesInParts() throws Exception {
        File small = sample("small.bin", 5000);
        // 5000 bytes is under the default part limit, so the file is expected to go up whole.
        Dentry one = CSClient.uploadSync("s3demo", small.getPath(), "/s3demo/small.bin", "small.bin", 0, null, SESSIONS);
        assertNotNull(one);
        assertArrayEquals(Files.readAllBytes(small.toPath()), download(one, "small.bin"));

        // With a 64 KiB limit, a 150 KiB file splits into 64, 64 and 22 KiB, which is the 3 parts
        // counted below.
        PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH = 64 * 1024;
        // The server's call log grows across tests, so only calls made after this point are
        // counted.
        int before = StandInServer.calls().size();
        File large = sample("large.bin", 150 * 1024);
        Dentry many = CSClient.uploadSync("s3demo", large.getPath(), "/s3demo/large.bin", "large.bin", 0, null, SESSIONS);
        assertNotNull(many);
        int parts = 0;
        for (StandInServer.Call call : StandInServer.calls().subList(before, StandInServer.calls().size())) {
            // A request counts as one part if it carries a partNumber query value.
            if (call.query.containsKey("partNumber")) {
                parts++;
            }
        }
        assertEquals(3, parts);
        assertArrayEquals(Files.readAllBytes(large.toPath()), download(many, "large.bin"));
    }

    @Test
    public void pausedDirectUploadInPartsResumesToTheWholeFile() throws Exception {
        PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH = 64 * 1024;
        File large = sample("resume.bin", 150 * 1024);
        Map<String, Object> param = new HashMap<>();
        param.put("serviceName", "s3demo");
        param.put("path", "/s3demo");
        param.put("name", "resume.bin");
        // While paused is true, every check answers pause, so the first processData run throws
        // TaskPauseException.
        final boolean[] paused = {true};
        // Asked once a chunk: a resumed run that does not move on through its 3 chunks is paused too.
        final int[] asked = {0};
        IDataProcessListenerForAdapter listener = new IDataProcessListenerForAdapter() {
            public boolean isStop() {
                return false;
            }

            public boolean isPause() {
                // Because || short-circuits, asked only counts up once paused is false. The limit
                // of 10 therefore applies to the resumed run alone.
                return paused[0] || ++asked[0] > 10;
            }

            public void onNotifyProgress(long current, long total) {
            }

            public IFileDownloader getDecodeFile() {
                return null;
            }

            public IFileUpLoader getEnCodeFile() {
                return null;
            }
        };
        // One processor instance and one set of arguments serve both the paused run and the
        // resumed run.
        UploadDataProcessorBySession upload = new UploadDataProcessorBySession("test", SESSIONS, null);
        try {
            upload.processData("/s3demo/resume.bin", large.getPath(), listener, null, param, null);
            fail("the paused upload must stop");
        } catch (TaskPauseException expected) {
        }
        paused[0] = false;
        // The resumed call returns the Dentry, and its downloaded bytes must equal the whole 150
        // KiB file.
        Dentry d = (Dentry) upload.processData("/s3demo/resume.bin", large.getPath(), listener, null, param, null);
        assertArrayEquals(Files.readAllBytes(large.toPath()), download(d, "resume.bin"));
    }

    @Test
    public void aPausedCoverOfOneNameIsNotResumedByACoverOfTheSameBytesUnderAnother() throws Exception {
        PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH = 64 * 1024;
        final boolean[] paused = {true};
        // Unlike the resume test, this listener has no counter: once unpaused, it never asks for a
        // pause again.
        IDataProcessListenerForAdapter listener = new IDataProcessListenerForAdapter() {
            public boolean isStop() {
                return false;
            }

            public boolean isPause() {
                return paused[0];
            }

            public void onNotifyProgress(long current, long total) {
            }

            public IFileDownloader getDecodeFile() {
                return null;
            }

            public IFileUpLoader getEnCodeFile() {
                return null;
            }
        };
        Map<String, Object> param = new HashMap<>();
        param.put("serviceName", "s3demo");
        param.put("path", "/s3demo/cover");
        param.put("name", "one.bin");
        // one.bin and two.bin are both 150 KiB, so sample writes identical bytes to them, and only
        // the name tells the two covers apart.
        File one = sample("one.bin", 150 * 1024);
        UploadCoverPathDataProcessorBySession cover = new UploadCoverPathDataProcessorBySession("test", SESSIONS, null);
        try {
            cover.processData("/s3demo/cover/one.bin", one.getPath(), listener, null, param, null);
            fail("the paused cover must stop");
        } catch (TaskPauseException expected) {
        }
        paused[0] = false;
        param.put("name", "two.bin");
        File two = sample("two.bin", 150 * 1024);
        // Only the name and remote path change before the second call. The result must be a new
        // two.bin holding two's bytes, not the paused one.bin carried on.
        Dentry d = (Dentry) cover.processData("/s3demo/cover/two.bin", two.getPath(), listener, null, param, null);
        assertEquals("two.bin", d.getName());
        assertArrayEquals(Files.readAllBytes(two.toPath()), download(d, "two.bin"));
    }

    @Test
    public void directUploadByTokenAsksTheCallerForATokenAndSendsIt() throws Exception {
        final StringBuilder asked = new StringBuilder();
        IGetToken tokens = new IGetToken() {
            @Override
            public TokenInfo getToken(TokenType type, String path, String dentryId, String params) {
                asked.append(type).append(' ');
                TokenInfo t = new TokenInfo();
                t.token = "t-" + type;
                t.policy = "p";
                t.dateTime = "2026-01-01";
                return t;
            }
        };
        File file = sample("token.bin", 4096);
        // A null session and a token source are passed, so authorization has to come from
        // getToken.
        Dentry d = CSClient.uploadSync("s3demo", file.getPath(), "/s3demo/token.bin", "token.bin", 0, tokens, null);
        assertNotNull(d);
        assertTrue(asked.toString(), asked.toString().contains("UPLOAD_DIRECT"));
        boolean tokenSent = false;
        for (StandInServer.Call call : StandInServer.calls()) {
            // Some call to a path ending in upload/actions/direct must carry the UPLOAD_DIRECT
            // token as its token query value.
            tokenSent |= call.path.endsWith("upload/actions/direct") && "t-UPLOAD_DIRECT".equals(call.query.get("token"));
        }
        assertTrue(tokenSent);
    }

    @Test
    public void decryptsAnAesProtectedFileAndRefusesUnknownEncryptions() throws Exception {
        String key = "00112233445566778899aabbccddeeff";
        // plain[i] = (byte) i, so the 4096 bytes repeat 0 to 255 sixteen times.
        byte[] plain = new byte[4096];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) i;
        }
        // ECB without padding needs a length that is a multiple of 16. 4096 is 256 blocks, so the
        // ciphertext is exactly 4096 bytes as well.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        byte[] keyBytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Each pair of hex digits becomes one key byte. Characters 0 to 2 give 0x00 and
            // characters 2 to 4 give 0x11, which makes 16 bytes in all.
            keyBytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        }
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        File encrypted = new File(app.getCacheDir(), "protected.bin");
        try (FileOutputStream out = new FileOutputStream(encrypted)) {
            out.write(cipher.doFinal(plain));
        }
        final ByteArrayOutputStream decrypted = new ByteArrayOutputStream();
        final String[] state = {null};
        IDecryptListener listener = new IDecryptListener() {
            // The callbacks are synchronized because they may run on another thread while the test
            // thread reads state.
            public synchronized void onNotifyBytes(byte[] bytes, int length, long offset) {
                decrypted.write(bytes, 0, length);
            }

            public synchronized void onNotifyFail(String path, Exception e) {
                state[0] = "fail " + e;
            }

            public synchronized void onNotifySuccess(String path) {
                state[0] = "ok";
            }
        };
        CSClient.decryptFile(encrypted.getPath(), "AES", key, listener);
        // decryptFile returns before it finishes. The test polls state up to 200 times, 10 ms
        // apart, and idles no looper while it waits.
        for (int i = 0; i < 200 && state[0] == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("ok", state[0]);
        assertArrayEquals(plain, decrypted.toByteArray());
        try {
            // An encryption type other than AES makes decryptFile throw at once, with a message
            // that names AES.
            CSClient.decryptFile(encrypted.getPath(), "DES", key, listener);
            fail("an unknown encryption must be refused");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("AES"));
        }
    }
}
