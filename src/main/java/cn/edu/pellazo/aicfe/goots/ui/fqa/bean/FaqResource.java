/*
 * Turns one resource search item into the fixed values of a tile, reading every item getter once
 * in the constructor, so later changes to the item do not show here. The title alone is adjusted:
 * an empty or null one becomes the untitled string from the given Resources, which getTitle and
 * getName both return.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import android.content.res.Resources;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * What one recommended resource tile shows and opens: resourceId is the resource (lesson) id,
 * assetId the asset id, type the asset type and origin the origin passed on to the player.
 */
public class FaqResource {
    private final String resourceId;
    private final String assetId;
    private final String type;
    private final String origin;
    private final String title;
    private final String summary;
    private final String description;
    private final String thumbnail;
    private final double weightPoint;

    /**
     * item must be non-null since it is read at once; res is only touched when the title is empty.
     */
    public FaqResource(Resources res, ResourceListBean.ResourceItemBean item) {
        this.resourceId = item.getId();
        this.assetId = item.getAsset_id();
        this.type = item.getAsset_type();
        this.origin = item.getOrigin();
        this.title = TextUtils.isEmpty(item.getTitle()) ? res.getString(R.string.slp_faq_resource_untitled) : item.getTitle();
        this.summary = item.getSummary();
        this.description = item.getDescription();
        this.thumbnail = item.getFront_cover_url();
        // weight_point is a primitive double on the item, so a missing value arrives here as 0.0.
        this.weightPoint = item.getWeight_point();
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getType() {
        return type;
    }

    public String getOrigin() {
        return origin;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same value as getTitle, untitled fallback included.
     */
    public String getName() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public double getWeightPoint() {
        return weightPoint;
    }
}
