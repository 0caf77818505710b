package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Waits for the app's network replies, which arrive on OkHttp threads and post to the main looper; the
 * looper's clock moves on with the wait, so the app's repeat guards see time pass.
 */
final class FqaTestSupport {
    private FqaTestSupport() {
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Whether a TextView under root shows exactly this text. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The last call the stand-in server got with this method whose path ends with the given suffix. */
    static StandInServer.Call lastCall(String method, String pathSuffix) {
        List<StandInServer.Call> calls = StandInServer.calls();
        for (int i = calls.size() - 1; i >= 0; i--) {
            StandInServer.Call call = calls.get(i);
            if (call.method.equals(method) && call.path.endsWith(pathSuffix)) {
                return call;
            }
        }
        return null;
    }
}
