/*
 * Uploads a local file to a content service under a session UUID and keeps a local task record of
 * its progress in TaskOrmDao. processData validates the request map and hashes the file. It resets
 * the task record and gets a session. It then takes one of three routes: direct upload through a
 * platform adapter when the service config enables it, an instant upload by MD5, or a chunked
 * upload through upload. Each route writes the result to the task record (status 2 on success, 3
 * on error, 5 on pause, 6 on stop) and returns the server's Dentry. It calls iNotify before it
 * reports success.
 */
package com.nd.smartcan.content.obj.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.base.utils.GetFileImpl;
import com.nd.smartcan.content.base.utils.IGetFile;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.content.obj.bean.UploadRequest;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.content.obj.upload.adapter.PlatformAdapter;
import com.nd.smartcan.content.obj.upload.adapter.PlatformAdapterBuilder;
import com.nd.smartcan.content.obj.upload.adapter.S3AdapterBySession;
import com.nd.smartcan.content.obj.upload.dao.UploadRestDAO;
import com.nd.smartcan.content.obj.utils.HostUtils;
import com.nd.smartcan.content.obj.utils.UrlUtils;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.assist.keying.IKeyGenerator;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：基于session方式的，上传数据处理器
 */
public class UploadDataProcessorBySession implements IDataProcessor {

    /**
     * Log tag only; it is unrelated to the instance field tag, which is written into each task
     * record.
     */
    private static final String TAG = UploadDataProcessorBySession.class.getSimpleName();

    // 是否需要进行秒传的标志
    private boolean ifNeedQuickUpload = true;
    // 创建获取文件的工具类
    private IGetFile iGetFile = new GetFileImpl();
    // 回调接口,用于上传成功后通知业务服务器
    private INotify iNotify;
    // 用于获取session
    private IGetSession iGetSession;
    /**
     * Copied into every TaskRecord that createOrUpdateTaskRecord writes.
     */
    private String tag;
    // key产生器
    private IKeyGenerator keyGenerator = new DefaultKeyGenerator();

    /**
     * Passed to UrlUtils.getUrlParam so that both the chunk URL and the direct URL carry its extra
     * query parameters.
     */
    private UploadRequest uploadRequest;

    /**
     * Takes tag, session source and notifier from the request and keeps the request for URL
     * building.
     */
    public UploadDataProcessorBySession(UploadRequest uploadRequest) {
        this.uploadRequest = uploadRequest;
        this.tag = uploadRequest.getTag();
        this.iGetSession = uploadRequest.getiGetSession();
        this.iNotify = uploadRequest.getiNotify();
    }

    /**
     * With this constructor uploadRequest stays null, yet it is still passed to
     * UrlUtils.getUrlParam when URLs are built.
     */
    public UploadDataProcessorBySession(String tag, IGetSession iGetSession, INotify iNotify) {
        super();
        this.tag = tag;
        this.iGetSession = iGetSession;
        this.iNotify = iNotify;
    }

    /**
     * 更新任务数据库
     *
     * @param taskId
     * @param serviceName
     * @param scope
     * @param name
     * @param filePath
     * @param MD5
     */
    private void createOrUpdateTaskRecord(String taskId, String serviceName,
                                          int scope, String name, String filePath, String MD5) {
        // Both branches write the same values, so a reused record is reset just like a new one:
        // progress 0, status 1, empty dentry id and error. Callers rely on this to restart a task
        // from scratch.
        TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
        if (task == null) {
            task = new TaskRecord();
            task.setTaskId(taskId);
            task.setTaskType(1);
            task.setServiceName(serviceName);
            task.setDentryId("");
            task.setScope(scope);
            task.setRemotePath(name);
            task.setLocalFilePath(filePath);
            task.setLocalTmpFilePath("");
            task.setSignType("md5");
            task.setSign(MD5);
            task.setTotalLength(0);
            task.setProcessedLength(0);
            task.setThumbSize(0);
            task.setTag(tag);
            task.setStatus(1);
            task.setAuthType(1);
            task.setErrorInfo("");
            task.setLastModify(System.currentTimeMillis());
            TaskOrmDao.create(task);
        } else {
            task.setTaskId(taskId);
            task.setTaskType(1);
            task.setServiceName(serviceName);
            task.setDentryId("");
            task.setScope(scope);
            task.setRemotePath(name);
            task.setLocalFilePath(filePath);
            task.setLocalTmpFilePath("");
            task.setSignType("md5");
            task.setSign(MD5);
            task.setTotalLength(0);
            task.setProcessedLength(0);
            task.setThumbSize(0);
            task.setTag(tag);
            task.setStatus(1);
            task.setAuthType(1);
            task.setErrorInfo("");
            task.setLastModify(System.currentTimeMillis());
            TaskOrmDao.updateData(task);
        }
    }


    /**
     * 普通上传请求
     *
     * @param serviceName 业务名称
     * @param paramMap    参数列表
     * @param curTryCount 当前请求次数
     * @return 返回信息
     */
    private String doUpload(String serviceName, Map<String, Object> paramMap, int curTryCount, UUID uuid) throws Exception {
        // The host comes from HostUtils for the service, with a placeholder as the default. The
        // session UUID goes into the query string, and the request's extra parameters are appended
        // after it. curTryCount is handed on to NormalUpload.
        String host = HostUtils.getUploadHost(serviceName, "${ContentUploadBaseUrl}");
        String url = host + "upload?serviceName=" + serviceName + "&session=" + uuid;
        url = url + UrlUtils.getUrlParam(uploadRequest);
        NormalUpload normalUpload = new NormalUpload(url, paramMap);
        return normalUpload.startUpload(curTryCount);
    }

    /**
     * Sends the file in chunks of at most PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH bytes. It
     * skips chunks the server already reports as stored. It returns the Dentry from the first
     * response that contains dentry_id. It returns null if every chunk is accepted without one,
     * and that includes an empty file, where the loop never runs.
     */
    private Object upload(UUID uuid, File fileTemp, String serviceName, String name,
                          String path, IDataProcessListenerForAdapter extraCallback, String taskId, String md5, int scope, String infoJson) throws Exception {
        // The default error thrown after three failed attempts. Each later failure replaces it, so
        // the caller sees the most recent cause.
        Exception exception = new Exception("尝试次数超过三次，返回失败");
        long fileLength = fileTemp.length();
        // Chunk count by ceiling division. With a limit L and a file of 2.5L bytes this gives 3
        // chunks: [0,L), [L,2L) and [2L,2.5L).
        int chunksInt = (int) Math.ceil(fileLength * 1.0D / PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH);
        Log.d(TAG, "开始获取分块的状态");
        Map<String, Object> chunksRet = new HashMap<String, Object>();
        try {
            UploadRestDAO uploadRestDAO = new UploadRestDAO();
            // Server status keyed by chunk index as a string. A failure here is only logged, and
            // every chunk is then uploaded.
            Map<String, Object> chunks = uploadRestDAO.getUploadStatus(serviceName, name, path, chunksInt, uuid);
            if (chunks != null && !chunks.isEmpty()) {
                chunksRet.putAll(chunks);
            }
        } catch (Exception ee) {
            Log.e(TAG, "获取分块的状态失败，异常信息：" + ee.getMessage());
        }
        long lastUpFilePos = 0;
        int chunkIndex = 0;
        int tryCount = 0;
        // tryCount is reset after each accepted chunk, so the loop gives up only after three
        // consecutive failures on the same chunk.
        while (lastUpFilePos < fileLength && tryCount < 3) {
            long endPos = lastUpFilePos + PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
            if (endPos > fileLength) {
                endPos = fileLength;
            }
            Log.d(TAG, "读取分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
            RandomAccessFile raf = null;
            File fileProc = null;
            try {
                // A missing source file is rethrown at once and is not retried.
                raf = new RandomAccessFile(fileTemp.getAbsolutePath(), "r");
            } catch (FileNotFoundException e) {
                exception = e;
                Log.e(TAG, e.getMessage());
                throw e;
            }
            // Copies bytes [lastUpFilePos, endPos) into a temporary file. A null result is treated
            // as lack of local storage.
            fileProc = iGetFile.getCopyFileWithName(AppContextUtils.getContext(), name, raf, lastUpFilePos, endPos);
            try {
                raf.close();
            } catch (IOException e) {
                exception = e;
                Log.e(TAG, e.getMessage());
            }
            Log.d(TAG, "拷贝分块文件");
            if (fileProc == null) {
                throw new Exception("分包失败，本地存储空间不足");
            }

            // Stop and pause are checked only after the chunk is copied, so the copy is deleted
            // before the exception. Stop is checked first and writes status 6; pause writes status
            // 5.
            if (extraCallback != null && extraCallback.isStop()) {
                Log.d(TAG, "停止上传,删除临时文件 ");
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if (task != null) {
                    task.setStatus(6);
                    TaskOrmDao.updateData(task);
                }
                iGetFile.dealWithAfterUpLoad(fileProc);
                throw new TaskStopException("upload task is stop");
            }

            if (extraCallback != null && extraCallback.isPause()) {
                Log.d(TAG, "暂停上传");
                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                if (task != null) {
                    task.setStatus(5);
                    TaskOrmDao.updateData(task);
                }
                iGetFile.dealWithAfterUpLoad(fileProc);
                throw new TaskPauseException("upload task is pause");
            }
            boolean needRepeat = false;
            String uploadRet = null;
            // Form fields for one chunk. chunk is zero-based, chunkSize is endPos minus pos, and
            // md5 and size describe the whole file, not the chunk.
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("scope", scope);
            paramMap.put("file", fileProc);// 分块文件
            paramMap.put("md5", md5);//文件原来的md5
            paramMap.put("name", name);
            paramMap.put("path", path);
            paramMap.put("chunks", String.valueOf(chunksInt)); // 所有的块数
            paramMap.put("chunk", String.valueOf(chunkIndex)); // 当前分块第n块，从0开始
            paramMap.put("chunkSize", String.valueOf(endPos - lastUpFilePos)); // 分块大小
            paramMap.put("size", String.valueOf(fileLength)); // 文件总大小
            paramMap.put("pos", String.valueOf(lastUpFilePos)); // 文件pos开始
            paramMap.put("infoJson", infoJson);// 扩展字段
            try {
                // A chunk the server already has reuses its stored response instead of being sent
                // again. needRepeat stays false, so no progress callback is fired for it.
                if (chunksRet.containsKey(String.valueOf(chunkIndex))) {
                    uploadRet = chunksRet.get(String.valueOf(chunkIndex)).toString();
                    needRepeat = false;
                } else {
                    uploadRet = doUpload(serviceName, paramMap, tryCount, uuid);
                    needRepeat = true;
                }
            } catch (Exception ee) {
                // A failed request deletes the chunk copy and leaves uploadRet null. Parsing is
                // then skipped and the attempt counts toward the retry limit.
                exception = ee;
                uploadRet = null;
                Log.e(TAG, ee.getMessage());
                iGetFile.dealWithAfterUpLoad(fileProc);
            }
            try {
                if (!TextUtils.isEmpty(uploadRet)) {
                    // A response that is not valid JSON throws JSONException, which is caught
                    // below and counted as a failed attempt.
                    if (new JSONObject(uploadRet).has("dentry_id")) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                        try {
                            com.nd.smartcan.content.base.bean.Dentry dentry = objectMapper.readValue(uploadRet.toString(), com.nd.smartcan.content.base.bean.Dentry.class);
                            if (dentry != null) {
                                if (dentry.getINode() != null) {
                                    // The Dentry is stamped with the locally computed whole-file
                                    // MD5 before it is stored in the task record.
                                    dentry.getINode().setMd5(md5);
                                }
                                TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                                if (task != null) {
                                    task.setStatus(2);
                                    task.setProcessedLength(endPos);
                                    task.setTotalLength(fileLength);
                                    task.setDentryId(dentry.getDentryId().toString());
                                    task.setDentryInfo(JsonUtils.obj2json(dentry));
                                    TaskOrmDao.updateData(task);
                                }
                                // With no notifier the upload counts as confirmed. A false answer
                                // from iNotify turns the finished upload into an error.
                                boolean notifyRet = true;
                                if (iNotify != null) {
                                    notifyRet = iNotify.toNotify();
                                }
                                if (extraCallback != null) {
                                    extraCallback.onNotifyProgress(endPos, fileLength);
                                }
                                Log.d(TAG, "完整文件上传成功，删除第{" + String.valueOf(chunkIndex) + "}分块的临时文件");
                                if (notifyRet) {
                                    return dentry;
                                } else {
                                    throw new Exception("上传失败：通知业务服务器返回失败");
                                }
                            }
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                            // A dentry that cannot be parsed ends the upload with an error. It is
                            // not retried.
                            throw e;
                        } finally {
                            // 无论结果如何都删除分块临时文件
                            iGetFile.dealWithAfterUpLoad(fileProc);
                        }
                    }
                    // A chunk counts as accepted when the raw response text contains both "size"
                    // and "pos". The content is not parsed for this check.
                    if (uploadRet.contains("size") && uploadRet.contains("pos")) {
                        TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
                        if (task != null) {
                            task.setProcessedLength(endPos);
                            task.setTotalLength(fileLength);
                            TaskOrmDao.updateData(task);
                        }
                        if (extraCallback != null && needRepeat) {
                            extraCallback.onNotifyProgress(endPos, fileLength);
                        }
                        // Advance to the next byte range and chunk index, clear the failure count
                        // and delete this chunk's copy. continue skips the tryCount increment
                        // below.
                        lastUpFilePos = endPos;
                        chunkIndex++;
                        tryCount = 0;
                        iGetFile.dealWithAfterUpLoad(fileProc);
                        Log.d(TAG, "第{" + String.valueOf(chunkIndex) + "}分块上传成功，并删除第{" + String.valueOf(chunkIndex) + "}分块的临时文件");
                        continue;// 这边需要直接进入下一次循环
                    } else {
                        // Any other non-empty response counts as a failed attempt on the same
                        // chunk.
                        iGetFile.dealWithAfterUpLoad(fileProc);
                        Log.d(TAG, "第{" + String.valueOf(chunkIndex) + "}分块上传失败，尝试重新上传..." + "同时删除第{" + String.valueOf(chunkIndex) + "}分块的临时文件");
                    }
                }
            } catch (JSONException e2) {
                exception = e2;
                Log.e(TAG, e2.getMessage());
                iGetFile.dealWithAfterUpLoad(fileProc);
            }
            // Reached only on failure paths, because success either returns or continues.
            tryCount++;
        }
        // The loop exits either with all bytes sent or after three failures; only the latter is an
        // error.
        if (tryCount >= 3) {
            throw exception;
        }
        return null;
    }

    /**
     * Direct upload through a platform adapter. It uses the API host rather than the upload host,
     * with the path upload/actions/direct.
     */
    private Object uploadByPlatForm(UUID uuid, File fileTemp, String serviceName, String name,
                                    String path, IDataProcessListenerForAdapter extraCallback, String taskId, String md5, ServiceConfig serviceConfig, Map<String, Object> objectParam) throws Exception {
        String host = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}");
        String url = host + "upload/actions/direct?serviceName=" + serviceName + "&session=" + uuid;
        url = url + UrlUtils.getUrlParam(uploadRequest);
        // Replaces the placeholder with the global ContentBaseUrl argument when the host lookup
        // left it in the URL.
        if (url.contains("${ContentBaseUrl}")) {
            url = url.replace("${ContentBaseUrl}", GlobalHttpConfig.getArgument("ContentBaseUrl").toString());
        }
        PlatformAdapterBuilder builder = new PlatformAdapterBuilder();
        // The cast requires the builder to return an S3AdapterBySession for this platform and the
        // SESSION type.
        S3AdapterBySession adapter = (S3AdapterBySession) builder.builder(serviceConfig.getPlatform(), PlatformAdapterBuilder.Type.SESSION);
        // Files of at least one chunk length go through multipart upload with progress callbacks.
        // Smaller files use a single upload, which gets no extraCallback.
        if (fileTemp.length() >= PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH) { //文件过大,分片上传
            return (adapter.multipartUpload(serviceName, url, uuid, iNotify, extraCallback, name, path, objectParam, fileTemp, md5, taskId));
        } else {    //小文件上传
            return (adapter.upload(serviceName, url, uuid, iNotify, name, path, objectParam, fileTemp, md5, taskId));
        }
    }

    @Override
    public final Object onPreExecute() {
        return null;
    }

    @Override
    public final Object processData(String remotePath, String localPath, IDataProcessListenerForAdapter extraCallback, Object preData, Map<String, Object> objectMap, Object tag) throws Exception {
        String serviceName = null;
        String name = null, path = null;
        String infoJson = null;
        int scope = 0;
        if (objectMap != null) {
            serviceName = (String) objectMap.get("serviceName");
            if (TextUtils.isEmpty(serviceName)) {
                throw new Exception("serviceName must not be null");
            }
            name = (String) objectMap.get("name");
            if (TextUtils.isEmpty(name)) {
                throw new Exception("name must not be null");
            }
            path = (String) objectMap.get("path");
            if (TextUtils.isEmpty(path)) {
                throw new Exception("path must not be null");
            }
            if (objectMap.get("scope") != null) {
                scope = (Integer) objectMap.get("scope");
            }
            infoJson = (String) objectMap.get("infoJson");
        }
        File fileTemp = new File(localPath);
        Context context = AppContextUtils.getContext();
        // Refuses the upload before any hashing or record writing if the file helper rejects the
        // file.
        if (!iGetFile.isShouldUpLoad(context, fileTemp)) {
            throw new Exception("file is not allow to upload");
        }
        String localFileMD5 = Md5.getFileMD5(fileTemp);
        // The task id depends only on the remote and local paths, so repeating the same upload
        // finds the same record.
        String taskId = keyGenerator.generate(remotePath, localPath, false);
        // 创建或更新任务记录，签名或权限范围变化时先删除旧记录
        TaskRecord task = TaskOrmDao.queryByTaskId(taskId, 1);
        if (task != null) {
            // After the delete, createOrUpdateTaskRecord finds no record and creates a new one. A
            // matching record is reset in place instead.
            if (!task.getSign().equals(localFileMD5) || task.getScope() != scope)
                TaskOrmDao.delete(taskId);
        }
        createOrUpdateTaskRecord(taskId, serviceName, scope, remotePath, localPath, localFileMD5);
        //获取session
        UUID uuid = iGetSession.getSession();
        if (uuid == null || uuid.equals("")) {
            throw new Exception("session must not be null");
        }

        UploadRestDAO dao = new UploadRestDAO();
        // The direct route is taken only when strategies.direct.uploadDirect parses to 1. A value
        // that is not an integer throws NumberFormatException from here.
        ServiceConfig serviceConfig = dao.getServiceConfig(serviceName);
        if (serviceConfig != null) {
            Map<String, Object> strategiesMap = serviceConfig.getStrategies();
            if ((strategiesMap != null) && strategiesMap.containsKey("direct")) {
                Map<String, Object> directMap = (Map<String, Object>) strategiesMap.get("direct");
                if ((directMap != null) && (directMap.get("uploadDirect") != null) && (Integer.parseInt(directMap.get("uploadDirect").toString()) == 1)) {
                    try {
                        return uploadByPlatForm(uuid, fileTemp, serviceName, name, path, extraCallback, taskId, localFileMD5, serviceConfig, objectMap);
                    } catch (TaskStopException e) {
                        throw e;
                    } catch (TaskPauseException e) {
                        throw e;
                    } catch (Exception e) {
                        TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
                        if (taskRecord != null) {
                            taskRecord.setStatus(3);
                            if (null != e.getMessage()) {
                                taskRecord.setErrorInfo(e.getMessage());
                            }
                            TaskOrmDao.updateData(taskRecord);
                        }
                        throw e;
                    }
                }
            }
        }

        //如果MD5值不为空且需要秒传，则开始秒传
        if (!TextUtils.isEmpty(localFileMD5) && ifNeedQuickUpload) {
            Log.d(TAG, "开始秒传尝试");
            Object uploadRet = null;
            Map<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("path", path);
            paramMap.put("name", name);
            paramMap.put("md5", localFileMD5);
            paramMap.put("scope", scope);
            paramMap.put("infoJson", infoJson);
            int tryCount = 0;
            // Up to three attempts, but only the response CS/SESSION_NOT_FOUND causes a retry,
            // with a fresh session. Any other result or exception ends the loop after that
            // attempt. The refreshed uuid is also used by the chunked upload below.
            while (tryCount < 3) {
                try {
                    UploadRestDAO uploadRestDAO = new UploadRestDAO();
                    uploadRet = uploadRestDAO.tryQuickUpload(serviceName, paramMap, uuid);
                } catch (Exception e) {
                    Log.e(TAG, "秒传失败，异常信息：" + e.getMessage());
                    uploadRet = null;
                }
                if (uploadRet != null && uploadRet.toString().equals("CS/SESSION_NOT_FOUND")) {
                    uuid = iGetSession.getSession();
                    if (uuid == null || uuid.equals("")) {
                        throw new Exception("session must not be null");
                    }
                } else {
                    break;
                }
                tryCount++;
            }
            // Only a Dentry means the server already has the file. Any other result, including
            // null, falls through to the chunked upload.
            if (uploadRet != null && uploadRet instanceof com.nd.smartcan.content.base.bean.Dentry) {
                task = TaskOrmDao.queryByTaskId(taskId, 1);
                if (task != null) {
                    task.setStatus(2);
                    // Both lengths are set to the full file size because no bytes were
                    // transferred.
                    task.setTotalLength(fileTemp.length());
                    task.setProcessedLength(fileTemp.length());
                    task.setDentryId(((com.nd.smartcan.content.base.bean.Dentry) uploadRet).getDentryId().toString());
                    task.setDentryInfo(JsonUtils.obj2json(((com.nd.smartcan.content.base.bean.Dentry) uploadRet)));
                    TaskOrmDao.updateData(task);
                }
                boolean ifShouldNotify = true;
                if (iNotify != null) {
                    ifShouldNotify = iNotify.toNotify();
                }
                if (ifShouldNotify) {
                    return uploadRet;
                } else {
                    throw new Exception("上传失败：通知业务服务器返回失败");
                }
            }
        }

        // The same error handling as the direct route: stop and pause are rethrown as they are,
        // and other errors write status 3 and the message before being rethrown.
        try {
            return upload(uuid, fileTemp, serviceName, name, path, extraCallback, taskId, localFileMD5, scope, infoJson);
        } catch (TaskStopException e) {
            throw e;
        } catch (TaskPauseException e) {
            throw e;
        } catch (Exception e) {
            TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
            if (taskRecord != null) {
                taskRecord.setStatus(3);
                if (null != e.getMessage()) {
                    taskRecord.setErrorInfo(e.getMessage());
                }
                TaskOrmDao.updateData(taskRecord);
            }
            throw e;
        }
    }

    @Override
    public final Object onPostExecute(Object postData) {
        return postData;
    }

}
