/*
 * Provides file helpers rooted at the storage directory returned by Tools.getSDRootDir. getTempDir
 * builds that root plus a fixed work folder and creates it if needed. generateFilePath creates an
 * empty file with a UUID name in that folder. The two fileInputNewGenerateFile overloads fill such
 * a file, one from a stream and one by copying an existing file through fileChannelCopy. Other
 * methods derive album and image-cache paths or find a non-clashing name by adding counters, and
 * storage or I/O failures mostly come back as null or false instead of being thrown.
 */
package com.nd.smartcan.commons.utilsimp.helper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.nd.smartcan.commons.util.helper.RegexUtil;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * 文件相关工具支持
 *
 */
public class MafFileUtilImp implements IMafFileUtil {
    // 图片缓存文件夹
    private static final String IMAGE_CACHE_FOLDER = "cacheImage";
    private static final String TAG = "MafFileUtilImp";
    /**
     * Name of the work folder created directly under the storage root.
     */
    private static String tempFile = "appfactoryTemp";

    /**
     * 复制文件通道
     *
     * @param src
     *            源文件
     * @param dst
     *            目标路径
     * @return 是否复制成功
     */
    @Override
    public boolean fileChannelCopy(File src, File dst) {
        // Any IOException, including one for a missing source, is logged and turned into false.
        try {
            FileUtils.copyFile(src, dst);
        } catch (IOException e) {
            Logger.w(TAG, "fileChannelCopy " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 将InputStream 存到新生成的文件里面
     *
     * @param is
     *            输入流
     * @param ext
     *            文件扩展名 如 png jpg
     * @return 新生成的文件
     */
    @Override
    public File fileInputNewGenerateFile(InputStream is, String ext) {
        // A null stream returns null before any file is created.
        File file = null;
        if (null == is) {
            return file;
        } else {
            file = generateFilePath(ext);
            if (null == file) {
                return file;
            }
        }
        // If writing fails, null is returned; the file already created by generateFilePath
        // stays on disk.
        try {
            FileUtils.copyInputStreamToFile(is, file);
        } catch (IOException e) {
            Logger.w(TAG, "fileInputNewGenerateFile:" + e.getMessage());
            return null;
        }

        return file;
    }

    /**
     * 生成一个文件路径
     *
     * @param ext
     *            文件扩展名
     * @return 生成的全路径文件名
     */
    @Override
    public File generateFilePath(String ext) {
        // A null or blank extension yields null, so every generated file carries an extension.
        if (null == ext || ext.trim().length() == 0) {
            return null;
        }
        File carDir = getTempDir();
        if (carDir == null) {
            return null;
        }

        // For example, the extension "png" gives <root>/appfactoryTemp/<uuid>.png.
        String path = carDir.getPath() + File.separator + generateUniqueFileName(ext);
        File dstAudio = new File(path);
        try {
            // The empty file is created now, so the path exists on disk before any content is
            // written.
            dstAudio.createNewFile();
        } catch (IOException e) {
            Logger.w(TAG, "generateFilePath:" + e.getMessage());
            return null;
        }
        return dstAudio;

    }

    /**
     * 生成一个唯一的文件名
     *
     * @param ext
     *            扩展名
     * @return String 生成的文件名
     */
    @Override
    public String generateUniqueFileName(String ext) {
        UUID uuid = UUID.randomUUID();
        String name = "";
        if (ext == null || ext.trim().length() == 0) {
            name = name + uuid.toString();
        } else {
            // The extension is trimmed and joined with a dot, so " jpg " becomes "<uuid>.jpg". A
            // blank extension leaves just the UUID.
            name = name + uuid.toString() + '.' + ext.trim();
        }
        return name;
    }

    /**
     * Picks an album directory in this order: the public DCIM folder if it exists as a directory;
     * otherwise a folder named after the package under the storage root; otherwise one under the
     * data directory. Missing fallback folders are created with mkdir. Returns null below API
     * level 8 or when the package name is null.
     */
    @Override
    public String getAbulmString(Context context) {
        String path = null;
        String mPackageName = context.getPackageName();

        if (null != mPackageName) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                File abulmFilePath = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (null != abulmFilePath && abulmFilePath.exists()
                        && abulmFilePath.isDirectory()) {
                    path = abulmFilePath.getAbsolutePath();
                } else if (getSDPath() != null) {
                    path = getSDPath().getAbsolutePath() + File.separator + mPackageName;
                    File sdPath = new File(path);
                    if (!sdPath.exists()) {
                        sdPath.mkdir();
                    }
                } else {
                    path = Environment.getDataDirectory().getAbsolutePath() + File.separator
                            + mPackageName;
                    File dataPath = new File(path);
                    if (!dataPath.exists()) {
                        dataPath.mkdir();
                    }
                }
            }
        }
        return path;

    }

    /**
     * Builds a cache path by removing separators and dots from the url, which must be non-null.
     * For example, "a/b.png" becomes "abpng", giving <temp>/cacheImage/abpng. The cacheImage
     * folder itself is not created here.
     */
    @Override
    public String getCachePhotoPath(String url) {
        String filename = url;
        filename = filename.replace(File.separator, "");
        filename = filename.replace(".", "");
        File tempDir = getTempDir();
        if (tempDir == null) {
            return null;
        }
        return tempDir.getAbsolutePath() + File.separator + IMAGE_CACHE_FOLDER + File.separator
                + filename;
    }

    @Override
    public File getSDPath() {
        return Tools.getSDRootDir();
    }

    @Override
    public File getTempDir() {
        File mRoot = getSDPath();
        // With no storage root there is no work folder, so null is returned.
        if (mRoot == null) {
            return null;
        }
        String sWorkPath = mRoot.getPath() + File.separator + tempFile;
        // 新建路径，如果存在直接返回存在的路径，如果路径不存在则，尝试创建一个新的路径
        File workPath = new File(sWorkPath);
        if (!workPath.exists()) {
            // mkdirs also creates any missing parent folders.
            workPath.mkdirs();
        }
        return workPath;
    }

    @Override
    public String getUniqName(String filePath, String ext) {
        // 处理重名问题
        String path = filePath;
        // When RegexUtil.isEndWithCount accepts the path, the text from its last "(" is replaced
        // by "(cnt)" and cnt advances. Otherwise "(cnt)" is appended and cnt stays the same. The
        // loop repeats until path + ext names no existing file.
        int cnt = 1;

        while (new File(path + ext).exists()) {
            if (RegexUtil.isEndWithCount(path)) {
                path = path.substring(0, path.lastIndexOf("(")) + "(" + cnt + ")";
                cnt++;
            } else {
                path = path + "(" + cnt + ")";
            }
        }

        return path + ext;
    }

    /**
     * 将sourceFile 存到新生成的文件里面
     *
     * @param sourceFile
     *            源文件
     * @return 新生成的文件
     */
    @Override
    public File fileInputNewGenerateFile(File sourceFile) {
        File destFile = null;
        if (null == sourceFile) {
            Logger.w(TAG, "fileInputNewGenerateFile sourceFile is null ");
            return null;
        }
        if (!sourceFile.exists()) {
            Logger.w(TAG, "fileInputNewGenerateFile sourceFile not exist ");
            return null;
        }
        if (sourceFile.isDirectory()) {
            Logger.w(TAG, "fileInputNewGenerateFile sourceFile is Directory  ");
            return null;
        }
        // getName gives only the file name, not a path. For example, "photo.jpg" yields "jpg",
        // while a name with no dot or ending in a dot yields "". generateFilePath rejects "", so
        // such files produce null.
        String fileAbsolutePath = sourceFile.getName();
        String fileExtName;
        int lastIndex = fileAbsolutePath.lastIndexOf(".");
        if(lastIndex < 0 ) {
            fileExtName = "";
        } else {
            fileExtName = fileAbsolutePath.substring(lastIndex + 1, fileAbsolutePath.length());
        }

        destFile = generateFilePath(fileExtName);
        // If the copy fails, null is returned, but the empty file already created by
        // generateFilePath stays on disk.
        if(null != destFile && fileChannelCopy(sourceFile, destFile)) {
            return destFile;
        } else {
            return null;
        }
    }


}
