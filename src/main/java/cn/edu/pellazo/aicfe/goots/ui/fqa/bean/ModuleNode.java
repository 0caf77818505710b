package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * A 模块 of a textbook in the chapter tree.
 */
public class ModuleNode extends NodeData {

    public ModuleNode(String name, String id, String level) {
        super(name, id, level);
    }
}
