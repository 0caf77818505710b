package cn.edu.pellazo.aicfe.goots.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** File work of the replay and serial screens; folders and reading are FileUtils2's. */
public class FileUtils {

    public static boolean writeReplayFile(String json, String drawingId) {
        return FileUtils2.saveText(json, FileUtils2.getReplayCacheDir() + FileUtils2.formatFileName(drawingId));
    }

    /** The name under the download root of a preview file: its own name, else the URL's. */
    public static String getRelativePath(String url, String name) {
        return FileUtils2.formatFileName(FileUtils2.getFileName(url, name));
    }

    /** The public Download folder, where files are copied for other apps to open. */
    public static String getExternalDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + "/";
    }

    public static boolean isFileExists(String dir, String name) {
        return !TextUtils.isEmpty(name) && new File(dir, name).isFile();
    }

    /** Copies dir/name to targetDir/name, overwriting when asked, making targetDir when asked. */
    public static boolean copyFile(String dir, String targetDir, String name, boolean overwrite, boolean makeDir) {
        File source = new File(dir, name);
        File target = new File(targetDir, name);
        if (!source.isFile() || (target.exists() && !overwrite)) {
            return false;
        }
        if (makeDir) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

}
