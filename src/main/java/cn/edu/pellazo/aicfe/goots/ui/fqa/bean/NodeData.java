package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

/**
 * What one node of the textbook chapter tree carries: its shown name, its id and its level
 * ("first", "second", "thirdly"; empty for the "all" entry).
 */
public abstract class NodeData {
    private final String name;
    private final String id;
    private final String level;

    protected NodeData(String name, String id, String level) {
        this.name = name;
        this.id = id;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }
}
