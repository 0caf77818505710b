/*
 * Lists badges in item_badge rows for picking one, showing each badge's name, a level label or a
 * not-obtained label, and its icon. Row taps are forwarded to a listener set through
 * setOnBadgeClickListener. For obtained badges, both the label and the icon use the level from the
 * user's record rather than the badge's own level. Unobtained ones use the badge level with the
 * normal icon.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;

import com.wutong.imagesharelib.ImageLoader;

import java.util.List;

public class BadgeSelectAdapter extends RecyclerView.Adapter<BadgeSelectAdapter.BadgeItemViewHolder> {

    private OnBadgeClickListener listener;
    private Context context;
    private List<BadgeBean> badges;

    public BadgeSelectAdapter(Context context, List<BadgeBean> badges) {
        this.context = context;
        this.badges = badges;
    }

    /**
     * The view argument is not passed on. The listener is read at click time, so one set after
     * binding still receives taps.
     */
    private void dispatchItemClick(int position, BadgeBean badge, View v) {
        if (listener != null) {
            listener.onBadgeClick(position, badge);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BadgeItemViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (position < badges.size() && badges.get(position) != null) {
            BadgeBean badge = badges.get(position);
            holder.nameText.setText(badge.getName());
            int level = badge.getLevel();
            if (badge.getUserObtainBadge() != null) {
                holder.descText.setText("LV." + badge.getUserObtainBadge().getLevel());
                level = badge.getUserObtainBadge().getLevel();
            } else {
                holder.descText.setText("未获得");
            }
            ImageLoader.getInstance().displayImage(context, "",
                    BadgeUtils.getBadgeIconResId(context, badge.getType(), level, badge.getUserObtainBadge() != null),
                    holder.icon);
            holder.itemView.setOnClickListener(v -> dispatchItemClick(position, badge, v));
        }
    }

    @NonNull
    @Override
    public BadgeItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new BadgeItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_badge, viewGroup,false));
    }

    public void setOnBadgeClickListener(OnBadgeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return badges == null ? 0 : badges.size();
    }

    class BadgeItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameText;
        private TextView descText;

        public BadgeItemViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_badge);
            nameText = itemView.findViewById(R.id.tv_badge_name);
            descText = itemView.findViewById(R.id.tv_badge_desc);
        }
    }

    /**
     * Receives the adapter position captured at bind time and the badge bound at that position.
     */
    public interface OnBadgeClickListener {
        void onBadgeClick(int position, BadgeBean badge);
    }

}
