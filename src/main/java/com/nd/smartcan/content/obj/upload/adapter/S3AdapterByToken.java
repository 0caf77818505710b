/*
 * Uploads a local file to S3-style object storage and records the outcome in the task database.
 * The three ServiceConfig-driven entry points (plain, cover by id, cover by path) compare the file
 * length with the configured chunk size and hand the work to S3SingleUpload, or to S3MultiUpload
 * with a matching helper. The two upload-token entry points take a prepared JSON string instead.
 * That string is either an existing dentry, which ends the upload at once, or an S3 token. With a
 * token, the single form sends the whole file with one put. The multipart form initiates an
 * upload, sends chunks copied to temporary files, completes it and then confirms through the valid
 * endpoint, keeping resume state in shared preferences under a key derived from the file and its
 * chunking. Every finishing path marks the TaskRecord with status 2 and calls INotify before
 * returning the dentry.
 */
package com.nd.smartcan.content.obj.upload.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.security.MD5;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.TaskType;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.content.obj.upload.S3MultiUpload;
import com.nd.smartcan.content.obj.upload.S3SingleUpload;
import com.nd.smartcan.content.obj.upload.helper.S3MultiCoverUploadByIdHelper;
import com.nd.smartcan.content.obj.upload.helper.S3MultiCoverUploadByPathHelper;
import com.nd.smartcan.content.obj.upload.helper.S3MultiUploadHelper;
import com.nd.smartcan.content.obj.utils.HostUtils;
import com.nd.smartcan.content.s3.model.S3UpLoadParams;
import com.nd.smartcan.content.s3.model.S3UpLoadToken;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * S3上传时的单次上传和批量上传的处理过程
 */
public class S3AdapterByToken extends PlatformAdapterByToken {

    private static final String TAG = S3AdapterBySession.class.getSimpleName();

    /**
     * 解析获取上传时所用的token信息
     * @param s3UpLoadToken  获取s3上传所需要的参数
     * @param uploadParams   返回解析后的参数map
     */
    private void convertUploadData(S3UpLoadToken s3UpLoadToken, Map<String, Object> uploadParams) {
        // Copies the six request fields from the token's upload params into the map that
        // mS3UpLoader receives. If any of the three objects is null, nothing is written. Because
        // put replaces existing keys, calling this again with the same map after a retry
        // overwrites the earlier values rather than mixing them.
        if (s3UpLoadToken != null && s3UpLoadToken.mUpLoadParams != null && uploadParams != null) {
            uploadParams.put("Date", s3UpLoadToken.mUpLoadParams.getmUploadDate());
            uploadParams.put("Authorization", s3UpLoadToken.mUpLoadParams.getmUploadToken());
            uploadParams.put("Url", s3UpLoadToken.mUpLoadParams.getmUploadUrl());
            uploadParams.put("Host", s3UpLoadToken.mUpLoadParams.getmUploadHost());
            uploadParams.put("upload_headers", s3UpLoadToken.mUpLoadParams.getUpLoadHeaders());
            uploadParams.put("upload_method", s3UpLoadToken.mUpLoadParams.getUpLoadMethod());
        }
    }

    /**
     * 进行单次的上传操作
     * @param serviceName       服务名称
     * @param inodeId       节点id(可以为空)
     * @param iGetToken         获取sdk的token信息接口
     * @param iNotify           完成后通知接口
     * @param listener          通知进度信息时使用的接口
     * @param path              文件要上传的相对路径
     * @param name              文件要上传后的名称
     * @param headers       需要上传的无法自动兼容的其他   头/头 信息，以键值方式传递 {@link #UP_LOAD_FILE_FIELD_SCOPE}
     * @param file
     * @param originPath 文件原始路径
     * @param taskId  任务id
     */
    private Dentry singleUpload(final String serviceName, final String inodeId, final IGetToken iGetToken, final
    INotify iNotify, final IDataProcessListenerForAdapter listener, final String path, final String name, final Map<String,
            Object> headers, final File file, final String originPath, final String taskId) throws Exception {
        // Passes false as the last constructor argument. singleUploadCoverByPath uses the same
        // constructor with true, so that flag alone separates a plain upload from a cover-by-path
        // upload.
        return new S3SingleUpload(this, serviceName, inodeId, path, name, originPath, taskId, file, iGetToken, iNotify, listener, headers, false).startUpload();
    }

    /**
     * 进行批量的上传操作
     * @param serviceName     服务名称
     * @param inodeId     节点id(可以为空)
     * @param iGetToken       获取sdk的token信息接口
     * @param iNotify         完成后通知接口
     * @param listener        通知进度信息时使用的接口
     * @param path            文件要上传的相对路径
     * @param name            文件要上传后的名称
     * @param headers     需要上传的无法自动兼容的   头/头 信息，以键值方式传递 {@link #UP_LOAD_FILE_FIELD_SCOPE}
     * @param file
     * @param originPath 文件原始路径
     * @param taskId  任务id
     * @param chunkSize  服务器配置单块上传最大长度
     * @param paralleTransfer 上传时是否支持多线程上传
     */
    private Dentry multipartUpload(final String serviceName, final String inodeId, final IGetToken iGetToken, final
    INotify iNotify, final IDataProcessListenerForAdapter listener, final String path, final String name, final Map<String,
            Object> headers, final File file, final String originPath, final String taskId, final int chunkSize,
                                   final boolean paralleTransfer) throws Exception {
        // The helper bundles the target path and name with this adapter. S3MultiUpload receives
        // the chunkSize and paralleTransfer values chosen by the caller.
        S3MultiUploadHelper uploadHelper = new S3MultiUploadHelper(path, name, this);
        return new S3MultiUpload(serviceName, inodeId, file, originPath, taskId, headers, chunkSize, paralleTransfer,
                iGetToken, iNotify, listener, uploadHelper).startUpload();
    }

    /**
     * 进行单次的上传操作
     * @param serviceName       服务名称
     * @param inodeId       节点id(可以为空)
     * @param iGetToken         获取sdk的token信息接口
     * @param iNotify           完成后通知接口
     * @param listener          通知进度信息时使用的接口
     * @param name              文件要上传后的名称
     * @param headers       需要上传的无法自动兼容的其他   头/头 信息，以键值方式传递 {@link #UP_LOAD_FILE_FIELD_SCOPE}
     * @param file
     * @param originPath 文件原始路径
     * @param taskId  任务id
     */
    private Dentry singleUploadCoverById(final String serviceName, final String inodeId, final IGetToken iGetToken, final
    INotify iNotify, final IDataProcessListenerForAdapter listener, final String name, final Map<String,
            Object> headers, final File file, final String originPath, final String taskId) throws Exception {
        // Uses the S3SingleUpload constructor that takes no path and no flag. Only the name and
        // inodeId identify the target here.
        return new S3SingleUpload(this, serviceName, inodeId, name, originPath, taskId, file, iGetToken, iNotify, listener, headers).startUpload();
    }

    /**
     * 进行单次的上传操作
     * @param serviceName       服务名称
     * @param inodeId       节点id(可以为空)
     * @param iGetToken         获取sdk的token信息接口
     * @param iNotify           完成后通知接口
     * @param listener          通知进度信息时使用的接口
     * @param path              文件要上传的相对路径
     * @param name              文件要上传后的名称
     * @param headers       需要上传的无法自动兼容的其他   头/头 信息，以键值方式传递 {@link #UP_LOAD_FILE_FIELD_SCOPE}
     * @param file
     * @param originPath 文件原始路径
     * @param taskId  任务id
     */
    private Dentry singleUploadCoverByPath(final String serviceName, final String inodeId, final IGetToken iGetToken, final
    INotify iNotify, final IDataProcessListenerForAdapter listener, final String path, final String name, final Map<String,
            Object> headers, final File file, final String originPath, final String taskId) throws Exception {
        // The true flag is the only difference from singleUpload.
        return new S3SingleUpload(this, serviceName, inodeId, path, name, originPath, taskId, file, iGetToken, iNotify, listener, headers, true).startUpload();
    }

    /**
     * 进行批量的上传操作
     * @param serviceName     服务名称
     * @param inodeId     节点id(可以为空)
     * @param iGetToken       获取sdk的token信息接口
     * @param iNotify         完成后通知接口
     * @param listener        通知进度信息时使用的接口
     * @param name            文件要上传后的名称
     * @param headers     需要上传的无法自动兼容的   头/头 信息，以键值方式传递 {@link #UP_LOAD_FILE_FIELD_SCOPE}
     * @param file
     * @param originPath 文件原始路径
     * @param taskId  任务id
     * @param chunkSize  服务器配置单块上传最大长度
     * @param paralleTransfer 上传时是否支持多线程上传
     */
    private Dentry multipartUploadCoverById(final String serviceName, final String inodeId, final IGetToken iGetToken, final
    INotify iNotify, final IDataProcessListenerForAdapter listener, final String name, final Map<String,
            Object> headers, final File file, final String originPath, final String taskId, final int chunkSize,
                                            final boolean paralleTransfer) throws Exception {
        // Same S3MultiUpload call as multipartUpload. Only the helper changes, built here from the
        // name alone with no path.
        S3MultiCoverUploadByIdHelper uploadHelper = new S3MultiCoverUploadByIdHelper(name, this);
        return new S3MultiUpload(serviceName, inodeId, file,
                originPath, taskId, headers, chunkSize, paralleTransfer, iGetToken, iNotify, listener, uploadHelper).startUpload();
    }

    /**
     * 进行批量的上传操作
     * @param serviceName     服务名称
     * @param inodeId     节点id(可以为空)
     * @param iGetToken       获取sdk的token信息接口
     * @param iNotify         完成后通知接口
     * @param listener        通知进度信息时使用的接口
     * @param path            文件要上传的相对路径
     * @param name            文件要上传后的名称
     * @param headers     需要上传的无法自动兼容的   头/头 信息，以键值方式传递 {@link #UP_LOAD_FILE_FIELD_SCOPE}
     * @param file
     * @param originPath 文件原始路径
     * @param taskId  任务id
     * @param chunkSize  服务器配置单块上传最大长度
     * @param paralleTransfer 上传时是否支持多线程上传
     */
    private Dentry multipartUploadCoverByPath(final String serviceName, final String inodeId, final IGetToken iGetToken, final
    INotify iNotify, final IDataProcessListenerForAdapter listener, final String path, final String name, final Map<String,
            Object> headers, final File file, final String originPath, final String taskId, final int chunkSize,
                                              final boolean paralleTransfer) throws Exception {
        // Same S3MultiUpload call as multipartUpload, with a helper that keeps both path and name
        // for covering by path.
        S3MultiCoverUploadByPathHelper uploadHelper = new S3MultiCoverUploadByPathHelper(path, name, this);
        return new S3MultiUpload(serviceName, inodeId, file,
                originPath, taskId, headers, chunkSize, paralleTransfer, iGetToken, iNotify, listener, uploadHelper).startUpload();
    }



    @Override
    public Dentry upload(final String serviceName, final String inodeId, final IGetToken iGetToken, final INotify iNotify, final IDataProcessListenerForAdapter listener,
                  final String path, final String name, final Map<String, Object> headers, final File file,
                  final String originPath, final String taskId,
                  final ServiceConfig config) throws Exception {

        // The comparison is strict. With a configured chunk size of 5,242,880 bytes, a
        // 5,242,880-byte file goes up in one request and a 5,242,881-byte file goes multipart.
        // When the config yields zero or less, every non-empty file exceeds it and is chunked with
        // the default length, while an empty file still takes the single path.
        int chunkSize = config.getChunkSize(TaskType.UPLOAD, file.length());
        if (file.length() > chunkSize) {
            // A non-positive size is replaced by the platform default before it reaches the
            // multipart method.
            if (chunkSize <= 0) {
                chunkSize = PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
            }
            //分块上传
            return multipartUpload(serviceName, inodeId, iGetToken, iNotify, listener, path,
                    name, headers, file, originPath, taskId, chunkSize, config.isParallelTransfer(TaskType.UPLOAD));
        } else {
            //单次上传
            return singleUpload(serviceName, inodeId, iGetToken, iNotify, listener, path,
                    name, headers, file, originPath, taskId);
        }
    }

    @Override
    public Dentry uploadCoverById(final String serviceName, final String inodeId, final IGetToken iGetToken, final INotify iNotify, final IDataProcessListenerForAdapter listener,
                           final String name, final Map<String, Object> headers, final File file,
                           final String originPath, final String taskId,
                           final ServiceConfig config) throws Exception {
        // Same size rule as upload: strictly longer than the chunk size means multipart, and a
        // non-positive size falls back to the default. Only the target methods differ.
        int chunkSize = config.getChunkSize(TaskType.UPLOAD, file.length());
        if (file.length() > chunkSize) {
            if (chunkSize <= 0) {
                chunkSize = PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
            }
            //分块上传
            return multipartUploadCoverById(serviceName, inodeId, iGetToken, iNotify, listener,
                    name, headers, file, originPath, taskId, chunkSize, config.isParallelTransfer(TaskType.UPLOAD));
        } else {
            //单次上传
            return singleUploadCoverById(serviceName, inodeId, iGetToken, iNotify, listener,
                    name, headers, file, originPath, taskId);
        }
    }

    @Override
    public Dentry uploadCoverByPath(final String serviceName, final String inodeId, final IGetToken iGetToken, final INotify iNotify, final IDataProcessListenerForAdapter listener,
                           final String path, final String name, final Map<String, Object> headers, final File file,
                           final String originPath, final String taskId,
                           final ServiceConfig config) throws Exception {
        // Same size rule as upload, routed to the cover-by-path single and multipart methods.
        int chunkSize = config.getChunkSize(TaskType.UPLOAD, file.length());
        if (file.length() > chunkSize) {
            if (chunkSize <= 0) {
                chunkSize = PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
            }
            //分块上传
            return multipartUploadCoverByPath(serviceName, inodeId, iGetToken, iNotify, listener, path,
                    name, headers, file, originPath, taskId, chunkSize, config.isParallelTransfer(TaskType.UPLOAD));
        } else {
            //单次上传
            return singleUploadCoverByPath(serviceName, inodeId, iGetToken, iNotify, listener, path,
                    name, headers, file, originPath, taskId);
        }
    }

    /**
     * Multipart upload driven by a prepared init token JSON. It restores or creates the init
     * state, sends each chunk not yet recorded with its own part token, completes the upload, then
     * confirms it through the valid endpoint.
     */
    @Override
    public Dentry multipartUploadByUploadToken(String serviceName, String inodeId, IGetToken iGetToken,
                                               INotify iNotify, IDataProcessListenerForAdapter listener, String path,
                                               String name, Map<String, Object> headers, File file, String originPath,
                                               String taskId, String initTokenJson) throws Exception {
        // Starts at the platform default. The resume-state key below is computed from this value,
        // before any server-sent or cached chunk size replaces it, so the key stays the same
        // across calls for one file, name and path.
        int chunkSize = PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
        // This is what is thrown after three consecutive chunk failures, unless a file open or
        // close error has replaced it. An empty etag on its own leaves this message in place.
        Exception lastException = new Exception("尝试次数超过三次，返回失败");
        long fileLength = file.length();
        // 断点续传状态的缓存键
        String statusKey = MD5.getMD5(originPath + (int) Math.ceil(fileLength * 1.0F / chunkSize) + name + path
                + chunkSize) + "_" + path;
        // The key is an MD5 of originPath, the chunk count, name, path and chunk size, with the
        // path appended after an underscore. For example, a 12,000,000-byte file with a
        // 5,242,880-byte chunk size gives ceil(2.29) = 3 as the count.
        String statusJson = new SharedPreferencesUtil(AppContextUtils.getContext()).getString(statusKey);
        S3UploadStatus uploadStatus;
        // The other branches clear the state by storing an empty string, so empty is treated the
        // same as no entry.
        if (statusJson != null && !statusJson.equals("")) {
            uploadStatus = ClientResourceUtils.stringToObj(statusJson, S3UploadStatus.class);
        } else {
            uploadStatus = new S3UploadStatus();
        }
        String uploadId;
        S3UpLoadToken initToken;
        // A missing init token means nothing has been initiated under this key yet, so an upload
        // is initiated now. Otherwise the cached uploadId, token and chunk size are reused, and
        // chunks already sent are skipped.
        if (uploadStatus.getInit_token() == null) {
            HashMap<String, Object> initParams = new HashMap<String, Object>();
            int retryCount = 0;
            initToken = null;
            // Allows up to three attempts. Only a ResourceException from converting the JSON to a
            // token uses up an attempt. A malformed JSON string throws its JSONException out of
            // the method at once.
            while (retryCount < 3) {
                // 转换为JSONObject
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(initTokenJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw e;
                }
                // 如果有dentry_id字段，则直接是dentry；否则为token信息
                if (jsonObj.has("dentry_id")) {
                    // A JSON carrying dentry_id describes an existing entry. A type of 2 with
                    // valid not equal to -1 counts as already uploaded, so the task is marked done
                    // and notified without sending any bytes. Any other dentry, or one that fails
                    // to parse, falls through and is parsed as a token.
                    Dentry inode = null;
                    try {
                        inode = JsonUtils.json2pojo(initTokenJson, Dentry.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 如果为有效的dentry结果，则上传结束
                    if (inode != null && inode.getType() == 2 && inode.getValid() != -1) {
                        // 查询数据库记录
                        TaskRecord uTaskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
                        if (uTaskRecord != null) {
                            // 设置数据库记录为上传完成
                            uTaskRecord.setStatus(2);
                            // Status 2 is the completed state. Processed and total length are both
                            // set to the full file length, so processed equals total.
                            uTaskRecord.setProcessedLength(fileLength);
                            uTaskRecord.setTotalLength(fileLength);
                            uTaskRecord.setDentryId(inode.getDentryId().toString());
                            uTaskRecord.setDentryInfo(JsonUtils.obj2json(inode));
                            TaskOrmDao.updateData(uTaskRecord);
                        }
                        // 通知业务服务器
                        boolean isNotifySuccess;
                        // With no INotify there is nothing to tell, so the upload counts as
                        // notified.
                        if (iNotify != null) {
                            isNotifySuccess = iNotify.toNotify();
                        } else {
                            // 没有需要通知业务服务器的机制
                            isNotifySuccess = true;
                        }
                        // A failed notification fails the whole call even though the dentry
                        // already exists.
                        if (!isNotifySuccess) {
                            throw new Exception("上传失败：通知业务服务器返回失败");
                        }
                        return inode;
                    }
                }
                try {
                    // A conversion error here is a ResourceException and leads to another attempt.
                    // After a successful conversion the loop breaks.
                    initToken = ClientResourceUtils.stringToObj(initTokenJson, S3UpLoadToken.class);
                    convertUploadData(initToken, initParams);
                    S3UpLoadParams upLoadParams = initToken.mUpLoadParams;
                    // 服务端下发的分块大小优先
                    if (upLoadParams != null && upLoadParams.getChunkSize() > 0) {
                        // A positive chunk size from the server overrides the default. It is saved
                        // with the state so resumed calls split the file the same way.
                        chunkSize = initToken.mUpLoadParams.getChunkSize();
                    }
                } catch (ResourceException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    retryCount++;
                    continue;
                }
                break;
            }
            // Still null here only when all three conversions threw.
            if (initToken == null) {
                throw new Exception("初始化分块上传的Token信息获取异常");
            }
            // The initiate request uses the Date, Authorization, Url, Host, headers and method
            // fields written into initParams by convertUploadData.
            uploadId = mS3UpLoader.initiateMultipartUpload(initParams);
            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + uploadId);
            if (uploadId == null || TextUtils.isEmpty(uploadId)) {
                throw new Exception("初始化分块上传失败");
            }
            // The state is written right after initiation. A call interrupted before any chunk
            // finishes then resumes with the same uploadId instead of initiating another.
            uploadStatus.setUpload_id(uploadId);
            uploadStatus.setInit_token(initToken);
            uploadStatus.setChunkSize(chunkSize);
            new SharedPreferencesUtil(AppContextUtils.getContext())
                    .putString(statusKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
        } else {
            // The cached chunk size takes precedence so chunk boundaries match those whose etags
            // were saved earlier. A cached zero keeps the default.
            initToken = uploadStatus.getInit_token();
            uploadId = uploadStatus.getUpload_id();
            if (uploadStatus.getChunkSize() > 0) {
                chunkSize = uploadStatus.getChunkSize();
            }
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + uploadId);
        }
        // Also covers the cached branch: an empty uploadId clears the stored state, so the next
        // call initiates afresh.
        if (TextUtils.isEmpty(uploadId)) {
            new SharedPreferencesUtil(AppContextUtils.getContext()).putString(statusKey, "");
            throw new Exception("初始化分块上传失败");
        }
        // 已上传分块的序号与etag
        Map<Integer, String> etags;
        // Part numbers start at 1 and are added in order. When built by this method, etags
        // therefore holds parts 1 to n without gaps, and the skip test in the chunk loop relies on
        // that.
        if (uploadStatus.getEtags() == null) {
            etags = new HashMap<Integer, String>();
            uploadStatus.setEtags(etags);
            new SharedPreferencesUtil(AppContextUtils.getContext())
                    .putString(statusKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
        } else {
            etags = uploadStatus.getEtags();
        }
        // Every call walks the file from byte 0. Chunks whose number is already in etags are still
        // copied to a temporary file, but the copy is then deleted and the chunk is not resent.
        long lastUpFilePos = 0L;
        int failCount = 0;
        int chunkNum = 0;
        // failCount counts consecutive failures of the current chunk. It is reset to 0 whenever a
        // chunk is sent or skipped, so only three failures in a row end the loop early.
        while (lastUpFilePos < fileLength && failCount < 3) {
            // With a chunk size of 5,242,880 and a 12,000,000-byte file, the ranges are 0 to
            // 5,242,880, then 5,242,880 to 10,485,760, then 10,485,760 to 12,000,000. The clamp
            // makes the last chunk shorter.
            long endPos = chunkSize + lastUpFilePos;
            if (endPos > fileLength) {
                endPos = fileLength;
            }
            Log.d(TAG, "读取要上传的分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
            RandomAccessFile randomAccessFile;
            try {
                // The file is reopened for each chunk. If it cannot be found, the attempt counts
                // as a failure and the same range is tried again.
                randomAccessFile = new RandomAccessFile(file.getPath(), "r");
            } catch (FileNotFoundException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                lastException = e;
                randomAccessFile = null;
                failCount++;
                continue;
            }
            // mIGetFile receives the open file and the range from lastUpFilePos to endPos and
            // returns the temporary chunk file. The handle is closed right after; a close error is
            // logged and recorded but does not stop the chunk.
            File chunkFile = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(), path, randomAccessFile,
                    lastUpFilePos, endPos);
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                lastException = e;
                Log.e(TAG, Log.getStackTraceString(lastException));
            }
            Log.d(TAG, "拷贝获取上传的文件");
            // A null copy ends the method at once without counting toward failCount. The saved
            // state is left in place for a later resume.
            if (chunkFile == null) {
                throw new Exception("分包失败，本地存储空间不足");
            }
            // Stop and pause are checked after the chunk copy is made. Stop deletes the copy, sets
            // status 6 and throws TaskStopException. Pause deletes the copy, sets status 5 and
            // throws TaskPauseException. Both leave the saved state in place for resuming.
            if (listener != null && listener.isStop()) {
                TaskRecord uTaskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
                if (uTaskRecord != null) {
                    // 设置数据记录转态为停止
                    uTaskRecord.setStatus(6);
                    TaskOrmDao.updateData(uTaskRecord);
                }
                mIGetFile.dealWithAfterUpLoad(chunkFile);
                Log.d(TAG, "停止上传,删除临时文件 ");
                throw new TaskStopException("upload task is stop");
            }
            if (listener != null && listener.isPause()) {
                TaskRecord uTaskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
                if (uTaskRecord != null) {
                    // 设置数据记录转态为暂停
                    uTaskRecord.setStatus(5);
                    TaskOrmDao.updateData(uTaskRecord);
                }
                mIGetFile.dealWithAfterUpLoad(chunkFile);
                throw new TaskPauseException("upload task is pause");
            }
            // curChunkNum is the one-based part number of the chunk just copied.
            int curChunkNum = chunkNum + 1;
            // Chunk numbers up to etags.size() were accepted in an earlier call, so only later
            // chunks are sent.
            if (curChunkNum > etags.size()) {
                HashMap<String, Object> partParams = new HashMap<String, Object>();
                // The part request names the uploadId, the object name from the init token and the
                // part number, for example chunkNum 2 for the second chunk.
                String partJson = "{\"uploadId\":\"" + uploadId + "\",\"objectName\":\""
                        + initToken.mUpLoadParams.getmObjectName() + "\",\"chunkNum\":" + curChunkNum + "}";
                int tokenRetry = 0;
                S3UpLoadToken partToken = null;
                while (tokenRetry < 3) {
                    // A fresh part token is requested on every attempt. Only a conversion
                    // ResourceException is retried, up to three times.
                    String partTokenJson = getMultipartUploadPartToken(inodeId, path, name, partJson, headers);
                    try {
                        partToken = ClientResourceUtils.stringToObj(partTokenJson, S3UpLoadToken.class);
                        convertUploadData(partToken, partParams);
                    } catch (ResourceException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                        tokenRetry++;
                        continue;
                    }
                    break;
                }
                // Without a part token, the temporary copy is removed before throwing. The saved
                // etags remain for a resume.
                if (partToken == null) {
                    mIGetFile.dealWithAfterUpLoad(chunkFile);
                    throw new Exception("第N个分块上传的Token信息获取失败：" + partJson);
                }
                String etag;
                try {
                    // An exception from the part upload deletes the temporary copy and propagates.
                    // The saved state is left in place, so a later call continues from the next
                    // unsent chunk.
                    etag = mS3UpLoader.multipartUploadPartByFile(partParams, uploadId, chunkFile, null);
                } catch (Exception e) {
                    mIGetFile.dealWithAfterUpLoad(chunkFile);
                    throw e;
                }
                Log.d(TAG, "第{" + String.valueOf(curChunkNum) + "}分块上传结果：" + etag);
                // A non-empty etag means the part was accepted. The task row and listener get
                // endPos as progress, then the etag is stored and the whole state is persisted
                // before the temporary copy is deleted. A restart after this point therefore skips
                // the chunk.
                if (!TextUtils.isEmpty(etag)) {
                    TaskRecord uTaskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
                    if (uTaskRecord != null) {
                        uTaskRecord.setProcessedLength(endPos);
                        uTaskRecord.setTotalLength(fileLength);
                        TaskOrmDao.updateData(uTaskRecord);
                    }
                    if (listener != null) {
                        listener.onNotifyProgress(endPos, fileLength);
                    }
                    etags.put(curChunkNum, etag);
                    new SharedPreferencesUtil(AppContextUtils.getContext())
                            .putString(statusKey, ClientResourceUtils.turnObjectToJsonParams(uploadStatus));
                    mIGetFile.dealWithAfterUpLoad(chunkFile);
                    Log.d(TAG, "第{" + String.valueOf(curChunkNum) + "}分块上传成功，并删除第{"
                            + String.valueOf(curChunkNum) + "}分块的临时文件");
                    lastUpFilePos = endPos;
                    chunkNum = curChunkNum;
                    failCount = 0;
                } else {
                    // An empty etag leaves lastUpFilePos unchanged, so the next pass copies and
                    // sends the same range again.
                    mIGetFile.dealWithAfterUpLoad(chunkFile);
                    Log.d(TAG, "第{" + String.valueOf(curChunkNum) + "}分块上传失败，尝试重新上传...同时删除第{"
                            + String.valueOf(curChunkNum) + "}分块的临时文件");
                    failCount++;
                }
            } else {
                // For an already-sent chunk, the copy is discarded and the position advances
                // exactly as after a successful send.
                mIGetFile.dealWithAfterUpLoad(chunkFile);
                Log.d(TAG, "第{" + String.valueOf(curChunkNum) + "}分块已经上传服务端，无需再次上传");
                chunkNum = curChunkNum;
                lastUpFilePos = endPos;
                failCount = 0;
            }
        }
        // Reaching the limit leaves the saved state in place, so a later call retries from the
        // first unsent chunk.
        if (failCount >= 3) {
            throw lastException;
        }
        HashMap<String, Object> completeParams = new HashMap<String, Object>();
        // The complete request carries the same uploadId and object name as the part requests.
        String completeJson = "{\"uploadId\":\"" + uploadId + "\",\"objectName\":\""
                + initToken.mUpLoadParams.getmObjectName() + "\"}";
        int tokenRetry = 0;
        S3UpLoadToken completeToken = null;
        // Same three-attempt rule as for part tokens.
        while (tokenRetry < 3) {
            String completeTokenJson = getCompleteMultipartUploadToken(inodeId, path, name, completeJson, headers);
            try {
                completeToken = ClientResourceUtils.stringToObj(completeTokenJson, S3UpLoadToken.class);
                convertUploadData(completeToken, completeParams);
            } catch (ResourceException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                tokenRetry++;
                continue;
            }
            break;
        }
        // Failing here clears the saved state, so the next call starts a new multipart upload from
        // the first chunk.
        if (completeToken == null) {
            new SharedPreferencesUtil(AppContextUtils.getContext()).putString(statusKey, "");
            throw new Exception("完成分块上传的Token信息获取失败：" + completeJson);
        }
        try {
            // The complete call receives every stored part number with its etag. On failure, the
            // state is cleared before the exception is rethrown.
            mS3UpLoader.completeMultipartUpload(completeParams, uploadId, etags);
        } catch (Exception e) {
            new SharedPreferencesUtil(AppContextUtils.getContext()).putString(statusKey, "");
            throw e;
        }
        // After a successful complete, the state is cleared so a later call for the same file
        // starts over rather than reusing a finished uploadId.
        new SharedPreferencesUtil(AppContextUtils.getContext()).putString(statusKey, "");
        int scope;
        // scope defaults to 1. A value present in headers is parsed from its toString, so a
        // non-numeric value throws NumberFormatException.
        if (headers != null && headers.get("scope") != null) {
            scope = Integer.parseInt(headers.get("scope").toString());
        } else {
            scope = 1;
        }
        // The valid token is fetched once, using the path and inode id from the init token, and is
        // reused for all three valid attempts.
        TokenInfo tokenInfo = iGetToken.getToken(IGetToken.TokenType.VALID, initToken.mPath, null,
                "serviceName=" + serviceName + "&inodeId=" + initToken.mINodeId + "&path=" + initToken.mPath
                        + "&scope=" + scope);
        //接口valid的重试机制
        for (int i = 0; i < 3; i++) {
            Dentry inode = null;
            try {
                // With a null or empty token, no request is made. Every attempt then yields null
                // and the method returns null.
                if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.token)) {
                    inode = valid(HostUtils.getApiHost(serviceName, "${ContentBaseUrl}")
                            + "dentries/actions/valid?serviceName=" + serviceName + "&inodeId=" + initToken.mINodeId
                            + "&path=" + initToken.mPath + "&scope=" + scope + "&token=" + tokenInfo.token
                            + "&policy=" + tokenInfo.policy + "&date=" + Utils.urlEncode(tokenInfo.dateTime));
                }
            } catch (ResourceException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            // The first non-null dentry marks the task complete, notifies and returns. A
            // ResourceException is only logged, and the loop moves to the next attempt.
            if (inode != null) {
                TaskRecord uTaskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
                if (uTaskRecord != null) {
                    uTaskRecord.setProcessedLength(fileLength);
                    uTaskRecord.setTotalLength(fileLength);
                    uTaskRecord.setStatus(2);
                    uTaskRecord.setDentryId(inode.getDentryId().toString());
                    uTaskRecord.setDentryInfo(JsonUtils.obj2json(inode));
                    TaskOrmDao.updateData(uTaskRecord);
                }
                // 通知业务服务器
                boolean isNotifySuccess;
                if (iNotify != null) {
                    isNotifySuccess = iNotify.toNotify();
                } else {
                    // 没有需要通知业务服务器的机制
                    isNotifySuccess = true;
                }
                if (!isNotifySuccess) {
                    throw new Exception("上传失败：通知业务服务器返回失败");
                }
                return inode;
            }
        }
        // Reached when none of the three valid attempts produced a dentry, after the multipart
        // upload has already been completed.
        return null;
    }

    /**
     * Single-request counterpart of multipartUploadByUploadToken. It has no chunking, no resume
     * state and no progress listener.
     */
    @Override
    public Dentry uploadByUploadToken(String serviceName, String inodeId, IGetToken iGetToken,
                                      INotify iNotify, Map<String, Object> headers, File file, String originPath, String taskId,
                                      String initTokenJson) throws Exception {
        // 转换为JSONObject
        JSONObject jsonObj = null;
        try {
            // Malformed JSON is rethrown as is.
            jsonObj = new JSONObject(initTokenJson);
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }

        // 如果有dentry_id字段，则直接是dentry；否则为token信息
        if (jsonObj.has("dentry_id")) {
            // Same dentry shortcut as in the multipart form: a type 2 dentry with valid not equal
            // to -1 finishes the task without sending the file.
            Dentry inode = null;
            try {
                inode = JsonUtils.json2pojo(initTokenJson, Dentry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 如果为有效的dentry结果，则上传结束
            if (inode != null && inode.getType() == 2 && inode.getValid() != -1) {
                // 查询数据库记录
                TaskRecord uTaskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
                if (uTaskRecord != null) {
                    // 设置数据库记录为上传完成
                    uTaskRecord.setStatus(2);
                    uTaskRecord.setProcessedLength(file.length());
                    uTaskRecord.setTotalLength(file.length());
                    // 增加fileId信息到表中
                    uTaskRecord.setDentryId(inode.getDentryId().toString());
                    // 增加节点信息到表中
                    uTaskRecord.setDentryInfo(JsonUtils.obj2json(inode));
                    // 更新数据表中记录
                    TaskOrmDao.updateData(uTaskRecord);
                }
                // 通知业务服务器
                boolean isNotifySuccess = false;
                if (iNotify != null) {
                    isNotifySuccess = iNotify.toNotify();
                } else {
                    // 没有需要通知业务服务器的机制
                    isNotifySuccess = true;
                }
                // 如果通知失败
                if (!isNotifySuccess) {
                    throw new Exception("上传失败：通知业务服务器返回失败");
                }
                return inode;
            }
        }

        // 上传转换token
        S3UpLoadToken s3UpLoadToken = null;
        try {
            // Anything that is not an accepted dentry must convert to an S3 token. A conversion
            // error is rethrown.
            s3UpLoadToken = ClientResourceUtils.stringToObj(initTokenJson, S3UpLoadToken.class);
        } catch (ResourceException e) {
            e.printStackTrace();
            throw e;
        }
        //封装上传参数
        Map<String, Object> uploadParams = new HashMap<String, Object>();
        // A token whose upload params are null leaves uploadParams empty, and the put is still
        // attempted with it.
        convertUploadData(s3UpLoadToken, uploadParams);

        // 调用自身接口上传
        if (mS3UpLoader.putObject(uploadParams, file, null).equals("success")) {
            int scope;
            // Same scope rule as the multipart form: default 1, otherwise parsed from the header
            // value.
            if (headers != null && headers.get("scope") != null) {
                scope = Integer.parseInt(headers.get("scope").toString());
            } else {
                scope = 1;
            }
            // As in the multipart form, one valid token built from the upload token's path and
            // inode id serves all three attempts.
            TokenInfo tokenInfo = iGetToken.getToken(IGetToken.TokenType.VALID, s3UpLoadToken.mPath, null, "serviceName=" + serviceName + "&inodeId=" +
                    s3UpLoadToken.mINodeId + "&path=" + s3UpLoadToken.mPath + "&scope=" + scope);
            //接口valid的重试机制
            for (int i = 0; i < 3; i++) {
                if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.token)) {
                    Dentry varInode = null;
                    // 调用valid接口
                    try {
                        // 创建valid请求URL
                        StringBuilder sb = new StringBuilder();
                        // The URL joins the content host for the service with serviceName,
                        // inodeId, path, scope, token, policy and date. Of these, only the date
                        // passes through Utils.urlEncode.
                        sb.append(HostUtils.getApiHost(serviceName, "${ContentBaseUrl}"));
                        sb.append("dentries/actions/valid?serviceName=");
                        sb.append(serviceName);
                        sb.append("&inodeId=").append(s3UpLoadToken.mINodeId).append("&path=").append(s3UpLoadToken.mPath).
                                append("&scope=").append(scope).
                                append("&token=").append(tokenInfo.token).append("&policy=").append(tokenInfo.policy).
                                append("&date=").append(Utils.urlEncode(tokenInfo.dateTime));
                        String validUrl = sb.toString();
                        // 请求valid得到节点对象
                        varInode = valid(validUrl);
                    } catch (ResourceException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }

                    // valid成功
                    if (varInode != null) {
                        // 查询数据库
                        TaskRecord uTaskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
                        // Marks the task complete with the full length, the dentry id and the
                        // dentry JSON, as the dentry shortcut does.
                        if (uTaskRecord != null) {
                            // 设置文件总大小
                            uTaskRecord.setProcessedLength(file.length());
                            uTaskRecord.setTotalLength(file.length());
                            // 设置转态
                            uTaskRecord.setStatus(2);
                            // 设置fileId
                            uTaskRecord.setDentryId(varInode.getDentryId().toString());
                            // 增加节点信息到表中
                            uTaskRecord.setDentryInfo(JsonUtils.obj2json(varInode));
                            // 更新数据库
                            TaskOrmDao.updateData(uTaskRecord);
                        }

                        // 通知业务服务器
                        boolean isNotifySuccess = false;
                        // As above, a missing INotify counts as success, and a failed notification
                        // throws.
                        if (iNotify != null) {
                            isNotifySuccess = iNotify.toNotify();
                        } else {
                            // 没有需要通知业务服务器的机制
                            isNotifySuccess = true;
                        }
                        // 如果通知失败
                        if (!isNotifySuccess) {
                            throw new Exception("上传失败：通知业务服务器返回失败");
                        }
                        return varInode;
                    }
                }
            }
        }
        // Reached when the put did not return "success", when the valid token is null or empty, or
        // when all three valid attempts returned null.
        throw new Exception("上传失败");
    }

}
