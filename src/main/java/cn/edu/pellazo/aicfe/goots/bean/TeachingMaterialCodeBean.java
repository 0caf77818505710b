/*
 * Describes one coded entry by its id, name, parent_id and slug.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import java.io.Serializable;

public class TeachingMaterialCodeBean implements Serializable {
    private int id;
    private String name;
    /**
     * parent_id is a plain int, so an unset parent reads as 0, the same as a parent_id explicitly
     * set to 0.
     */
    private int parent_id;
    private String slug;

    /**
     * The no-argument constructor leaves the ints at 0 and the strings null, so the bean can be
     * filled field by field through setters.
     */
    public TeachingMaterialCodeBean() {
    }

    public TeachingMaterialCodeBean(int id, String name, int parent_id, String slug) {
        this.id = id;
        this.name = name;
        this.parent_id = parent_id;
        this.slug = slug;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }
}
