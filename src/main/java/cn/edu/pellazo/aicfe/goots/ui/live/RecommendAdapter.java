/*
 * Binds a list of lessons that have not started yet to rows showing the title, the start time
 * string and a cover that Glide loads. A click reports only the row position, so the owner has to
 * look the lesson up in the same list it passed in.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;

/**
 * 推荐课程（横向列表）：封面、标题、开始时间；点击交给 RecommendItemListener
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.Holder> {

    public interface RecommendItemListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<GootsNotStartLessonBean> lessons;
    /**
     * Optional and can be set at any time. It is read at click time, so rows bound earlier pick it
     * up as well.
     */
    private RecommendItemListener listener;

    public RecommendAdapter(Context context, List<GootsNotStartLessonBean> lessons) {
        this.context = context;
        this.lessons = lessons;
    }

    public void setOnItemClickListener(RecommendItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_recommend_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        GootsNotStartLessonBean lesson = lessons.get(position);
        holder.title.setText(lesson.getTitle());
        // The start time is shown exactly as the bean holds it, with no formatting.
        holder.time.setText(lesson.getStart_time());
        Glide.with(context).load(lesson.getCover_img()).into(holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is clicked, not captured at bind time, so rows
                // moved by inserts or removals report their current index. NO_POSITION, seen while
                // a row is being removed or before layout, is ignored.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return lessons == null ? 0 : lessons.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView time;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_recommend_cover);
            title = itemView.findViewById(R.id.tv_recommend_title);
            time = itemView.findViewById(R.id.tv_recommend_time);
        }
    }
}
