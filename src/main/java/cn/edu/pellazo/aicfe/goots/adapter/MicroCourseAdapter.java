/*
 * Wraps CourseAdapter for a list of micro-course resources: the constructor loads the given list
 * at once, and setOnItemClickListener forwards to the parent's item listener.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;

/** The micro-course list; cards and taps are CourseAdapter's. */
public class MicroCourseAdapter extends CourseAdapter {

    /**
     * Adds nothing to ItemClickListener; callers get a listener type tied to this list.
     */
    public interface OnItemClickListener extends ItemClickListener {
    }

    public MicroCourseAdapter(Context context, List<GootsResourcesBean> resources) {
        super(context);
        setData(resources);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        setItemClickListener(listener);
    }
}
