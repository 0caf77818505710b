/*
 * Shows a tree of FaqTreeNode items in a RecyclerView by keeping visibleNodes as a flat,
 * depth-first list in which an expanded node is followed by its shown descendants, so a list index
 * is an adapter position. Expanding and collapsing splice children into or out of that list and
 * report the exact ranges. Checking clears every check in the tree and rebinds all rows.
 * refreshNodes copies the list, opens the subtree of each marked node, then diffs the copy against
 * the new list with DiffUtil, and sends changed expand and check flags as Bundle payloads to the
 * three-argument onBindViewHolder. Binders, matched by layout id, create holders, bind rows and
 * name the views whose clicks reach the abstract callbacks.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.FaqTreeBinder;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.FaqTreeBinder.TreeViewHolder;
import cn.edu.pellazo.aicfe.goots.ui.fqa.bean.FaqTreeNode;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableTreeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position i in this list is adapter position i, so every change to it must be matched by a
     * notify call or by a dispatched diff.
     */
    protected List<FaqTreeNode> visibleNodes = new ArrayList<>();

    /**
     * Each binder serves one layout, matched by getLayoutId against the node content's layout id.
     */
    private List<? extends FaqTreeBinder> binders = new ArrayList<>();

    /**
     * Set when a toggle view is clicked, before onNodeClicked runs, so that a subclass can call
     * toggleClickedNode afterwards.
     */
    private TreeViewHolder clickedHolder;
    /**
     * Left padding in pixels per depth level.
     */
    private int indentWidth = 30;

    /**
     * Used only by the constructor, so it notifies nothing.
     */
    private void rebuildVisibleNodes(List<FaqTreeNode> tree) {
        this.visibleNodes.clear();
        this.foreachNode(this.visibleNodes, tree);

    }

    /**
     * Walks the tree in preorder and descends only into expanded nodes. For example, expanded A
     * with children B (collapsed, child D) and C yields A, B, C. A null list adds nothing.
     */
    private void foreachNode(List<FaqTreeNode> accumulator, List<FaqTreeNode> nodes) {
        if (nodes == null) {
            return;
        }

        for (FaqTreeNode n : nodes) {
            accumulator.add(n);
            if (n.isExpand()) {
                this.foreachNode(accumulator, n.getChildren());
            }
        }

    }

    /**
     * Sets the flag on the node and on every descendant, whether or not it is expanded. The result
     * adds up the child count of each expanded node in the subtree, and toggleChecked ignores it.
     * getChildren must not return null here, because the list is iterated directly.
     */
    private int setSubtreeChecked(FaqTreeNode n, boolean isChecked) {
        n.setChecked(isChecked);
        List<FaqTreeNode> children = n.getChildren();
        int total = n.isExpand() ? children.size() : 0;

        for (FaqTreeNode c : children) {
            total += this.setSubtreeChecked(c, isChecked);
        }

        return total;
    }

    /**
     * Reads the node's new value, then clears the check on every visible node and its whole
     * subtree, so at most this one node stays checked. It then rebinds everything rather than
     * diffing.
     */
    private boolean toggleChecked(FaqTreeNode toggleMe) {
        List<FaqTreeNode> nodes = this.visibleNodes;
        // The new value is read before the loop below clears every flag; read afterwards, it would
        // always be true.
        boolean newValue = !toggleMe.isChecked();

        // The recursion ignores expansion, so hidden descendants of the visible nodes are cleared
        // as well.
        for (FaqTreeNode n : nodes) {
            this.setSubtreeChecked(n, false);
        }

        toggleMe.setChecked(newValue);
        // A full rebind with no payload, so onCheckChanged is not called here; the binders redraw
        // the check state.
        this.notifyDataSetChanged();
        return newValue;
    }

    /**
     * The copies keep the old expand and check flags after the live nodes change, which is what
     * the diff compares. If cloning is refused, the live node itself is kept, and that row shows
     * no flag change in the diff.
     */
    private List<FaqTreeNode> copyNodes(List<FaqTreeNode> nodes) {
        List<FaqTreeNode> result = new ArrayList<>();

        for (FaqTreeNode n : nodes) {
            try {
                result.add(n.clone());
            } catch (CloneNotSupportedException e) {
                result.add(n);
            }
        }
        return result;
    }

    /**
     * Selects by isMarked, not isChecked.
     */
    private List<FaqTreeNode> getCheckedNodes() {
        List<FaqTreeNode> nodes = new ArrayList<>();

        for (FaqTreeNode n : this.visibleNodes) {
            if (n.isMarked()) {
                nodes.add(n);
            }
        }

        return nodes;
    }

    /**
     * Inserts the node's children from start onward, skipping any already in the list but still
     * counting them, and recurses into expanded children, or into every child when insertExpanded
     * is set. It returns how far it advanced. For example, with children X (expanded, one child Y)
     * and Z at start 5: X goes to 5, Y to 6 and Z to 7, and the method returns 3.
     */
    private int insertChildren(FaqTreeNode node, int start, boolean insertExpanded) {
        int ptr = 0;

        for (FaqTreeNode child : (List<FaqTreeNode>) node.getChildren()) {
            if (this.visibleNodes.indexOf(child) < 0) {
                this.visibleNodes.add(start + ptr, child);
            }

            ++ptr;
            // With insertExpanded set, collapsed children are opened too, because the recursive
            // call toggles them at its end.
            if (child.isExpand() || insertExpanded) {
                ptr += this.insertChildren(child, start + ptr, insertExpanded);
            }
        }

        // Toggles only when the node is collapsed, so it is always expanded on return.
        if (!node.isExpand()) {
            node.toggle();
        }

        return ptr;
    }

    /**
     * The old list is the snapshot argument and the new list is the live visibleNodes. Items match
     * when their content is equal. Contents match when the expand and check flags also agree. Old
     * rows with null content never match anything.
     */
    private void dispatchDiff(final List<FaqTreeNode> flattenedTree) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                FaqTreeNode oldNode = flattenedTree.get(oldItemPosition);
                FaqTreeNode newNode = visibleNodes.get(newItemPosition);
                return oldNode.getContent() != null &&
                        // compare data
                        oldNode.getContent().equals(newNode.getContent()) &&
                        // compare flags
                        oldNode.isExpand() == newNode.isExpand() &&
                        oldNode.isChecked() == newNode.isChecked();

            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                FaqTreeNode oldNode = flattenedTree.get(oldItemPosition);
                FaqTreeNode newNode = visibleNodes.get(newItemPosition);
                return oldNode.getContent() != null &&
                        oldNode.getContent().equals(newNode.getContent());
            }

            @Nullable
            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                FaqTreeNode oldNode = flattenedTree.get(oldItemPosition);
                FaqTreeNode newNode = visibleNodes.get(newItemPosition);
                Bundle diffBundle = new Bundle();

                if (oldNode.isExpand() != newNode.isExpand()) {
                    diffBundle.putBoolean("expand", newNode.isExpand());
                }
                if (oldNode.isChecked() != newNode.isChecked()) {
                    diffBundle.putBoolean("check", newNode.isChecked());
                }

                // A null payload makes RecyclerView do a full rebind instead of a partial one.
                return diffBundle.size() == 0 ? null : diffBundle;
            }

            @Override
            public int getNewListSize() {
                return visibleNodes.size();
            }

            @Override
            public int getOldListSize() {
                return flattenedTree.size();
            }
        });

        // visibleNodes must already hold its final state, because the result is applied to this
        // adapter as it stands.
        diffResult.dispatchUpdatesTo(this);

    }

    /**
     * Copies the list before changing it, then opens the full subtree of each marked node in
     * place. The copy is returned so it can serve as the old list for the diff.
     */
    private List<FaqTreeNode> snapshotVisibleNodes() {
        List<FaqTreeNode> originalVisibleNodes = copyNodes(this.visibleNodes);

        for (FaqTreeNode n : getCheckedNodes()) {
            // The index is looked up on each pass because earlier insertions shift later nodes.
            int idxParent = this.visibleNodes.indexOf(n);

            // add children to visible list below the parent position
            insertChildren(n, idxParent + 1, true);
        }
        return originalVisibleNodes;
    }

    // removeFlags == false ==> rendered nodes only

    private int removeChildren(FaqTreeNode nodeToRemove, boolean removeRoot, boolean removeFlags) {
        // With removeFlags false, the method removes the node's children and recurses only into
        // expanded children. With it true, it also collapses each expanded child and recurses into
        // every child. It returns the count removed. For example, if expanded A has B (expanded,
        // two children) and C, then 2 + 2 = 4.
        int visibleSize = 0;
        if (!nodeToRemove.isLeaf()) {
            List<FaqTreeNode> allChildren = nodeToRemove.getChildren();

            visibleSize += allChildren.size();
            // removeAll matches by equals, wherever the children sit in the list.
            this.visibleNodes.removeAll(allChildren);

            for (FaqTreeNode child : allChildren) {
                if (child.isExpand() && removeFlags) {
                    child.toggle();
                }

                if (child.isExpand() || removeFlags) {
                    visibleSize += removeChildren(child, false, removeFlags);
                }
            }
        }

        // Toggles without checking the flag; toggleExpand calls this only on an expanded node, so
        // here it collapses the node.
        if (removeRoot) {
            nodeToRemove.toggle();
        }

        return visibleSize;
    }

    /**
     * A null tree leaves the list empty.
     */
    public ExpandableTreeAdapter(List<FaqTreeNode> tree, List<? extends FaqTreeBinder> binders) {
        this.binders = binders;
        if (tree != null) {
            this.rebuildVisibleNodes(tree);
        }
    }

    @Override
    public int getItemCount() {
        return visibleNodes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is a layout resource id, which onCreateViewHolder inflates directly, so
        // every node needs non-null content.
        return this.visibleNodes.get(position).getContent().getLayoutId();
    }

    public TreeViewHolder getClickedHolder() {
        return this.clickedHolder;
    }

    /**
     * Depends on a toggle-view click having stored a holder; if none was stored, toggleExpand
     * receives null.
     */
    public void toggleClickedNode() {
        this.toggleExpand(this.getClickedHolder());
    }

    public void refreshNodes() {

        List<FaqTreeNode> lastSnapshot = this.snapshotVisibleNodes();
        this.dispatchDiff(lastSnapshot);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // inject padding (based on the current level)
        int padding = indentWidth * this.visibleNodes.get(position).getDepth();
        // A node at depth 2 gets 60 px of left padding, and the other paddings are set to 0.
        holder.itemView.setPadding(padding, 0, 0, 0);

        // Listeners are set again on every bind and look up the node through getLayoutPosition
        // when clicked, so they follow the row as it moves.
        for (FaqTreeBinder dataBinder : this.binders) {
            // match binder's marker to the specific node
            if (dataBinder.getLayoutId() == this.visibleNodes.get(position).getContent().getLayoutId()) {
                // bind data
                dataBinder.bindView(holder, position, this.visibleNodes.get(position));

                // attach listeners
                if (dataBinder.getToggleViewId() != 0) {
                    TreeViewHolder treeHolder = (TreeViewHolder) holder;
                    // The click does not expand anything itself. It passes the opposite of the
                    // current expand flag, and the subclass decides what to do, for example by
                    // calling toggleClickedNode.
                    treeHolder.findView(dataBinder.getToggleViewId()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setClickedHolder((TreeViewHolder) holder);
                            onNodeClicked((TreeViewHolder) holder, v, !visibleNodes.get(holder.getLayoutPosition()).isExpand(), visibleNodes.get(holder.getLayoutPosition()));
                        }
                    });
                }

                if (dataBinder.getClickViewId() != 0) {
                    ((TreeViewHolder) holder).findView(dataBinder.getClickViewId()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }

                // Check clicks go straight to toggleChecked.
                if (dataBinder.getCheckViewId() != 0) {
                    ((TreeViewHolder) holder).findView(dataBinder.getCheckViewId()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleChecked(visibleNodes.get(holder.getLayoutPosition()));
                        }
                    });
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

        // Starts with the first binder's holder, which is replaced by that of the last binder
        // whose layout id matches; binders must not be empty.
        RecyclerView.ViewHolder vh = this.binders.get(0).createViewHolder(v);
        for (FaqTreeBinder dataBinder : this.binders) {
            if (dataBinder.getLayoutId() == viewType) {
                vh = dataBinder.createViewHolder(v);
            }
        }
        return vh;
    }

    public void setClickedHolder(TreeViewHolder clickedHolder) {
        this.clickedHolder = clickedHolder;
    }

    /**
     * onNodeClicked fires on toggle clicks, onExpandChanged from toggleExpand and from "expand"
     * payloads, and onCheckChanged only from "check" payloads.
     */
    public abstract void onNodeClicked(TreeViewHolder holder, View clickedView, boolean expandToggle, FaqTreeNode treeNode);
    public abstract void onExpandChanged(TreeViewHolder holder, View expandView, boolean shouldExpand, FaqTreeNode treeNode);
    public abstract void onCheckChanged(TreeViewHolder holder, View checkView, boolean shouldCheck, FaqTreeNode treeNode);

    public void toggleExpand(TreeViewHolder holder) {
        FaqTreeNode n = this.visibleNodes.get(holder.getLayoutPosition());
        boolean willExpand = !n.isExpand();
        // This is the first position after the node, where its children start.
        int idxParent = this.visibleNodes.indexOf(n) + 1;
        if (!willExpand) {
            int size = this.removeChildren(n, true, false);
            notifyItemRangeRemoved(idxParent, size);
        } else {
            int size = this.insertChildren(n, idxParent, false);
            notifyItemRangeInserted(idxParent, size);
        }

        // The holder's position still points at the same node, because only rows after it were
        // inserted or removed.
        this.onExpandChanged(holder, holder.findView(this.visibleNodes.get(holder.getLayoutPosition()).getContent().getToggleViewId()), willExpand, n);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

        if (payloads != null && !payloads.isEmpty()) {

            // Only the first payload is read. Its Bundle holds keys only for the flags that
            // changed.
            Bundle bundle = (Bundle) payloads.get(0);
            FaqTreeNode n = this.visibleNodes.get(position);
            for (String key : bundle.keySet()) {
                if ("expand".equals(key) && n.getContent().getToggleViewId() != 0) {
                    TreeViewHolder treeHolder = (TreeViewHolder) holder;
                    this.onExpandChanged(treeHolder, treeHolder.findView(n.getContent().getToggleViewId()), bundle.getBoolean(key), n);
                }

                if ("check".equals(key) && n.getContent().getCheckViewId() != 0) {
                    TreeViewHolder treeHolder = (TreeViewHolder) holder;
                    this.onCheckChanged(treeHolder, treeHolder.findView(n.getContent().getCheckViewId()), bundle.getBoolean(key), n);
                }
            }
        }

        // The base implementation calls the two-argument onBindViewHolder, so a full bind follows
        // the callbacks even when a payload exists.
        super.onBindViewHolder(holder, position, payloads);
    }


}
