/*
 * Loads the URL with Glide as a bitmap and inserts it into the gallery through MediaStore under a
 * name of "goots_" plus the current time in milliseconds, reporting the result with a toast; an
 * empty or null URL fails at once without any load.
 */
package cn.edu.pellazo.aicfe.goots.ui.fqa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Saves the picture at a URL (or local path) to the phone's gallery.
 */
public class ImageSaver {

    public static void saveImage(final Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Glide.with(activity).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                // insertImage returns the new image's URI string, or null when the insert fails,
                // and that decides which toast shows.
                String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                        "goots_" + System.currentTimeMillis(), null);
                Toast.makeText(activity, saved != null ? "图片已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
            }

            // Nothing to release here: the bitmap is only used inside onResourceReady.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
