/*
 * Binds a list of appointments, held by reference, with one row each showing its date and time
 * range. Tapping cancel reports the row's position through WeekdayAdapter's click listener. The
 * adapter removes nothing itself; the caller acts on the position and updates the list.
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
import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;

import java.util.List;

/**
 * 已预约（未开始）的辅导，每行一个日期时段和取消按钮
 */
public class ReservedAdapter extends RecyclerView.Adapter<ReservedAdapter.ReservedViewHolder> {

    private Context context;
    private List<AppointmentBean> reserved;
    /**
     * Reuses WeekdayAdapter's listener type, and the position it receives is an index into
     * reserved.
     */
    private WeekdayAdapter.OnItemClickListener listener;

    public ReservedAdapter(Context context, List<AppointmentBean> reserved) {
        this.context = context;
        this.reserved = reserved;
    }

    public void setOnItemClickListener(WeekdayAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ReservedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReservedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_appointment_reserved, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReservedViewHolder holder, int position) {
        AppointmentBean appointment = reserved.get(position);
        // For a start of "09:00" and an end of "09:30", the row reads the date followed by "
        // 09:00-09:30"; a null field prints as "null" through string joining.
        holder.timeText.setText(appointment.getSubscribeDate() + " " + appointment.getStartTime() + "-" + appointment.getEndTime());
        holder.cancelText.setOnClickListener(v -> {
            if (listener != null) {
                // Only the cancel text is clickable, and the position is read at click time.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return reserved == null ? 0 : reserved.size();
    }

    static class ReservedViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        TextView cancelText;

        ReservedViewHolder(@NonNull View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.tv_time);
            cancelText = itemView.findViewById(R.id.tv_cancel);
        }
    }
}
