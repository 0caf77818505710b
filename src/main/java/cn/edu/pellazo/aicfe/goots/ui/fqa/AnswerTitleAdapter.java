/*
 * Binds a list of accepted answers to a row of numbered titles, one per answer, and highlights the
 * title at selectedIndex. The host registers a listener through setOnItemClickListener to learn
 * which title was tapped. It calls setSelectedIndex to move the highlight, which rebinds every
 * row. The index starts at 0, so the first title is highlighted until the host says otherwise.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.goots.AcceptedAnswer;
import cn.edu.pellazo.aicfe.goots.utils.NumberFormatUtils;

import java.util.List;

public class AnswerTitleAdapter extends RecyclerView.Adapter<AnswerTitleAdapter.TitleViewHolder>{

    private List<AcceptedAnswer> answers;
    private Context context;
    /**
     * Index of the row drawn with the highlighted text color and background. It stays 0 until
     * setSelectedIndex is called, and a value outside the list highlights no row.
     */
    private int selectedIndex = 0;
    private OnItemClickListener itemClickListener; // 定义一个点击事件的监听器

    public AnswerTitleAdapter(Context context, List<AcceptedAnswer> answers){
        this.context = context;
        this.answers = answers;
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TitleViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_faq_answer_title, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TitleViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // A null answer leaves the row unbound, so its view keeps what it was last bound with.
        // Titles count from 1: position 0 shows the label followed by the formatted "1".
        if (position < answers.size() && answers.get(position) != null) {
            // 设置 TextView 的文本和样式
            holder.titleText.setText("回答" + NumberFormatUtils.format(String.valueOf(position + 1)));
            // 设置点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Reports the position captured when this row was bound. The adapter does
                        // not change selectedIndex on a click, so the listener must call
                        // setSelectedIndex for the highlight to move.
                        itemClickListener.onItemClick(position); // 触发点击事件
                    }
                }
            });
            // 设置背景或高亮显示当前选中的 item
            if (selectedIndex == position) {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
                holder.itemView.setBackgroundResource(R.drawable.shape_radius6_3fd1ad);
            } else {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.color_66));
                holder.itemView.setBackgroundResource(R.drawable.shape_radius4_f7f7f7);
            }
        }

    }

    @Override
    public int getItemCount() {
        if(answers == null){
            return 0;
        }
        return answers.size();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder{
        private TextView titleText;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.text_view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Rebinds every visible row rather than just the old and new selection, since
     * notifyDataSetChanged gives no finer change information.
     */
    public void setSelectedIndex(int selectedIdx){
        this.selectedIndex = selectedIdx;
        notifyDataSetChanged();
    }

}
