/*
 * Holds one message: a from_id String, an int id, content, a create_time String and a list of
 * image Strings.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;
import java.util.List;

public class MessageInfo implements Serializable {
    private String from_id;
    private int id;
    private String content;
    private String create_time;
    /**
     * images is a plain list of Strings, stored and returned by reference; it is null until set,
     * which callers must distinguish from an empty list.
     */
    private List<String> images;

    public String getFrom_id() {
        return from_id;
    }

    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
