/*
 * Checks that a search report is posted as a form to the user log endpoint, with only the keyword
 * in its refer JSON when the subject given is 全部.
 */
package cn.edu.pellazo.aicfe.goots.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.edu.pellazo.aicfe.goots.StartApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = StartApplication.class)
public class LogReporterTest {

    /**
     * Polls the recorded calls every 20 ms for up to five seconds for a userlog POST whose body
     * contains verb=<verb>, then URL-decodes its form pairs into a map; returns null on timeout.
     * Each pair must contain '=', or reading kv[1] throws.
     */
    private static Map<String, String> postedForm(String verb) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (StandInServer.Call call : StandInServer.calls()) {
                if (call.path.endsWith("/user/userlog") && call.bodyText().contains("verb=" + verb)) {
                    Map<String, String> form = new HashMap<>();
                    for (String pair : call.bodyText().split("&")) {
                        String[] kv = pair.split("=", 2);
                        form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                    }
                    return form;
                }
            }
        }
        return null;
    }

    @Test
    public void aSearchIsLoggedWithItsKeywordAndAChosenSubjectOnly() throws Exception {
        LogReporter.reportSearch("函数", "全部");

        Map<String, String> form = postedForm("search");
        assertNotNull(form);
        assertEquals("{\"keyword\":\"函数\"}", form.get("refer"));
        assertEquals("wk", form.get("module "));
    }
}
