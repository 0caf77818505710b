/*
 * Renders two item kinds into the same item_message row. The item list is untyped, and each bind
 * checks whether the element is a LiveChatInfo; anything else is cast to MessageInfo. Chat items
 * show only name, time and text and have no row click. Message items compare the sender id with
 * the stored user id to pick the name, add one 64dp thumbnail per image, and, unless in replay
 * mode, make the row clickable. All taps go through one OnMessageClickListener, which is read at
 * click time and so may be set after binding.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.LiveChatInfo;
import cn.edu.pellazo.aicfe.goots.bean.MessageInfo;
import cn.edu.pellazo.aicfe.goots.utils.AppPreferences;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;

/**
 * Messages of a coaching (MessageInfo: the teacher's and the student's, with images) or the chat
 * of a lesson replay (LiveChatInfo). The user's own messages are named "我", the teacher's by
 * the given name. A tap on a message or one of its images tells the listener.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    public interface OnMessageClickListener {
        void onMessageClick(MessageInfo message);

        void onImageClick(MessageInfo message, int position, List<String> images);
    }

    private final Context context;
    /**
     * Holds either MessageInfo or LiveChatInfo elements, depending on the public constructor used;
     * the private constructor takes List<?> so both can share this field.
     */
    private final List<?> items;
    private final String teacherName;
    /**
     * True for the LiveChatInfo constructor or when requested; in replay mode message rows are not
     * clickable, though their thumbnails still are.
     */
    private final boolean replay;
    private OnMessageClickListener listener;

    public MessageAdapter(Context context, List<MessageInfo> messages, String teacherName) {
        this(context, messages, teacherName, false);
    }

    public MessageAdapter(Context context, List<MessageInfo> messages, boolean replay) {
        // With an empty teacher name, messages not sent by the user show a blank name.
        this(context, messages, "", replay);
    }

    public MessageAdapter(Context context, List<LiveChatInfo> chats) {
        this(context, chats, "", true);
    }

    private MessageAdapter(Context context, List<?> items, String teacherName, boolean replay) {
        this.context = context;
        this.items = items;
        this.teacherName = teacherName;
        this.replay = replay;
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object item = items.get(position);
        // Rows are recycled, so thumbnails from an earlier message are removed first, for chat
        // items too.
        holder.imagesLayout.removeAllViews();
        if (item instanceof LiveChatInfo) {
            LiveChatInfo chat = (LiveChatInfo) item;
            holder.nameView.setText(chat.getName());
            holder.timeView.setText(chat.getCreate_time());
            holder.contentView.setText(chat.getContent());
            // Clears any listener a recycled message row may still hold.
            holder.itemView.setOnClickListener(null);
            return;
        }
        final MessageInfo message = (MessageInfo) item;
        // A message with no sender id counts as not the user's.
        boolean mine = message.getFrom_id() != null && message.getFrom_id().equals(AppPreferences.getInstance().getUserId());
        holder.nameView.setText(mine ? "我" : teacherName);
        holder.timeView.setText(message.getCreate_time());
        holder.contentView.setText(message.getContent());
        // A null image list is treated as empty, so no thumbnails are added.
        final List<String> images = message.getImages() == null ? new ArrayList<String>() : message.getImages();
        // Thumbnail side in pixels converted from 64dp; each thumbnail also gets a 6dp right
        // margin.
        int size = DensityUtils.dp2px(64);
        for (int i = 0; i < images.size(); i++) {
            // Copies the loop index into a final local so each click closure keeps its own image
            // index.
            final int index = i;
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = DensityUtils.dp2px(6);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(images.get(i)).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the full image list with the tapped index; for example, a tap on
                        // the second of three images sends 1.
                        listener.onImageClick(message, index, images);
                    }
                }
            });
            holder.imagesLayout.addView(imageView);
        }
        // Replay mode passes null, which also removes a listener left by an earlier bind.
        holder.itemView.setOnClickListener(replay ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMessageClick(message);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView timeView;
        final TextView contentView;
        final LinearLayout imagesLayout;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_message_name);
            timeView = itemView.findViewById(R.id.tv_message_time);
            contentView = itemView.findViewById(R.id.tv_message_content);
            imagesLayout = itemView.findViewById(R.id.ll_message_images);
        }
    }
}
