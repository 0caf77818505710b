/*
 * Downloads one remote file, picked by dentry id or else by remote path, into a local path, with
 * resumable progress kept in TaskRecord rows. process first fetches the Dentry metadata and tries
 * tryGetDownloadedFile, which returns an existing local file when its MD5 matches. Otherwise it
 * takes the size, chunk size and parallel mode from ServiceConfig, and checkOrmAndTmpFile
 * reconciles the stored record and the ".tmp" file. A serial or parallel transfer manager then
 * fills the temp file, which is renamed to the target only when complete. Records use status 1
 * after a reset, 4 while running, 2 on success, 3 on failure and 5 on pause.
 */
package com.nd.smartcan.content.obj.download;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.system.io.FileUtils;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.TaskType;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.content.obj.download.chunk.DownloadStatus;
import com.nd.smartcan.content.obj.download.chunk.ParallelDownloadManager;
import com.nd.smartcan.content.obj.download.chunk.SerialDownloadManager;
import com.nd.smartcan.content.obj.download.dao.DownloadRestDAO;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.content.obj.parallel.ITransferManager;
import com.nd.smartcan.content.obj.parallel.TransferProgressListenerAdapter;
import com.nd.smartcan.content.obj.upload.dao.UploadRestDAO;
import com.nd.smartcan.content.obj.utils.UrlUtils;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.assist.keying.IKeyGenerator;
import com.nd.smartcan.datatransfer.download.IFileDownloader;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.IDataProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewDownloadDataProcessor implements IDataProcessor {

    private static final int DEFAULT_SOCKET_BUFFER_SIZE = 32768;
    private static final String TEMP_IMAGE_POSTFIX = ".tmp";
    private static final String TAG = "NewDownloadDataProcessor";
    private IGetSession iGetSession;
    private IGetToken iGetToken;
    private String downloadUrl;
    private String dentryId = "";
    private String remotePath = "";
    private String serviceName;
    private String tag;
    /**
     * Turns the src and temp pair from processData into the task id under which TaskRecord rows
     * are looked up.
     */
    private IKeyGenerator keyGenerator = new DefaultKeyGenerator();

    public NewDownloadDataProcessor(String serviceName, String downloadUrl, String tag, String dentryId, String remotePath, IGetSession iGetSession, IGetToken iGetToken) {
        this.serviceName = serviceName;
        this.downloadUrl = downloadUrl;
        this.tag = tag;
        this.dentryId = dentryId;
        this.remotePath = remotePath;
        this.iGetSession = iGetSession;
        this.iGetToken = iGetToken;
    }

    @Override
    public Object processData(String src, String temp, final IDataProcessListenerForAdapter iDataProcessListenerForAdapter, Object requestCallback, Map<String, Object> options, Object inputStreamCallback) throws Exception {
        String taskId = keyGenerator.generate(src, temp, true);

        // The listener's getDecodeFile supplies the downloader, and process casts it to
        // IFileDownload, so it must implement that interface.
        return process(taskId, temp, options, iDataProcessListenerForAdapter.getDecodeFile(), iDataProcessListenerForAdapter);
    }

    public File syncProcessData(String key, String targetPath, IFileDownloader downloader, Map<String, Object> options) throws Exception {
        // With a null listener, pause and stop can't be detected, so an incomplete transfer always
        // ends as status 3 and a plain exception.
        return process(key, targetPath, options, downloader, null);
    }

    @Override
    public Object onPostExecute(Object result) {
        return result;
    }

    @Override
    public Object onPreExecute() {
        return null;
    }

    /**
     * @param taskId 任务id，用于区分是不是同一个任务（暂停、续传使用）。即使taskId相同，也要以实际情况（ 文件大小、分块配置 ）为准，重置本地记录。
     * @param targetPath 本地文件保存路径
     * @param options 下载敏感属性控制
     * @param downloader 下载 SDK
     * @param iDataProcessListenerForAdapter 进度监听
     */
    public File process(String taskId, String targetPath, Map<String, Object> options, IFileDownloader downloader, IDataProcessListenerForAdapter iDataProcessListenerForAdapter) throws Exception {
        // A non-empty dentryId takes precedence over remotePath; getDentryFromNet makes the same
        // choice.
        String checkPrimaryKey = "";
        if (!TextUtils.isEmpty(dentryId)) {
            checkPrimaryKey = dentryId;
        } else {
            checkPrimaryKey = remotePath;
        }
        // May be null when the metadata request fails. It is then needed only if the size probe
        // below returns 0, which makes the download fail.
        Dentry dentry = getDentryFromNet();
        File resultFile = tryGetDownloadedFile(checkPrimaryKey, targetPath, taskId, dentry);
        if (resultFile != null) {
            Log.i(TAG, "秒下");
            return resultFile;
        }

        // A URL starting with "download" is used as is; any other value is prefixed with the
        // service base URL from UrlUtils. The field itself is overwritten.
        if (!downloadUrl.startsWith("download")) {
            downloadUrl = UrlUtils.getUrl(serviceName) + downloadUrl;
        }

        IFileDownload download = (IFileDownload) downloader;
        // 获得下载文件的大小，获取失败时为0
        long totalSize = 0;
        try {
            // Errors from the size probe are only printed, which leaves totalSize at 0 and falls
            // through to the Dentry size.
            totalSize = download.getDownloadFileLength(downloadUrl, options);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // 大小未知时使用Dentry中的文件信息
        if (totalSize == 0) {
            if (dentry == null) {
                throw new Exception("下载失败!");
            }
            // The size falls back to the Dentry inode size, and the URL also gets an update_time
            // parameter built from the Dentry's update time.
            totalSize = dentry.getINode().getSize();
            Map<String, String> queryArgs = new HashMap<>();
            queryArgs.put("update_time", dentry.getUpdateAt().toString());
            downloadUrl = Utils.buildUrl(downloadUrl, queryArgs);
        }

        ServiceConfig serviceConfig = new UploadRestDAO().getServiceConfig(serviceName);
        int chunkSize = serviceConfig.getChunkSize(TaskType.DOWNLOAD, totalSize);
        // A non-positive configured chunk size falls back to 5 * 1024 * 1024 = 5,242,880 bytes.
        if (chunkSize <= 0) {
            chunkSize = 5 * 1024 * 1024;
        }
        boolean enableParallel = serviceConfig.isParallelTransfer(TaskType.DOWNLOAD);

        // 持久化任务
        File finalFile = new File(targetPath);
        File tmpFile = new File(getTmpFilePath(finalFile.getAbsolutePath()));
        TaskRecord taskRecord;
        TransferProgressListenerAdapter progressAdapter = new TransferProgressListenerAdapter(iDataProcessListenerForAdapter);

        // Example with parallel enabled and a 5,242,880-byte chunk: a 3,000,000-byte file goes
        // serial, and a 12,000,000-byte file goes parallel. A file of exactly the chunk size is
        // still serial.
        if (!enableParallel || totalSize <= chunkSize) { // 未开启并行或文件不大于分块时串行下载
            Log.i(TAG, "串行下载，文件大小=" + totalSize + "，分块大小=" + chunkSize);
            // Passing -1 selects serial mode in checkOrmAndTmpFile, so a stored record that
            // carries parallel statusInfo is reset.
            taskRecord = checkOrmAndTmpFile(taskId, targetPath, totalSize, tmpFile, -1);

            // The serial manager starts from the record's processedLength. That is 0 after a
            // reset, or an earlier run's progress when the record was kept.
            ITransferManager serialDownloadManager = new SerialDownloadManager(serviceName, downloadUrl, totalSize, tmpFile, options, taskRecord.getProcessedLength(), download, progressAdapter, iDataProcessListenerForAdapter);
            // Status 4 is stored before the transfer starts, so the record reads as running while
            // the transfer is underway.
            taskRecord.setStatus(4);
            TaskOrmDao.updateData(taskRecord);
            // The returned per-chunk lengths are summed into processedLength, which decides
            // success below.
            Map<Integer, Long> chunkProgresses = (Map<Integer, Long>) serialDownloadManager.start();
            // 当前进度
            long processedSum = countProgress(chunkProgresses);
            taskRecord.setProcessedLength(processedSum);
        } else {
            Log.i(TAG, "并行下载，文件大小=" + totalSize + "，分块大小=" + chunkSize);
            taskRecord = checkOrmAndTmpFile(taskId, targetPath, totalSize, tmpFile, chunkSize);
            // Chunk progress saved by an earlier run is read back from the record's statusInfo
            // JSON and passed to the parallel manager as its starting state.
            DownloadStatus downloadStatus = getChunkDownloadStatus(taskRecord);
            Map<Integer, Long> chunkProgresses = null;
            if (downloadStatus != null) {
                chunkProgresses = downloadStatus.getChunkProgresses();
            }
            ITransferManager parallelDownloadManager = new ParallelDownloadManager(serviceName, downloadUrl, totalSize, tmpFile,
                    chunkSize, options,
                    chunkProgresses,
                    download, progressAdapter, iDataProcessListenerForAdapter);
            taskRecord.setStatus(4);
            TaskOrmDao.updateData(taskRecord);

            chunkProgresses = (Map<Integer, Long>) parallelDownloadManager.start();
            // 当前进度
            long processedSum = countProgress(chunkProgresses);
            taskRecord.setProcessedLength(processedSum);
            // 分块进度持久化
            try {
                // These changes and processedLength reach the database only through the updateData
                // calls in the outcome branches below.
                downloadStatus.setChunkProgresses(chunkProgresses);
                taskRecord.setStatusInfo(ClientResourceUtils.turnObjectToJsonParams(downloadStatus));
            } catch (ResourceException e) {
                e.printStackTrace();
            }
        }

        // tryGetDownloadedFile sorts records by this timestamp to pick the most recent one.
        taskRecord.setLastModify(System.currentTimeMillis());
        // The download counts as complete only when the summed chunk lengths equal the recorded
        // total exactly. Any shortfall is treated as a pause, a stop or a failure.
        if (taskRecord.getProcessedLength() == taskRecord.getTotalLength()) {
            if (finalFile.exists() && finalFile.isFile()) {
                // 旧文件需要删掉，否则无法rename
                finalFile.delete();
            }
            // If the rename fails, the record is marked failed (3) and the temp file is left in
            // place.
            if (!tmpFile.renameTo(finalFile)) {
                taskRecord.setStatus(3);
                TaskOrmDao.updateData(taskRecord);
                throw new Exception("下载失败!");
            }
            //修改状态为成功
            taskRecord.setStatus(2);
            TaskOrmDao.updateData(taskRecord);
            return finalFile;
        } else {
            // 判断是暂停还是失败
            if (iDataProcessListenerForAdapter != null && iDataProcessListenerForAdapter.isPause()) {
                //修改状态为用户暂停
                if (taskRecord != null) {
                    // On pause the record (status 5) and the temp file are kept. A later run with
                    // the same task id and unchanged size and chunk configuration passes
                    // checkOrmAndTmpFile without a reset and continues from the saved progress.
                    taskRecord.setStatus(5);
                    TaskOrmDao.updateData(taskRecord);
                }
                throw new TaskPauseException("下载任务暂停");
            } else if (iDataProcessListenerForAdapter != null && iDataProcessListenerForAdapter.isStop()) {
                //删除任务取消下载
                TaskOrmDao.delete(taskId);
                // On stop the record and the temp file are both removed, so the next attempt
                // starts from zero.
                if (tmpFile.exists() && tmpFile.isFile()) {
                    // 删除临时文件
                    tmpFile.delete();
                }
                throw new TaskStopException("下载任务停止");
            } else {
                // 其他失败 更新数据库
                taskRecord.setStatus(3);
                TaskOrmDao.updateData(taskRecord);
            }
            // Reached only after the failure branch has stored status 3; the pause and stop
            // branches throw their own exceptions first.
            throw new Exception("下载失败!");
        }
    }

    private String getTmpFilePath(String targetFilePath) {
        return targetFilePath + NewDownloadDataProcessor.TEMP_IMAGE_POSTFIX;
    }

    /**
     * @param checkDPK  云盘服务端文件的标识，remotePath或dentryId
     * @param targetPath 下载文件保存的本地路径
     * @param dentry 服务端具体的文件信息，其md5字段用作本地校验的输入
     * @return 用已有的下载文件填充当前的targetPath文件（本地校验）。只要文件md5本地校验通过，就是ok的
     */
    private File tryGetDownloadedFile(String checkDPK, String targetPath, String taskId, Dentry dentry) {
        // With no Dentry or inode, md5 stays null. Then TextUtils.equals fails against any
        // non-empty file hash, so no shortcut is taken.
        String md5 = null;
        if (dentry != null && dentry.getINode() != null) {
            md5 = dentry.getINode().getMd5();
        }

        File file = new File(targetPath);
        String filePath = "";
        // When the target is missing, the most recent earlier download of the same remote file,
        // found by dentry id or remote path, is checked as a source to copy from.
        if (!file.exists()) {
            // 本地文件不存在时，查找同一文件最近一次的下载记录
            List<TaskRecord> taskRecordList = new ArrayList<TaskRecord>();

            if (checkDPK.equals(dentryId)) {
                List<TaskRecord> list = TaskOrmDao.queryDownloadTaskByDentryId(dentryId);
                if (list != null && list.size() > 0) {
                    taskRecordList.addAll(list);
                }
            } else if (checkDPK.equals(remotePath)) {
                List<TaskRecord> list = TaskOrmDao.queryDownloadTaskByRemotePath(remotePath);
                if (list != null && list.size() > 0) {
                    taskRecordList.addAll(list);
                }
            }
            if (taskRecordList.size() <= 0) {
                return null;
            }

            Collections.sort(taskRecordList, new Comparator<TaskRecord>() {
                @Override
                public int compare(TaskRecord lhs, TaskRecord rhs) {
                    // Sorts in descending lastModify order, so index 0 is the most recently
                    // touched record.
                    return new Long(rhs.getLastModify() + "").compareTo(new Long(lhs.getLastModify() + ""));
                }
            });

            // Only the newest record's file is tried; if it no longer exists, older records are
            // not consulted.
            filePath = taskRecordList.get(0).getLocalFilePath();
            file = new File(filePath);

            if (!file.exists()) {
                return null;
            }
        } else {
            filePath = targetPath;
        }

        // The hash is taken of either the existing target or the earlier record's file, whichever
        // was chosen above.
        String md5File = Md5.getFileMD5(file);

        if (!TextUtils.isEmpty(md5File) && TextUtils.equals(md5File, md5)) {
            // The match came from another record's file, so it is copied to the target path.
            if (!targetPath.equals(filePath)) {
                copyFile(filePath, targetPath);
            }

            // 该文件已下载过， 更新当前下载记录
            TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 2);
            if (taskRecord == null) { // 需要插入数据库
                taskRecord = new TaskRecord();

                // 备份相关
                taskRecord.setTaskId(taskId);
                taskRecord.setTaskType(2);
                taskRecord.setServiceName(serviceName);
                if (dentryId.equals(checkDPK)) {
                    taskRecord.setDentryId(dentryId);
                }
                if (remotePath.equals(checkDPK)) {
                    taskRecord.setRemotePath(remotePath);
                }
                taskRecord.setLocalFilePath(targetPath);
                taskRecord.setLocalTmpFilePath(getTmpFilePath(targetPath));

                //校验相关
                taskRecord.setSignType("md5");
                taskRecord.setSign(md5);
                // Uses the length of the file that was hashed, which is the copy source when a
                // copy was made.
                taskRecord.setTotalLength(file.length());
                taskRecord.setProcessedLength(taskRecord.getTotalLength());
                taskRecord.setThumbSize(0);
                taskRecord.setTag(tag);

                // 其他逻辑相关
                taskRecord.setStatus(2);
                taskRecord.setAuthType(0);
                taskRecord.setErrorInfo("");
                taskRecord.setLastModify(System.currentTimeMillis());

                TaskOrmDao.create(taskRecord);
            } else { // 需要更新数据库
                // 备份相关
                taskRecord.setServiceName(serviceName);
                if (dentryId.equals(checkDPK)) {
                    taskRecord.setDentryId(dentryId);
                }
                if (remotePath.equals(checkDPK)) {
                    taskRecord.setRemotePath(remotePath);
                }
                taskRecord.setLocalFilePath(targetPath);
                taskRecord.setLocalTmpFilePath(getTmpFilePath(targetPath));

                //校验相关
                taskRecord.setSignType("md5");
                taskRecord.setSign(md5);
                taskRecord.setTotalLength(file.length());
                taskRecord.setProcessedLength(taskRecord.getTotalLength());
                taskRecord.setTag(tag);

                // 其他逻辑相关
                taskRecord.setStatus(2);
                taskRecord.setLastModify(System.currentTimeMillis());

                TaskOrmDao.updateData(taskRecord);
            }

            File finalfile = new File(targetPath);
            // If the copy failed and left no target, null is returned and process goes on to a
            // normal download.
            if (finalfile.exists()) {
                return finalfile;
            }
        }
        return null;
    }


    /**
     * 按需重置本地记录/临时数据（临时文件或记录缺失、传输配置变更时）。
     *
     * @param chunkSize  -1代表串行(不分块)下载
     */
    private TaskRecord checkOrmAndTmpFile(String taskId, String targetPath, long fileLength, File tmpFile, int chunkSize) throws Exception {

        // Callers pass -1 for serial mode and the real chunk size for parallel mode.
        boolean isParallel = chunkSize > 0;


        // 是否重置
        boolean isReset = false;

        TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 2);
        // A missing temp file or a missing record means there is no usable partial data, so a
        // reset is forced.
        if (!tmpFile.exists() || taskRecord == null) {
            isReset = true;
        } else {


            if (isParallel) {
                // Parallel records always carry statusInfo, so an empty value means the record was
                // written by a serial run.
                if (TextUtils.isEmpty(taskRecord.getStatusInfo())) {
                    isReset = true;
                    Log.i(TAG, "本地记录重置，原因：传输配置变更 串行->并行");
                } else {
                    DownloadStatus downloadStatus = ClientResourceUtils.stringToObj(taskRecord.getStatusInfo(), DownloadStatus.class);
                    // Saved progress is keyed by chunk index, so it matches only the chunk size it
                    // was recorded with; a different size forces a reset.
                    if (downloadStatus == null || downloadStatus.getChunkSize() != chunkSize) {
                        isReset = true;
                        Log.i(TAG, "本地记录重置，原因：分块配置变更 new=" + chunkSize + ", old="
                                + ((downloadStatus != null) ? downloadStatus.getChunkSize() : "未设置"));
                    }
                }
            } else {
                if (!TextUtils.isEmpty(taskRecord.getStatusInfo())) {
                    isReset = true;
                    Log.i(TAG, "本地记录重置，原因：传输配置变更 并行->串行");
                }
            }
            // A changed remote size makes any partial data unusable, whatever the mode.
            if (taskRecord.getTotalLength() != fileLength) {
                isReset = true;
                Log.i(TAG, "本地记录重置，原因：文件大小变更 new=" + fileLength + ", old=" + taskRecord.getTotalLength());
            }
        }


        // With no reset, the record keeps its status and processedLength, and its statusInfo is
        // what the caller resumes from.
        if (!isReset) {
            return taskRecord;
        }

        if (tmpFile.exists()) {
            // 清空tmp文件
            PrintWriter pw = new PrintWriter(tmpFile);
            pw.close();
        } else {
            // 新建tmp文件
            FileUtils.createOrExistsFile(tmpFile);
        }

        boolean isNewRecord = taskRecord == null;
        if (isNewRecord) {
            taskRecord = new TaskRecord();
        }

        // 更新数据库并持久化
        taskRecord.setTaskId(taskId);
        taskRecord.setTaskType(2);
        taskRecord.setServiceName(serviceName);
        taskRecord.setDentryId(dentryId);
        taskRecord.setRemotePath(remotePath);
        taskRecord.setLocalFilePath(targetPath);
        taskRecord.setLocalTmpFilePath(tmpFile.getAbsolutePath());

        taskRecord.setSignType("md5");
        // The sign is cleared here; only tryGetDownloadedFile writes an MD5 into it.
        taskRecord.setSign("");
        taskRecord.setTotalLength(fileLength);
        taskRecord.setThumbSize(0);
        taskRecord.setTag(tag);

        taskRecord.setStatus(1);
        taskRecord.setAuthType(0);

        taskRecord.setErrorInfo("");
        taskRecord.setLastModify(System.currentTimeMillis());

        // Progress restarts at 0, so the serial manager begins at offset 0 of the freshly emptied
        // temp file.
        taskRecord.setProcessedLength(0);

        if (isParallel) {
            // A parallel reset stores a new DownloadStatus holding only the chunk size, which is
            // what later runs compare against.
            DownloadStatus downloadStatus = new DownloadStatus(chunkSize);
            taskRecord.setStatusInfo(ClientResourceUtils.turnObjectToJsonParams(downloadStatus));
        }

        if (!isNewRecord) {
            TaskOrmDao.updateData(taskRecord);
        } else {
            TaskOrmDao.create(taskRecord);
        }

        return taskRecord;
    }

    private void copyFile(String oldPath, String filePath) {
        File newFile = new File(filePath);
        // Creates missing parent directories so the FileOutputStream can open the destination.
        if (!newFile.getParentFile().exists()) {
            (new File(newFile.getParent())).mkdirs();
        }

        // An existing destination is removed before the copy.
        if (newFile.exists() && newFile.isFile()) {
            newFile.delete();
        }
        File oldFile = new File(oldPath);
        if (oldFile.exists()) {
            InputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(oldFile);

                out = new FileOutputStream(filePath);

                byte[] data = new byte[1024];
                int len = 0;
                // Copies in 1,024-byte blocks until read returns -1.
                while ((len = in.read(data)) != -1) {
                    out.write(data, 0, len);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before the wider IOException, so only other I/O
                // errors delete the partial destination.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                newFile.delete();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 统计当前进度
     *
     * @param chunkProgresses 各分块的已下载长度
     * @return 已下载总长度
     */
    private long countProgress(Map<Integer, Long> chunkProgresses) {
        // A null map counts as no progress. Example: {0=5242880, 1=1000} sums to 5,243,880.
        if (chunkProgresses == null) {
            return 0;
        }

        long sum = 0;
        for (Long chunkProgress : chunkProgresses.values()) {
            sum += chunkProgress;
        }

        return sum;
    }

    private DownloadStatus getChunkDownloadStatus(TaskRecord taskItem) throws ResourceException {
        DownloadStatus downloadStatus = null;
        if (taskItem != null) {
            String statusInfo = taskItem.getStatusInfo();
            // Returns null when there is no record or no statusInfo; otherwise statusInfo is
            // parsed as DownloadStatus JSON.
            if (statusInfo != null) {
                downloadStatus = ClientResourceUtils.stringToObj(statusInfo, DownloadStatus.class);
            }
        }

        return downloadStatus;
    }

    private Dentry getDentryFromNet() {
        Dentry dentry = null;
        try {
            if (!TextUtils.isEmpty(dentryId)) {
                dentry = (Dentry) new DownloadRestDAO().getByDentryId(serviceName, dentryId, iGetSession, iGetToken);
            } else {
                dentry = (Dentry) new DownloadRestDAO().getByPath(serviceName, remotePath, iGetSession, iGetToken);
            }
        } catch (Exception e) {
            // Lookup errors are only printed, and the method returns null, which callers handle as
            // missing metadata.
            e.printStackTrace();
        }

        if (dentry != null) {
            return dentry;
        }
        return null;
    }


}
