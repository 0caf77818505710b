/*
 * Has getters and no setters, so values enter only when a deserializer fills the private fields
 * directly. items may be null when the reply lacks it, so check it before looping.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the resource search, as the question recommendation reads it.
 */
public class ResourceListBean implements Serializable {
    private int total;
    private List<ResourceItemBean> items;

    public int getTotal() {
        return total;
    }

    public List<ResourceItemBean> getItems() {
        return items;
    }

    /**
     * FaqResource's constructor reads all nine getters of an entry, so a field added here reaches
     * tiles only once FaqResource copies it too.
     */
    public static class ResourceItemBean implements Serializable {
        private String id;
        private String title;
        private String summary;
        private String description;
        private String asset_id;
        private String asset_type;
        private String front_cover_url;
        private String origin;
        /**
         * A primitive double, so a missing value reads as 0.0, not null.
         */
        private double weight_point;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getDescription() {
            return description;
        }

        public String getAsset_id() {
            return asset_id;
        }

        public String getAsset_type() {
            return asset_type;
        }

        public String getFront_cover_url() {
            return front_cover_url;
        }

        public String getOrigin() {
            return origin;
        }

        public double getWeight_point() {
            return weight_point;
        }
    }
}
