/*
 * Binds a list of BadgeBean items into item_badge_page rows, showing each badge's icon, level
 * label and name, then one of two layouts depending on whether the user has obtained it.
 * Unobtained badges show their full unlock condition in the unlock-time field and hide the doc
 * text. Obtained ones show the first segment of the condition, the unlock date and the doc text.
 * Icon lookup goes through BadgeUtils.getBadgeIconResId, which picks highlighted or normal artwork
 * from the obtained state.
 */
package cn.edu.pellazo.aicfe.goots.ui.mine;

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
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;

import com.wutong.imagesharelib.ImageLoader;

import java.util.Date;
import java.util.List;

public class BadgeAdapter extends RecyclerView.Adapter<BadgeAdapter.BadgeViewHolder> {

    Context context;
    List<BadgeBean> badges;

    public BadgeAdapter(Context context, List<BadgeBean> badges) {
        this.context = context;
        this.badges = badges;
    }

    @Override
    public void onBindViewHolder(@NonNull BadgeViewHolder holder, int i) {
        // The bounds and null checks leave a row's views untouched when the entry is missing, so a
        // recycled holder keeps whatever the previous bind wrote.
        if (i < badges.size() && badges.get(i) != null) {
            BadgeBean badge = badges.get(i);
            // The icon is looked up from the badge's own type and level, in its highlighted form
            // only when a user record is attached; the URL argument is empty and the resource id
            // is passed alongside it.
            ImageLoader.getInstance().displayImage(context, "",
                    BadgeUtils.getBadgeIconResId(context, badge.getType(), badge.getLevel(), badge.getUserObtainBadge() != null),
                    holder.icon);
            holder.descText.setText("LV." + badge.getLevel());
            holder.nameText.setText(badge.getName());

            if (badge.getUserObtainBadge() == null){
                holder.watchCountText.setVisibility(View.GONE);
                // The pattern matches the literal two-character sequences backslash-r and
                // backslash-n in the text, not real control characters, and turns them into line
                // breaks; for example 'Watch 5 lessons\r\nEarn points' becomes two lines.
                String conditionDescribe = badge.getConditionDescribe().replace("\\r\\n", "\n");
                holder.unlockTimeText.setText(conditionDescribe);
                holder.docText.setVisibility(View.INVISIBLE);
            }else {
                holder.watchCountText.setVisibility(View.VISIBLE);
                String conditionDescribe = badge.getConditionDescribe();
                // Only the part before the first backslash is shown once the badge is obtained
                if (conditionDescribe.contains("\\")){
                    // With the same example text, the watch-count field shows only 'Watch 5
                    // lessons'.
                    conditionDescribe = conditionDescribe.substring(0, conditionDescribe.indexOf("\\"));
                }
                holder.watchCountText.setText(conditionDescribe);
                Date createDate = badge.getUserObtainBadge().getCreateDate();
                // The creation date of the user's badge record is formatted as a date with no time
                // part.
                holder.unlockTimeText.setText("解锁时间：" + DateUtils.formatTime(createDate.getTime(), "yyyy-MM-dd"));
                holder.docText.setVisibility(View.VISIBLE);
                holder.docText.setText(badge.getDoc());
            }
        }
    }

    @NonNull
    @Override
    public BadgeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new BadgeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_badge_page, viewGroup,false));
    }

    @Override
    public int getItemCount() {
        return badges == null ? 0 : badges.size();
    }

    class BadgeViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameText;
        private TextView descText;
        private TextView watchCountText;
        private TextView unlockTimeText;
        private TextView docText;

        public BadgeViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_badge);
            descText = itemView.findViewById(R.id.tv_badge_desc);
            nameText = itemView.findViewById(R.id.tv_badge_name);
            watchCountText = itemView.findViewById(R.id.tv_watch_count);
            unlockTimeText = itemView.findViewById(R.id.tv_unlock_time);
            docText = itemView.findViewById(R.id.tv_badge_doc);
        }
    }
}
