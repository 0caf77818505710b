package cn.edu.pellazo.aicfe.goots.ui.fqa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.edu.pellazo.aicfe.goots.MainActivity;
import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.ui.fqa.helper.AskDialogHelper;
import cn.edu.pellazo.aicfe.goots.utils.ClickGuard;
import standin.StandInServer;

/**
 * Waits for the app's network replies, which arrive on OkHttp threads and post to the main looper; the
 * looper's clock moves on with the wait, so the app's repeat guards see time pass.
 */
final class FqaTestSupport {
    /** How many calls the stand-in server had got when the test's last screen was opened. */
    private static int opened;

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
        StringBuilder calls = new StringBuilder("timed out; the stand-in server got:");
        for (StandInServer.Call call : StandInServer.calls()) {
            calls.append(' ').append(call.method).append(' ').append(call.path);
        }
        throw new AssertionError(calls.toString());
    }

    /** Calls the start method that the program's callers use, from a screen, and shows the activity it starts. */
    static <T extends Activity> T started(Class<T> type, Consumer<Activity> start) {
        // The app's double-tap guard keeps its times (SystemClock) in static state, while Robolectric's clock starts
        // anew in each test: each screen opens as in a later session, with the guard's times gone, so its first tap
        // gets through. (Moving the clock instead leaves later tests' animation clock behind its last frame time.)
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(ClickGuard.class, "lastTimes").clear();
        opened = StandInServer.calls().size();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(caller);
        return Robolectric.buildActivity(type, nextStarted(caller, type)).setup().get();
    }

    /** The next activity this one started of the given class, skipping others (a permission request, say); or null. */
    static Intent nextStarted(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Taps a view as a user can: shown, not 0 px, on its window's screen (scrolled to if need be); the tap goes to
     * the view or, as a touch does, to its nearest clickable parent.
     */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        Rect onScreen = new Rect();
        if (view != null && view.isShown() && !view.getGlobalVisibleRect(onScreen)) {
            // The user scrolls it into view.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(onScreen) || onScreen.isEmpty()) {
            throw new AssertionError("a user can't see " + view + (view == null ? "" : " at " + onScreen));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Whether a TextView under root shows this text (badges and prefixes aside). */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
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

    /**
     * The TextView under root that shows this text (badges and prefixes aside) where the user can see it: on the
     * screen, not on a page beside it, in a list scrolled as the user swipes through it; or null.
     */
    static View seen(View root, String text) {
        return seen(root, text, true);
    }

    private static View seen(View root, String text, boolean scroll) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()
                && root.getGlobalVisibleRect(new Rect())) {
            return root;
        }
        if (scroll && root instanceof RecyclerView && root.isShown() && ((RecyclerView) root).getAdapter() != null) {
            for (int i = 0; i < ((RecyclerView) root).getAdapter().getItemCount(); i++) {
                ((RecyclerView) root).scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                View found = seen(root, text, false);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = seen(((ViewGroup) root).getChildAt(i), text, scroll);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The main screen, as the signed-in student opens the app, on its Q&A tab (最新问题 first). */
    static MainActivity faqTab() {
        MainActivity main = started(MainActivity.class, MainActivity::launch);
        TabWidget tabs = main.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = tabs.getChildTabViewAt(i).findViewById(R.id.tv_title);
            if (main.getString(R.string.main_faq).contentEquals(title.getText())) {
                tap(tabs.getChildTabViewAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Shows the activity of this class that the given one started last (the system would), or fails. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = nextStarted(from, type);
        if (intent == null) {
            throw new AssertionError(from + " started no " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view under root that shows exactly this text, or null. */
    static View showing(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = showing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Writes the title and description on the ask screen and taps 提交; waits for a toast or a popup. */
    static void submit(Activity asking, String title, String description) throws Exception {
        ((EditText) asking.findViewById(R.id.et_questionTitle)).setText(title);
        ((EditText) asking.findViewById(R.id.et_questionDescribe)).setText(description);
        ShadowToast.reset();
        PopupWindow before = latestPopup();
        tap(asking.findViewById(R.id.title_right));
        waitFor(() -> ShadowToast.shownToastCount() > 0 || latestPopup() != before);
    }

    /**
     * Asks a question as the signed-in student does: the subject, the photo from the picker (if given), 仅学生可见,
     * the title and description, 提交 and 确定, then 没解决 among the recommendations; returns the recommendations'
     * intent once the ask screen has closed.
     */
    static Intent ask(String subject, String title, String description, File photo) throws Exception {
        return ask(subject, title, description, photo, recommendations -> { });
    }

    /** Checks a page as the student sees it. */
    interface PageCheck {
        void check(Activity page) throws Exception;
    }

    /** As ask(subject, title, description, photo), checking the recommendations page before 没解决 is tapped. */
    static Intent ask(String subject, String title, String description, File photo, PageCheck recommended) throws Exception {
        Activity asking = started(FaqAskModifyQuestion2Activity.class, AskDialogHelper::show);
        tap(asking.findViewById(R.id.line_subject));
        waitFor(() -> latestPopup() != null && showing(latestPopup().getContentView(), subject) != null);
        PopupWindow subjects = latestPopup();
        tap(showing(subjects.getContentView(), subject));
        if (photo != null) {
            RecyclerView pictures = asking.findViewById(R.id.rv_picture);
            tap(pictures.getChildAt(pictures.getChildCount() - 1).findViewById(R.id.image));
            waitFor(() -> latestPopup() != subjects);
            tap(latestPopup().getContentView().findViewById(R.id.answer_map));
            shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("selectItems", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        }
        tap(asking.findViewById(R.id.slp_faq_student_question_student));
        submit(asking, title, description);
        tap(latestPopup().getContentView().findViewById(R.id.btn_ok));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(asking, SlpFaqRecommendQuestion2Activity.class)) != null);
        Activity recommendations = Robolectric.buildActivity(SlpFaqRecommendQuestion2Activity.class, next[0]).setup().get();
        recommended.check(recommendations);
        tap(recommendations.findViewById(R.id.tv_not_solve));
        waitFor(asking::isFinishing);
        return next[0];
    }

    /**
     * The last call the stand-in server got with this method whose path ends with the given suffix, since the last
     * screen opened through {@link #started} (earlier tests' calls to the same path don't count).
     */
    static StandInServer.Call lastCall(String method, String pathSuffix) {
        return lastCallSince(opened, method, pathSuffix);
    }

    /** As lastCall, among the calls after the first {@code mark} (a count of StandInServer.calls() taken before). */
    static StandInServer.Call lastCallSince(int mark, String method, String pathSuffix) {
        List<StandInServer.Call> calls = StandInServer.calls();
        for (int i = calls.size() - 1; i >= mark; i--) {
            StandInServer.Call call = calls.get(i);
            if (call.method.equals(method) && call.path.endsWith(pathSuffix)) {
                return call;
            }
        }
        return null;
    }
}
