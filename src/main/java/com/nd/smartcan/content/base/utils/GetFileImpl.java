/*
 * Default IGetFile: accepts readable regular files, copies a byte range of a source into a
 * cache-directory file ending in .part, and after upload deletes only such .part files.
 */
package com.nd.smartcan.content.base.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 默认的文件处理：存在且可读的普通文件可上传；分段写到缓存目录的临时文件，上传后删除
 */
public class GetFileImpl implements IGetFile {
    private static final String PART_SUFFIX = ".part";

    @Override
    public boolean isShouldUpLoad(Context context, File file) {
        return file != null && file.isFile() && file.canRead();
    }

    @Override
    public File getCopyFileWithName(Context context, String name, RandomAccessFile source, long start, long end)
            throws IOException {
        // The end is clamped to the source length, e.g. a 100-byte source with start 64 and end
        // 128 copies 36 bytes; a start at or past the end yields an empty file.
        long length = Math.min(end, source.length()) - start;
        // The name is a name-based UUID of name, start and end, so the same range always maps to
        // the same file, which FileOutputStream overwrites.
        File out = new File(Utils.getCacheDir(context),
                UUID.nameUUIDFromBytes((name + "_" + start + "_" + end).getBytes("UTF-8")) + PART_SUFFIX);
        FileOutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            source.seek(start);
            long left = length;
            while (left > 0) {
                // Reads at most the bytes still needed, so the copy never runs past the range; an
                // early end of file stops the loop.
                int n = source.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (n < 0) {
                    break;
                }
                os.write(buffer, 0, n);
                left -= n;
            }
        } finally {
            os.close();
        }
        return out;
    }

    @Override
    public void dealWithAfterUpLoad(File file) {
        if (file != null && file.getName().endsWith(PART_SUFFIX)) {
            file.delete();
        }
    }
}
