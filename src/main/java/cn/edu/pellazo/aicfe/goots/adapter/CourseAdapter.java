/*
 * Shows resource cards from a list that setData swaps in. Each bind fills the title, the author
 * and a cover loaded by Glide, and applies a card width when one was set. A tap reports the card's
 * position at tap time to the listener.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.bean.GootsResourcesBean;

/** Micro-course cards (cover, title, author); a tap tells the listener the position. */
public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.ViewHolder> {

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /**
     * Starts empty; a null list is allowed and gives a count of 0.
     */
    private List<GootsResourcesBean> resources = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * 0 by default, which leaves the width set by item_resource_card.
     */
    private int itemWidth;

    public CourseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter for the list to redraw.
     */
    public void setData(List<GootsResourcesBean> resources) {
        this.resources = resources;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    /** The width of a card in px; 0 leaves it to the layout. */
    public void setItemWidth(int width) {
        itemWidth = width;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_resource_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        GootsResourcesBean resource = resources.get(position);
        if (itemWidth > 0) {
            // The width is written into the card's layout params only when positive.
            holder.itemView.getLayoutParams().width = itemWidth;
        }
        holder.titleView.setText(resource.getTitle());
        holder.authorView.setText(resource.getCreator_real_name());
        // Glide loads the resource url into the cover view, tied to the adapter's context.
        Glide.with(context).load(resource.getUrl()).into(holder.coverView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, so it stays right
                // after rows move. A row being removed reports NO_POSITION and is ignored.
                int pos = holder.getLayoutPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final TextView titleView;
        final TextView authorView;

        ViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_resource_cover);
            titleView = itemView.findViewById(R.id.tv_resource_title);
            authorView = itemView.findViewById(R.id.tv_resource_author);
        }
    }
}
