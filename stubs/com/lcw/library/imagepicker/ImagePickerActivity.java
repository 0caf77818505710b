// Stand-in for the image picker library's picking screen: it asks the system's chooser for
// pictures, adds the chosen ones to those picked before (up to the maximum) and returns the list.
package com.lcw.library.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class ImagePickerActivity extends Activity {
    private static final int REQUEST_CHOOSE = 1;
    private ArrayList<String> picked;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picked = getIntent().getStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES);
        if (picked == null) {
            picked = new ArrayList<>();
        }
        maxCount = getIntent().getIntExtra("max_count", 1);
        if (savedInstanceState == null) {
            Intent choose = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
            startActivityForResult(Intent.createChooser(choose, getIntent().getStringExtra("title")), REQUEST_CHOOSE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE || resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                add(clip.getItemAt(i).getUri());
            }
        } else {
            add(data.getData());
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.EXTRA_SELECT_IMAGES, picked));
        finish();
    }

    private void add(Uri uri) {
        if (uri == null || picked.size() >= maxCount) {
            return;
        }
        // A picture from a content provider comes back as its content URI string rather than a
        // file path, where the library's own picker gives file paths.
        String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
        if (!picked.contains(path)) {
            picked.add(path);
        }
    }
}
