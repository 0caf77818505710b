package cn.edu.pellazo.aicfe.goots.ui.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.service.LoadBaseDataService;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Test help for the lesson screens: waiting for the stand-in's answers, reading and tapping what a screen shows. */
public final class Screens {
    private Screens() {
    }

    /**
     * Forgets the actions ClickGuard let through: it times them on SystemClock, which Robolectric starts anew for
     * every test while ClickGuard's times stay from the tests before, so a first load could count as a repeat.
     */
    public static void forgetRepeats() throws Exception {
        Field times = ClickGuard.class.getDeclaredField("lastTimes");
        times.setAccessible(true);
        ((Map<?, ?>) times.get(null)).clear();
    }

    /** Lets the answers of OkHttp's threads and the main looper's timers run for about a second. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
            for (String name : windows.getViewRootNames()) {
                computeScrolls(windows.getRootView(name));
            }
        }
    }

    /** Runs the scrolls that each drawn frame runs (Robolectric draws none), such as a ViewPager's page turn. */
    private static void computeScrolls(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScrolls(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Runs the code-list download that the sign-in started (Robolectric only records started services). */
    public static void loadCodeLists() throws InterruptedException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (LoadBaseDataService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(LoadBaseDataService.class, intent).create().startCommand(0, 1);
            }
        }
        for (int i = 0; i < 100 && CodeDBManager.getManager().getCodeByName("数学").isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    /** The texts of the shown TextViews under the view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The shown TextView with this text under the view, on the screen, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())
                && view.getGlobalVisibleRect(new Rect())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view as a finger would: it has to be shown, of non-zero size and wholly on the screen. */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        Rect rect = new Rect();
        boolean onScreen = view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(rect)
                && rect.width() == view.getWidth() && rect.height() == view.getHeight();
        if (!onScreen) {
            throw new AssertionError("not on the screen: " + view + " " + view.getWidth() + "x" + view.getHeight() + " " + rect);
        }
        view.performClick();
    }

    /** Taps the list row that shows the text, as a finger on it would. */
    public static void tapRow(View root, String text) {
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The calls the stand-in got on this path since the given count of calls. */
    public static List<StandInServer.Call> callsTo(String path, int since) {
        List<StandInServer.Call> out = new ArrayList<>();
        List<StandInServer.Call> calls = StandInServer.calls();
        for (StandInServer.Call call : calls.subList(Math.min(since, calls.size()), calls.size())) {
            if (call.path.equals(path)) {
                out.add(call);
            }
        }
        return out;
    }
}
