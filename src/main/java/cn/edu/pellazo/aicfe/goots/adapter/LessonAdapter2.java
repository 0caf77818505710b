/*
 * Builds one RecyclerView list out of two lists that are stored as given. Positions 0 to
 * lessons.size()-1 map to live lessons, and the next notStartLessons.size() positions map to
 * not-started lessons. When hasMore is false and there is data, one more position holds the end
 * row. getItemViewType and onBindViewHolder both split positions at lessons.size(), so neither
 * list should change without a notify call. Both kinds of lesson row share LessonRowHolder, and
 * not-started rows are filled through NotStartLessonAdapter.bind.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsNotStartLessonBean;
import cn.edu.pellazo.aicfe.goots.listener.ItemClickListener;

/**
 * Live lessons (LessonInfo), followed by the not-started ones when given. A tap tells the
 * listener the row. Without more pages the list ends with a "no more" row.
 */
public class LessonAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * TYPE_LESSON and TYPE_NOT_START both inflate item_lesson and are told apart only at bind
     * time; TYPE_END alone inflates item_list_end.
     */
    private static final int TYPE_LESSON = 0;
    private static final int TYPE_NOT_START = 1;
    private static final int TYPE_END = 2;

    private final Context context;
    private final ItemClickListener listener;
    private final List<LessonInfo> lessons;
    private final List<GootsNotStartLessonBean> notStartLessons;
    /**
     * Starts true, so no end row shows until setHasMore(false) is called.
     */
    private boolean hasMore = true;
    private int courseType;
    private int listType;

    public LessonAdapter2(Context context, ItemClickListener listener, List<LessonInfo> lessons) {
        // Passes an empty list so dataCount and the position math never meet a null not-started
        // list.
        this(context, listener, lessons, new ArrayList<GootsNotStartLessonBean>());
    }

    public LessonAdapter2(Context context, ItemClickListener listener, List<LessonInfo> lessons,
                          List<GootsNotStartLessonBean> notStartLessons) {
        this.context = context;
        this.listener = listener;
        this.lessons = lessons;
        this.notStartLessons = notStartLessons;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // A full refresh is used because the end row appears or disappears at the tail, which
        // changes the item count.
        notifyDataSetChanged();
    }

    /** The course type (1 interactive, 2 recorded) that the lessons belong to. */
    public void setCourseType(int courseType) {
        // No notify here: rows already bound keep their state label until they are bound again.
        this.courseType = courseType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    private int dataCount() {
        return lessons.size() + notStartLessons.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 3 lessons and 2 not-started: positions 0-2 are TYPE_LESSON, 3-4 are
        // TYPE_NOT_START, and 5, present only when hasMore is false, is TYPE_END.
        if (position >= dataCount()) {
            return TYPE_END;
        }
        return position < lessons.size() ? TYPE_LESSON : TYPE_NOT_START;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_END) {
            // The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
            // end row needs no view lookups or binding.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_list_end, parent, false)) {
            };
        }
        return new LessonRowHolder(LayoutInflater.from(context).inflate(R.layout.item_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        // The end row has nothing to bind.
        if (!(viewHolder instanceof LessonRowHolder)) {
            return;
        }
        LessonRowHolder holder = (LessonRowHolder) viewHolder;
        if (position < lessons.size()) {
            LessonInfo lesson = lessons.get(position);
            holder.nameView.setText(lesson.getName());
            holder.timeView.setText(lesson.getStart_time());
            // Course type 2 shows a fixed label in place of the lesson's subject.
            holder.stateView.setText(courseType == 2 ? "录播课" : lesson.getSubject());
            Glide.with(context).load(lesson.getCover_img()).into(holder.coverView);
        } else {
            // Offset by lessons.size() so the first not-started row reads index 0 of its own list.
            GootsNotStartLessonBean lesson = notStartLessons.get(position - lessons.size());
            NotStartLessonAdapter.bind(context, holder, lesson);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound one, and skips
                // NO_POSITION for a row being removed; the position is in the combined list, so a
                // not-started row reports lessons.size() plus its own index.
                int pos = viewHolder.getLayoutPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        int count = dataCount();
        // The end row is added only when there is data and no more pages: 5 items with hasMore
        // false give 6, while 0 items give 0, so an empty list shows no end row.
        return count > 0 && !hasMore ? count + 1 : count;
    }
}
