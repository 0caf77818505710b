/*
 * Lays out the images first and then, when allowed, one trailing add cell: positions below
 * imageCount are images, and the position after them is the add cell. The add cell appears only
 * when the add button is on, the grid is editable and fewer than MAX_IMAGES images are present.
 * Clicks report the holder's position at click time to the listener. The list is held by
 * reference, and neither it nor the setters trigger a refresh, so the caller must notify the
 * adapter after changes.
 */
package cn.edu.pellazo.aicfe.goots.ui.coach;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cn.edu.pellazo.aicfe.goots.R;

import java.io.File;
import java.util.List;

/**
 * 图片网格：显示本地或网络图片，可编辑时每张带删除按钮，末尾可带添加按钮（最多 5 张）
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    /**
     * With 4 images and the add button on there are 5 cells, 4 images and the add cell; with 5
     * images the add cell is dropped, and 5 cells remain.
     */
    private static final int MAX_IMAGES = 5;
    private Context context;
    private List<String> images;
    /**
     * A new grid is editable, while its add button stays off until it is set.
     */
    private boolean editable = true;
    private boolean showAddButton;
    private ImageClickListener listener;

    public ImageGridAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }

    public void setOnImageClickListener(ImageClickListener listener) {
        this.listener = listener;
    }

    private int imageCount() {
        return images == null ? 0 : images.size();
    }

    private boolean hasAddCell() {
        return showAddButton && editable && imageCount() < MAX_IMAGES;
    }

    @Override
    public int getItemCount() {
        return imageCount() + (hasAddCell() ? 1 : 0);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        if (position < imageCount()) {
            String path = images.get(position);
            // A path starting with "http", which includes https, loads as a URL; any other path
            // loads as a local file.
            if (path.startsWith("http")) {
                Glide.with(context).load(path).into(holder.imageView);
            } else {
                Glide.with(context).load(new File(path)).into(holder.imageView);
            }
            // Set on every bind because holders are reused between image cells and the add cell.
            holder.deleteView.setVisibility(editable ? View.VISIBLE : View.GONE);
            holder.imageView.setOnClickListener(v -> {
                if (listener != null) {
                    // getAdapterPosition is read at click time, so it follows later inserts and
                    // removals; during a layout pass it can be NO_POSITION.
                    listener.onImageClick(holder.getAdapterPosition());
                }
            });
            holder.deleteView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onDeleteClick(holder.getAdapterPosition());
                }
            });
        } else {
            // Cancels any Glide load left over from when this holder showed an image, so that load
            // cannot later replace the add icon.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.icon_image_add);
            holder.deleteView.setVisibility(View.GONE);
            holder.imageView.setOnClickListener(v -> {
                if (listener != null) {
                    // The position reported here equals the image count at the time of the click.
                    listener.onAddClick(holder.getAdapterPosition());
                }
            });
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView deleteView;

        ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
            deleteView = itemView.findViewById(R.id.img_del);
        }
    }

    public interface ImageClickListener {
        void onImageClick(int position);

        void onDeleteClick(int position);

        void onAddClick(int position);
    }
}
