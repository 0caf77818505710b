package cn.edu.pellazo.aicfe.goots.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nd.android.file.provider.NdFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shares a bitmap as an image: it is saved as PNG under cache/share/fileName (the caller deletes
 * it when the share returns), then offered to the system chooser for requestCode.
 */
public class ShareIntentHelper {

    public static boolean shareImage(Activity activity, Bitmap bitmap, String fileName, int requestCode) {
        File file = new File(FileUtils.getDirPath("cache/share") + fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            ToastUtils.show("图片保存失败");
            return false;
        }
        Uri uri = NdFileProvider.getProviderUriForFile(activity, file);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(Intent.createChooser(send, "分享到"), requestCode);
        return true;
    }
}
