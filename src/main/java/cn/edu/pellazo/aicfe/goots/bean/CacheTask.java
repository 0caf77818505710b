/*
 * Serializable snapshot of a FileDownloader task that can be passed around without keeping the
 * live task: bytes downloaded so far, total bytes, speed, url and task id. getTask copies these
 * values from a BaseDownloadTask, and the status argument decides whether the speed is copied or
 * zeroed.
 */
package cn.edu.pellazo.aicfe.goots.bean;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.Serializable;

public class CacheTask implements Serializable {
    private long sofarBytes;
    private int taskId;

    private long totalBytes;
    private String url;

    private int speed;

    /**
     * A null task returns a snapshot with zero counts, zero speed, zero id and a null url.
     */
    public static CacheTask getTask(BaseDownloadTask task, int status) {
        CacheTask cacheTask = new CacheTask();

        if (task != null) {

            // The large-file getters return long, so sizes past the int range are kept whole.
            cacheTask.setSofarBytes(task.getLargeFileSoFarBytes());
            cacheTask.setTotalBytes(task.getLargeFileTotalBytes());
            // no speed is reported for status 1, 2 and 3
            if ((status == 2
                    || status == 3
                    || status == 1)) {
                cacheTask.setSpeed(0);
            } else {
                // For every other status the task's own getSpeed() value is copied.
                cacheTask.setSpeed(task.getSpeed());
            }

            cacheTask.setUrl(task.getUrl());
            // The id is copied so the snapshot can be matched back to the downloader's task.
            cacheTask.setTaskId(task.getId());
        }

        return cacheTask;
    }

    public long getSofarBytes() {
        return sofarBytes;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTaskId() {
        return taskId;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public String getUrl() {
        return url;
    }

    public void setSofarBytes(long sofarBytes) {
        this.sofarBytes = sofarBytes;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
