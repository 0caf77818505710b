// Stand-in for the image-share library's ImageLoader, which no registry serves: loads a URL into an
// ImageView with Glide, showing the given placeholder (and error) picture.
package com.wutong.imagesharelib;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView);
    }

    public void loadImage(Context context, String url, int placeholder, ImageView imageView) {
        loadImage(context, url, imageView, placeholder);
    }
}
