/*
 * Downloads through the task's downloader, copying the stream in 32 KB chunks into "<local>.tmp",
 * then replacing the local file with it and returning that File. Between chunks it checks the
 * adapter's stop and pause flags and reports progress through the adapter. onPreExecute gives
 * nothing, and onPostExecute passes the result through unchanged.
 */
package com.nd.smartcan.datatransfer.process;

import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 默认的下载处理：由任务的下载器取流，先写到临时文件，完成后改名为目标文件。
 * 任务被暂停或停止时中断并抛出异常；结果是下载好的文件。
 */
public class DefaultDataProcessorForDownFile implements IDataProcessor {
    private static final int BUFFER_SIZE = 32 * 1024;

    @Override
    public Object onPreExecute() {
        return null;
    }

    @Override
    public Object processData(String remote, String local, IDataProcessListenerForAdapter adapter, Object extra,
                              Map<String, Object> requestProperty, Object preData) throws Exception {
        File target = new File(local);
        File parent = target.getParentFile();
        // The parent directory is created first; a parent that already exists is fine, but a
        // failed mkdirs is an error.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can not create dir " + parent);
        }
        // Writing to a side file keeps any earlier complete file at local until the new download
        // has finished.
        File temp = new File(local + ".tmp");
        ContentLengthInputStream is = adapter.getDecodeFile().getStream(remote, extra, requestProperty);
        if (is == null) {
            throw new IOException("no stream for " + remote);
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(temp);
            long total = is.getLength();
            long current = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = is.read(buffer)) != -1) {
                // The flags are checked after each read, so a chunk read while a flag is set is
                // not written.
                if (adapter.isStop() || adapter.isPause()) {
                    throw new InterruptedException("task " + (adapter.isStop() ? "stopped" : "paused") + ": " + remote);
                }
                os.write(buffer, 0, count);
                current += count;
                // The total is whatever the stream reports; e.g. 100 KB arrives as progress steps
                // of at most 32 KB each, ending at 100 KB.
                adapter.onNotifyProgress(current, total);
            }
        } finally {
            IoUtils.closeSilently(os);
            IoUtils.closeSilently(is);
        }
        // Parsed as (exists and delete failed) or rename failed: an old file is removed first, and
        // either failure throws.
        if (target.exists() && !target.delete() || !temp.renameTo(target)) {
            throw new IOException("can not save " + local);
        }
        return target;
    }

    @Override
    public Object onPostExecute(Object result) {
        return result;
    }
}
