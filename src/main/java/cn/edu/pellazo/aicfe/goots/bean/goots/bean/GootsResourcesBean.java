/*
 * A serializable holder for one resource entry: nine string fields and one int field, each with a
 * plain getter and setter and no checks. Any string may be null, and weighted_point reads 0 until
 * it is set. GootsResourcesResult carries a list of these together with a total.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import java.io.Serializable;

/**
 * There is no serialVersionUID, so the JVM derives one from the class shape; adding or renaming a
 * field changes it, and a copy serialized before that change can no longer be read back.
 */
public class GootsResourcesBean implements Serializable {
    private String creator_id;
    private String id;
    private String url;
    private String creator_real_name;
    private String asset_id;
    private String asset_type;
    private String origin;
    private String title;
    private String upload_origin;
    /**
     * An int rather than an Integer, so an unset value reads as 0 and cannot be told apart from a
     * real zero.
     */
    private int weighted_point;

    public String getCreator_id() {
        return creator_id;
    }

    public void setCreator_id(String creator_id) {
        this.creator_id = creator_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreator_real_name() {
        return creator_real_name;
    }

    public void setCreator_real_name(String creator_real_name) {
        this.creator_real_name = creator_real_name;
    }

    public String getAsset_id() {
        return asset_id;
    }

    public void setAsset_id(String asset_id) {
        this.asset_id = asset_id;
    }

    public String getAsset_type() {
        return asset_type;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUpload_origin() {
        return upload_origin;
    }

    public void setUpload_origin(String upload_origin) {
        this.upload_origin = upload_origin;
    }

    public int getWeighted_point() {
        return weighted_point;
    }

    public void setWeighted_point(int weighted_point) {
        this.weighted_point = weighted_point;
    }
}
