/*
 * Shows filter chips whose checked state lives on the SearchFilterItem objects. toggle changes
 * that state for one tap, clearing the other items when multiChoice is false, and then the
 * listener is called with the item's name.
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
import cn.edu.pellazo.aicfe.goots.bean.SearchFilterItem;

/**
 * Filter chips of the teacher search and the lesson filters. A tap checks the item, or unchecks
 * it when it was checked; in single choice the other items are unchecked. The listener is told
 * after the change, so it can read the item's checked state.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    public interface FilterItemListener {
        void onItemSelected(View v, int position, String name);
    }

    private final Context context;
    private final List<SearchFilterItem> items;
    /**
     * False means single choice: at most one item is checked after any tap.
     */
    private final boolean multiChoice;
    private FilterItemListener listener;

    public FilterAdapter(Context context, List<SearchFilterItem> items, boolean multiChoice) {
        this.context = context;
        this.items = items;
        this.multiChoice = multiChoice;
    }

    public List<SearchFilterItem> getItems() {
        return items;
    }

    public void setFilterItemListener(FilterItemListener listener) {
        this.listener = listener;
    }

    /**
     * The new state is worked out before the others are cleared, so a checked item can be
     * unchecked in single choice. With A checked, tapping A gives checked = false, everything is
     * cleared and A stays unchecked. Tapping B instead gives checked = true, everything is cleared
     * and then B is checked.
     */
    void toggle(int position) {
        SearchFilterItem item = items.get(position);
        boolean checked = !item.isChecked();
        if (!multiChoice) {
            for (SearchFilterItem other : items) {
                other.setChecked(false);
            }
        }
        item.setChecked(checked);
        // The whole list is rebound because in single choice other rows may have changed too.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        SearchFilterItem item = items.get(position);
        holder.textView.setText(item.getItem());
        holder.textView.setSelected(item.isChecked());
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getLayoutPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // toggle runs first, so the listener can already read the item's new checked
                // state.
                toggle(pos);
                if (listener != null) {
                    listener.onItemSelected(v, pos, items.get(pos).getItem());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast needs item_option's root view to be a TextView.
            textView = (TextView) itemView;
        }
    }
}
