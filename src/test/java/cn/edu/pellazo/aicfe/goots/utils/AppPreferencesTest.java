/*
 * Test of AppPreferences' user storage. The saved user's id and yx token become the login and
 * passwd parameters, and the grade comes from the person's student info. A later saveUser with
 * another id leaves the stored id unchanged, and clearUser empties login but keeps the user_id
 * key. The live guide flag outlives clearUser but reads false once user_account names another
 * account.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.edu.pellazo.aicfe.goots.StartApplication;
import cn.edu.pellazo.aicfe.goots.bean.PersonInfo;
import cn.edu.pellazo.aicfe.goots.bean.StudentInfo;
import cn.edu.pellazo.aicfe.goots.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class AppPreferencesTest {
    /**
     * getInstance gives the shared instance, so values saved here are the ones the app code reads.
     */
    private final AppPreferences preferences = AppPreferences.getInstance();

    @Test
    public void theSavedUserSignsTheRequestsUntilItIsClearedAndKeepsItsGuideFlag() {
        UserInfo user = new UserInfo();
        user.setUser_id("u7");
        user.setYx_token("yx-7");
        user.setLogin_name("student07");
        PersonInfo person = new PersonInfo();
        StudentInfo student = new StudentInfo();
        student.setGrade("G8");
        person.setStudent_info(student);
        // user_account is saved first because the guide flag is read against it, as the last two
        // assertions show.
        preferences.saveObject("user_account", "student07");

        preferences.saveUser(user, person);
        preferences.setLiveHasShowGuide(true);
        Map<String, String> expected = new HashMap<>();
        expected.put("login", "u7");
        expected.put("passwd", "yx-7");
        assertEquals(expected, preferences.getLoginParams());
        assertEquals("G8", preferences.getGrade());

        user.setUser_id("u8");
        preferences.saveUser(user, new PersonInfo());
        assertEquals("u7", preferences.getUserId());

        preferences.clearUser();
        // After clearUser the login parameter is an empty string rather than absent, and the
        // user_id key is still present.
        assertEquals("", preferences.getLoginParams().get("login"));
        assertTrue(preferences.containsKey("user_id"));
        assertTrue(preferences.isLiveHasShowGuide());
        preferences.saveObject("user_account", "student08");
        assertFalse(preferences.isLiveHasShowGuide());
    }
}
