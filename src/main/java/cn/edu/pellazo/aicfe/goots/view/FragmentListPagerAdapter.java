package cn.edu.pellazo.aicfe.goots.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/** Fragment pages for the callers that name this class; the work is BaseFragmentPagerAdapter's. */
public class FragmentListPagerAdapter<T extends Fragment> extends BaseFragmentPagerAdapter<T> {

    public FragmentListPagerAdapter(FragmentManager fm, List<T> fragments) {
        super(fm, fragments);
    }
}
