/*
 * Exercises ClientResource requests against the server started by StandInServer.start(), then
 * checks what the server received through StandInServer.calls(). setUp installs the
 * implementations behind the network, JSON, resource-utility and request-delegate hooks. It also
 * registers a before-send handler that adds an sdp-app-id header, and binds the global Host
 * argument to the server's base URL so templates starting with ${Host} resolve to it. Each test
 * builds a ClientResource from a template, sends it, and inspects the last recorded call or the
 * thrown ResourceException. tearDown removes the handler from the shared SecurityDelegate instance
 * again.
 */
package com.nd.smartcan.core.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nd.android.smartcan.network.NetworkClientOkImpl;
import com.nd.android.smartcan.networkimp.NetworkClientOkImpFactory;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.utilsimp.jackson.ObjectMapperHelperImp;
import com.nd.smartcan.coreimp.restful.ClientResourceUtilsImp;
import com.nd.smartcan.coreimp.restful.RequestDelegateImplImp;
import com.nd.smartcan.core.security.BeforeSendHandler;
import com.nd.smartcan.core.security.IRequestDelegate;
import com.nd.smartcan.core.security.SecurityDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ClientResourceTest {

    /**
     * Target type for JSON responses; its public fields match the keys the item test reads back
     * (id, name, tags).
     */
    public static class Item {
        public long id;
        public String name;
        public List<String> tags;
    }

    private String base;

    /**
     * Adds the sdp-app-id header to each request sent while it is registered; the same instance is
     * passed to add and delete so removal finds it.
     */
    private final BeforeSendHandler appIdHandler = new BeforeSendHandler() {
        @Override
        public void handle(IRequestDelegate delegate) {
            delegate.setRequestHead("sdp-app-id", "app-42");
        }
    };

    @Before
    public void setUp() throws Exception {
        // The returned base URL is kept for building expected URIs in the tests.
        base = StandInServer.start();
        // What AppDelegate's MafAssembleConfig hands the SDK at start-up.
        NetworkClientOkImpl.setmNetworkClientOkImplFactory(new NetworkClientOkImpFactory());
        ObjectMapperHelper.setObjectMapperHelper(new ObjectMapperHelperImp());
        ClientResourceUtils.setIClientResourceUtils(new ClientResourceUtilsImp());
        RequestDelegateImpl.setRequestDelegateImpl(new RequestDelegateImplImp());
        Tools.init(RuntimeEnvironment.getApplication());
        SecurityDelegate.getInstance().addBeforeSendHandler(appIdHandler);
        // Global binding for ${Host}: a template such as ${Host}/v1/items/7 becomes base +
        // /api.sdp.example/v1/items/7.
        ClientResource.bindGlobalArgument("Host", base + "/api.sdp.example");
    }

    @After
    public void tearDown() {
        SecurityDelegate.getInstance().deleteBeforeSendHandler(appIdHandler);
    }

    /**
     * Most recent request the server recorded; it throws IndexOutOfBoundsException when nothing
     * has been recorded, so call it only after a request.
     */
    private StandInServer.Call lastCall() {
        List<StandInServer.Call> calls = StandInServer.calls();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void getFillsTemplateAndSendsHookHeader() throws Exception {
        ClientResource resource = new ClientResource("${Host}/v1/items/${id}");
        // Fills ${id} with 7, so the path the server sees is /api.sdp.example/v1/items/7.
        resource.bindArgument("id", 7);
        Item item = resource.get(Item.class);
        assertEquals(7, item.id);
        assertEquals("高一数学", item.name);
        assertEquals(2, item.tags.size());
        StandInServer.Call call = lastCall();
        assertEquals("/api.sdp.example/v1/items/7", call.path);
        assertEquals("app-42", call.header("sdp-app-id"));
        // The trace header is only checked to be present and non-empty, not for a particular
        // value.
        assertTrue(call.header("Pinpoint-TraceID").length() > 0);
    }

    @Test
    public void postPutDeleteCarryBodies() throws Exception {
        ClientResource post = new ClientResource("${Host}/v1/notes/${n}");
        post.bindArgument("n", "a1");
        post.addHeader("X-Client", "test");
        // A single-string addField sets a raw JSON body; the assertions below expect a
        // Content-Type starting with application/json.
        post.addField("{\"text\":\"hi\"}");
        // The test expects the response to echo the posted object, so the map holds text=hi.
        Map<?, ?> echoed = post.post(Map.class);
        assertEquals("hi", echoed.get("text"));
        assertEquals("POST", lastCall().method);
        assertEquals("test", lastCall().header("X-Client"));
        assertTrue(lastCall().header("Content-Type").startsWith("application/json"));

        ClientResource put = new ClientResource("${Host}/v1/notes/a1");
        // With the name/value form the body sent is expected to be the JSON object
        // {"text":"changed"}, and a later GET of the same path returns the new text.
        put.addField("text", "changed");
        put.put();
        assertEquals("{\"text\":\"changed\"}", lastCall().bodyText());
        assertEquals("changed", new ClientResource("${Host}/v1/notes/a1").get(Map.class).get("text"));

        new ClientResource("${Host}/v1/notes/a1").delete();
        assertEquals("DELETE", lastCall().method);
        // After DELETE the same GET must not return normally; a ResourceException with status 404
        // is expected instead.
        try {
            new ClientResource("${Host}/v1/notes/a1").get();
            fail("deleted note still answered");
        } catch (ResourceException e) {
            assertEquals(404, e.getStatus().getCode());
        }
    }

    @Test
    public void patchIsSentAsPatch() throws Exception {
        ClientResource patch = new ClientResource("${Host}/v1/users/9");
        // Non-ASCII text in the body must reach the server byte for byte, as the bodyText
        // comparison checks.
        patch.addField("{\"nick_name\":\"小明\"}");
        patch.patch();
        assertEquals("PATCH", lastCall().method);
        assertEquals("{\"nick_name\":\"小明\"}", lastCall().bodyText());
    }

    @Test
    public void httpErrorBecomesResourceExceptionWithServerInfo() {
        try {
            new ClientResource("${Host}/v1/missing").get(Item.class);
            fail("no exception for 404");
        } catch (ResourceException e) {
            // The exception is expected to carry the client-error status, the server's error code,
            // and the request URL in its message.
            assertTrue(Status.isClientError(e.getStatus().getCode()));
            assertEquals("STANDIN/NOT_FOUND", e.getExtraErrorInfo().getCode());
            assertTrue(e.getMessage().contains("/api.sdp.example/v1/missing"));
        }
    }

    @Test
    public void unboundTemplateKeysAreDropped() {
        // ${q} has no local or global binding, so it is replaced by an empty string and the URI
        // ends with ?q=; ${Host} still comes from the global binding.
        ClientResource resource = new ClientResource("${Host}/v1/items/${id}?q=${q}");
        resource.bindArgument("id", 3);
        assertEquals(base + "/api.sdp.example/v1/items/3?q=", resource.getURI());
    }

    @Test
    public void sendInterceptorCancelsRequest() {
        // This interceptor always returns true; with its status also set to true, the request is
        // expected to be cancelled before it reaches the server.
        SecurityDelegate.getInstance().registerSendInterceptor("block", new com.nd.smartcan.core.security.SendInterceptor() {
            @Override
            public boolean intercept() {
                return true;
            }
        });
        SecurityDelegate.getInstance().registerSendInterceptorStatus("block", true);
        // Call count taken before the request; an equal count afterwards shows nothing was sent.
        int before = StandInServer.calls().size();
        try {
            new ClientResource("${Host}/v1/items/7").get();
            fail("interceptor did not stop the request");
        } catch (ResourceException e) {
            assertEquals(Status.STATUS_CANCLE_BY_INTERCEPTOR, e.getStatus().getCode());
            assertEquals(before, StandInServer.calls().size());
        } finally {
            // Unregistering in finally keeps the blocking interceptor from cancelling later tests'
            // requests even when an assertion fails.
            SecurityDelegate.getInstance().unregisterSendInterceptor("block");
            SecurityDelegate.getInstance().unregisterSendInterceptorStatus("block");
        }
    }
}
