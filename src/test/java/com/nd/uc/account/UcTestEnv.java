package com.nd.uc.account;

import com.nd.smartcan.frame.AppDelegate;
import com.nd.uc.account.internal.di.NdUcDagger;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

/**
 * Starts the stand-in server and configures the account SDK once per test process, with the calls SdpConfig
 * makes (the smartcan AppDelegate first, then NdUc). The accounts are those of stubs/standin/data/accounts.json.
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

    public static void init() throws IOException {
        StandInServer.start();
        if (NdUcDagger.instance.getNdUcCmp() == null) {
            new AppDelegate(RuntimeEnvironment.getApplication(), false);
            NdUc.buildConfiguration()
                    .withAppId("test-app")
                    .withAccountType("org")
                    .withBaseUrl("https://uc-gateway.101.com/v1.1/")
                    .withContext(RuntimeEnvironment.getApplication())
                    .setOnTokenChangedListener(new com.nd.uc.account.interfaces.ITokenAdapter.OnTokenInfoChangedListener() {
                        @Override
                        public void onTokenInfoChanged(Map<String, Object> tokenInfo) {
                            TOKEN_EVENTS.add(tokenInfo);
                        }

                        @Override
                        public void onTokenTimeChanged(String accountType, long serverTime, long localTime) {
                        }
                    })
                    .setOnCheckSensitiveWordFunc2((text, field) -> text.contains(SENSITIVE_WORD))
                    .build().init();
        }
    }

    /** Signs in the account of the data, from a signed-out state. */
    public static void signIn() throws Exception {
        init();
        NdUc.getIAuthenticationManager().logout();
        NdUc.getIAuthenticationManager().login(LOGIN_NAME, PASSWORD, null, null);
    }
}
