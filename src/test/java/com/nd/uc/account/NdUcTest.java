/*
 * Runs after UcTestEnv.init has configured the UC SDK. It checks that each NdUc manager getter
 * returns an object and that two of them return the same instance on every call. It also checks
 * that a second buildConfiguration is rejected with the repeat-initialization error code.
 */
package com.nd.uc.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.uc.account.internal.UcTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NdUcTest {
    @Before
    public void setUp() throws Exception {
        UcTestEnv.init();
    }

    @Test
    public void initLoadsEachManagerByNameOnce() {
        assertNotNull(NdUc.getIAccountManager());
        assertNotNull(NdUc.getISessionManager());
        assertNotNull(NdUc.getIComponentConfigManager());
        assertNotNull(NdUc.getIOtherManager());
        // assertSame on two calls proves the manager is held once, not built again on each get.
        assertSame(NdUc.getIOrgManager(), NdUc.getIOrgManager());
        assertSame(NdUc.getIAuthenticationManager(), NdUc.getIAuthenticationManager());
    }

    @Test
    public void aSecondConfigurationIsRefused() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, NdUc::buildConfiguration);
        // The error code sits two causes deep; String.valueOf turns a missing inner cause into the
        // text "null", so that case fails the assertion instead of throwing.
        assertTrue(String.valueOf(e.getCause().getCause()).contains("NDUC/REPEAT_INITIALIZED_ERROR"));
    }
}
