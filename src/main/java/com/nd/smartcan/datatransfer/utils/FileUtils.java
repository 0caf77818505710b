package com.nd.smartcan.datatransfer.utils;

import com.nd.smartcan.commons.util.helper.Tools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * 普通文件相关工具类
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * 增加channel 的拷贝模式
     *
     * @param src  源文件
     * @param desc 目标文件
     * @return 是否复制成功
     */
    public static boolean fileChannelCopy(File src, File desc) {
        // Null arguments and I/O errors are logged, never thrown, and give false, so the caller
        // can tell a failed copy from a successful one.
        if (src == null) {
            L.w(TAG, "源文件不存在");
            return false;
        }
        if (desc == null) {
            L.w(TAG, "目标文件不存在");
            return false;
        }

        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
            fi = new FileInputStream(src);
            // Opening the target stream truncates an existing target file before any bytes are
            // copied.
            fo = new FileOutputStream(desc);
            in = fi.getChannel();// 得到对应的文件通道
            out = fo.getChannel();// 得到对应的文件通道
            // The whole source is copied with repeated transferTo calls, from position 0 to the size
            // read here.
            long size = in.size();
            long pos = 0;
            while (pos < size) {
                long n = in.transferTo(pos, size - pos, out);// 连接两个通道，并且从in通道读取，然后写入out通道
                if (n <= 0) {
                    break;
                }
                pos += n;
            }
            in.force(true);
            out.force(true);
            fi.close();
            fo.close();
            return pos == size;
        } catch (IOException e) {
            L.w(TAG, "fileChannelCopy:" + e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (fi != null) {
                    fi.close();
                }
            } catch (IOException e) {
                L.w(TAG, "fileChannelCopy:" + e.getMessage());
            }

        }
    }

    /***
     * 返回SD卡根目录
     */
    @Deprecated
    public static File getSDPath() {
        L.d(TAG, "SDCARD FileUtils getSDPath");
        return Tools.getSDRootDir();
    }

    public static OutputStream openOutput(File file, boolean append, int bufferSize) throws FileNotFoundException {
        File parent = file.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // Existence is checked again instead of trusting the mkdirs result, so a directory created
        // concurrently by someone else still counts as success.
        if (!parent.exists()) {
            // Better to notify the user with an exception if something went
            // wrong.
            throw new FileNotFoundException("Could not create directory "
                    + parent.toString());
        }
        // With append false an existing file is truncated; bufferSize must be positive or
        // BufferedOutputStream throws IllegalArgumentException.
        return new BufferedOutputStream(new FileOutputStream(file, append), bufferSize);
    }
}
