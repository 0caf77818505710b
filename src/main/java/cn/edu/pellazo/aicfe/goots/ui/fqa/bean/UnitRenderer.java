package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * Draws the 单元 rows of the chapter tree.
 */
public class UnitRenderer extends NodeRenderer {

    @Override
    public boolean accepts(NodeData data) {
        return data instanceof UnitNode;
    }
}
