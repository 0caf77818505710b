/*
 * Binds QuestionItemBean items into item_faq_center_new rows with a title and a status label, and
 * fills the subtitle line according to the mode given to setMode. Mode 102 builds a "range/answer
 * count/date" line and swaps the status label for the delete icon on items flagged by isDel. Mode
 * 103 shows only the answer count, and any other mode leaves the subtitle untouched. Row taps
 * reach the listener set through setOnQuestionClickListener with the position and bean.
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
import cn.edu.pellazo.aicfe.goots.bean.goots.QuestionItemBean;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {
    /**
     * Starts at 0, which matches neither 102 nor 103 until setMode is called.
     */
    private int mode;
    private Context context;
    private List<QuestionItemBean> items;
    private OnQuestionClickListener listener;

    public QuestionAdapter(Context context, List<QuestionItemBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
        if (position >= items.size() || items.get(position) == null) {
            return;
        }
        final QuestionItemBean bean = items.get(position);
        holder.title.setText(TextUtils.isEmpty(bean.getTitle()) ? "" : bean.getTitle());
        // Hidden first on every bind; only mode 102 may show it again.
        holder.deleteIcon.setVisibility(View.GONE);

        if ("resolved".equals(bean.getStatus())) {
            setStatusLabel(holder.status, "已解决", R.color.color_3fd1ad, R.mipmap.label_resolved);
        } else if ("unresolved".equals(bean.getStatus())) {
            setStatusLabel(holder.status, "待解答", R.color.color_ff5c5c, R.mipmap.label_unanswered);
        } else if ("waiting".equals(bean.getStatus())) {
            setStatusLabel(holder.status, "待采纳", R.color.color_f5a623, R.mipmap.label_to_adopted);
        }
        if (mode == 102){
            StringBuffer sb = new StringBuffer();
            // The range segment is added only for a non-empty target_range. "all" in any case, and
            // any unknown value, use the all-range label the variable starts with, while
            // "student_visible" and "teacher_visible" pick their own labels.
            if (!TextUtils.isEmpty(bean.getTarget_range())){
                String rangeName = context.getResources().getString(R.string.slp_faq_question_range_all);
                if (TextUtils.isEmpty(bean.getTarget_range()) || bean.getTarget_range().equalsIgnoreCase("all")) {
                    rangeName = context.getResources().getString(R.string.slp_faq_question_range_all);
                }else  if (bean.getTarget_range().equalsIgnoreCase("student_visible")){
                    rangeName = context.getResources().getString(R.string.slp_faq_question_range_student);
                }else {
                    if (bean.getTarget_range().equalsIgnoreCase("teacher_visible")) {
                        rangeName = context.getResources().getString(R.string.slp_faq_question_range_teacher);
                    }
                }
                // Example: target_range "student_visible" with answer_count 2 gives the student
                // label, then "/2个回答", then "/" and the formatted create date when one is present.
                sb.append(rangeName+"/");
            }
            sb.append(bean.getAnswer_count()+"个回答");
            // Only this mode sets the status view's visibility, so in other modes it keeps
            // whatever visibility an earlier bind left.
            holder.deleteIcon.setVisibility(bean.isDel()? View.VISIBLE:View.GONE);
            holder.status.setVisibility(bean.isDel()? View.GONE:View.VISIBLE);
            if (!TextUtils.isEmpty(bean.getCreate_date())){
                // The stored create date is parsed by DateUtils.parse and written back out as
                // yyyy-MM-dd HH:mm:ss in the device's default locale; a new formatter is made on
                // each bind.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String createDate = df.format(DateUtils.parse(bean.getCreate_date()));
                sb.append("/"+createDate);
            }
            holder.answerCount.setText(sb);
        }else if (mode == 103){
            holder.answerCount.setText(bean.getAnswer_count()+"个回答");
        }

        holder.itemView.setOnClickListener(view -> onItemClicked(position, bean, view));
    }

    @NonNull
    @Override
    public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new QuestionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_faq_center_new, parent, false));
    }

    public void setOnQuestionClickListener(OnQuestionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private void onItemClicked(int pos, QuestionItemBean bean, View parent) {
        if (listener != null) {
            listener.onQuestionClick(pos, bean);
        }
    }

    /**
     * Stores the mode without notifying the adapter, so rows already on screen keep the old mode's
     * text until they are bound again.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {
        private TextView status;
        private TextView title;
        private TextView answerCount;
        private ImageView deleteIcon;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            status = itemView.findViewById(R.id.tv_status);
            title = itemView.findViewById(R.id.tv_title);
            answerCount = itemView.findViewById(R.id.tv_answer_count);
            deleteIcon = itemView.findViewById(R.id.iv_delete);
        }
    }

    public interface OnQuestionClickListener {
        public void onQuestionClick(int pos, QuestionItemBean bean);
    }

    private void setStatusLabel(TextView status, String text, int textColor, int statusBg) {
        status.setText(text);
        status.setTextColor(context.getResources().getColor(textColor));
        status.setBackgroundResource(statusBg);
    }
}
