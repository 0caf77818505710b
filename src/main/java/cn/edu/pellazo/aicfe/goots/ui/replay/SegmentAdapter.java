/*
 * Lists the video parts of a lesson, one named row each, and highlights the selected part. A click
 * first moves the highlight to the clicked row and then hands its position and Segment to the
 * listener. The caller can also set the highlight through setSelectedPosition. Segment is
 * Serializable so its instances can be put into a Bundle or Intent.
 */
package cn.edu.pellazo.aicfe.goots.ui.replay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * 课程视频片段列表：每个片段一行，选中的片段高亮，点击交给调用方播放
 */
public class SegmentAdapter extends RecyclerView.Adapter<SegmentAdapter.Holder> {

    /** One part of a lesson's video: its address and the name shown for it. */
    public static class Segment implements Serializable {
        private final String url;
        private final String name;

        public Segment(String url, String name) {
            this.url = url;
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }
    }

    public interface OnSegmentClickListener {
        void onSegmentClick(int position, Segment segment);
    }

    private final Context context;
    /**
     * Held by reference; the caller owns the list and must notify after changing it.
     */
    private final List<Segment> segments;
    private final OnSegmentClickListener listener;
    /**
     * -1 means no part is selected, since no row has that position.
     */
    private int selectedPosition = -1;

    public SegmentAdapter(Context context, List<Segment> segments, OnSegmentClickListener listener) {
        this.context = context;
        this.segments = segments;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full rebind is needed because both the old and the new row change their highlight.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_segment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Segment segment = segments.get(position);
        holder.name.setText(segment.getName());
        holder.name.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int index = holder.getAdapterPosition();
            // A row that is being removed has no position, and its click is ignored.
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            // The highlight moves before the listener runs, so the listener sees the new selection
            // already drawn. The segment passed to it is looked up by the position at click time.
            setSelectedPosition(index);
            if (listener != null) {
                listener.onSegmentClick(index, segments.get(index));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return segments == null ? 0 : segments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_segment_name);
        }
    }
}
