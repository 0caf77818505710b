/*
 * Shows favourite questions from models that carry their own edit mode, selection, pinned and
 * valid flags; the adapter reads them at bind and flips the selection on tap. A row tap in edit
 * mode flips the selection, rebinds the row and reports onItemSelected; outside edit mode it
 * reports onItemClick. The note view has its own tap handling, and long taps go to the listener.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.AttachmentBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteItemBean;
import cn.edu.pellazo.aicfe.goots.bean.goots.FaqFavoriteItemModel;
import cn.edu.pellazo.aicfe.goots.ui.fqa.SlpFavAddStudyActivity;

/**
 * The student's favourite questions: the note written with them, the first picture, a pinned mark
 * and an invalid mark; in edit mode a check box shows the selection and a tap flips it. Taps and
 * long taps go to the listener; outside edit mode a tap on the note opens the note page of that
 * favourite.
 */
public class FaqFavoriteAdapter extends RecyclerView.Adapter<FaqFavoriteAdapter.ViewHolder> {

    public interface ItemActionListener {
        void onItemClick(View view, FaqFavoriteItemModel item, int pos);

        boolean onItemLongClick(View view, FaqFavoriteItemModel item, int pos);

        /** In edit mode, after a tap flipped the item's selection. */
        void onItemSelected(View view, FaqFavoriteItemModel item, int pos);

        /** After an item's data changed, so the list should be loaded again. */
        void onItemsChanged(View view, FaqFavoriteItemModel item, int pos);
    }

    private final Context context;
    /**
     * Held by reference; the selection flag the adapter flips lives on these models, so the caller
     * sees it directly.
     */
    private final List<FaqFavoriteItemModel> items;
    private ItemActionListener listener;

    public FaqFavoriteAdapter(Context context, List<FaqFavoriteItemModel> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_faq_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final FaqFavoriteItemModel item = items.get(position);
        FaqFavoriteItemBean bean = item.getItemBean();
        holder.selectBox.setVisibility(item.isEditMode() ? View.VISIBLE : View.GONE);
        holder.selectBox.setChecked(item.isSelected());
        holder.topView.setVisibility(item.isTop() ? View.VISIBLE : View.GONE);
        // The invalid mark shows only when the model's isValid is false.
        holder.invalidView.setVisibility(item.isValid() ? View.GONE : View.VISIBLE);
        // A model without a bean shows an empty note and no picture.
        holder.experienceView.setText(bean == null ? "" : bean.getExperience());
        List<AttachmentBean> pics = bean == null ? null : bean.getExperience_pic();
        // Only the first picture is loaded; with none, the picture view is hidden.
        if (pics != null && !pics.isEmpty()) {
            holder.picView.setVisibility(View.VISIBLE);
            Glide.with(context).load(pics.get(0).getUrl()).into(holder.picView);
        } else {
            holder.picView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time; NO_POSITION during a removal is ignored.
                int pos = holder.getLayoutPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The model's selection is flipped before the row is rebound, so the check box and
                // the listener both see the new state.
                if (item.isEditMode()) {
                    item.setSelected(!item.isSelected());
                    notifyItemChanged(pos);
                    if (listener != null) {
                        listener.onItemSelected(v, item, pos);
                    }
                } else if (listener != null) {
                    listener.onItemClick(v, item, pos);
                }
            }
        });
        // The note view's own listener takes the taps that land on it. In edit mode it forwards
        // them to the row through performClick so the selection still flips. Outside edit mode it
        // opens the note page instead of calling onItemClick, and only when the context is an
        // Activity.
        holder.experienceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isEditMode()) {
                    holder.itemView.performClick();
                } else if (context instanceof Activity) {
                    SlpFavAddStudyActivity.start((Activity) context, item.getItemBean());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getLayoutPosition();
                // Returns the listener's answer; without a listener or a valid position it returns
                // false, so the long tap is not consumed.
                return listener != null && pos != RecyclerView.NO_POSITION && listener.onItemLongClick(v, item, pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox selectBox;
        final TextView topView;
        final TextView experienceView;
        final TextView invalidView;
        final ImageView picView;

        ViewHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.cb_favorite_select);
            topView = itemView.findViewById(R.id.tv_favorite_top);
            experienceView = itemView.findViewById(R.id.tv_favorite_experience);
            invalidView = itemView.findViewById(R.id.tv_favorite_invalid);
            picView = itemView.findViewById(R.id.iv_favorite_pic);
        }
    }
}
