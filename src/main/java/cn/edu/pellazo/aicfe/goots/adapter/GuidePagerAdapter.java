/*
 * Holds the guide's page fragments in order, and FragmentPagerAdapter shows them by index.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The pages of the first-start guide, one fragment each. */
public class GuidePagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public GuidePagerAdapter(FragmentManager fm) {
        // Only the page on screen is resumed; the others stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public GuidePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm);
        // The fragments are copied into this adapter's own list, so later changes to the caller's
        // list do not show up.
        this.fragments.addAll(fragments);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
        // Notifies so the pager picks up the new page count.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
