/*
 * Runs the app from its launcher activity and follows the chain of started activities, at most
 * MAX_SCREENS of them. For each screen it builds and resumes the activity, prints its visible
 * texts and saves a screenshot, checks the title bar layout of each BaseActivity, then lets act()
 * do the user's step. The next intent is taken from the application's queue, so the loop ends when
 * a screen starts nothing. act(), show() and collectTexts() are package-visible, and
 * SplashActivityTest also calls act().
 */
package cn.edu.pellazo.aicfe.goots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.edu.pellazo.aicfe.goots.base.BaseActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.CAH5LoginActivity;
import cn.edu.pellazo.aicfe.goots.ui.mine.CALoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * The README's start command: runs the app in Robolectric, its host. Creates the application class that the
 * manifest names, launches the launcher activity and follows each activity that is started, printing its name
 * and the texts its screen shows and saving a PNG screenshot of it under target/screens/. The servers are the
 * stand-in server of stubs/standin; on the way the user goes through the guide pages, agrees to the terms, signs
 * in on the CA page with an account of stubs/standin/data/accounts.json and reaches the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApplication.class)
public class StartAppTest {
    /**
     * Caps the walk so that screens that keep starting each other end the test instead of looping.
     */
    private static final int MAX_SCREENS = 12;

    @BeforeClass
    public static void startServers() throws Exception {
        StandInServer.start();
    }

    @Test
    public void startsTheAppAndFollowsItsScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // Null when the manifest has no launcher activity; the assertion below reports that case.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher activity", intent);
        List<String> seen = new ArrayList<>();
        Activity main = null;
        for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, post-create and resume; idling the
            // main looper then runs what those steps posted.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(activity, screen);
            if (activity instanceof BaseActivity) {
                // its own title bar from the top of the window (below the status bar), under no theme bar
                assertNull(((AppCompatActivity) activity).getSupportActionBar());
                int[] at = new int[2];
                activity.findViewById(R.id.title_bar).getLocationInWindow(at);
                // The title bar's top in the window must equal the appbar's top padding, so the
                // bar starts right below the space left for the status bar.
                assertEquals(activity.findViewById(R.id.appbar).getPaddingTop(), at[1]);
            }
            seen.add(type.getSimpleName());
            if (activity instanceof MainActivity) {
                main = activity;
            }
            act(activity);
            // Taking the intent removes it from the queue, so each loop step sees only what the
            // current screen started.
            intent = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("screens: " + seen);
        // Only the first four screens are fixed; further screens up to the cap are printed but not
        // checked.
        assertEquals(Arrays.asList("SplashActivity", "CALoginActivity", "CAH5LoginActivity", "MainActivity"), seen.subList(0, 4));
        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        // Each tab's title must be shown on the main screen, which needs the tab indicators to be
        // in the view tree.
        for (int title : new int[]{R.string.main_home, R.string.main_live, R.string.main_one2one, R.string.main_faq}) {
            assertTrue(texts.contains(main.getString(title)));
        }
    }

    /** What the user does on each screen: the way through the guide pages and the sign-in. */
    static void act(Activity activity) throws Exception {
        if (activity instanceof SplashActivity) {
            ViewPager guide = activity.findViewById(R.id.view_pager);
            // The guide is visible only on a first run; otherwise the branch only waits out the
            // splash's two seconds.
            if (guide.getVisibility() == View.VISIBLE) {
                guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
                shadowOf(Looper.getMainLooper()).idle();
                ((FragmentPagerAdapter) guide.getAdapter()).getItem(guide.getCurrentItem()).getView()
                        .findViewById(R.id.tv_start_experience).performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } else if (activity instanceof CALoginActivity) {
            ((CheckBox) activity.findViewById(R.id.cb_read)).setChecked(true);
            // The terms box is checked first, so the click on the sign-in button proceeds to the
            // CA page.
            activity.findViewById(R.id.tv_ca_login).performClick();
        } else if (activity instanceof CAH5LoginActivity) {
            // The CA page answers the account's sign-in by sending the browser back with a code.
            WebView page = (WebView) ((FrameLayout) activity.findViewById(R.id.fl_container)).getChildAt(0);
            // Posts the account to the CA page over HTTP and gets the redirect address that
            // carries the code.
            String back = SignIn.authorize(SignIn.ACCOUNT, SignIn.PASSWORD);
            System.out.println("   signs in as " + SignIn.ACCOUNT + ", back to " + back);
            // Hands the redirect to the page's WebViewClient as if the WebView were loading it, so
            // the activity takes the code from the address.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
            // The sign-in answer comes from network threads; this waits, for up to 10 s, until a
            // next screen is queued.
            SignIn.await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        }
    }

    static void show(Activity activity, int screen) throws Exception {
        System.out.println("== screen " + screen + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        // An activity that was never laid out has size 0, so 480 by 800 is used, since a bitmap
        // cannot be created with a zero size.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example screen 3, CAH5LoginActivity, gives 03-CAH5LoginActivity.png, so the files
        // sort in the order the screens were seen.
        File file = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view is skipped along with all its children, so only texts a user
        // could see are collected, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out, so blank labels do not fill the printout.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
