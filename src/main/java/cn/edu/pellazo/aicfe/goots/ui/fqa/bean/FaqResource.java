package cn.edu.pellazo.aicfe.goots.ui.fqa.bean;

import android.content.res.Resources;
import android.text.TextUtils;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * What one recommended resource tile shows and opens: src is the resource (lesson) id, solId the
 * asset id, type the asset type and text the origin passed on to the player.
 */
public class FaqResource {
    private final String src;
    private final String solId;
    private final String type;
    private final String text;
    private final String title;
    private final String summary;
    private final String description;
    private final String thumbnail;
    private final double weightPoint;

    public FaqResource(Resources res, ResourceListBean.ResourceItemBean item) {
        this.src = item.getId();
        this.solId = item.getAsset_id();
        this.type = item.getAsset_type();
        this.text = item.getOrigin();
        this.title = TextUtils.isEmpty(item.getTitle()) ? res.getString(R.string.slp_faq_resource_untitled) : item.getTitle();
        this.summary = item.getSummary();
        this.description = item.getDescription();
        this.thumbnail = item.getFront_cover_url();
        this.weightPoint = item.getWeight_point();
    }

    public String getSrc() {
        return src;
    }

    public String getSolId() {
        return solId;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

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
