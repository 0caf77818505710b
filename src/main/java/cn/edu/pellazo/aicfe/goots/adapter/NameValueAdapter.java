/*
 * Shows a list of NameValue pairs, one item_name_value row per pair, with the name in one text
 * view and the value in the other. The list is kept as given, and rows have no click handling.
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
import cn.edu.pellazo.aicfe.goots.bean.NameValue;

/** Rows of "name  value" (a person's or teacher's details). */
public class NameValueAdapter extends RecyclerView.Adapter<NameValueAdapter.ViewHolder> {

    private final Context context;
    private final List<NameValue> items;

    public NameValueAdapter(Context context, List<NameValue> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_name_value, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Reads the list on every bind, so changes to the caller's list show once the caller
        // notifies the adapter.
        NameValue item = items.get(position);
        holder.nameView.setText(item.getName());
        holder.valueView.setText(item.getValue());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never called with it.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView valueView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            valueView = itemView.findViewById(R.id.tv_value);
        }
    }
}
