/*
 * Drives a recording subclass of BaseFragment through a real FragmentActivity and asserts the
 * order in which the base class calls its hooks. Recording adds one entry to calls per hook, and
 * initView also records whether the base class had already set rootView and context. The
 * back-press test needs no host: it only uses the popup flag that dismissPopupIfShowing clears.
 */
package cn.edu.pellazo.aicfe.goots.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hooks that the fragments of every screen override run in lifecycle order: arguments and data before the
 * views are bound, views before the first load, the lazy load once, on the first resume.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Public and static so the fragment manager can create it through its public no-argument
     * constructor, as fragments require.
     */
    public static class Recording extends BaseFragment {
        final List<String> calls = new ArrayList<>();
        /**
         * Starts true so the first back press finds an open popup and is consumed by it.
         */
        boolean popupShowing = true;

        @Override
        public int getLayoutResId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void readArguments(Bundle arguments) {
            calls.add("readArguments:" + arguments.getString("type"));
        }

        @Override
        public void initData(Bundle savedInstanceState) {
            calls.add("initData");
        }

        @Override
        public void initView() {
            calls.add("initView:" + (rootView != null) + ":" + (context != null));
        }

        @Override
        public void loadData() {
            calls.add("loadData");
        }

        @Override
        public void onLazyLoad() {
            calls.add("onLazyLoad");
        }

        @Override
        public boolean dismissPopupIfShowing() {
            // Reports the old flag and clears it, so only the first call returns true.
            boolean was = popupShowing;
            popupShowing = false;
            return was;
        }
    }

    @Test
    public void hooksRunInLifecycleOrderAndTheLazyLoadOnce() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Recording fragment = new Recording();
        Bundle arguments = new Bundle();
        arguments.putString("type", "1");
        fragment.setArguments(arguments);
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The extra pause and resume gives a second resume; the expected list holds onLazyLoad
        // once, so the lazy load must not repeat.
        controller.pause().resume();

        assertEquals(Arrays.asList("readArguments:1", "initData", "initView:true:true", "loadData", "onLazyLoad"),
                fragment.calls);
        assertNotNull(fragment.getView());
    }

    @Test
    public void backGoesToAnOpenPopupFirst() {
        Recording fragment = new Recording();
        // The first press closes the popup and counts as handled; the second finds none, and
        // handleBackPressed returns false.
        assertTrue(fragment.handleBackPressed());
        assertEquals(false, fragment.handleBackPressed());
    }
}
