/*
 * Shows image paths as square cells, with a trailing add cell while there are fewer than five
 * images. Paths that decode as local files are drawn directly, http paths load through Glide, and
 * other paths are reported through onImageMissing. Tapping an image opens ImageViewbigActivity
 * with the whole list and the index; tapping the add cell calls onAddClicked. Deleting a cell
 * removes the path from the shared list and rebinds the grid.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.crop.util.ScreenUtils;
import cn.edu.pellazo.aicfe.goots.ui.fqa.ImageViewbigActivity;
import cn.edu.pellazo.aicfe.goots.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片适配器
 */
public class ImageGridAdapter extends RecyclerView.Adapter {

    /**
     * This is the caller's list, and the delete button changes it in place.
     */
    private List<String> images;
    private Context context;
    /**
     * Optional; while it is null, missing images and clicks on the add cell are ignored.
     */
    private OnImageActionListener listener;

    public ImageGridAdapter(List<String> images,Context context) {
        this.images = images;
        this.context = context;
    }

    public void setOnImageActionListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {

        //总数+1
        int count = images == null ? 1 : images.size() + 1;
        // A null list gives 1 (only the add cell), 3 images give 4, and 4 give 5. Five images give
        // 6, which is more than 5, so 5 are returned and there is no add cell; 7 images give 7.
        if (count > 5) {
            return images.size();
        }else {
            return count;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ImageViewHolder holder = (ImageViewHolder) viewHolder;

        //设置图片宽高
        ViewGroup.LayoutParams layoutParams;
        layoutParams = holder.imageView.getLayoutParams();
        int screenWidth = ScreenUtils.getDisplayMetrics(context).widthPixels;
        //因为宽度里面有padding值所以要减掉30
        int width = (screenWidth - DensityUtils.dp2px(30.0F)) / 5;
        layoutParams.width = width;
        layoutParams.height = width;
        holder.imageView.setLayoutParams(layoutParams);

        // Positions at or past the list size are the add cell.
        if (images != null && position < images.size()) {

            // This branch handles paths that are local files. A path that fails to decode is
            // tried as an http path below.
            Bitmap bitmap = BitmapFactory.decodeFile(images.get(position));
            if (null != bitmap){
                holder.imageView.setImageBitmap(bitmap);
                holder.deleteView.setVisibility(View.VISIBLE);
            }else if (images.get(position).startsWith("http")) {
                Glide.with(context)
                        .load(images.get(position))
                        .into(holder.imageView);
                holder.deleteView.setVisibility(View.VISIBLE);
            }else {
                if (listener != null) {
                    listener.onImageMissing(position);
                }
            }
        } else {

            // The add cell has nothing to delete, so the delete icon is hidden.
            holder.imageView.setImageResource(R.mipmap.icon_image_add);
            holder.deleteView.setVisibility(View.GONE);
        }
        // The click listeners capture the bound position. The full rebind after each delete
        // refreshes them.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (images != null && position < images.size()) {
                    //查看图片

                    ArrayList arrayList = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        arrayList.add(images.get(i));
                    }
                    Intent intent = new Intent(context, ImageViewbigActivity.class);
                    intent.putExtra("document", arrayList);
                    intent.putExtra("index", position);
                    intent.putExtra("state", "conceal");
                    context.startActivity(intent);
                }else {

                    if (listener != null){
                        listener.onAddClicked(position);
                    }
                }
            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //删除图片
                images.remove(position);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ImageView deleteView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            RelativeLayout rlImage = itemView.findViewById(R.id.rl_image);
            imageView = itemView.findViewById(R.id.image);
            deleteView = itemView.findViewById(R.id.img_del);

        }
    }

    /**
     * Implemented by the host to handle paths that cannot be shown and requests to add an image.
     */
    public interface OnImageActionListener {
        void onImageMissing(int position);
        void onAddClicked(int position);
    }
}
