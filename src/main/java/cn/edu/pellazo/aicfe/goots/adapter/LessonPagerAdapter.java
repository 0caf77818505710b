/*
 * Supplies a ViewPager with fragments and tab titles held in two separate lists; the page count
 * follows the fragment list, and titles are matched by index. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches the resumed state.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** The tabs of a lesson page: one fragment and one title each. */
public class LessonPagerAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public LessonPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setFragments(List<? extends Fragment> fragments) {
        // notifyDataSetChanged recounts the pages, but FragmentPagerAdapter reuses a fragment it
        // has already created for an item id, which is the position by default.
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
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

    @Override
    public CharSequence getPageTitle(int position) {
        // A missing title yields null instead of an exception, so the title list may be shorter
        // than the fragment list or set later.
        return position < titles.size() ? titles.get(position) : null;
    }
}
