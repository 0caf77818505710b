/*
 * Tests the APM content-service client against StandInServer: GetCSTokenDao fetches an upload
 * token, and CSTokenUploadDao then sends a file in parts with that token. tokenDao() plugs in a
 * GetCSTokenInterceptor that supplies the path and params, and callsTo() filters the recorded
 * requests by path prefix so each test can pick out its own. Further tests check the default
 * server host, a refused upload and a gzip-compressed token answer.
 */
package com.nd.apm.cs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.nd.apm.PlutoApmConfig;
import com.nd.apm.cs.bean.Dentry;
import com.nd.apm.cs.bean.GetTokenEntity;
import com.nd.apm.utils.SHA1;
import com.torsavio.smartbaseutils.net.MarsNetException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ApmUploadTest {

    private Context context;
    private PlutoApmConfig config;

    /** How the APM plug-in that loads this SDK asks for a token for one incident file. */
    private GetCSTokenDao tokenDao() {
        return new GetCSTokenDao(context, config) {
            @Override
            protected OkHttpClient.Builder buildClient() {
                // The interceptor is added on top of the client the DAO builds itself, so its path
                // and params go with the token request.
                return super.buildClient().addInterceptor(new GetCSTokenInterceptor() {
                    @Override
                    public String path() {
                        return "/apm/crash";
                    }

                    @Override
                    public String params() {
                        return "{}";
                    }
                });
            }
        };
    }

    /**
     * Keeps the recorded requests whose path starts with the prefix, in the order they were made.
     */
    private List<StandInServer.Call> callsTo(String prefix) {
        List<StandInServer.Call> out = new ArrayList<StandInServer.Call>();
        for (StandInServer.Call call : StandInServer.calls()) {
            if (call.path.startsWith(prefix)) {
                out.add(call);
            }
        }
        return out;
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        context = RuntimeEnvironment.getApplication();
        // Only appid is set, so the server host comes from the default.
        config = new PlutoApmConfig.Builder().appid("goots").build();
    }

    @Test
    public void defaultServerHonoursTheSetting() {
        // The default host is the goots.server system property followed by the report-collection
        // path.
        assertEquals(System.getProperty("goots.server") + "/qc-report-collection.example/v1", config.getServerHost());
    }

    @Test
    public void tokenFetchIsSignedAndFileGoesUpInParts() throws Exception {
        GetTokenEntity token = tokenDao().doNet(null);
        // The token echoes the path the interceptor supplied.
        assertEquals("/apm/crash", token.getData().getPath());
        List<StandInServer.Call> tokenCalls = callsTo("/qc-report-collection.example");
        StandInServer.Call tokenCall = tokenCalls.get(tokenCalls.size() - 1);
        String pkg = context.getPackageName();
        String nonce = tokenCall.header("X-QC-NONCE");
        assertEquals(pkg, tokenCall.header("X-QC-SDP-PN"));
        assertEquals("android", tokenCall.header("X-QC-SDP-PLAT"));
        // The signature is the SHA1 of the package name, the nonce sent in the header and
        // "android", in that order, so changing any of these headers breaks it.
        assertEquals(SHA1.encode(pkg + nonce + "android"), tokenCall.header("X-QC-SIGNATURE"));
        assertEquals("/apm/crash", tokenCall.query.get("path"));

        File file = new File(context.getCacheDir(), "incident.zip");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[600 * 1024]);
        out.close();
        // Calls are counted before the upload so that only this upload's requests are checked.
        int before = callsTo("/cs-apm.example/v0.1/upload").size();
        Dentry dentry = new CSTokenUploadDao(token, file, "incident.zip").doNet(null);
        assertEquals("incident.zip", dentry.getName());
        List<StandInServer.Call> all = callsTo("/cs-apm.example/v0.1/upload");
        List<StandInServer.Call> parts = all.subList(before, all.size());
        // The 600 KiB file goes up in two requests: the first carries the token in its query and
        // the second has a chunk form field.
        assertEquals(2, parts.size());
        assertEquals(token.getData().getToken(), parts.get(0).query.get("token"));
        assertTrue(parts.get(1).bodyText().contains("name=\"chunk\""));
    }

    @Test
    public void rejectedUploadRaisesMarsNetException() throws Exception {
        GetTokenEntity token = tokenDao().doNet(null);
        File file = new File(context.getCacheDir(), "small.zip");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[10]);
        out.close();
        try {
            new CSTokenUploadDao(token, file, "small.zip") {
                @Override
                protected String getResourceUri() {
                    // Removing the first token=…& from the URI makes the server refuse the part,
                    // and its 403 reaches the caller as the MarsNetException code.
                    return super.getResourceUri().replaceFirst("token=[^&]*&", "");
                }
            }.doNet(null);
            fail("upload without a token succeeded");
        } catch (MarsNetException e) {
            assertEquals(403, e.getCode());
        }
    }

    @Test
    public void aGzipAnsweredTokenIsReadDecompressed() throws Exception {
        // A server that compresses its answer whenever the request asks for gzip
        StandInServer.handle("/qc-report-collection.example/v1/cs/gzip-token", call -> {
            byte[] json = "{\"success\":true,\"data\":{\"path\":\"/apm/gzip\"}}".getBytes("UTF-8");
            // The handler compresses only when Accept-Encoding is exactly gzip and otherwise
            // answers plain, with the same JSON either way.
            if (!"gzip".equals(call.header("Accept-Encoding"))) {
                return StandInServer.Reply.bytes(200, "application/json;charset=UTF-8", json);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(json);
            gzip.close();
            return StandInServer.Reply.bytes(200, "application/json;charset=UTF-8", bytes.toByteArray())
                    .header("Content-Encoding", "gzip");
        });
        GetTokenEntity token = new GetCSTokenDao(context, config) {
            @Override
            protected String getResourceUri() {
                // Sends the token request to the gzip handler by replacing /cs/token in the URI.
                return super.getResourceUri().replace("/cs/token", "/cs/gzip-token");
            }
        }.doNet(null);
        // The path can be read here only if a compressed answer was decompressed before parsing.
        assertEquals("/apm/gzip", token.getData().getPath());
    }
}
