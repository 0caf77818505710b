/*
 * Tests sign-in through IAuthenticationManager against the local UC server. setUp initializes the
 * environment, takes the authentication manager and logs out, so every test starts signed out. The
 * tests cover password login, a refused password, login with a UC key built from a token, logout
 * that deletes the token on the server, the token events seen by the listener in
 * UcTestEnv.TOKEN_EVENTS, logout by account type, and session reuse until refresh.
 */
package com.nd.uc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.nd.uc.account.interfaces.IAuthenticationManager;
import com.nd.uc.account.interfaces.ICurrentUser;
import com.nd.uc.account.interfaces.ISessionManager;
import com.nd.uc.account.internal.UcTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** Sign-in against the stand-in UC server: session, then token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInTest {
    private IAuthenticationManager auth;

    @Before
    public void setUp() throws Exception {
        UcTestEnv.init();
        auth = NdUc.getIAuthenticationManager();
        // Without this, a user left signed in by an earlier test would make getOrgUser pass or
        // fail for the wrong reason.
        UcTestEnv.logout();
    }

    @Test
    public void anAccountInTheDataSignsIn() throws Exception {
        auth.login(UcTestEnv.LOGIN_NAME, UcTestEnv.PASSWORD, null, null);

        ICurrentUser user = auth.getOrgUser();
        assertNotNull(user);
        assertEquals(UcTestEnv.USER_ID, user.getCurrentUserId());
        assertNotNull(user.getMacToken().getAccessToken());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        NdUcSdkException e = assertThrows(NdUcSdkException.class,
                () -> auth.login(UcTestEnv.LOGIN_NAME, "not-the-password", null, null));

        assertEquals("UC/PASSWORD_NOT_CORRECT", e.getErrorCode());
        // A refused login must leave no current user behind.
        assertNull(auth.getOrgUser());
    }

    @Test
    public void aUcKeySignsInWithTheTokenItCarries() throws Exception {
        auth.login(UcTestEnv.LOGIN_NAME, UcTestEnv.PASSWORD, null, null);
        String token = auth.getOrgUser().getMacToken().getAccessToken();
        // Only the token comes from the real login; nonce, mac, request_uri and host are fixed
        // values in MAC header form.
        String header = "Authorization: MAC id=\"" + token + "\",nonce=\"1:abc\",mac=\"m\",request_uri=\"/\",host=\"h5\"";

        // NO_WRAP keeps the Base64 key on a single line.
        auth.loginWithUcKey(Base64.encodeToString(header.getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP));

        assertEquals(UcTestEnv.USER_ID, auth.getOrgUser().getCurrentUserId());
        // Flag 0 is Base64.DEFAULT; text that holds no Authorization header must be rejected with
        // NdUcSdkException.
        assertThrows(NdUcSdkException.class, () -> auth.loginWithUcKey(Base64.encodeToString("no key".getBytes(), 0)));
    }

    @Test
    public void logoutDropsTheUserAndTheTokenOnTheServer() throws Exception {
        auth.login(UcTestEnv.LOGIN_NAME, UcTestEnv.PASSWORD, null, null);
        String token = auth.getOrgUser().getMacToken().getAccessToken();

        auth.logout();

        assertNull(auth.getOrgUser());
        // The server must receive a DELETE on the path of the token that was just in use.
        assertTrue(UcTestEnv.awaitCall("DELETE", "/tokens/" + token));
    }

    @Test
    public void tokenChangesReachTheListener() throws Exception {
        // TOKEN_EVENTS accumulates over the whole run, so the test works from a count taken before
        // the login.
        int before = UcTestEnv.TOKEN_EVENTS.size();
        auth.login(UcTestEnv.LOGIN_NAME, UcTestEnv.PASSWORD, null, null);

        Map<String, Object> tokenInfo = UcTestEnv.TOKEN_EVENTS.get(UcTestEnv.TOKEN_EVENTS.size() - 1);
        // Exactly one event is added by the login, and the last entry holds its user id as a
        // string and the account type "org".
        assertEquals(before + 1, UcTestEnv.TOKEN_EVENTS.size());
        assertEquals(String.valueOf(UcTestEnv.USER_ID), tokenInfo.get("user_id"));
        assertEquals("org", tokenInfo.get("account_type"));

        UcTestEnv.logout();
        // A logout is reported to the listener as a null entry.
        assertNull(UcTestEnv.TOKEN_EVENTS.get(UcTestEnv.TOKEN_EVENTS.size() - 1));
    }

    @Test
    public void loggingOutTheOrgAccountByTypeReachesTheListener() throws Exception {
        auth.login(UcTestEnv.LOGIN_NAME, UcTestEnv.PASSWORD, null, null);
        // Counted after the login, so only the event from the logout is measured.
        int before = UcTestEnv.TOKEN_EVENTS.size();

        // Logs out only the accounts of type "org"; the second argument is null.
        auth.logout(Collections.singletonList("org"), null);

        assertNull(auth.getOrgUser());
        assertEquals(before + 1, UcTestEnv.TOKEN_EVENTS.size());
        assertNull(UcTestEnv.TOKEN_EVENTS.get(UcTestEnv.TOKEN_EVENTS.size() - 1));
    }

    @Test
    public void aSessionIsKeptUntilItIsRefreshed() throws Exception {
        ISessionManager sessions = NdUc.getISessionManager();
        String first = sessions.getSession().getSessionId();

        // Reading again returns the same session id, and only refreshSession produces a new one.
        assertEquals(first, sessions.getSession().getSessionId());
        assertNotEquals(first, sessions.refreshSession().getSessionId());
    }
}
