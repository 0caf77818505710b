/*
 * Lists appointment slots as start-end text in item_popup_sort rows and keeps a single selected
 * index. A tap moves the selection, redraws all rows and then passes the index and slot to the
 * listener. setSelectedIndex lets the caller set the choice directly, and the starting value -1
 * matches no row.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.AppointmentBean;

/** Bookable time slots ("start-end"); a tap selects one and tells the listener. */
public class SlotAdapter extends RecyclerView.Adapter<SlotAdapter.ViewHolder> {

    public interface OnSlotSelectListener {
        void onSlotSelected(int index, AppointmentBean item);
    }

    private final Context context;
    private final List<AppointmentBean> slots;
    private final OnSlotSelectListener listener;
    private int selectedIndex = -1;

    public SlotAdapter(Context context, List<AppointmentBean> slots, OnSlotSelectListener listener) {
        this.context = context;
        this.slots = slots;
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_popup_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        AppointmentBean slot = slots.get(position);
        // The start and end times are joined by a hyphen.
        holder.textView.setText(slot.getStartTime() + "-" + slot.getEndTime());
        // Only the row at selectedIndex shows as selected; an index outside the list selects
        // nothing.
        holder.textView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position read at click time; NO_POSITION means the row is leaving the list, so
                // the tap is ignored.
                int pos = holder.getLayoutPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The selection is updated before the listener runs, so getSelectedIndex called
                // inside the callback already returns the new index.
                setSelectedIndex(pos);
                if (listener != null) {
                    listener.onSlotSelected(pos, slots.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return slots == null ? 0 : slots.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_popup_sort_name);
        }
    }
}
