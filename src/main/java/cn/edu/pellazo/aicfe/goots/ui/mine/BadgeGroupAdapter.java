/*
 * Shows badge categories as rows, each with a title and a nested three-column grid of that
 * category's badges. Every bind builds a new BadgeSelectAdapter and grid layout for the row's
 * inner list. It gives the inner adapter the badge click listener held here, so one listener
 * serves the badges of all groups.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.BadgeParentBean;

import java.util.List;

/**
 * 徽章分组：每组一个分类标题和一个徽章网格（BadgeSelectAdapter），徽章点击交给监听
 */
public class BadgeGroupAdapter extends RecyclerView.Adapter<BadgeGroupAdapter.GroupViewHolder> {

    private Context context;
    private List<BadgeParentBean> groups;
    /**
     * Read only when a row is bound. Set it before the list is shown; rows bound earlier keep the
     * old listener until they are bound again.
     */
    private BadgeSelectAdapter.OnBadgeClickListener listener;

    public BadgeGroupAdapter(Context context, List<BadgeParentBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setOnBadgeClickListener(BadgeSelectAdapter.OnBadgeClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.item_badge_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
        BadgeParentBean group = groups.get(position);
        holder.categoryText.setText(group.getCategory_name());
        // A new inner adapter on each bind stops a recycled row from showing the badges of the
        // group it displayed before.
        BadgeSelectAdapter badgeAdapter = new BadgeSelectAdapter(context, group.getBadgeList());
        badgeAdapter.setOnBadgeClickListener(listener);
        // Every bind also replaces the inner list's layout manager with a new three-column grid.
        holder.badgeList.setLayoutManager(new GridLayoutManager(context, 3));
        holder.badgeList.setAdapter(badgeAdapter);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView categoryText;
        RecyclerView badgeList;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            categoryText = itemView.findViewById(R.id.tv_category);
            badgeList = itemView.findViewById(R.id.rv_badge_list);
        }
    }
}
