/*
 * Shows the rows of a network check, each with a left text and a right text. Each text falls back
 * to a second field when the first is empty.
 */
package cn.edu.pellazo.aicfe.goots.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.Detection;

/** The network check's rows: what was checked, and its result (or the address and round trip). */
public class DetectionAdapter extends RecyclerView.Adapter<DetectionAdapter.ViewHolder> {

    private final List<Detection> items;
    private final Context context;

    public DetectionAdapter(List<Detection> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_detection, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Detection item = items.get(position);
        // An item with a null or empty content shows its ip instead.
        holder.contentView.setText(TextUtils.isEmpty(item.getContent()) ? item.getIp() : item.getContent());
        // An item with a null or empty result shows its speed instead.
        holder.resultView.setText(TextUtils.isEmpty(item.getResult()) ? item.getSpeed() : item.getResult());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView contentView;
        final TextView resultView;

        ViewHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_detection_content);
            resultView = itemView.findViewById(R.id.tv_detection_result);
        }
    }
}
