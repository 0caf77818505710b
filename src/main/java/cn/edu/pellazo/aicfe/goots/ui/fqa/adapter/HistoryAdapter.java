/*
 * Shows a list of strings, one history_item row each, with the text placed in the R.id.item view.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class HistoryAdapter  extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder>{

    ArrayList<String> items = new ArrayList<>();
    private Context context;

    public HistoryAdapter(FragmentActivity context, ArrayList<String> history) {
        this.context = context;
        // The caller's list is stored by reference, so the caller must notify the adapter after
        // changing it.
        this.items = history;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull HistoryViewHolder holder, int position) {

        String item = items.get(position);
        holder.textView.setText(item);

    }

    @NonNull
    @NotNull
    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // Inflates with the activity passed to the constructor instead of the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public HistoryViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item);
        }
    }
}
