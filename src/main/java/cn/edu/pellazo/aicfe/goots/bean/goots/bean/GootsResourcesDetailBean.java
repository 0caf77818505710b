/*
 * A serializable detail of one resource: its title, flags, creator, upload origin and play count,
 * plus two nested lists. Catalog entries hold a cover, a url and an asset id, and each standard
 * holds tags that have a type and a code. The top level has a getter and setter for every field.
 * The nested beans have a setter only for the catalog cover, so their other fields can be filled
 * only by code that writes the fields directly, not through these methods.
 */
package cn.edu.pellazo.aicfe.goots.bean.goots.bean;

import java.io.Serializable;
import java.util.List;

public class GootsResourcesDetailBean implements Serializable {
    private String title;
    /**
     * A boolean whose name already starts with is_, so its accessors are isIs_excellent and
     * setIs_excellent; it reads false until set.
     */
    private boolean is_excellent;
    private String create_by;
    private String id;
    private String upload_origin;
    /**
     * catalog and standards stay null, not empty, until they are set, so check them before
     * iterating.
     */
    private List<CatalogBean> catalog;
    private List<StandardsBean> standards;
    private int play_count;

    /**
     * A static nested class, so it holds no reference to an outer instance and serializes on its
     * own.
     */
    public static class CatalogBean implements Serializable {
        private String cover;
        private String url;
        private String asset_id;

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getUrl() {
            return url;
        }

        public String getAsset_id() {
            return asset_id;
        }
    }

    public static class StandardsBean implements Serializable {
        private List<TagsBean> tags;

        public List<TagsBean> getTags() {
            return tags;
        }

        /**
         * Tag type and code have getters but no setters here.
         */
        public static class TagsBean implements Serializable {
            private String tag_type;
            private String tag_code;

            public String getTag_type() {
                return tag_type;
            }

            public String getTag_code() {
                return tag_code;
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isIs_excellent() {
        return is_excellent;
    }

    public void setIs_excellent(boolean is_excellent) {
        this.is_excellent = is_excellent;
    }

    public String getCreate_by() {
        return create_by;
    }

    public void setCreate_by(String create_by) {
        this.create_by = create_by;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpload_origin() {
        return upload_origin;
    }

    public void setUpload_origin(String upload_origin) {
        this.upload_origin = upload_origin;
    }

    public List<CatalogBean> getCatalog() {
        return catalog;
    }

    public void setCatalog(List<CatalogBean> catalog) {
        this.catalog = catalog;
    }

    public List<StandardsBean> getStandards() {
        return standards;
    }

    public void setStandards(List<StandardsBean> standards) {
        this.standards = standards;
    }

    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }
}
