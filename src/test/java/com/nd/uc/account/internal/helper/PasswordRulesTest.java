/*
 * Checks the password rules in two ways: the character-class count of PasswordRules is called
 * directly, and checkPsw runs through the configured account SDK, whose result ORs one flag for
 * each rule the password breaks.
 */
package com.nd.uc.account.internal.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.uc.account.NdUc;
import com.nd.uc.account.bean.PswCheckResult;
import com.nd.uc.account.internal.UcTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordRulesTest {
    @Test
    public void countsCharacterClassesAndRejectsSpaces() {
        // "Ab1" holds three classes (upper case, lower case and a digit), while "abc" holds only
        // one, so it fails a demand for two.
        assertTrue(PasswordRules.containCharTypes("Ab1", 3));
        assertFalse(PasswordRules.containCharTypes("abc", 2));
        // "Ab 1" still holds three classes, yet it fails because of its space.
        assertFalse(PasswordRules.containCharTypes("Ab 1", 2));
    }

    @Test
    public void checkPswSetsOneFlagPerBrokenRule() throws Exception {
        // checkPsw is reached through NdUc, so the SDK has to be configured before the call.
        UcTestEnv.init();

        assertEquals(PswCheckResult.PASS.getCode(), NdUc.getIOtherManager().checkPsw("Abcdefg1", null));
        // "abc" is both too short and limited to one class, so the two flags come back together in
        // one OR-ed code.
        assertEquals(PswCheckResult.LENGTH_ERROR.getCode() | PswCheckResult.CHAT_RANGER_ERROR.getCode(),
                NdUc.getIOtherManager().checkPsw("abc", null));
        // a space also fails the character rule
        assertEquals(PswCheckResult.CONTAIN_SPACE_ERROR.getCode() | PswCheckResult.CHAT_RANGER_ERROR.getCode(),
                NdUc.getIOtherManager().checkPsw("Abcdef 1", null));
    }
}
