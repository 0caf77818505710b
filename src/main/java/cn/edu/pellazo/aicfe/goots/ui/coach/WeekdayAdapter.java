/*
 * Shows one row per bean in the given list with its date text, marking the row at selectedIndex as
 * selected. A tap only reports the row's position to the listener; the owner picks the new
 * selection with setSelectedIndex and must then rebind the rows, as with notifyDataSetChanged,
 * because the adapter never refreshes itself.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.AppointmentCoachWeekdayBean;

import java.util.List;

/**
 * 可预约的日期，单选；-1 表示未选
 */
public class WeekdayAdapter extends RecyclerView.Adapter<WeekdayAdapter.WeekdayViewHolder> {

    private Context context;
    private List<AppointmentCoachWeekdayBean> weekdays;
    private int selectedIndex = -1;
    private OnItemClickListener listener;

    public WeekdayAdapter(Context context, List<AppointmentCoachWeekdayBean> weekdays) {
        this.context = context;
        // The list is kept by reference, so edits the caller makes to it show after a notify call.
        this.weekdays = weekdays;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public WeekdayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WeekdayViewHolder(LayoutInflater.from(context).inflate(R.layout.item_appointment_weekday, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull WeekdayViewHolder holder, int position) {
        AppointmentCoachWeekdayBean weekday = weekdays.get(position);
        holder.dateText.setText(weekday.getDate());
        // Set on every bind, not only when true, so a recycled view that was selected before loses
        // that state.
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at tap time rather than captured at binding, so it stays
                // right after rows move.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return weekdays == null ? 0 : weekdays.size();
    }

    static class WeekdayViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;

        WeekdayViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tv_date);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
