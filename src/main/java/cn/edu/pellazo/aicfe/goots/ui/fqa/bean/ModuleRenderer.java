package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * Draws the 模块 rows of the chapter tree.
 */
public class ModuleRenderer extends NodeRenderer {

    @Override
    public boolean accepts(NodeData data) {
        return data instanceof ModuleNode;
    }
}
