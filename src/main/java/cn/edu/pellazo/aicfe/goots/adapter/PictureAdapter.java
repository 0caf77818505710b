/*
 * Shows up to MAX_COUNT picked images from local file paths, plus one trailing add cell while the
 * list is below that limit. Every row uses item_picture, and a row is the add cell when its
 * position falls past the end of paths; binding toggles the add label and delete mark to match.
 * Taps are only reported through onAddClick and onDelete. Changing paths and notifying the adapter
 * is left to the listener.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * The feedback's chosen pictures (local paths), each with a delete mark, and after them an add
 * cell while fewer than MAX_COUNT are chosen.
 */
public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {

    /**
     * Once this many paths are held, the add cell is dropped.
     */
    public static final int MAX_COUNT = 5;

    public interface ActionListener {
        void onDelete(int position);

        void onAddClick(int position);
    }

    /**
     * The caller's list, read on each bind and count, so edits to it show after a notify.
     */
    private final List<String> paths;
    private final Context context;
    private ActionListener actionListener;

    public PictureAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        boolean addCell = position >= paths.size();
        holder.addView.setVisibility(addCell ? View.VISIBLE : View.GONE);
        holder.deleteView.setVisibility(addCell ? View.GONE : View.VISIBLE);
        if (!addCell) {
            // Loaded from a File so Glide reads the local path.
            Glide.with(context).load(new File(paths.get(position))).into(holder.imageView);
        } else {
            // Cancels any load still pending on this recycled view and blanks it, so the add cell
            // does not show an earlier picture.
            Glide.with(context).clear(holder.imageView);
            holder.imageView.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position read at click time; the check against paths.size() makes a whole-row
                // tap act only on the add cell, so tapping a picture does nothing.
                int pos = holder.getLayoutPosition();
                if (actionListener != null && pos != RecyclerView.NO_POSITION && pos >= paths.size()) {
                    actionListener.onAddClick(pos);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getLayoutPosition();
                // Only real pictures can be deleted; the delete mark is hidden on the add cell as
                // well.
                if (actionListener != null && pos != RecyclerView.NO_POSITION && pos < paths.size()) {
                    actionListener.onDelete(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Example: 3 paths give 4 rows, the last being the add cell; 5 paths give 5 rows and no
        // add cell.
        return paths.size() < MAX_COUNT ? paths.size() + 1 : paths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView addView;
        final ImageView deleteView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_picture);
            addView = itemView.findViewById(R.id.tv_picture_add);
            deleteView = itemView.findViewById(R.id.iv_picture_delete);
        }
    }
}
