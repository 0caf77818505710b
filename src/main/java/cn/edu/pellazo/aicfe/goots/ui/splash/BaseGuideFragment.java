package cn.edu.pellazo.aicfe.goots.ui.splash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * 引导页: a title and a line of text over the page's colour. The root view carries the page id, so that
 * DepthPageTransformer finds the page's colours.
 */
public abstract class BaseGuideFragment extends Fragment {

    /**
     * The id of the page's root view, the key of its colours.
     */
    public abstract int getPageId();

    /**
     * The page's background and text colours.
     */
    public abstract int[] getPageColors();

    protected abstract int getTitleRes();

    protected abstract int getContentRes();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_guide, container, false);
        root.setId(getPageId());
        root.setBackgroundColor(getPageColors()[0]);
        TextView title = root.findViewById(R.id.tv_guide_title);
        TextView content = root.findViewById(R.id.tv_guide_content);
        title.setText(getTitleRes());
        content.setText(getContentRes());
        title.setTextColor(getPageColors()[1]);
        content.setTextColor(getPageColors()[1]);
        return root;
    }
}
