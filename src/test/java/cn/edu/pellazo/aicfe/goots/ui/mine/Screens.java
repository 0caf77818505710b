package cn.edu.pellazo.aicfe.goots.ui.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.service.LoadBaseDataService;
import cn.edu.pellazo.aicfe.goots.utils.CodeListUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** Test help for the coaching and mine screens: waiting for the stand-in's answers, what a screen shows, what it started. */
public final class Screens {
    private Screens() {
    }

    /** Lets answers arrive from OkHttp's threads and the main looper's clock run about a second. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
        }
    }

    /** As settle(), drawing the screen at each step as the device does: a pager's scroll moves while it is drawn. */
    public static void settle(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(frame));
        }
    }

    /** The texts shown under the view, in order. */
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

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown view whose text is the given one, or null. */
    public static TextView withText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the first text field at or under the view. */
    public static boolean type(View view, String text) {
        if (view instanceof android.widget.EditText) {
            ((android.widget.EditText) view).setText(text);
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (type(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps the shown text where the user would: on the nearest view around it that takes taps. */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    public static void tap(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
                return;
            }
            view = (View) view.getParent();
        }
        click(view);
    }

    /** Taps the view as a user can: shown, of some size and on the screen (its window). */
    public static void click(View view) {
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || at[0] + view.getWidth() <= 0
                || at[1] + view.getHeight() <= 0 || at[0] >= window.getWidth() || at[1] >= window.getHeight()) {
            throw new AssertionError("can't be tapped: " + view + " " + view.getWidth() + "x" + view.getHeight()
                    + " at " + at[0] + "," + at[1]);
        }
        view.performClick();
    }

    /** Touches the middle of the view through its window, as a finger does (down, then up), and lets the tap run. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs the base-data download that the sign-in started (Robolectric only records started services) and waits
     * for its code lists, so that codes show as names.
     */
    public static void loadBaseData() throws InterruptedException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (LoadBaseDataService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(LoadBaseDataService.class, intent).create().startCommand(0, 1);
            }
        }
        for (int i = 0; i < 100 && CodeDBManager.getManager().getNameByType(CodeListUtils.honoraryTitleType).isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    /** Starts the activity that the given one started last, as the system would, and lets it load. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private static final List<org.robolectric.android.controller.ActivityController<?>> OPEN = new ArrayList<>();

    /** Keeps the main screen a test opened, to be closed by closeAll (it registers with the IM service while open). */
    public static <T extends Activity> T open(org.robolectric.android.controller.ActivityController<T> controller) {
        OPEN.add(controller);
        return controller.get();
    }

    /** Closes the main screens opened in this test, as leaving the app would. */
    public static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> controller : OPEN) {
            controller.pause().stop().destroy();
        }
        OPEN.clear();
    }

    private static int seen;

    /** From now on lastCall looks only at calls the server gets after this (its list spans the whole test run). */
    public static void forgetCalls() {
        seen = StandInServer.calls().size();
    }

    /** The last call the stand-in server got on the path since forgetCalls, or null. */
    public static StandInServer.Call lastCall(String method, String path) {
        StandInServer.Call last = null;
        List<StandInServer.Call> calls = StandInServer.calls();
        for (StandInServer.Call call : calls.subList(Math.min(seen, calls.size()), calls.size())) {
            if (call.method.equals(method) && call.path.equals(path)) {
                last = call;
            }
        }
        return last;
    }
}
