/*
 * Lives for one capture only. onCreate picks a timestamped file under the cache/photo directory,
 * exposes it through a file provider URI and launches the camera; onActivityResult then checks
 * that file and finishes. photoPath connects the two steps, and it is kept in the instance state
 * so a recreated activity still knows where the camera wrote.
 */
package cn.edu.pellazo.aicfe.goots.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import cn.edu.pellazo.aicfe.goots.utils.FileUtils;
import com.nd.android.file.provider.NdFileProvider;

/**
 * Takes one photo with the camera app and hands its file path back to the caller as the extra
 * "path" of a RESULT_OK for request REQUEST_CODE (34). Cancelled or failed captures give
 * RESULT_CANCELED.
 */
public class TakePhotoActivity extends Activity {

    public static final int REQUEST_CODE = 34;
    private static final int CAPTURE = 1;
    private static final String KEY_PATH = "photo_path";

    private String photoPath;

    public static void start(Activity activity, String title) {
        Intent intent = new Intent(activity, TakePhotoActivity.class);
        intent.putExtra("title", title);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation only the path is restored and no new capture starts, because the first
        // camera request is still pending and its result arrives in onActivityResult.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString(KEY_PATH);
            return;
        }
        // For example, a clock value of 123456 ms gives the name IMG_123456.jpg.
        File photo = new File(FileUtils.getDirPath("cache/photo"), "IMG_" + System.currentTimeMillis() + ".jpg");
        photoPath = photo.getAbsolutePath();
        Uri uri = NdFileProvider.getProviderUriForFile(this, photo);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera app needs write access to the provider URI, or it cannot save into this app's
        // file.
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (capture.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(capture, CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_PATH, photoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE) {
            return;
        }
        File photo = photoPath == null ? null : new File(photoPath);
        // An OK result counts only if the file is non-empty; File.length returns 0 for a missing
        // file, so a capture that wrote nothing ends as cancelled.
        if (resultCode == RESULT_OK && photo != null && photo.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("path", photoPath));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
