/*
 * Serializable holder for a resource package's basic string fields, such as id, title, cover,
 * origins and asset details. It has a plain getter and setter for each field and does no
 * validation or conversion.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots;

import java.io.Serializable;

public class ResourcePackageBaseInfo implements Serializable {
    private String id;
    private String title;
    private String origin;
    private String cover;
    private String upload_origin;
    private String asset_type;
    private String asset_id;

    public String getAsset_id() {
        return asset_id;
    }

    public String getAsset_type() {
        return asset_type;
    }

    public String getCover() {

        return cover;
    }

    public String getId() {
        return id;
    }

    public String getOrigin() {
        return origin;
    }

    public String getTitle() {
        return title;
    }

    public String getUpload_origin() {
        return upload_origin;
    }

    /**
     * The setter is named setAssetId while the getter is getAsset_id; both read and write the same
     * asset_id field.
     */
    public void setAssetId(String asset_id) {
        this.asset_id = asset_id;
    }

    public void setAsset_type(String asset_type) {
        this.asset_type = asset_type;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpload_origin(String upload_origin) {
        this.upload_origin = upload_origin;
    }
}
