/*
 * Binds a list of menu labels and colors each row by state: the selected position, positions up to
 * enabledLimit, or positions beyond it. Clicks reach the listener given to the constructor only
 * for positions at or below enabledLimit. enabledLimit starts at -1, so no row is clickable until
 * setEnabledLimit is called. That call clamps negative values to 0.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;

import java.util.List;

public class FloatingMenuAdapter extends
    RecyclerView.Adapter<FloatingMenuAdapter.MenuViewHolder> {

  private List<String> items;
  private OnItemClickListener listener;
  private Context context;
  private int selectedPosition = 0;
  private int enabledLimit = -1;

  public interface OnItemClickListener {

    void onItemClick(int position);
  }

  public FloatingMenuAdapter(Context context, List<String> list,
      OnItemClickListener listener) {
    this.context = context;
    this.items = list;
    this.listener = listener;
  }

  private void onItemClicked(int position, View view) {
    // Rows past the limit still receive the tap, but it is dropped here. For example, with a limit
    // of 2, tapping row 4 does nothing.
    if (position <= enabledLimit) {
      if (listener != null) {
        listener.onItemClick(position);
      }
    }
  }

  @Override
  public void onBindViewHolder(@NonNull MenuViewHolder holder, final int position) {
    if (position < items.size()) {
      // Selection is checked first, so a selected row gets the selected color even when it lies
      // past the limit. Example: with limit 2 and selected 0, row 0 gets the selected color, rows
      // 1 and 2 the enabled color, and rows 3 onward the disabled color.
      if (position == selectedPosition) {
        holder.menuText.setTextColor(Color.parseColor("#3FD1AD"));
      } else if (position > enabledLimit) {
        holder.menuText.setTextColor(Color.parseColor("#999999"));
      } else {
        holder.menuText.setTextColor(Color.parseColor("#666666"));
      }
      holder.menuText.setText(items.get(position));
      holder.menuText.setOnClickListener(v -> {
        onItemClicked(position, v);
      });
    }
  }

  @NonNull
  @Override
  public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new MenuViewHolder(
        LayoutInflater.from(context)
            .inflate(R.layout.slp_faq_question_detail_answer_fragment_item_floating_item, parent,
                false));
  }

  /**
   * Any call enables at least row 0, because negatives become 0.
   */
  public void setEnabledLimit(int limit) {
    enabledLimit = (limit < 0) ? 0 : limit;
    notifyDataSetChanged();
  }

  public void setSelectedPosition(int position) {
    this.selectedPosition = position;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    if (items == null) {
      return 0;
    }
    return items.size();
  }

  public class MenuViewHolder extends RecyclerView.ViewHolder {

    private TextView menuText;

    public MenuViewHolder(@NonNull View itemView) {
      super(itemView);
      menuText = itemView.findViewById(R.id.tv_menu);
    }
  }
}
