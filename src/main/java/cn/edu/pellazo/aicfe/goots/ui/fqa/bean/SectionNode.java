package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * A 课节 of a textbook in the chapter tree.
 */
public class SectionNode extends NodeData {

    public SectionNode(String name, String id, String level) {
        super(name, id, level);
    }
}
