package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lcw.library.imagepicker.utils.ImageLoader;

import cn.edu.pellazo.aicfe.goots.R;

/**
 * Draws the pictures of the photo picker with Glide.
 */
public class GlideLoader implements ImageLoader {

    @Override
    public void loadImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).placeholder(R.mipmap.slp_faq_ic_thumbnail_place_holder).into(imageView);
    }

    @Override
    public void loadPreImage(ImageView imageView, String imagePath) {
        Glide.with(imageView.getContext()).load(imagePath).into(imageView);
    }

    @Override
    public void clearMemoryCache() {
        // Glide keeps its own cache per context; nothing is held here.
    }
}
