/*
 * Upload file hooks, in call order: decide whether a file may be uploaded, copy a range into a
 * temporary file, then clean that file up after upload.
 */
package com.nd.smartcan.content.base.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 上传用的文件处理：是否可上传、取出一段做成临时文件、上传后清理临时文件
 */
public interface IGetFile {
    boolean isShouldUpLoad(Context context, File file);

    File getCopyFileWithName(Context context, String name, RandomAccessFile source, long start, long end) throws IOException;

    void dealWithAfterUpLoad(File file);
}
