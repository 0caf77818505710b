package cn.edu.pellazo.aicfe.goots.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.blankj.utilcode.util.Utils;
import com.nd.android.file.provider.NdFileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's folders, all under its external files directory (its files directory when there is
 * no external storage), and the file work of the cache, download, replay and serial screens. Every
 * directory path ends with "/" and the directory exists once it is asked for.
 */
public class FileUtils {

    public static final String APP_CACHE_PATH = getDirPath("cache/web");
    public static final String CACHE_PATH = APP_CACHE_PATH;
    public static final String cachePath = APP_CACHE_PATH;

    private static String rootPath() {
        Context context = Utils.getApp();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return root.getAbsolutePath() + "/";
    }

    /** rootPath + sub + "/", made when missing. */
    public static String getDirPath(String sub) {
        String path = rootPath() + sub + "/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static String getSdkStorageDir() {
        return getDirPath("sdk");
    }

    public static String getCoursewareDir() {
        return getDirPath("download/courseware");
    }

    public static String getMaterialDir() {
        return getDirPath("download/material");
    }

    public static String getDownloadDir() {
        return getDirPath("download/file");
    }

    /** Lesson replays: one folder per lesson below it. */
    public static String getDownloadPath() {
        return getDirPath("download/lesson");
    }

    public static String getCachePath() {
        return getDirPath("cache/lesson");
    }

    public static String getSegmentDir() {
        return getDirPath("cache/segment");
    }

    /** Saved drawing actions of replays. */
    public static String getFileDir() {
        return getDirPath("cache/palette");
    }

    public static String getReplayCacheDir() {
        return getDirPath("cache/replay");
    }

    public static String getLogDirPath() {
        return getDirPath("log");
    }

    public static String getLogDir(String sub) {
        return TextUtils.isEmpty(sub) ? getLogDirPath() : getDirPath("log/" + sub);
    }

    /** The folders that "clear cache" in the settings measures and empties. */
    public static List<String> getCachePaths() {
        List<String> paths = new ArrayList<>();
        paths.add(getDirPath("cache"));
        return paths;
    }

    /** The last path segment of a path or URL, without query or fragment. */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** The given name, else the name in the URL. */
    public static String getFileName(String url, String name) {
        return TextUtils.isEmpty(name) ? getFileName(url) : name;
    }

    /** Characters that a file name can't hold become "_". */
    public static String formatFileName(String name) {
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    public static long getFileSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : getFileSize(new File(path));
    }

    /** The size of a file, or of all files below a folder. */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024.0) + "MB";
        }
        return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    }

    /** Deletes a file, or a folder with all below it; the folder itself stays unless deleteSelf. */
    public static void deleteFolder(String path, boolean deleteSelf) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFolder(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteSelf || !file.isDirectory()) {
            file.delete();
        }
    }

    public static String readFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes text (UTF-8) to path, making its folder when missing. */
    public static void writeTextFile(String text, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** writeTextFile that reports failure as false. */
    static boolean saveText(String text, String path) {
        try {
            writeTextFile(text, path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean savePaletteFile(String json, String drawingId) {
        return saveText(json, getFileDir() + formatFileName(drawingId));
    }

    public static boolean saveReplayCache(String json, String drawingId) {
        return saveText(json, getReplayCacheDir() + formatFileName(drawingId));
    }

    /** A VIEW intent for a local file, typed by its extension. */
    public static Intent getOpenFileIntent(String path) {
        File file = new File(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(NdFileProvider.getProviderUriForFile(Utils.getApp(), file), type == null ? "*/*" : type);
        return intent;
    }

    public static boolean writeReplayFile(String json, String drawingId) {
        return saveText(json, getReplayCacheDir() + formatFileName(drawingId));
    }

    /** The name under the download root of a preview file: its own name, else the URL's. */
    public static String getRelativePath(String url, String name) {
        return formatFileName(getFileName(url, name));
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
