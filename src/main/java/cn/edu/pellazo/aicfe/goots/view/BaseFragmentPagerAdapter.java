/*
 * Serves fragments from a list the caller holds, by position. Only the fragment of the current
 * page is resumed; the others stop at started.
 */
package cn.edu.pellazo.aicfe.goots.view;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** Pages of a ViewPager, one fragment of the given list each. */
public class BaseFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private final List<T> fragments;

    public BaseFragmentPagerAdapter(FragmentManager fm, List<T> fragments) {
        // With this behaviour, only the current page's fragment reaches RESUMED, so off-screen
        // pages receive no onResume.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so getItem is never called.
        return fragments == null ? 0 : fragments.size();
    }
}
