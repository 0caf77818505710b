package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * Draws the rows of one kind of chapter tree node: its name, a check box for picking it and an
 * arrow that expands it when it has children.
 */
public abstract class NodeRenderer {

    /** Whether this renderer draws nodes holding this data. */
    public abstract boolean accepts(NodeData data);

    public int getLayoutId() {
        return R.layout.slp_faq_chapter_node_item;
    }

    public void bind(NodeViewHolder holder, TreeNode node) {
        ((TextView) holder.findViewById(R.id.tvNode)).setText(node.getContent().getName());
        ((CheckBox) holder.findViewById(R.id.cbNode)).setChecked(node.isSelected());
        View arrow = holder.findViewById(R.id.ivNode);
        arrow.setVisibility(node.isLeaf() ? View.INVISIBLE : View.VISIBLE);
        arrow.setRotation(node.isExpanded() ? 90 : 0);
    }

    public static class NodeViewHolder extends RecyclerView.ViewHolder {

        public NodeViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }
}
