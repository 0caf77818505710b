/*
 * Shows cached lessons with name, start time, cover and a state line built by stateText from the
 * status code and, while downloading, the task's byte counts and speed. Taps and long taps report
 * the row position to the listener given at construction.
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
import cn.edu.pellazo.aicfe.goots.bean.CacheTask;
import cn.edu.pellazo.aicfe.goots.bean.LessonInfo;
import cn.edu.pellazo.aicfe.goots.utils.FileUtils;

/**
 * Downloaded or downloading lessons of the cache pages. The state line follows the download
 * status codes of net.DownloadHelper: 0 waiting, 1 failed, 2 done, 3 paused, 4 downloading (with
 * bytes so far, total and speed).
 */
public class LessonAdapter extends RecyclerView.Adapter<LessonRowHolder> {

    public interface ItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final Context context;
    private final ItemListener listener;
    private final List<LessonInfo> lessons;

    public LessonAdapter(Context context, ItemListener listener, List<LessonInfo> lessons) {
        this.context = context;
        this.listener = listener;
        this.lessons = lessons;
    }

    /** The state line of a cached lesson. */
    static String stateText(LessonInfo lesson) {
        // The task may be null; only status 4 reads it.
        CacheTask task = lesson.getTask();
        switch (lesson.getStatus()) {
            case 0:
                return "等待下载";
            case 1:
                return "下载失败，点击重试";
            case 2:
                return "已下载";
            case 3:
                return "已暂停";
            case 4:
                // While downloading without a task, only the plain text is shown.
                if (task == null) {
                    return "下载中";
                }
                // Shows bytes so far and total through FileUtils.formatFileSize, then the speed as
                // given followed by "KB/s".
                return FileUtils.formatFileSize(task.getSofarBytes()) + "/" + FileUtils.formatFileSize(task.getTotalBytes())
                        + "  " + task.getSpeed() + "KB/s";
            // Any status outside 0 to 4 shows an empty line.
            default:
                return "";
        }
    }

    @NonNull
    @Override
    public LessonRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LessonRowHolder(LayoutInflater.from(context).inflate(R.layout.item_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final LessonRowHolder holder, int position) {
        LessonInfo lesson = lessons.get(position);
        holder.nameView.setText(lesson.getName());
        holder.timeView.setText(lesson.getStart_time());
        holder.stateView.setText(stateText(lesson));
        // Glide loads the cover url into the cover view, tied to the adapter's context.
        Glide.with(context).load(lesson.getCover_img()).into(holder.coverView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time; NO_POSITION during a removal is ignored.
                int pos = holder.getLayoutPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getLayoutPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemLongClick(v, pos);
                }
                // Always consumes the long tap, even without a listener, so no normal tap follows
                // it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return lessons == null ? 0 : lessons.size();
    }
}
