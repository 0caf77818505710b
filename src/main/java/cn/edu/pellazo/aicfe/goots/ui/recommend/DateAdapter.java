/*
 * Lists bookable dates using the shared time-slot row, with the delete icon hidden. The highlight
 * comes from each bean's selected flag. A tap only reports the index and date, so the listener has
 * to update the flags and refresh this adapter for the highlight to move.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.CoachClaimTimeBean;

import java.util.List;

/**
 * 可预约日期列表，选中项高亮，点击交给监听
 */
public class DateAdapter extends RecyclerView.Adapter<ClaimTimeAdapter.TimeViewHolder> {

    private Context context;
    private List<CoachClaimTimeBean> dates;
    private OnDateClickListener listener;

    public DateAdapter(Context context, List<CoachClaimTimeBean> dates, OnDateClickListener listener) {
        this.context = context;
        this.dates = dates;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ClaimTimeAdapter.TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClaimTimeAdapter.TimeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coach_time, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClaimTimeAdapter.TimeViewHolder holder, int position) {
        CoachClaimTimeBean date = dates.get(position);
        holder.timeText.setText(date.getDate());
        // setSelected puts the text view in its selected state, which the row's drawables can show
        // as the highlight.
        holder.timeText.setSelected(date.isSelected());
        holder.deleteView.setVisibility(android.view.View.GONE);
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // The bounds check drops taps whose position is no longer valid, such as -1 while a
            // row is being removed.
            if (listener != null && index >= 0 && index < dates.size()) {
                listener.onDateClick(index, dates.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }

    public interface OnDateClickListener {
        void onDateClick(int position, CoachClaimTimeBean date);
    }
}
