package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * A 单元 of a textbook in the chapter tree.
 */
public class UnitNode extends NodeData {

    public UnitNode(String name, String id, String level) {
        super(name, id, level);
    }
}
