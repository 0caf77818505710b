/*
 * Shows a series-course test, with every sub-item of every question as one numbered row of
 * checkboxes. Rows come from items(), which flattens the questions on each call, so row positions
 * and numbers run on across questions. A choice's selected flag and an item's answered flag live
 * on the beans themselves, so a click changes the bean and then rebinds the row. In read-only
 * mode, correct choices are shown checked as well, and every box is disabled.
 */
package cn.edu.pellazo.aicfe.goots.ui.serial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestItemChoicesBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestItemsBean;
import cn.edu.pellazo.aicfe.goots.bean.SerialItemTestQuestionBean;

/**
 * 系列课测试题：每个小题一行，选项可选（单选、判断只留一个，多选可多个）；只读时不可再改
 */
public class SerialItemTestAdapter extends RecyclerView.Adapter<SerialItemTestAdapter.Holder> {
    private final Context context;
    private final List<SerialItemTestQuestionBean> questions;
    /**
     * False by default, so choices can be changed until setReadOnly(true) is called.
     */
    private boolean readOnly;

    public SerialItemTestAdapter(Context context, List<SerialItemTestQuestionBean> questions) {
        this.context = context;
        this.questions = questions;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        // Every row is rebound so the boxes pick up the new enabled and checked state.
        notifyDataSetChanged();
    }

    /**
     * This builds a new list on every call, in question order and then item order. Questions with
     * null items add nothing.
     */
    private List<SerialItemTestItemsBean> items() {
        List<SerialItemTestItemsBean> items = new ArrayList<>();
        for (SerialItemTestQuestionBean question : questions) {
            if (question.getItems() != null) {
                items.addAll(question.getItems());
            }
        }
        return items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_serial_test, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SerialItemTestItemsBean item = items().get(position);
        // The number counts across all questions; for example, the first item after a three-item
        // question shows "4.".
        holder.prompt.setText((position + 1) + ". " + (item.getPrompt() == null ? "" : item.getPrompt()));
        // The holder may be reused, so the boxes from its previous row are removed first.
        holder.choices.removeAllViews();
        List<SerialItemTestItemChoicesBean> choices = item.getChoices();
        if (choices == null) {
            return;
        }
        for (SerialItemTestItemChoicesBean choice : choices) {
            CheckBox box = new CheckBox(context);
            // A null identifier gives no prefix, and "A" gives "A. ".
            String identifier = choice.getIdentifier() == null ? "" : choice.getIdentifier() + ". ";
            box.setText(identifier + (choice.getContent() == null ? "" : choice.getContent()));
            // In read-only mode, the user's own choices and the correct ones are both shown
            // checked.
            box.setChecked(choice.isSelected() || (readOnly && choice.isTrueChoice()));
            box.setEnabled(!readOnly);
            box.setOnClickListener(v -> {
                // A click flips this choice's stored state, not the box's own state.
                boolean selected = !choice.isSelected();
                // For any type other than multiple_choice, selecting clears every choice first, so
                // only one remains. Deselecting leaves the others as they are.
                if (selected && !"multiple_choice".equals(item.getType())) {
                    for (SerialItemTestItemChoicesBean other : choices) {
                        other.setSelected(false);
                    }
                }
                choice.setSelected(selected);
                // The item stays answered while any choice is selected. For example, unselecting
                // the last selected choice sets it to false.
                item.setAnswered(selected || anySelected(choices));
                // Rebinding redraws every box of the row from the beans, which shows cleared
                // choices as unchecked.
                notifyItemChanged(holder.getAdapterPosition());
            });
            holder.choices.addView(box);
        }
    }

    private static boolean anySelected(List<SerialItemTestItemChoicesBean> choices) {
        for (SerialItemTestItemChoicesBean choice : choices) {
            if (choice.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // The count is recomputed from the questions each time, so changes to their items show
        // after a notify.
        return items().size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView prompt;
        final LinearLayout choices;

        Holder(View view) {
            super(view);
            prompt = view.findViewById(R.id.tv_prompt);
            choices = view.findViewById(R.id.ll_choices);
        }
    }
}
