/*
 * Shows the requested time slots of a coaching request as read-only rows. Each row reads as the
 * date, a space, then start-end. TimeViewHolder is also used by ClassTimeAdapter and DateAdapter
 * over the same row layout, so each adapter sets the delete icon's visibility itself.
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
 * 辅导发布详情中的期望辅导时间段，未认领时整行置灰
 */
public class ClaimTimeAdapter extends RecyclerView.Adapter<ClaimTimeAdapter.TimeViewHolder> {

    private Context context;
    private List<TimePeriodEntityBean> periods;
    /**
     * Defaults to false, so rows start enabled until setUnclaimed(true) is called.
     */
    private boolean unclaimed;

    public ClaimTimeAdapter(Context context, List<TimePeriodEntityBean> periods) {
        this.context = context;
        this.periods = periods;
    }

    public void setUnclaimed(boolean unclaimed) {
        this.unclaimed = unclaimed;
        // All rows are bound again so the new enabled state reaches rows already on screen.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coach_time, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TimeViewHolder holder, int position) {
        TimePeriodEntityBean period = periods.get(position);
        // Example: a date d, a start s and an end e show as "d s-e". A null part shows as the text
        // null.
        holder.timeText.setText(period.getSubscribeDate() + " " + period.getStartTime() + "-" + period.getEndTime());
        holder.timeText.setEnabled(!unclaimed);
        // Slots here cannot be removed, so the layout's delete icon is hidden on every bind.
        holder.deleteView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return periods == null ? 0 : periods.size();
    }

    static class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        View deleteView;

        TimeViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_time);
            deleteView = itemView.findViewById(R.id.iv_delete);
        }
    }
}
