/*
 * Binds a list of specials to rows that each show one poster image, which Glide loads from the
 * special's app poster URL. A click hands the owner both the current position and the special at
 * that position, so the owner does not have to keep its own index.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;

/**
 * 全部专题：每行一张专题海报，点击交给 OnSpecialClickListener
 */
public class SpecialAdapter extends RecyclerView.Adapter<SpecialAdapter.Holder> {

    public interface OnSpecialClickListener {
        void onSpecialClick(int position, SpecialBean item);
    }

    private final Context context;
    private final List<SpecialBean> specials;
    /**
     * May be null; clicks are then ignored.
     */
    private final OnSpecialClickListener listener;

    public SpecialAdapter(Context context, List<SpecialBean> specials, OnSpecialClickListener listener) {
        this.context = context;
        this.specials = specials;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_special, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Glide.with(context).load(specials.get(position).getApp_poster_pic()).into(holder.poster);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the position at click time keeps the reported item in step with the list
                // after changes. NO_POSITION is skipped, so specials.get is never called with -1.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onSpecialClick(pos, specials.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return specials == null ? 0 : specials.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView poster;

        Holder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.iv_special_poster);
        }
    }
}
