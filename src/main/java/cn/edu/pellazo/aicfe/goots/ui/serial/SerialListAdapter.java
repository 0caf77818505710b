/*
 * Binds a list of series lessons into rows of an item layout, one row per entry, and passes a
 * tapped row's position and entry to a listener given at construction. The adapter only reads the
 * list it is given, so a change to that list shows only after the adapter is notified.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.SerialLessonBean;

/**
 * 系列课列表：每行显示标题、学科、教师和报名人数，点击交给列表页
 */
public class SerialListAdapter extends RecyclerView.Adapter<SerialListAdapter.Holder> {
    /**
     * Receives the row's position as read when the tap happens, and the entry at that position.
     */
    public interface OnLessonClickListener {
        void onLessonClick(int position, SerialLessonBean bean);
    }

    private final Context context;
    private final List<SerialLessonBean> lessons;
    private final OnLessonClickListener listener;

    /**
     * The listener may be null, and then taps do nothing; getItemCount treats a null list as
     * empty.
     */
    public SerialListAdapter(Context context, List<SerialLessonBean> lessons, OnLessonClickListener listener) {
        this.context = context;
        this.lessons = lessons;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_serial_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SerialLessonBean bean = lessons.get(position);
        holder.title.setText(bean.getTitle());
        holder.course.setText(bean.getCourse());
        holder.teacher.setText(bean.getTeacherName());
        // A missing apply count shows as 0 rather than as the text null.
        holder.applyCount.setText(String.valueOf(bean.getApplyCount() == null ? 0 : bean.getApplyCount()));
        // The position is read when the tap happens, not when the row is bound, so a row that was
        // moved by later inserts or removals still reports its current entry. NO_POSITION, for a
        // row being removed, is ignored.
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            if (listener != null && index != RecyclerView.NO_POSITION) {
                listener.onLessonClick(index, lessons.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return lessons == null ? 0 : lessons.size();
    }

    /**
     * Looks up the four text views once for each inflated row, so binding does not search the view
     * tree again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView course;
        final TextView teacher;
        final TextView applyCount;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            course = view.findViewById(R.id.tv_course);
            teacher = view.findViewById(R.id.tv_teacher);
            applyCount = view.findViewById(R.id.tv_apply_count);
        }
    }
}
