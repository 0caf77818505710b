/*
 * Lists the start times of a chosen day, using ClaimTimeAdapter's view holder with the
 * item_coach_time layout. Each row marks its time as selected from the bean's own flag and hides
 * the holder's delete view. A click is only reported to the listener with the row's position and
 * bean; the adapter never changes a selection itself, so the caller must update the beans and
 * notify.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.TimePeriodBean;

import java.util.List;

/**
 * 选中日期下的开始时间列表，已选的时间高亮，点击交给监听
 */
public class TimeAdapter extends RecyclerView.Adapter<ClaimTimeAdapter.TimeViewHolder> {

    private Context context;
    /**
     * Held by reference rather than copied, so the caller's later changes to this list need a
     * notify call before they show.
     */
    private List<TimePeriodBean> times;
    private OnTimeClickListener listener;

    public TimeAdapter(Context context, List<TimePeriodBean> times, OnTimeClickListener listener) {
        this.context = context;
        this.times = times;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ClaimTimeAdapter.TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClaimTimeAdapter.TimeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coach_time, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClaimTimeAdapter.TimeViewHolder holder, int position) {
        TimePeriodBean time = times.get(position);
        holder.timeText.setText(time.getStartTime());
        // The highlight comes from the view's selected state, so it follows isSelected on every
        // bind.
        holder.timeText.setSelected(time.isSelected());
        // The shared holder has a delete view, which is always hidden in this list.
        holder.deleteView.setVisibility(android.view.View.GONE);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because the bound position can be stale after
            // inserts or removals. NO_POSITION (-1) fails the index >= 0 check.
            int index = holder.getAdapterPosition();
            if (listener != null && index >= 0 && index < times.size()) {
                listener.onTimeClick(index, times.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return times == null ? 0 : times.size();
    }

    public interface OnTimeClickListener {
        void onTimeClick(int position, TimePeriodBean time);
    }
}
