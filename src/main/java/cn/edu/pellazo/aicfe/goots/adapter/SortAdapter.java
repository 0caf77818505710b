/*
 * Lists sort options in a RecyclerView and keeps exactly one of them checked after any tap. Each
 * row shows an entity's name, and the entity's checked flag is shown through the text view's
 * selected state. A tap rewrites the checked flags of the list given to the constructor, which is
 * kept as given and not copied. It then redraws every row and finally reports the tapped position
 * and entity to the listener, so the caller sees the new choice in its own list.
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
import cn.edu.pellazo.aicfe.goots.bean.SortEntity;

/** The sort options of a list popup; the checked one is marked, and a tap checks it and tells the listener. */
public class SortAdapter extends RecyclerView.Adapter<SortAdapter.ViewHolder> {

    /**
     * Called only after the checked flags have been updated, so the entity passed in already
     * reports itself as checked.
     */
    public interface OnSortItemClickListener {
        void onItemClick(int position, SortEntity entity);
    }

    private final Context context;
    private final List<SortEntity> items;
    private final OnSortItemClickListener listener;

    public SortAdapter(Context context, List<SortEntity> items, OnSortItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_popup_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        SortEntity entity = items.get(position);
        holder.nameView.setText(entity.getName());
        // The selected state, not a separate checked view, is what marks the current option on
        // screen.
        holder.nameView.setSelected(entity.isChecked());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, because
                // rows can move after binding; NO_POSITION means the row is no longer laid out, so
                // the tap is ignored.
                int pos = holder.getLayoutPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // With three options and a tap on index 1, the flags become false, true, false, so
                // no earlier choice stays checked.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setChecked(i == pos);
                }
                // The whole list is redrawn because the previously checked row's position is not
                // tracked.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(pos, items.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_popup_sort_name);
        }
    }
}
