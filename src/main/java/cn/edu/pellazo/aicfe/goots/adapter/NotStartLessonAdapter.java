/*
 * Lists not-started lessons in item_lesson rows through LessonRowHolder. The static bind method
 * fills one row from one lesson and is shared with LessonAdapter2, which uses it for the
 * not-started part of its combined list. The state line turns the lesson's course code into a name
 * through the CodeDBManager singleton.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.db.CodeDBManager;
import cn.edu.pellazo.aicfe.goots.listener.ItemClickListener;

/** Lessons that have not started: title, start time, subject and sign-ups; a tap tells the listener. */
public class NotStartLessonAdapter extends RecyclerView.Adapter<LessonRowHolder> {

    private final Context context;
    private final ItemClickListener listener;
    private final List<GootsNotStartLessonBean> lessons;

    public NotStartLessonAdapter(Context context, ItemClickListener listener, List<GootsNotStartLessonBean> lessons) {
        this.context = context;
        this.listener = listener;
        this.lessons = lessons;
    }

    public NotStartLessonAdapter(Context context, ItemClickListener listener, List<GootsNotStartLessonBean> lessons, int listType) {
        this(context, listener, lessons);
    }

    /**
     * Static and package-private, so it needs no adapter instance; it sets all four views, so a
     * recycled row keeps nothing from its last lesson.
     */
    static void bind(Context context, LessonRowHolder holder, GootsNotStartLessonBean lesson) {
        holder.nameView.setText(lesson.getTitle());
        holder.timeView.setText(lesson.getStart_time());
        // The name is looked up only for a non-null code; when the lookup gives null, the raw code
        // is shown, followed by two spaces, the enrolled count and the sign-up suffix.
        String course = lesson.getCourse() == null ? null : CodeDBManager.getManager().getNameByCode(lesson.getCourse());
        holder.stateView.setText((course != null ? course : lesson.getCourse()) + "  " + lesson.getEnroll_student_count() + "人报名");
        Glide.with(context).load(lesson.getCover_img()).into(holder.coverView);
    }

    @NonNull
    @Override
    public LessonRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LessonRowHolder(LayoutInflater.from(context).inflate(R.layout.item_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final LessonRowHolder holder, final int position) {
        bind(context, holder, lessons.get(position));
        // The position reported on a tap is the one this row was bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = position;
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return lessons == null ? 0 : lessons.size();
    }
}
