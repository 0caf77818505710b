/*
 * Lists the time slots picked while publishing a coaching request. It reuses ClaimTimeAdapter's
 * row holder and layout but shows a delete icon on every row. A tap on the icon reports the slot
 * and its index. The adapter never changes the list itself, so the listener has to remove the slot
 * and notify this adapter.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.TimePeriodEntityBean;

import java.util.List;

/**
 * 发布辅导时已选的上课时间段，每行可删除
 */
public class ClassTimeAdapter extends RecyclerView.Adapter<ClaimTimeAdapter.TimeViewHolder> {

    private Context context;
    private List<TimePeriodEntityBean> periods;
    private OnRemoveListener listener;

    public ClassTimeAdapter(Context context, List<TimePeriodEntityBean> periods, OnRemoveListener listener) {
        this.context = context;
        this.periods = periods;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ClaimTimeAdapter.TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClaimTimeAdapter.TimeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coach_time, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClaimTimeAdapter.TimeViewHolder holder, int position) {
        TimePeriodEntityBean period = periods.get(position);
        holder.timeText.setText(period.getSubscribeDate() + " " + period.getStartTime() + "-" + period.getEndTime());
        // The shared layout is also used with the icon hidden, so visibility is set on every bind.
        holder.deleteView.setVisibility(View.VISIBLE);
        holder.deleteView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // The index is read at tap time and checked against the list. A tap made while a row
            // is leaving, when the position is -1 or past the end, is dropped.
            if (listener != null && index >= 0 && index < periods.size()) {
                listener.onRemove(periods.get(index), index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return periods == null ? 0 : periods.size();
    }

    public interface OnRemoveListener {
        void onRemove(TimePeriodEntityBean period, int position);
    }
}
