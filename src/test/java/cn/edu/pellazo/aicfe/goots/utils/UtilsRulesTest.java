/*
 * Pins the text and number rules of the utility classes: date parsing and formatting, player
 * durations, claim end times and date lists, the fast-click guard, URL and file-name helpers,
 * Chinese numerals, period codes, phone and e-mail checks, and JSON handling. Each check is a pure
 * call on fixed input, except the click guard, which depends on the Robolectric clock.
 */
package cn.edu.pellazo.aicfe.goots.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void datesReadServerFormatsAndRejectBadText() {
        // A plain server time is read in the default time zone, so the calendar fields match the
        // text.
        Date plain = DateUtils.parse("2020-03-04 05:06:07");
        Calendar c = Calendar.getInstance();
        c.setTime(plain);
        assertEquals(2020, c.get(Calendar.YEAR));
        assertEquals(5, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(7, c.get(Calendar.SECOND));
        Date iso = DateUtils.parse("2020-03-04T05:06:07.000+0800");
        // The +0800 offset in the text is applied, so the millisecond value does not depend on the
        // default zone.
        assertEquals(1583269567000L, iso.getTime());
        assertNotNull(DateUtils.parse("2020-03-04"));
        // Empty or unparseable text gives null rather than an exception, and parseMillis gives 0
        // for null.
        assertNull(DateUtils.parse(""));
        assertNull(DateUtils.parse("not a date"));
        assertEquals(0L, DateUtils.parseMillis(null));
        // A lesson within one day shows the start date and time, then only the end hour and
        // minute.
        assertEquals("2020-03-04 05:06-06:00", DateUtils.formatLessonTime("2020-03-04 05:06:07", "2020-03-04 06:00:00"));
    }

    @Test
    public void playerTimeSwitchesToHoursFromOneHour() {
        // Negative durations show as 00:00. 65000 ms is 65 s, shown as 01:05. Below an hour only
        // minutes and seconds appear, while 3605000 ms is 1 h 0 min 5 s, shown as 1:00:05.
        assertEquals("00:00", DateUtils.formatDuration(-5));
        assertEquals("01:05", DateUtils.formatDuration(65_000));
        assertEquals("59:59", DateUtils.formatDuration(3_599_000));
        assertEquals("1:00:05", DateUtils.formatDuration(3_605_000));
    }

    @Test
    public void claimTimesAddMinutesAndDaysAcrossBoundaries() {
        assertEquals("10:15", TimeUtils.getEndTime("2020-03-04", "09:30", 45));
        // 23:40 plus 30 minutes wraps past midnight to 00:10.
        assertEquals("00:10", TimeUtils.getEndTime("2020-03-04", "23:40", 30));
        // Three days from 2020-02-28 include the leap day, and an unparseable start gives an empty
        // list.
        assertEquals(Arrays.asList("2020-02-28", "2020-02-29", "2020-03-01"), TimeUtils.getDateList("2020-02-28", 3));
        assertEquals(Collections.emptyList(), TimeUtils.getDateList("bad", 3));
    }

    @Test
    public void clickGuardLetsOneTapThroughPerInterval() {
        // The first tap under a key passes (false) and an immediate second is fast (true); each
        // key is tracked on its own.
        assertFalse(ClickGuard.isFastClick("test_key"));
        assertTrue(ClickGuard.isFastClick("test_key"));
        assertFalse(ClickGuard.isFastClick("other_key"));
        // Moving the clock past INTERVAL_MS lets the same key through again.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + ClickGuard.INTERVAL_MS + 1);
        assertFalse(ClickGuard.isFastClick("test_key"));
    }

    @Test
    public void urlsAndFileNames() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("b", "x y");
        params.put("c", "中");
        // The params are joined with & because the URL already has a query; the space becomes +
        // and the Chinese character becomes its UTF-8 percent escapes.
        assertEquals("http://h/p?a=1&b=x+y&c=%E4%B8%AD", NetworkUtils2.buildUrlWithParams("http://h/p?a=1", params));
        // An empty map adds no question mark.
        assertEquals("http://h/p", RequestSigner.buildUrl("http://h/p", Collections.<String, String>emptyMap()));
        // The name is taken from the path without its query or fragment, and a name passed in
        // explicitly wins.
        assertEquals("b.mp3", FileUtils.getFileName("http://h/a/b.mp3?x=1#f"));
        assertEquals("given.pdf", FileUtils.getFileName("http://h/a/b.mp3", "given.pdf"));
        assertEquals("a_b_c", FileUtils.formatFileName("a/b:c"));
        // 1536 bytes is 1536 / 1024 = 1.5 KB, shown with two decimals, while values under 1024
        // stay in bytes.
        assertEquals("1.50KB", FileUtils.formatFileSize(1536));
        assertEquals("512B", FileUtils.formatFileSize(512));
    }

    @Test
    public void numbersPeriodsAndContacts() {
        assertEquals("一", NumberFormatUtils.format("1"));
        assertEquals("十", NumberFormatUtils.format("10"));
        assertEquals("二十一", NumberFormatUtils.format("21"));
        // One- and two-digit values come out as spoken numerals, while 105 is read digit by digit.
        assertEquals("一零五", NumberFormatUtils.format("105"));
        assertEquals("P2", CryptoUtils.toPeriodCode("八年级"));
        assertEquals("", CryptoUtils.toPeriodCode(null));
        assertTrue(ValidationUtils.isValidPhone("13812345678"));
        // A number starting 12 fails the phone check while one starting 13 passes, and a domain
        // without a dot fails the e-mail check.
        assertFalse(ValidationUtils.isValidPhone("12812345678"));
        assertTrue(ValidationUtils.isValidEmail("a.b@c.cn"));
        assertFalse(ValidationUtils.isValidEmail("a@b"));
    }

    @Test
    public void jsonGivesNullForMalformedText() {
        assertEquals("{\"a\":1}", JsonUtils2.toJson(Collections.singletonMap("a", 1)));
        // Malformed or empty JSON gives null instead of throwing.
        assertNull(JsonUtils2.fromJson("{oops", Map.class));
        assertNull(JsonUtils2.fromJson("", Map.class));
    }
}
