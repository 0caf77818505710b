/*
 * Lists strings in sub_item rows and reports a tapped row's position to the OnItemClickListener;
 * when built with type "quiz", the text is enlarged.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;

import java.util.ArrayList;

public class TextItemAdapter extends RecyclerView.Adapter<TextItemAdapter.ItemViewHolder> {

    /**
     * The constructors replace this empty list with the caller's list itself, so changes the
     * caller makes show up after a refresh; a null list makes getItemCount throw.
     */
    ArrayList<String> items = new ArrayList<>();
    Context context;
    String type;
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        public ItemViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_item);
        }
    }

    OnItemClickListener listener;

    public TextItemAdapter(FaqAskModifyQuestion2Activity context, ArrayList<String> list) {
        this.context = context;
        items = list;
    }

    public TextItemAdapter(FragmentActivity context, ArrayList<String> list) {
        this.context = context;
        items = list;
    }

    public TextItemAdapter(FragmentActivity context, ArrayList<String> list, String type) {
        this.context = context;
        items = list;
        this.type = type;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // Only quiz rows get the 18sp size; other types keep the layout's size.
        if (type!=null && type.equals("quiz")){
            holder.textView.setTextSize(18);
        }
        String item = items.get(position);
        holder.textView.setText(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called with no null check, so setOnItemClickListener must run
                // before any row can be tapped; the position passed is the one captured at bind
                // time.
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public TextItemAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sub_item,parent,false);
        return new ItemViewHolder(view);
    }
    public interface OnItemClickListener{
        public void onItemClick(int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
