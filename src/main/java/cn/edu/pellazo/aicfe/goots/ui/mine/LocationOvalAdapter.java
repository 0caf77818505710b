/*
 * Draws one indicator image per badge and marks only the one at selectedPosition as selected, so
 * its drawable state can show which badge is current. Selection starts at the first item, and
 * setSelectedPosition rebinds every row to move it.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.BadgeBean;

import java.util.List;

public class LocationOvalAdapter extends RecyclerView.Adapter<LocationOvalAdapter.OvalViewHolder> {

    private Context context;
    private List<BadgeBean> badges;
    private int selectedPosition = 0;

    public LocationOvalAdapter(Context context, List<BadgeBean> badges) {
        this.context = context;
        this.badges = badges;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull OvalViewHolder holder, int i) {
        if (i < badges.size() && badges.get(i) != null) {
            // Only the selected state is set; the badge data itself is not read.
            holder.icon.setSelected(selectedPosition == i);
        }
    }

    @NonNull
    @Override
    public OvalViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new OvalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_loacation_oval, viewGroup,false));
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh is used because both the old and the new selected rows must be rebound.
        // Any index, even out of range, is stored, which leaves no row selected.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return badges == null ? 0 : badges.size();
    }

    class OvalViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        public OvalViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_location);
        }
    }
}
