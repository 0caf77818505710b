package com.nd.uc.account.internal;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.utils.SdpConfig;

import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.uc.account.NdUc;
import com.nd.uc.account.interfaces.ICurrentUser;
import com.nd.uc.account.interfaces.ITokenAdapter;
import com.nd.uc.account.internal.bean.entity.ConfigurationParams;
import com.nd.uc.account.internal.di.NdUcDagger;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.functions.Func2;

import standin.StandInServer;

/**
 * Starts the stand-in server and configures the account SDK once per test process through SdpConfig, as the app
 * does, then adds a token listener and a sensitive-word check. The accounts are those of
 * stubs/standin/data/accounts.json.
 */
public final class UcTestEnv {
    public static final String LOGIN_NAME = "student01";
    public static final String PASSWORD = "Goots2024";
    public static final long USER_ID = 100001;
    /** The word the configured sensitive-word check flags. */
    public static final String SENSITIVE_WORD = "badword";

    /** What the token listener heard, oldest first (null after a logout). */
    public static final List<Map<String, Object>> TOKEN_EVENTS = new ArrayList<>();

    private UcTestEnv() {
    }

    private static final ITokenAdapter.OnTokenInfoChangedListener LISTENER = new ITokenAdapter.OnTokenInfoChangedListener() {
        @Override
        public void onTokenInfoChanged(Map<String, Object> tokenInfo) {
            TOKEN_EVENTS.add(tokenInfo);
        }

        @Override
        public void onTokenTimeChanged(String accountType, long serverTime, long localTime) {
        }
    };

    private static final Func2<String, String, Boolean> SENSITIVE = (text, field) -> text.contains(SENSITIVE_WORD);

    private static Object configured;

    public static void init() throws IOException {
        StandInServer.start();
        NdUcDagger dagger = NdUcDagger.instance;
        if (dagger.getNdUcCmp() == null || dagger.getNdUcCmp() != configured) {
            // as MyApplication starts it: the smartcan AppDelegate, then NdUc.buildConfiguration()...init();
            // again when a test that starts the app (StartApplication) has configured it for its own application
            try {
                StartApplication.reopenAccountSdk();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            SdpConfig.init(RuntimeEnvironment.getApplication());
            configured = dagger.getNdUcCmp();
        }
        ConfigurationParams params = dagger.getCommonCmp().getConfigurationParams();
        // ${BaseUrl} is a process-wide argument of the smartcan frame that other tests bind to their own servers
        GlobalHttpConfig.bindArgument(Const.HTTP_CONFIG_KEY_BASE_URL, params.getBaseUrl());
        if (params.getOnTokenInfoChangedListener() != LISTENER) {
            // the hooks that setOnTokenChangedListener / setOnCheckSensitiveWordFunc2 give, where Configuration puts them
            params.setOnTokenInfoChangedListener(LISTENER);
            params.setOnCheckSensitiveWordFunc2(SENSITIVE);
            dagger.getNdUcCmp().getAuthenticationManager().getTokenAdapter().addOnTokenInfoChangedListener(LISTENER);
        }
    }

    /** Signs in the account of the data, from a signed-out state. */
    public static void signIn() throws Exception {
        init();
        logout();
        NdUc.getIAuthenticationManager().login(LOGIN_NAME, PASSWORD, null, null);
    }

    /** Logs out and waits until the token is dropped on the server (logout sends that from a background thread). */
    public static void logout() throws Exception {
        ICurrentUser user = NdUc.getIAuthenticationManager().getOrgUser();
        NdUc.getIAuthenticationManager().logout();
        if (user != null) {
            awaitCall("DELETE", "/tokens/" + user.getMacToken().getAccessToken());
        }
    }

    /** Whether the stand-in got such a call, waiting for it up to 10 s. */
    public static boolean awaitCall(String method, String pathEnd) throws InterruptedException {
        long until = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < until) {
            for (StandInServer.Call call : StandInServer.calls()) {
                if (method.equals(call.method) && call.path.endsWith(pathEnd)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
