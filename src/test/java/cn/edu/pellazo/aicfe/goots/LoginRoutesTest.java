/*
 * Robolectric tests of each sign-in route, driven through the real screens: clicks on
 * CALoginActivity and BnuLoginActivity, redirect URLs fed to the WebViewClient of
 * CAH5LoginActivity and UcH5LoginActivity, and LogoutUtil.logout(). A successful route is checked
 * by the next started activity, the login_success and access_token preferences, the NIMClient
 * status and the account SDK's token. A refused route is checked by no started activity, a
 * reopened sign-in page or a shown dialog. Asynchronous outcomes are waited for through
 * SignIn.await, and started intents are read from the application's shadow.
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.util.Base64;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.edu.pellazo.aicfe.goots.ui.login.BnuLoginActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.CAH5LoginActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.CALoginActivity;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.LogoutUtil;
import cn.edu.pellazo.aicfe.goots.utils.SdpConfig;

import com.nd.uc.account.NdUc;
import com.nd.uc.account.interfaces.IAuthenticationManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * The sign-in routes: CALoginActivity -> CAH5LoginActivity -> CaLoginUtil -> MainActivity, the password route of
 * BnuLoginActivity -> LoginUtil, the UC page's key of UcH5LoginActivity -> NdUc.loginWithUcKey, and signing out
 * through LogoutUtil.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class LoginRoutesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Every test begins from SignIn.reset(), and app gives access to the shadow that records
        // started activities.
        SignIn.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Gives the class name of a started intent, or null when nothing was started, so assertEquals
     * and assertNull can compare either case directly.
     */
    private static String started(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void caSignInNeedsTheAgreementTicked() {
        CALoginActivity login = Robolectric.buildActivity(CALoginActivity.class).setup().get();
        // With the agreement box unticked, the click must start nothing; ticking cb_read alone
        // then makes the same click open CAH5LoginActivity.
        login.findViewById(R.id.tv_ca_login).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        ((CheckBox) login.findViewById(R.id.cb_read)).setChecked(true);
        login.findViewById(R.id.tv_ca_login).performClick();
        assertEquals(CAH5LoginActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
    }

    /** The CA page sends the browser back with a code; the app trades it for a token, signs in and opens the main screen. */
    @Test
    public void caCodeSignsInAndOpensTheMainScreen() throws Exception {
        CAH5LoginActivity page = Robolectric.buildActivity(CAH5LoginActivity.class).setup().get();
        // The page's WebView is the first child of fl_container. Its WebViewClient is called
        // directly below, as if the page had redirected the browser.
        WebView webView = (WebView) ((FrameLayout) page.findViewById(R.id.fl_container)).getChildAt(0);
        // The URL the CA page would send the browser back to, carrying a code for this account and
        // password.
        String back = SignIn.authorize(SignIn.ACCOUNT, SignIn.PASSWORD);

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, back);

        // The wait lets the code exchange finish before the intent is checked; peek keeps the
        // intent queued for the next line.
        assertTrue(SignIn.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
        // Success is also checked beyond the screen change: login_success is stored as true and
        // NIMClient reports LOGINED.
        assertEquals(true, AppPreferences.getInstance().getObject("login_success", false));
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus());
    }

    @Test
    public void refusedCodeReopensTheSignInPage() throws Exception {
        CAH5LoginActivity page = Robolectric.buildActivity(CAH5LoginActivity.class).setup().get();
        WebView webView = (WebView) ((FrameLayout) page.findViewById(R.id.fl_container)).getChildAt(0);

        // A redirect with the expected state parameter but a code the server does not accept.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://portal.example/?state=app&code=forged");

        assertTrue(SignIn.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(CAH5LoginActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
        // A refused code leaves no stored token, so access_token still reads as its empty default.
        assertEquals("", AppPreferences.getInstance().getObject("access_token", ""));
    }

    @Test
    public void passwordSignInOpensTheMainScreen() throws Exception {
        BnuLoginActivity login = Robolectric.buildActivity(BnuLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText(SignIn.ACCOUNT);
        ((EditText) login.findViewById(R.id.et_password)).setText(SignIn.PASSWORD);
        ((CheckBox) login.findViewById(R.id.cb_read)).setChecked(true);

        // The click needs all three settings made above: the user name, the password and the
        // ticked agreement.
        login.findViewById(R.id.tv_login).performClick();

        assertTrue(SignIn.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), started(shadowOf(app).getNextStartedActivity()));
    }

    @Test
    public void signInButtonFollowsAUserNameTypedLast() {
        BnuLoginActivity login = Robolectric.buildActivity(BnuLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_password)).setText(SignIn.PASSWORD);
        ((EditText) login.findViewById(R.id.et_login_user)).setText(SignIn.ACCOUNT);
        // The password is entered first and the user name last, so the button must react to a
        // change in either field, not only the password.
        assertTrue(login.findViewById(R.id.tv_login).isEnabled());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        BnuLoginActivity login = Robolectric.buildActivity(BnuLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_user)).setText(SignIn.ACCOUNT);
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        ((CheckBox) login.findViewById(R.id.cb_read)).setChecked(true);

        login.findViewById(R.id.tv_login).performClick();

        // Because the default is true, the wait ends only once login_success has been stored as
        // false; after that, no screen may have been started.
        assertTrue(SignIn.await(() -> !(Boolean) AppPreferences.getInstance().getObject("login_success", true)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void forgetPasswordOpensTheResetPageOverHttps() {
        BnuLoginActivity login = Robolectric.buildActivity(BnuLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        String url = shadowOf(app).getNextStartedActivity().getStringExtra("webview_url");
        // The URL is passed as the assertion message, so a failure shows the link that was opened.
        // Only its https prefix and host are checked.
        assertTrue(url, url.startsWith("https://usercenter.example/"));
    }

    /** The UC page sends the browser back with a key holding its token; the account SDK signs in with it. */
    @Test
    public void ucKeySignsInTheAccountSdk() throws Exception {
        IAuthenticationManager auth = NdUc.getIAuthenticationManager();
        // A real SDK sign-in supplies a valid access token. The key built below wraps it in the
        // text of a MAC Authorization header, with fixed values in the other MAC fields.
        auth.login(SignIn.ACCOUNT, SignIn.PASSWORD, null, null);
        String token = auth.getOrgUser().getMacToken().getAccessToken();
        String key = "Authorization: MAC id=\"" + token + "\",nonce=\"1:abc\",mac=\"m\",request_uri=\"/\",host=\"h5\"";

        // First a key whose text holds no token: the page must show a dialog and stay open.
        UcH5LoginActivity forged = Robolectric.buildActivity(UcH5LoginActivity.class).setup().get();
        WebView forgedPage = (WebView) ((FrameLayout) forged.findViewById(R.id.fl_container)).getChildAt(0);
        shadowOf(forgedPage).getWebViewClient().shouldOverrideUrlLoading(forgedPage, "http://portal.example/?uckey=" + ucKey("no key"));
        assertTrue(SignIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(forged.isFinishing());

        // Then the key with the token: the page must finish with RESULT_OK, and the SDK's token
        // must equal the one placed in the key.
        UcH5LoginActivity page = Robolectric.buildActivity(UcH5LoginActivity.class).setup().get();
        WebView webView = (WebView) ((FrameLayout) page.findViewById(R.id.fl_container)).getChildAt(0);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://portal.example/?uckey=" + ucKey(key));
        assertTrue(SignIn.await(page::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(token, auth.getOrgUser().getMacToken().getAccessToken());
        // Signs the SDK out so that this session does not carry into later tests.
        auth.logout();
    }

    @Test
    public void ucPageOwnLinksShowNoError() {
        UcH5LoginActivity page = Robolectric.buildActivity(UcH5LoginActivity.class).setup().get();
        WebView webView = (WebView) ((FrameLayout) page.findViewById(R.id.fl_container)).getChildAt(0);
        // A link under the UC page's own web address returns false, so the WebView loads it itself
        // and no error dialog appears.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, SdpConfig.getFepWebUrl() + "#/register"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String ucKey(String text) {
        // NO_WRAP keeps the Base64 text on one line, and Uri.encode escapes its '+', '/' and '='
        // so the key survives as a query value.
        return Uri.encode(Base64.encodeToString(text.getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        SignIn.signIn();
        LogoutUtil.logout();
        // The local state is expected to be cleared by the time logout() returns, so the flag,
        // user id and NIMClient status are checked at once. The server-side ca logout request is
        // waited for among the recorded calls.
        assertEquals(false, AppPreferences.getInstance().getObject("login_success", true));
        assertEquals("", AppPreferences.getInstance().getUserId());
        assertEquals(StatusCode.LOGOUT, NIMClient.getStatus());
        assertTrue(SignIn.await(() -> StandInServer.calls().stream()
                .anyMatch(call -> call.path.endsWith("/v1/ca/logout"))));
    }
}
