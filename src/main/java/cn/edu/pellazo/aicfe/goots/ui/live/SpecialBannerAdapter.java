/*
 * Feeds specials to a banner carousel, loading each page's poster with Glide. It turns the banner
 * library's click callback into OnItemClickListener.
 */
package cn.edu.pellazo.aicfe.goots.ui.live;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.listener.OnBannerListener;

import java.util.List;

import cn.edu.pellazo.aicfe.goots.bean.goots.SpecialBean;

/**
 * 专题轮播：每页一张专题海报，点击交给 OnItemClickListener
 */
public class SpecialBannerAdapter extends BannerImageAdapter<SpecialBean> {

    public interface OnItemClickListener {
        void onItemClick(int position, SpecialBean data);
    }

    public SpecialBannerAdapter(List<SpecialBean> specials) {
        super(specials);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Each call replaces the banner listener. The library passes the item first and the
        // position second, and this wrapper reorders them so the position comes first.
        setOnBannerListener(new OnBannerListener<SpecialBean>() {
            @Override
            public void OnBannerClick(SpecialBean data, int position) {
                listener.onItemClick(position, data);
            }
        });
    }

    @Override
    public void onBindView(BannerImageHolder holder, SpecialBean data, int position, int size) {
        // Passing the page view to Glide ties the image request to that view's lifecycle.
        Glide.with(holder.itemView).load(data.getApp_poster_pic()).into(holder.imageView);
    }
}
