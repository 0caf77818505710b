/*
 * @SerializedName maps the keys global_title, child_nodes and zh-CN onto Java names; zh-CN is no
 * valid identifier, so its annotation is required. childNodes holds the same type, so a whole
 * chapter tree parses recursively.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One chapter node of a textbook in the tag service, with its children.
 */
public class TagViewChapterBean implements Serializable {
    private String id;
    @SerializedName("global_title")
    private GlobalTitle globalTitle;
    @SerializedName("child_nodes")
    private List<TagViewChapterBean> childNodes;

    public String getId() {
        return id;
    }

    public GlobalTitle getGlobalTitle() {
        return globalTitle;
    }

    public List<TagViewChapterBean> getChildNodes() {
        return childNodes;
    }

    public static class GlobalTitle implements Serializable {
        @SerializedName("zh-CN")
        private String zhCN;

        public String getZhCN() {
            return zhCN;
        }
    }
}
