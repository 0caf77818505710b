/*
 * Renders each nested reply as one styled line in a single TextView: the author, an optional arrow
 * and target user, then a colon and the text. Names, badges and the colon are grey (color_99) and
 * the content darker (color_33). Placeholder text is replaced by scaled icon bitmaps through
 * BitmapSpan. The owning adapter supplies the list and a ReplyListener. Presses are always
 * forwarded, and long presses only for the current user's own replies.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.UriPathUtils;
import cn.edu.pellazo.aicfe.goots.view.BitmapSpan;

import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder>{
    /**
     * In MicroReplyAdapter this is the parent comment's reply list; null gives zero rows.
     */
    private List<MicroReplyBean> replies;
    private Context context;
    private ReplyListener listener;

    public ReplyAdapter(Context context, List<MicroReplyBean> replies, ReplyListener listener) {
        this.context = context;
        this.replies = replies;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ReplyViewHolder holder, int position) {

        if (position < this.replies.size()){
            MicroReplyBean reply = this.replies.get(position);

            SpannableStringBuilder span = new SpannableStringBuilder();
            // Cleared first because holders are recycled; only the own-reply branch below sets it
            // again.
            holder.itemView.setOnLongClickListener(null);
            // The author part is built only when a user name exists; with an empty name the line
            // begins directly with the target or the content.
            if (!TextUtils.isEmpty(reply.getUserName())){
                // The span is still empty here, so colouring from 0 to its length covers exactly
                // the author text. The icon then replaces the trailing three-character 【我】.
                if (TextUtils.equals(AppPreferences.getInstance().getUserId(),reply.getUserId())){
                    span.append("我（");
                    span.append(reply.getUserName());
                    span.append("） 【我】");
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_99)),
                            0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_me);
                    span.setSpan(new BitmapSpan(context,
                                    UriPathUtils.scaleBitmap(bitmap, DensityUtils.dp2px(10F), DensityUtils.dp2px(10F))),
                            span.length() - 3, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.itemView.setOnLongClickListener(v -> onReplyLongClick(reply, position, v));
                }else {
                    span.append(reply.getUserName());
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_99)),
                            0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Same badge rule as the top-level list: TEACHER covers the last four characters
                // of " 【教师】". Any non-STUDENT role, null included, covers the last five of "
                // 【管理员】".
                if (TextUtils.equals(reply.getRole(),"TEACHER")){
                    span.append(" 【教师】");

                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_teacher);
                    span.setSpan(new BitmapSpan(context,
                                    UriPathUtils.scaleBitmap(bitmap, DensityUtils.dp2px(32F), DensityUtils.dp2px(17F))),
                            span.length() - 4, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if (!TextUtils.equals(reply.getRole(),"STUDENT")){
                    span.append(" 【管理员】");

                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_manager);
                    span.setSpan(new BitmapSpan(context,
                                    UriPathUtils.scaleBitmap(bitmap, DensityUtils.dp2px(32F), DensityUtils.dp2px(17F))),
                            span.length() - 5, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // The target part appears only when a target user name is set. The four-character 【回复】
            // is appended and drawn as an arrow icon only if an author was shown before it, so a
            // line without an author starts at the target name.
            if (!TextUtils.isEmpty(reply.getTargetUserName())){
                if (!TextUtils.isEmpty(reply.getUserName())){
                    span.append("【回复】");

                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_right_arrow_solid99);
                    span.setSpan(new BitmapSpan(context,
                                    UriPathUtils.scaleBitmap(bitmap, DensityUtils.dp2px(10F), DensityUtils.dp2px(10F))),
                            span.length() - 4, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // start records the offset before the appended text, so the grey colour covers
                // only the target's part and not the author text already in the span.
                if (TextUtils.equals(AppPreferences.getInstance().getUserId(),reply.getTargetUserId())){
                    int start = span.length();
                    span.append("我（");
                    span.append(reply.getTargetUserName());
                    span.append("） 【我】");
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_99)),
                            start, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_me);
                    span.setSpan(new BitmapSpan(context,
                                    UriPathUtils.scaleBitmap(bitmap, DensityUtils.dp2px(10F), DensityUtils.dp2px(10F))),
                            span.length() - 3, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }else {
                    // The colour range is counted back from the end by the name's length. For
                    // example, with 10 characters already in the span and a 3-character target
                    // name, it covers offsets 10 to 13.
                    span.append(reply.getTargetUserName());
                    span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_99)),
                            span.length() - reply.getTargetUserName().length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The target's role picks its badge by the same TEACHER / non-STUDENT rule used
                // for the author.
                if (TextUtils.equals(reply.getTargetUserRole(),"TEACHER")){
                    span.append(" 【教师】");

                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_teacher);
                    span.setSpan(new BitmapSpan(context,
                                    UriPathUtils.scaleBitmap(bitmap, DensityUtils.dp2px(32F), DensityUtils.dp2px(17F))),
                            span.length() - 4, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if (!TextUtils.equals(reply.getTargetUserRole(),"STUDENT")){
                    span.append(" 【管理员】");

                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_manager);
                    span.setSpan(new BitmapSpan(context,
                                    UriPathUtils.scaleBitmap(bitmap, DensityUtils.dp2px(32F), DensityUtils.dp2px(17F))),
                            span.length() - 5, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Empty content adds neither the colon nor any text. Otherwise the colon is grey and
            // the content is coloured by counting back its length from the end, as for the target
            // name.
            if (!TextUtils.isEmpty(reply.getContent())){
                span.append("：");
                span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_99)),
                        span.length() - 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.append(reply.getContent());
                span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_33)),
                        span.length() - reply.getContent().length(), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.contentView.setText(span);
            // position is the one captured at bind time and is passed to onReplyPressed.
            holder.itemView.setOnClickListener(v -> onReplyClick(position, reply, v));
        }
    }

    /**
     * Checks ownership again before notifying. It returns true even when it does not notify, so
     * the long press is always consumed and no click follows.
     */
    private boolean onReplyLongClick(MicroReplyBean reply, int position, View view) {
        if (TextUtils.equals(AppPreferences.getInstance().getUserId(),reply.getUserId())){
            if (listener != null){
                listener.onReplyLongPressed(position, reply);
            }
        }

        return true;
    }

    private void onReplyClick(int position, MicroReplyBean reply, View view) {
        if (listener != null){
            listener.onReplyPressed(position, reply);
        }
    }

    @NonNull
    @Override
    public ReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ReplyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_micro_course_discuss_reply, parent, false));
    }

    @Override
    public int getItemCount() {
        return replies == null ? 0 : replies.size();
    }

    /**
     * Holds only the single TextView that carries the whole composed line.
     */
    class ReplyViewHolder extends RecyclerView.ViewHolder{

        private TextView contentView;

        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);

            contentView = itemView.findViewById(R.id.tv_reply);
        }
    }

    /**
     * Implemented in MicroReplyAdapter, which forwards both events to its own listener.
     */
    public interface ReplyListener{
        void onReplyLongPressed(int replyPos, MicroReplyBean reply);

        void onReplyPressed(int replyPos, MicroReplyBean reply);
    }
}
