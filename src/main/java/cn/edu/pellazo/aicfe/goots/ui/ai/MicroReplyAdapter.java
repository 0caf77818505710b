/*
 * Binds a list of top-level discussion comments to rows. Each row shows the author's name with
 * badge icons, a creation time and the text, plus a collapsible nested list when the comment has
 * replies. Each bind builds a fresh ReplyAdapter for that comment's replies and routes its press
 * and long-press events back through the one MicroReplyListener given at construction. Expansion
 * state lives on the bean through setOpenReply, so a recycled row is restored from the bean on the
 * next bind rather than from the view. Clicks, own-comment long presses and expansions are
 * reported outward; the adapter itself never changes the list.
 */
package cn.edu.pellazo.aicfe.goots.ui.ai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.MicroReplyBean;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DateUtils;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;
import cn.edu.pellazo.aicfe.goots.utils.UriPathUtils;
import cn.edu.pellazo.aicfe.goots.view.BitmapSpan;

import java.util.List;

public class MicroReplyAdapter extends RecyclerView.Adapter<MicroReplyAdapter.MicroReplyViewHolder>{
    /**
     * The caller's list is stored as given; a null list yields zero rows.
     */
    private List<MicroReplyBean> replies;
    private Context context;
    /**
     * May be null; every place that calls it checks for null first.
     */
    private MicroReplyListener listener;

    public MicroReplyAdapter(Context context, List<MicroReplyBean> replies, MicroReplyListener listener) {
        this.context = context;
        this.replies = replies;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return replies == null ? 0 : replies.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MicroReplyViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Positions at or past the list's size bind nothing.
        if (position < replies.size()){
            MicroReplyBean reply = replies.get(position);

            SpannableStringBuilder span = new SpannableStringBuilder();
            // The current user's own comments get a prefix around the name and a three-character
            // 【我】 placeholder. The icon span runs from span.length() - 3 to the end, exactly those
            // three characters, so the placeholder is drawn as the icon.
            if (TextUtils.equals(AppPreferences.getInstance().getUserId(),reply.getUserId())){
                span.append("我（");
                span.append(reply.getUserName());
                span.append("） 【我】");
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_me);
                span.setSpan(new BitmapSpan(context,UriPathUtils.scaleBitmap(bitmap, DensityUtils.dp2px(10F), DensityUtils.dp2px(10F))),
                        span.length() - 3, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Long press is offered only on the user's own comments. The else branch clears it
                // because a recycled row may still carry the listener from an earlier own comment.
                holder.itemView.setOnLongClickListener(v -> onItemLongClick(reply, v));
            }else {
                holder.itemView.setOnLongClickListener(null);
                span.append(reply.getUserName());
            }
            // TEACHER appends " 【教师】", five characters, and the icon covers the last four, leaving
            // the space as a gap. Any role other than STUDENT, a null role included, falls to the
            // manager badge. There " 【管理员】" is six characters and the icon covers the last five.
            if (TextUtils.equals(reply.getRole(),"TEACHER")){
                span.append(" 【教师】");
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_teacher);
                span.setSpan(new BitmapSpan(context,UriPathUtils.scaleBitmap(bitmap, DensityUtils.dp2px(32F), DensityUtils.dp2px(17F))),
                        span.length() - 4, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if (!TextUtils.equals(reply.getRole(),"STUDENT")){
                span.append(" 【管理员】");
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_manager);
                span.setSpan(new BitmapSpan(context,UriPathUtils.scaleBitmap(bitmap, DensityUtils.dp2px(32F), DensityUtils.dp2px(17F))),
                        span.length() - 5, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.nameView.setText(span);
            // createDate has to match the yyyy-MM-dd HH:mm:ss pattern so it can be parsed before
            // DateUtils.format renders it.
            holder.timeView.setText(DateUtils.format(DateUtils.parse(reply.getCreateDate(),"yyyy-MM-dd HH:mm:ss")));
            holder.contentView.setText(reply.getContent());
            holder.itemView.setOnClickListener(view -> onItemClick(reply, view));

            // Rows with at least one reply show the toggle. The nested list's visibility, label
            // and arrow follow the bean's open flag, so a recycled row shows the state saved by
            // toggleReplies.
            if (reply.getReplyCount() > 0){
                if (reply.isOpenReply()){
                    holder.openReplyText.setText(String.format("收起回复", reply.getReplyCount()));
                    holder.replyList.setVisibility(View.VISIBLE);
                    holder.replyArrow.setImageResource(R.mipmap.icon_unfold_arrow);
                }else {
                    holder.openReplyText.setText(String.format("展开%d条回复", reply.getReplyCount()));
                    holder.replyList.setVisibility(View.GONE);
                    holder.replyArrow.setImageResource(R.mipmap.icon_fold_arrow);
                }
                holder.openReplyLayout.setVisibility(View.VISIBLE);
                // A new layout manager and adapter are attached on every bind, so the nested list
                // always reflects this comment's current reply list.
                holder.replyList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));

                ReplyAdapter adapter = new ReplyAdapter(context, reply.getReplyList(), new ReplyAdapter.ReplyListener() {
                    @Override
                    public void onReplyLongPressed(int replyPos, MicroReplyBean nestedReply) {
                        // Nested long presses are forwarded only when the nested reply belongs to
                        // the current user; ReplyAdapter applies the same test before calling
                        // here.
                        if (TextUtils.equals(AppPreferences.getInstance().getUserId(),nestedReply.getUserId())){
                            if (listener != null){
                                listener.onReplyLongClicked(reply,nestedReply);
                            }
                        }
                    }

                    @Override
                    public void onReplyPressed(int replyPos, MicroReplyBean reply) {
                        if (listener != null){
                            listener.onReplyClicked(reply);
                        }
                    }
                });
                holder.replyList.setAdapter(adapter);

                // position is captured at bind time and is what onReplyExpanded later receives.
                holder.openReplyLayout.setOnClickListener(view -> toggleReplies(holder, reply, position, view));
            }else {
                // With no replies, both the toggle and the nested list are hidden, undoing any
                // state left on a recycled row.
                holder.openReplyLayout.setVisibility(View.GONE);
                holder.replyList.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Returning true consumes the long press, so the row's click listener does not also fire.
     */
    private boolean onItemLongClick(MicroReplyBean reply, View view) {
        if (listener != null){
            listener.onItemLongClicked(reply);
        }
        return true;
    }

    private void onItemClick(MicroReplyBean reply, View view) {
        if (listener != null){
            listener.onItemClicked(reply);
        }
    }

    /**
     * Decides by the nested list's current visibility, not by the bean flag, then writes the new
     * state back to the bean. Only the expanding direction notifies the listener, with the bound
     * position and the comment id.
     */
    private void toggleReplies(MicroReplyViewHolder holder, MicroReplyBean reply, int position, View view) {
        if (holder.replyList.getVisibility() == View.VISIBLE){
            holder.openReplyText.setText(String.format("展开%d条回复", reply.getReplyCount()));
            holder.replyList.setVisibility(View.GONE);
            holder.replyArrow.setImageResource(R.mipmap.icon_fold_arrow);
            reply.setOpenReply(false);
        }else {
            holder.openReplyText.setText(String.format("收起回复", reply.getReplyCount()));
            holder.replyList.setVisibility(View.VISIBLE);
            holder.replyArrow.setImageResource(R.mipmap.icon_unfold_arrow);
            if (listener != null){
                listener.onReplyExpanded(position,reply.getId());
            }
            reply.setOpenReply(true);
        }
    }

    @NonNull
    @Override
    public MicroReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new MicroReplyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_micro_course_discuss, parent, false));
    }

    /**
     * Caches the row's views; the head image and icon views found in the constructor are kept only
     * in locals.
     */
    class MicroReplyViewHolder extends RecyclerView.ViewHolder{

        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private LinearLayout openReplyLayout;
        private TextView openReplyText;
        private RecyclerView replyList;
        private ImageView replyArrow;
        private View divider;

        public MicroReplyViewHolder(@NonNull View itemView) {
            super(itemView);

            ImageView ivHeadImage = itemView.findViewById(R.id.iv_head_image);
            nameView = itemView.findViewById(R.id.tv_teacher_name);
            ImageView ivMe = itemView.findViewById(R.id.iv_me);
            ImageView ivTeacher = itemView.findViewById(R.id.iv_teacher);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.content);
            openReplyLayout = itemView.findViewById(R.id.ll_open_reply);
            openReplyText = itemView.findViewById(R.id.tv_reply_open);
            replyArrow = itemView.findViewById(R.id.iv_reply_arrow);
            replyList = itemView.findViewById(R.id.rv_reply);
            divider = itemView.findViewById(R.id.line);
        }
    }

    /**
     * onReplyClicked and onReplyLongClicked come from the nested list, the item callbacks from the
     * comment row itself, and onReplyExpanded from opening a collapsed reply list.
     */
    public interface MicroReplyListener{
        void onReplyClicked(MicroReplyBean reply);

        void onReplyLongClicked(MicroReplyBean reply, MicroReplyBean nestedReply);

        void onItemClicked(MicroReplyBean reply);

        void onItemLongClicked(MicroReplyBean reply);

        void onReplyExpanded(int pos, int commentId);
    }


}
