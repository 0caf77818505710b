package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the chapter tree: its content, its children, and whether it is expanded and
 * selected.
 */
public class TreeNode<T extends NodeData> {
    private final T content;
    private final List<TreeNode> childList = new ArrayList<>();
    private TreeNode parent;
    private boolean expanded;
    private boolean selected;

    public TreeNode(T content) {
        this.content = content;
    }

    public void addChild(TreeNode child) {
        child.parent = this;
        childList.add(child);
    }

    public T getContent() {
        return content;
    }

    public List<TreeNode> getChildList() {
        return childList;
    }

    public boolean isLeaf() {
        return childList.isEmpty();
    }

    /** 0 for a root, one more for each level below it. */
    public int getDepth() {
        return parent == null ? 0 : parent.getDepth() + 1;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
