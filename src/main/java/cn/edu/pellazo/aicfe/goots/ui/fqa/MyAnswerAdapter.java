/*
 * Binds a list of FaqMyAnswerItemBean items into RecyclerView rows inflated from
 * item_faq_center_new. Each row gets a title, an answer-count line and a status label whose text,
 * color and background follow the item's status. The delete icon is hidden on every bound row.
 * Tapping a row passes its position and bean to the listener set through setOnAnswerClickListener.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.result.FaqMyAnswerItemBean;

import java.util.List;

public class MyAnswerAdapter extends RecyclerView.Adapter<MyAnswerAdapter.AnswerViewHolder> {
    private Context context;
    private List<FaqMyAnswerItemBean> items;
    private OnAnswerClickListener listener;

    public MyAnswerAdapter(Context context, List<FaqMyAnswerItemBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerViewHolder holder, int position) {
        // An out-of-range position or a null entry returns before any view is touched, so a
        // recycled row keeps what its previous bind put there.
        if(position>= items.size()||items.get(position)==null){
            return;
        }
        final FaqMyAnswerItemBean bean = items.get(position);
        holder.title.setText(TextUtils.isEmpty(bean.getTitle()) ? "" : bean.getTitle());
        holder.deleteIcon.setVisibility(View.GONE);
        // The count is joined to the suffix by string concatenation, so an answer number of 3
        // shows as "3个回答".
        holder.answerCount.setText(bean.getAnswerNum()+"个回答");
        // The literal is compared against the status so a null status does not throw; a status
        // outside the three values leaves the label as the last bind set it.
        if ("resolved".equals(bean.getStatus())) {
            setStatusLabel(holder.status, "已解决", R.color.color_3fd1ad, R.mipmap.label_resolved);
        } else if ("unresolved".equals(bean.getStatus())) {
            setStatusLabel(holder.status, "待解答", R.color.color_ff5c5c, R.mipmap.label_unanswered);
        } else if ("waiting".equals(bean.getStatus())) {
            setStatusLabel(holder.status, "待采纳", R.color.color_f5a623, R.mipmap.label_to_adopted);
        }
        // The lambda captures this bind's position, so the listener receives the index the row had
        // when it was last bound.
        holder.itemView.setOnClickListener(view -> onItemClicked(position, bean, view));
    }

    @NonNull
    @Override
    public AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new AnswerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_faq_center_new, parent, false));
    }

    public void setOnAnswerClickListener(OnAnswerClickListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * A tap with no listener registered is ignored.
     */
    private void onItemClicked(int pos, FaqMyAnswerItemBean bean, View parent) {
        if (listener != null) {
            listener.onAnswerClick(pos, bean);
        }
    }

    class AnswerViewHolder extends RecyclerView.ViewHolder {
        private TextView status;
        private TextView title;
        private TextView answerCount;
        private ImageView deleteIcon;

        public AnswerViewHolder(@NonNull View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.tv_status);
            title = itemView.findViewById(R.id.tv_title);
            answerCount = itemView.findViewById(R.id.tv_answer_count);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
        }
    }

    public interface OnAnswerClickListener {
        public void onAnswerClick(int pos, FaqMyAnswerItemBean bean);
    }

    /**
     * The color resource id is resolved to a color through the context before it is applied, while
     * the background is set from the drawable resource id directly.
     */
    private void setStatusLabel(TextView status, String text, int textColor, int statusBg) {
        status.setText(text);
        status.setTextColor(context.getResources().getColor(textColor));
        status.setBackgroundResource(statusBg);
    }
}
