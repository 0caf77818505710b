package com.nd.uc.account.internal.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasswordRulesTest {
    @Test
    public void countsCharacterClassesAndRejectsSpaces() {
        assertTrue(PasswordRules.containCharTypes("Ab1", 3));
        assertFalse(PasswordRules.containCharTypes("abc", 2));
        assertFalse(PasswordRules.containCharTypes("Ab 1", 2));
    }
}
