/*
 * Flattens the tree into visibleNodes by a walk that descends only into expanded nodes, then picks
 * each row's layout from the first renderer that accepts the node's content. Tap handlers change
 * the node's own flags before calling the abstract hooks. Rows are rebuilt only in refresh, so it
 * (or initNodes) must run before the list is first shown and again after a toggle.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.edu.pellazo.aicfe.goots.R;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.NodeRenderer;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.TreeNode;

/**
 * Shows a tree of nodes as a list: the roots, and below each expanded node its children, indented
 * by depth. A tap on a row's arrow flips its expanded state and reports onToggleView and onToggle;
 * the owner calls refresh() to show the change. A tap on its check box flips its selection and
 * reports onSelect.
 */
public abstract class TreeAdapter extends RecyclerView.Adapter<NodeRenderer.NodeViewHolder> {
    /**
     * Indent per depth level in dp: depth 2 at density 3 gives 16 × 3 × 2 = 96 px of left padding.
     */
    private static final int INDENT_DP = 16;
    private final List<TreeNode> roots;
    private final List<? extends NodeRenderer> renderers;
    private final List<TreeNode> visibleNodes = new ArrayList<>();

    public TreeAdapter(List<TreeNode> roots, List<? extends NodeRenderer> renderers) {
        this.roots = roots;
        this.renderers = renderers;
    }

    public abstract void onToggle(NodeRenderer.NodeViewHolder holder, View view, boolean expand, TreeNode node);

    public abstract void onToggleView(NodeRenderer.NodeViewHolder holder, View view, boolean expand, TreeNode node);

    public abstract void onSelect(NodeRenderer.NodeViewHolder holder, View view, boolean selected, TreeNode node);

    public void initNodes() {
        refresh();
    }

    /** Rebuilds the shown rows from the tree's expanded states. */
    public void refresh() {
        visibleNodes.clear();
        addVisible(roots);
        notifyDataSetChanged();
    }

    /**
     * Pre-order: each node comes right before its visible children, and a collapsed node hides its
     * whole subtree whatever its children's own flags say.
     */
    private void addVisible(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            visibleNodes.add(node);
            if (node.isExpanded()) {
                addVisible(node.getChildList());
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        TreeNode node = visibleNodes.get(position);
        // The first accepting renderer's index is the view type, so list order settles overlaps;
        // if none accepts, type 0 is used, so renderers needs at least one entry.
        for (int i = 0; i < renderers.size(); i++) {
            if (renderers.get(i).accepts(node.getContent())) {
                return i;
            }
        }
        return 0;
    }

    @NonNull
    @Override
    public NodeRenderer.NodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(renderers.get(viewType).getLayoutId(), parent, false);
        return new NodeRenderer.NodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final NodeRenderer.NodeViewHolder holder, int position) {
        final TreeNode node = visibleNodes.get(position);
        renderers.get(getItemViewType(position)).bind(holder, node);
        float density = holder.itemView.getResources().getDisplayMetrics().density;
        // setPadding replaces all four sides, so the layout's own top, right and bottom padding
        // become 0.
        holder.itemView.setPadding((int) (INDENT_DP * density * node.getDepth()), 0, 0, 0);
        holder.findViewById(R.id.ivNode).setOnClickListener(v -> {
            if (node.isLeaf()) {
                return;
            }
            boolean expand = !node.isExpanded();
            // The flag is set before the hooks run so they see the new state.
            node.setExpanded(expand);
            onToggleView(holder, v, expand, node);
            onToggle(holder, v, expand, node);
        });
        holder.findViewById(R.id.cbNode).setOnClickListener(v -> {
            boolean selected = !node.isSelected();
            node.setSelected(selected);
            onSelect(holder, v, selected, node);
        });
    }

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }
}
