/*
 * Fills a grid with one cell per teacher, each showing a name and a head image loaded with Glide.
 * A view handed back as convertView is reused instead of inflating a new one. Item ids are simply
 * positions.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.GuideTeacherInfo;

/** A grid of teachers (head image and name): those who coached the student, or whom the student follows. */
public class TeacherGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<GuideTeacherInfo> teachers;

    public TeacherGridAdapter(Context context, List<GuideTeacherInfo> teachers) {
        this.context = context;
        this.teachers = teachers;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return teachers == null ? 0 : teachers.size();
    }

    @Override
    public GuideTeacherInfo getItem(int position) {
        return teachers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated with attachToRoot false because the grid adds the returned view itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_teacher_grid, parent, false);
        GuideTeacherInfo teacher = teachers.get(position);
        ((TextView) view.findViewById(R.id.tv_teacher_name)).setText(
                TextUtils.isEmpty(teacher.getReal_name()) ? teacher.getTeacher_name() : teacher.getReal_name());
        // The placeholder shows while the image loads and stays when loading fails, so a reused
        // cell does not keep the previous teacher's image.
        Glide.with(context).load(teacher.getIco_url()).placeholder(R.drawable.bg_avatar_placeholder)
                .error(R.drawable.bg_avatar_placeholder).into((ImageView) view.findViewById(R.id.iv_teacher_head));
        return view;
    }
}
