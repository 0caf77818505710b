/*
 * Uploads a local file in chunks with resume support, keeping progress in shared preferences under
 * a key built from the MD5 and chunk count. startUpload first loads or resets that cached status.
 * It then either tries an instant upload and, if that fails, initiates a multipart upload through
 * a failover executor, or it reuses the cached upload id and token. A parallel or serial manager
 * sends the chunks into the etag map that the cached status also holds; the upload is then
 * completed, the cache cleared and the file validated into a Dentry. TaskOrmDao rows are updated
 * on instant success, stop, pause and completion.
 */
package com.nd.smartcan.content.obj.upload;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.obj.failover.Failover;
import com.nd.smartcan.content.obj.failover.S3MultiUploadCompleteExecutor;
import com.nd.smartcan.content.obj.failover.S3MultiUploadInitExecutor;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.content.obj.parallel.TransferProgressListenerAdapter;
import com.nd.smartcan.content.obj.upload.adapter.S3UploadStatus;
import com.nd.smartcan.content.obj.upload.chunk.ParallelUploadManager;
import com.nd.smartcan.content.obj.upload.chunk.SerialUploadManager;
import com.nd.smartcan.content.obj.upload.helper.IS3MultiUploadHelper;
import com.nd.smartcan.content.s3.model.S3UpLoadToken;
import com.nd.smartcan.content.s3.upload.IUpLoader;
import com.nd.smartcan.content.s3.upload.UpLoaderImpl;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持大文件分块上传实现类
 * 
 */
public class S3MultiUpload implements IS3Upload {

    private static final String TAG = "S3MultiUpload";

    /**
     * Public and created with the object; it is handed to both the init and the complete
     * executors, so replacing it before startUpload changes which uploader they use.
     */
    public IUpLoader mS3UpLoader = new UpLoaderImpl();// 云上传工具，UpLoaderImpl是具体实现此接口的类

    private String mServiceName;
    private String mRemoteUrl;// remoting URL地址
    private File mLocalFile;// 要上传的本地文件
    private String mMd5;// 文件md5
    private String mTaskId;// 上传任务唯一id
    private int mChunkSize;// 分块的大小
    private boolean mIsParallelTransfer;// 是否并行传输
    /**
     * Passed to the token, init, chunk and complete steps; a non-numeric "scope" entry makes
     * startUpload throw NumberFormatException after the upload has been completed.
     */
    private Map<String, Object> mRequestPropertyMap;
    private IGetToken mIGetToken;// 获取token
    private INotify mINotify;// 通知业务服务器

    private IS3MultiUploadHelper mS3MultiUploadHelper;// 分块上传辅助类

    private IDataProcessListenerForAdapter mListener;

    /**
     * 创建分块上传任务
     * 
     * @param serviceName 注册到路由的服务名
     * @param remoteUrl remoting URL地址
     * @param file 待上传的文件
     * @param md5 文件的MD5
     * @param taskId 任务ID
     * @param requestPropertyMap 可包含scope字段，未提供时scope取1
     * @param chunkSize 分块区大小
     * @param parallelTransfer 是否并行传输
     * @param tokenInterface 获取令牌
     * @param notify 通知自定义类
     * @param listener 上传监听器
     * @param s3MultiUploadHelper S3MultiUploadHelper
     */
    public S3MultiUpload(String serviceName, String remoteUrl, File file, String md5, String taskId, Map<String, Object> requestPropertyMap, int chunkSize,
            boolean parallelTransfer, IGetToken tokenInterface, INotify notify, IDataProcessListenerForAdapter listener, IS3MultiUploadHelper s3MultiUploadHelper) {

        mServiceName = serviceName;
        mRemoteUrl = remoteUrl;
        mMd5 = md5;
        mTaskId = taskId;
        mLocalFile = file;
        mIGetToken = tokenInterface;
        mINotify = notify;
        mRequestPropertyMap = requestPropertyMap;
        mListener = listener;
        mS3MultiUploadHelper = s3MultiUploadHelper;
        mChunkSize = chunkSize;
        mIsParallelTransfer = parallelTransfer;

    }

    /**
     * 开始执行上传
     * 
     * @throws Exception
     * @throws TaskStopException 停止上传
     * @throws TaskPauseException 暂停上传
     */
    @Override
    public Dentry startUpload() throws Exception {

        // 分块大小
        int chunkSize = mChunkSize;
        long fileSize = mLocalFile.length();
        // 分块数量
        int chunkNum = (int) Math.ceil(1.0f * fileSize / chunkSize);
        // 获取分块本地缓存key值
        String localKey = mS3MultiUploadHelper.getLocalKey(mMd5, chunkNum);
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(AppContextUtils.getContext());
        String localString = sharedPreferencesUtil.getString(localKey);

        S3UploadStatus s3UploadStatus = null;
        if (localString == null || localString.equals("")) {
            s3UploadStatus = new S3UploadStatus();
        } else {
            // 读取本地分块上传缓存
            s3UploadStatus = ClientResourceUtils.stringToObj(localString, S3UploadStatus.class);
            // A status recorded with another chunk size cannot be resumed because its chunk
            // numbering and etags would not line up, so the entry is cleared and a fresh status is
            // used.
            if (!(s3UploadStatus.getChunkSize() == chunkSize)) {
                sharedPreferencesUtil.putString(localKey, null);
                s3UploadStatus = new S3UploadStatus();
            }
        }

        Failover failover = mS3MultiUploadHelper.getFailover();

        S3UpLoadToken s3UpLoadToken = null;
        String uploadId = null;

        // No init token means nothing was initiated yet: fetch an initiate token, try an instant
        // upload, and otherwise start a multipart upload and cache its id.
        if (s3UploadStatus.getInit_token() == null) {
            // 调用中间层待分块上传的token
            String token = mS3MultiUploadHelper.getInitiateUploadToken(mRemoteUrl, mMd5, mLocalFile.length(), mRequestPropertyMap, mIGetToken);
            // The same response is first checked for a finished Dentry; only when that fails is it
            // parsed as an S3UpLoadToken.
            Dentry dentryInfo = tryQuickUpload(token);
            // 秒传成功
            if (dentryInfo != null) {
                TaskRecord taskRecord = TaskOrmDao.queryByTaskId(mTaskId, 1);
                if (taskRecord != null) {
                    taskRecord.setStatus(2);
                    taskRecord.setProcessedLength(fileSize);
                    taskRecord.setTotalLength(fileSize);
                    taskRecord.setDentryId(dentryInfo.getDentryId().toString());
                    taskRecord.setDentryInfo(JsonUtils.obj2json(dentryInfo));
                    TaskOrmDao.updateData(taskRecord);
                }
                // A missing notifier counts as a successful notification.
                boolean isNotify = mINotify != null ? mINotify.toNotify() : true;
                if (isNotify) {
                    return dentryInfo;
                } else {
                    throw new Exception("上传失败：通知业务服务器返回失败");
                }
            }

            // 解析接口返回的token
            try {
                // A ResourceException is only logged here and ends in the null check below, which
                // throws.
                s3UpLoadToken = ClientResourceUtils.stringToObj(token, S3UpLoadToken.class);
            } catch (ResourceException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            if (s3UpLoadToken == null) {
                throw new Exception("初始化分块上传的Token信息获取异常");
            }

            // 初始化分块上传
            failover.setExecutor(new S3MultiUploadInitExecutor(mServiceName, mRemoteUrl, mMd5, mLocalFile, mIGetToken, mRequestPropertyMap, mS3MultiUploadHelper, mS3UpLoader));
            // The init executor runs through the failover helper and returns the upload id as an
            // Object; a null or empty id aborts before anything is cached.
            uploadId = (String) failover.execute(s3UpLoadToken);
            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + uploadId);
            if ((uploadId == null) || TextUtils.isEmpty(uploadId)) {
                throw new Exception("初始化分块上传失败");
            }
            s3UploadStatus.setUpload_id(uploadId);
            s3UploadStatus.setInit_token(s3UpLoadToken);
            s3UploadStatus.setChunkSize(chunkSize);
            SharedPreferencesUtil sharedPreferencesUtil_tmp = new SharedPreferencesUtil(AppContextUtils.getContext());
            // Caching the id, token and chunk size right after init lets a later call resume this
            // multipart upload instead of starting a new one.
            sharedPreferencesUtil_tmp.putString(localKey, ClientResourceUtils.turnObjectToJsonParams(s3UploadStatus));
        } else {
            s3UpLoadToken = s3UploadStatus.getInit_token();
            uploadId = s3UploadStatus.getUpload_id();
            // Taken from the cache, though the size check above guarantees it equals the
            // configured size here.
            chunkSize = s3UploadStatus.getChunkSize();
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + uploadId);
        }
        // uploadId为空时重置本地缓存
        if (TextUtils.isEmpty(uploadId)) {
            SharedPreferencesUtil sharedPreferencesUtil_tmp = new SharedPreferencesUtil(AppContextUtils.getContext());
            sharedPreferencesUtil_tmp.putString(localKey, "");
            throw new Exception("初始化分块上传失败");
        }

        // 拿到上传了的分块etags
        Map<Integer, String> uploadedEtags = null;
        // The map stored in the status is the same object handed to the managers and filled with
        // their results, so saving the status later also saves every etag gathered so far.
        if (s3UploadStatus.getEtags() == null) {
            uploadedEtags = new HashMap<Integer, String>();
            s3UploadStatus.setEtags(uploadedEtags);
            SharedPreferencesUtil sharedPreferencesUtil_tmp = new SharedPreferencesUtil(AppContextUtils.getContext());
            sharedPreferencesUtil_tmp.putString(localKey, ClientResourceUtils.turnObjectToJsonParams(s3UploadStatus));
        } else {
            uploadedEtags = s3UploadStatus.getEtags();
        }

        // 开始分块上传
        TransferProgressListenerAdapter listener = new TransferProgressListenerAdapter(mListener);
        String objectName = s3UpLoadToken.mUpLoadParams.getmObjectName();
        if (mIsParallelTransfer) { // 并行上传
            Log.i(TAG, "并行上传，文件大小=" + fileSize + "，分块大小=" + chunkSize);
            ParallelUploadManager parallelUploadManager = new ParallelUploadManager(mRemoteUrl, mLocalFile, chunkSize, uploadedEtags, uploadId, mRequestPropertyMap, objectName, listener,
                    mIGetToken, mS3MultiUploadHelper, mListener);
            // Results are merged into the existing map, so etags from earlier runs stay counted.
            uploadedEtags.putAll(parallelUploadManager.start());
        } else { // 串行上传
            Log.i(TAG, "串行上传，文件大小=" + fileSize + "，分块大小=" + chunkSize);
            SerialUploadManager serialUploadManager = new SerialUploadManager(mRemoteUrl, mLocalFile, chunkSize, uploadedEtags, uploadId, mRequestPropertyMap, objectName, listener, mIGetToken,
                    mS3MultiUploadHelper, mListener);
            uploadedEtags.putAll(serialUploadManager.start());
        }

        // 没有全部分块都上传成功，返回抛出异常
        if (chunkNum > uploadedEtags.size()) {
            // 写入“待停止上传”状态
            if (mListener != null && mListener.isStop()) {
                // On stop, status 6 is recorded and TaskStopException thrown without this method
                // writing the new etags back to preferences.
                TaskRecord taskRecord = TaskOrmDao.queryByTaskId(mTaskId, 1);
                if (taskRecord != null) {
                    taskRecord.setStatus(6);
                    TaskOrmDao.updateData(taskRecord);
                }
                throw new TaskStopException("upload task is stop");
            }

            // Saved before the pause check so both a pause and a plain failure can resume with the
            // etags gathered in this run.
            sharedPreferencesUtil.putString(localKey, ClientResourceUtils.turnObjectToJsonParams(s3UploadStatus));
            if (mListener != null && mListener.isPause()) {
                TaskRecord taskRecord = TaskOrmDao.queryByTaskId(mTaskId, 1);
                if (taskRecord != null) {
                    taskRecord.setStatus(5);
                    TaskOrmDao.updateData(taskRecord);
                }
                throw new TaskPauseException("upload task is pause");
            } else {
                throw new Exception("上传失败：通知业务服务器返回失败");
            }
        } else {
            TaskRecord updateTaskRecord = TaskOrmDao.queryByTaskId(mTaskId, 1);
            if (updateTaskRecord != null) {
                // Every finished chunk counts as a full chunkSize here, capped at the file size.
                updateTaskRecord.setProcessedLength(Math.min((long) uploadedEtags.size() * chunkSize, fileSize));
                updateTaskRecord.setTotalLength(fileSize);
                TaskOrmDao.updateData(updateTaskRecord);
            }
        }
        try {
            // The completion request receives the upload id, object name and all etags through the
            // failover helper.
            failover.setExecutor(new S3MultiUploadCompleteExecutor(mRemoteUrl, uploadId, s3UpLoadToken.mUpLoadParams.getmObjectName(), uploadedEtags, mIGetToken, mRequestPropertyMap,
                    mS3MultiUploadHelper, mS3UpLoader));
            failover.execute();
        } catch (Exception e) {
            throw e;
        } finally {
            // The cache is cleared whether completion succeeds or throws, so a failed completion
            // restarts from initiation next time.
            sharedPreferencesUtil.putString(localKey, null);
        }

        // 调通知接口
        int scope = 1;
        if ((mRequestPropertyMap != null) && (mRequestPropertyMap.get("scope") != null)) {
            scope = Integer.parseInt(mRequestPropertyMap.get("scope").toString());
        }

        // Validation errors are only logged; dentry then stays null, the task record is not marked
        // finished, and the method returns null instead of throwing.
        Dentry dentry = null;
        try {
            dentry = mS3MultiUploadHelper.valid(mServiceName, s3UpLoadToken, scope, mIGetToken);
            Log.i(TAG, "文件上传成功，dentryId=" + dentry.getDentryId());
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        if (dentry != null) {
            TaskRecord taskRecord = TaskOrmDao.queryByTaskId(mTaskId, 1);
            if (taskRecord != null) {
                taskRecord.setProcessedLength(fileSize);
                taskRecord.setTotalLength(fileSize);
                taskRecord.setStatus(2);
                taskRecord.setDentryId(dentry.getDentryId().toString());
                taskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                TaskOrmDao.updateData(taskRecord);
            }
            // Same rule as the instant-upload path: the Dentry is returned only if the notifier
            // agrees or none is set.
            boolean isNotify = mINotify != null ? mINotify.toNotify() : true;
            if (isNotify) {
                return dentry;
            } else {
                throw new Exception("上传失败：通知业务服务器返回失败");
            }
        }
        return null;
    }

    /**
     * Returns a Dentry only when the response is valid JSON with a dentry_id field that maps to a
     * Dentry of type 2 whose valid flag is not -1; malformed JSON, a mapping error or any other
     * type yields null, which the caller treats as needing a real upload.
     */
    @Override
    /**
     * 尝试秒传
     */
    public Dentry tryQuickUpload(String uploadMsg) {

        JSONObject jsonObject = null;
        Dentry dentryInfo = null;
        try {
            jsonObject = new JSONObject(uploadMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null && jsonObject.has("dentry_id")) {// 说明返回了dentryInfo信息，秒传成功
            try {
                dentryInfo = JsonUtils.json2pojo(uploadMsg, Dentry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (dentryInfo != null && dentryInfo.getType() == 2 && dentryInfo.getValid() != -1) {
                return dentryInfo;
            }

        }
        return null;
    }
}
