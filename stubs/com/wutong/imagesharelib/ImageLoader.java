// Stand-in for the image-share library's ImageLoader (com.wutong.imagesharelib), which no registry serves: it loads
// pictures into image views through Glide, showing the given placeholder while loading and when the address is
// empty or fails.
package com.wutong.imagesharelib;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public RequestManager with(Activity activity) {
        return Glide.with(activity);
    }

    public void loadImageWithError(Context context, String url, ImageView view, int placeholderRes, int errorRes) {
        if (TextUtils.isEmpty(url)) {
            view.setImageResource(errorRes);
            return;
        }
        Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes).into(view);
    }

    public void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        loadImageWithError(context, url, imageView, placeholder, error);
    }

    public void loadImage(Context context, String url, ImageView view, int placeholderRes) {
        loadImageWithError(context, url, view, placeholderRes, placeholderRes);
    }

    public void loadImage(Context context, String url, int placeholderRes, ImageView view) {
        loadImage(context, url, view, placeholderRes);
    }

    public void displayImage(Context context, String url, int placeholderRes, ImageView view) {
        loadImage(context, url, view, placeholderRes);
    }

    public void load(Activity activity, String url, ImageView view, int placeholderRes) {
        loadImage(activity, url, view, placeholderRes);
    }

    /**
     * Shows the small picture first and the large one over it once loaded.
     */
    public void loadPreviewImage(Activity activity, String smallUrl, String largeUrl, ImageView view, int placeholderRes) {
        if (TextUtils.isEmpty(largeUrl)) {
            loadImage(activity, smallUrl, view, placeholderRes);
            return;
        }
        Glide.with(activity).load(largeUrl).thumbnail(Glide.with(activity).load(smallUrl)).placeholder(placeholderRes)
                .error(placeholderRes).into(view);
    }
}
