package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * Draws the 课节 rows of the chapter tree.
 */
public class SectionRenderer extends NodeRenderer {

    @Override
    public boolean accepts(NodeData data) {
        return data instanceof SectionNode;
    }
}
