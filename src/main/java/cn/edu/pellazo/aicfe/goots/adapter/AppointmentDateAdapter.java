/*
 * Shows a list of strings as chips from item_tag, with one highlight state chosen at construction
 * and applied to every chip.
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

/**
 * Text tags (bookable dates, knowledge points, learning times), one chip each. Type 0 shows them
 * plain; any other type shows them highlighted.
 */
public class AppointmentDateAdapter extends RecyclerView.Adapter<AppointmentDateAdapter.ViewHolder> {

    private final Context context;
    private final List<String> items;
    /**
     * Fixed for the adapter's life; it is not read per item.
     */
    private final int type;

    public AppointmentDateAdapter(Context context, List<String> items, int type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
        // The selected state is the same for every chip: false for type 0, true for any other
        // type.
        holder.textView.setSelected(type != 0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast needs item_tag's root view to be a TextView.
            textView = (TextView) itemView;
        }
    }
}
