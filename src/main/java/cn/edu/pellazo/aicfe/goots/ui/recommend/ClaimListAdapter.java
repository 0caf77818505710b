/*
 * Lists coaching requests. Each row shows the content, the creation time formatted as
 * year-month-day hour:minute, and a status label. statusText maps the status fields to that label;
 * it is static and package-visible, so it needs no adapter instance. A tap passes the bound claim
 * and the row's current position to the listener.
 */
package cn.edu.pellazo.aicfe.goots.ui.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.CoachClaimBean;
import cn.edu.pellazo.aicfe.goots.utils.TimeUtils;

import java.util.List;

/**
 * 辅导发布列表：每行显示内容、时间和状态，点击交给监听
 */
public class ClaimListAdapter extends RecyclerView.Adapter<ClaimListAdapter.ClaimViewHolder> {

    private Context context;
    private List<CoachClaimBean> claims;
    private OnClaimClickListener listener;

    public ClaimListAdapter(Context context, List<CoachClaimBean> claims, OnClaimClickListener listener) {
        this.context = context;
        this.claims = claims;
        this.listener = listener;
    }

    /**
     * Status 1 reads isClaimed (0 waiting, 1 claimed, 2 cancelled), status 2 is finished, as on the detail page.
     */
    static String statusText(CoachClaimBean claim) {
        // Example: status 1 with isClaimed 2 gives 已取消. Status 2 gives 已结束 whatever isClaimed
        // holds. Any other status, or an unknown isClaimed under status 1, gives an empty label.
        if (claim.getStatus() == 1) {
            switch (claim.getIsClaimed()) {
                case 0:
                    return "待认领";
                case 1:
                    return "已认领";
                case 2:
                    return "已取消";
                default:
                    return "";
            }
        } else if (claim.getStatus() == 2) {
            return "已结束";
        }
        return "";
    }

    @NonNull
    @Override
    public ClaimViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ClaimViewHolder(LayoutInflater.from(context).inflate(R.layout.item_coach_claim, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ClaimViewHolder holder, int position) {
        CoachClaimBean claim = claims.get(position);
        holder.contentText.setText(claim.getContent());
        // A null creation date shows as empty text and never reaches TimeUtils.format.
        holder.timeText.setText(claim.getCreateDate() == null ? "" : TimeUtils.format(claim.getCreateDate(), "yyyy-MM-dd HH:mm"));
        holder.statusText.setText(statusText(claim));
        // The listener is optional; without one, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClaimClick(claim, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return claims == null ? 0 : claims.size();
    }

    static class ClaimViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView timeText;
        TextView statusText;

        ClaimViewHolder(@NonNull View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
            timeText = itemView.findViewById(R.id.tv_time);
            statusText = itemView.findViewById(R.id.tv_status);
        }
    }

    public interface OnClaimClickListener {
        void onClaimClick(CoachClaimBean claim, int position);
    }
}
