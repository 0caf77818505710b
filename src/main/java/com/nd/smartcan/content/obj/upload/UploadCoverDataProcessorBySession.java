/*
 * Uploads a local file to overwrite the content of an existing dentry, using a session UUID
 * obtained from the application layer. processData validates the attributes, checks the file,
 * computes its MD5 and a task key, gets the session and writes a TaskRecord with status 1, then
 * picks a path. When the service config's "direct" strategy has uploadDirect equal to 1, the file
 * goes to an S3 session adapter; otherwise upload sends it in fixed-size chunks itself. Both paths
 * share the TaskRecord looked up by task id and type 1, updating progress and status through
 * TaskOrmDao. Failures other than stop or pause set that record to status 3 with the error
 * message.
 */
package com.nd.smartcan.content.obj.upload;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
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
 * 获取sesion上传方式
 */
public class UploadCoverDataProcessorBySession implements IDataProcessor {

    private static final String TAG = "UploadCoverDataProcessorBySession";

    /**
     * Set only by the request constructor; doUpload and uploadByPlatForm pass it to
     * UrlUtils.getUrlParam to add extra URL parameters.
     */
    private UploadRequest uploadRequest;

    /**
     * Provides the upload eligibility check and the temporary per-chunk copy files, which are
     * handed back to dealWithAfterUpLoad once a chunk is finished with.
     */
    private IGetFile iGetFile = new GetFileImpl();

    // 任务标签
    private String tag;
    /**
     * Supplies the session UUID, read once per processData call; a null session aborts before any
     * record is written.
     */
    private IGetSession iGetSession;
    // 可为空
    private INotify iNotify;
    // 生成任务唯一id
    private IKeyGenerator keyGenerator = new DefaultKeyGenerator();

    /**
     * 从上传请求中获取标签、session及通知接口
     * @param uploadRequest
     */
    public UploadCoverDataProcessorBySession(UploadRequest uploadRequest){
        // Takes tag, session source and notifier from the request and keeps the request itself for
        // building URL parameters.
        this.uploadRequest = uploadRequest;
        this.tag = uploadRequest.getTag();
        iGetSession = uploadRequest.getiGetSession();
        iNotify = uploadRequest.getiNotify();
    }

    /**
     * 参数初始化
     *
     * @param tag         任务标签
     * @param iGetSession 获取session
     * @param iNotify     可为null,上传完成后通知业务服务器
     */
    public UploadCoverDataProcessorBySession(String tag, IGetSession iGetSession, INotify iNotify ) {
        // With this constructor uploadRequest stays null, and that null is what doUpload and
        // uploadByPlatForm pass to UrlUtils.getUrlParam.
        this.tag = tag;
        this.iGetSession = iGetSession;
        this.iNotify = iNotify;
    }

    /**
     * 创建或者更新数据库
     * 不论成功失败都会首先走到这一步
     * 保存或更新TaskRecord
     * @param taskId
     * @param path 源文件本地路径
     */
    private void createOrUpdateTaskRecord(String taskId, String serviceName, String dentryId, int scope, String path, String sign) {

        // Looks up by task id with task type 1. Both branches write the same values, so rerunning
        // a task resets its progress, sign and error fields and sets status back to 1.
        TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
        if (taskRecord == null) {
            TaskRecord record = new TaskRecord();
            record.setTaskId(taskId);
            record.setTaskType(1);
            record.setServiceName(serviceName);
            record.setDentryId(dentryId);
            record.setScope(scope);
            record.setRemotePath("");
            record.setLocalFilePath(path);
            record.setLocalTmpFilePath("");
            record.setSignType("md5");
            record.setSign(sign);
            record.setTotalLength(0);
            record.setProcessedLength(0);
            record.setThumbSize(0);
            record.setTag(tag);
            record.setStatus(1);
            record.setAuthType(1);
            record.setErrorInfo("");
            record.setLastModify(System.currentTimeMillis());
            TaskOrmDao.create(record);
        } else {
            taskRecord.setTaskId(taskId);
            taskRecord.setTaskType(1);
            taskRecord.setServiceName(serviceName);
            taskRecord.setDentryId(dentryId);
            taskRecord.setScope(scope);
            taskRecord.setRemotePath("");
            taskRecord.setLocalFilePath(path);
            taskRecord.setLocalTmpFilePath("");
            taskRecord.setSignType("md5");
            taskRecord.setSign(sign);
            taskRecord.setTotalLength(0);
            taskRecord.setProcessedLength(0);
            taskRecord.setThumbSize(0);
            taskRecord.setTag(tag);
            taskRecord.setStatus(1);
            taskRecord.setAuthType(1);
            taskRecord.setErrorInfo("");
            taskRecord.setLastModify(System.currentTimeMillis());
            TaskOrmDao.updateData(taskRecord);
        }
    }

    /**
     * Builds the chunk upload URL from the upload host, service name, session and any request
     * parameters, then posts the form map through NormalUpload. retryTimes is the caller's current
     * retry count, and the response body comes back as a string for upload to interpret.
     */
    private String doUpload(String serviceName, Map<String, Object> map, int retryTimes, UUID session) throws Exception {

        String str = HostUtils.getUploadHost(serviceName, "${ContentUploadBaseUrl}")+ "upload?serviceName="+ serviceName+"&session="+session;
        String postUrl = str + UrlUtils.getUrlParam(uploadRequest);
        NormalUpload normalUpload = new NormalUpload(postUrl, map);
        return normalUpload.startUpload(retryTimes);
    }

    /**
     * Sends the file in chunks of at most PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH bytes,
     * skipping chunks the server already reports. It returns the Dentry when a response carries
     * dentry_id and the notifier agrees, and throws the last recorded exception after three
     * consecutive failures of one chunk. It returns null if all bytes are sent without a dentry_id
     * response, including for an empty file, where the loop never runs.
     */
    private Object upload(UUID session, File localFile, String serviceName, String dentryId, IDataProcessListenerForAdapter listenerForAdapter, String taskId, String sign, int scope, String infoJson) throws Exception {
        Dentry dentry;
        // Thrown when retries run out without any caught exception, for example after three empty
        // responses; any caught exception replaces it.
        Exception exception = new Exception("尝试次数超过三次，返回失败");

        long fileTotalLen = localFile.length();
        // The chunk count rounds up: if the limit were 1,000 bytes, a 2,500-byte file gives
        // ceil(2.5) = 3 chunks covering [0,1000), [1000,2000) and [2000,2500).
        int defaultUploadTimes = (int) Math.ceil(fileTotalLen * 1.0D / PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH);
        int defaultTryUploadLen = PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
        long lastUpFilePos = 0;
        int retryCount = 0;
        int chunk = 0;

        Log.d(TAG, "开始获取分块的状态");
        // Keyed by chunk index as a string; a chunk present here is not re-sent, and its stored
        // value is used as that chunk's response. A failed status query is only logged, so every
        // chunk is then sent.
        Map<String,Object> mapInfo = new HashMap<>();
        try{
            UploadRestDAO restDAO = new UploadRestDAO();
            Map<String,Object> dentryMap = restDAO.getUploadStatusById(serviceName,dentryId,defaultUploadTimes,session);
            if(dentryMap!=null && !dentryMap.isEmpty()){
                mapInfo.putAll(dentryMap);
            }
        }catch (Exception e){
            Log.e(TAG,"获取分块的状态失败，异常信息："+e.getMessage());
        }

        // retryCount counts consecutive failures of the current chunk and resets to 0 after each
        // accepted chunk. The loop therefore ends when all bytes are sent or when one chunk fails
        // three times in a row.
        while (lastUpFilePos < fileTotalLen && retryCount < 3) {

            //结束位置
            long endPos = lastUpFilePos + (long) defaultTryUploadLen;
            // Clamps the last chunk to the end of the file, so its chunkSize is the remainder
            // rather than the full limit.
            if (endPos > fileTotalLen) {
                endPos = fileTotalLen;
            }

            Log.d(TAG,"读取分块位置 lastUpFilePos="+lastUpFilePos +" endPos="+endPos);
            //获取指定位置文件
            String accessFilePath = localFile.getAbsolutePath();
            RandomAccessFile randomAccessFile = null;
            try {
                // A missing file aborts at once without retry; the FileNotFoundException reaches
                // processData, which sets the record to status 3.
                randomAccessFile = new RandomAccessFile(accessFilePath, "r");
            } catch (FileNotFoundException e) {
                exception = e;
                Log.e(TAG, e.getMessage());
                throw e;
            }
            // Copies bytes [lastUpFilePos, endPos) into a temporary file named after the dentry
            // id. The source handle is closed right after; a close failure is only logged and kept
            // as the exception.
            File tmpFile = iGetFile.getCopyFileWithName(AppContextUtils.getContext(), dentryId, randomAccessFile,lastUpFilePos , endPos);
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                exception = e;
                Log.e(TAG, e.getMessage());
            }

            Log.d(TAG,"拷贝分块文件");
            // A null copy is reported as lack of storage and ends the upload without retry.
            if (tmpFile == null) {
                throw new Exception("分包失败，本地存储空间不足");
            }

            // 判断任务是否被停止
            if (listenerForAdapter != null && listenerForAdapter.isStop()) {

                // Stop and pause are checked only between chunks, after the copy is made. The
                // record gets status 6 for stop or 5 for pause, and the temp file is released
                // before the typed exception propagates. processData rethrows these exceptions
                // without setting status 3.
                Log.d(TAG, "停止上传,删除临时文件 ");
                TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 1);
                if (null != record) {
                    record.setStatus(6);
                    TaskOrmDao.updateData(record);
                }
                iGetFile.dealWithAfterUpLoad(tmpFile);
                throw new TaskStopException("upload task is stop");
            }

            if(listenerForAdapter != null && listenerForAdapter.isPause()){

                Log.d(TAG,"暂停上传");
                TaskRecord record = TaskOrmDao.queryByTaskId(taskId,1);
                if(null!=record){
                    record.setStatus(5);
                    TaskOrmDao.updateData(record);
                }
                iGetFile.dealWithAfterUpLoad(tmpFile);
                throw new TaskPauseException("upload task is pause");
            }

            // Form fields for one chunk; in the 2,500-byte example, the third chunk sends
            // chunks=3, chunk=2, chunkSize=500, size=2500 and pos=2000.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("scope", scope);
            map.put("file", tmpFile);
            map.put("dentryId", dentryId);
            map.put("chunks", String.valueOf(defaultUploadTimes));
            map.put("chunk", String.valueOf(chunk));
            map.put("chunkSize", String.valueOf(endPos-lastUpFilePos));
            map.put("size", String.valueOf(fileTotalLen));
            map.put("pos", String.valueOf(lastUpFilePos));
            map.put("infoJson",infoJson);
            boolean resDataChanged = true;
            String resPostString = null;

            try {

                // A chunk the server already holds reuses its stored response and clears
                // resDataChanged, so no duplicate progress event is sent. An exception from
                // doUpload leaves resPostString null, which the next block counts as a retry.
                if(!mapInfo.containsKey(String.valueOf(chunk))){
                    resPostString = doUpload(serviceName, map, retryCount, session);
                }else{
                    resDataChanged = false;
                    resPostString = mapInfo.get(String.valueOf(chunk)).toString();
                }

            } catch (Exception e) {
                exception = e;
                Log.e(TAG, e.getMessage());
            }
            try {
                // An empty or null response counts as a network failure: the temp file is released
                // and the same chunk is tried again from the same position.
                if (TextUtils.isEmpty(resPostString)){
                    iGetFile.dealWithAfterUpLoad(tmpFile);
                    retryCount++;//网络异常，重试
                    continue;
                }
                // A response with dentry_id means the whole file is stored. It is mapped to Dentry
                // ignoring unknown fields, the local MD5 goes into its inode, and the record is
                // set to status 2 with full progress and the dentry JSON.
                if (new JSONObject(resPostString).has("dentry_id")) {
                    ObjectMapper objectMapper;
                    Object i2json;
                    try {
                        objectMapper = new ObjectMapper();
                        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                        dentry = objectMapper.readValue(resPostString.toString(), Dentry.class);
                        if (null != dentry){
                            if (null != dentry.getINode()) {
                                dentry.getINode().setMd5(sign);
                            }
                            TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
                            if (null != taskRecord){
                                taskRecord.setStatus(2);
                                taskRecord.setProcessedLength(endPos);
                                taskRecord.setTotalLength(fileTotalLen);
                                taskRecord.setDentryId(dentry.getDentryId().toString());
                                i2json = JsonUtils.obj2json(dentry);
                                taskRecord.setDentryInfo(i2json.toString());
                                TaskOrmDao.updateData(taskRecord);
                            }

                            // With no notifier the upload counts as successful; with one, a false
                            // result turns the finished Dentry into an exception, which
                            // processData records as status 3.
                            boolean flag = true;
                            if (null != iNotify) {
                                flag = iNotify.toNotify();
                            }

                            if (null != listenerForAdapter) {
                                listenerForAdapter.onNotifyProgress(endPos, fileTotalLen);
                            }

                            Log.d(TAG, "完整文件上传成功，删除第{" + chunk + "}分块的临时文件");
                            if (flag) {
                                return dentry;
                            } else {
                                throw new Exception("上传失败：通知业务服务器返回失败");
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                        // A response that cannot be mapped to Dentry ends the upload with an error.
                        throw e;
                    } finally {
                        // Releases the temp file on every exit from this block, including when the
                        // mapped Dentry is null and execution falls through to the size/pos check
                        // below.
                        iGetFile.dealWithAfterUpLoad(tmpFile);
                    }
                }
                // Without dentry_id, a reply that lacks the text size or pos is treated as a
                // server error and the chunk is retried. The test is a plain substring check, not
                // a JSON field lookup.
                if(!resPostString.contains("size")||!resPostString.contains("pos")) {//服务器异常
                    iGetFile.dealWithAfterUpLoad(tmpFile);
                    Log.d(TAG, "第{" + chunk + "}分块上传失败，尝试重新上传...同时删除第{" + chunk + "}分块的临时文件");
                    retryCount++;
                    continue;
                }

                //更新数据库里的断点续传信息
                TaskRecord record = TaskOrmDao.queryByTaskId(taskId,1);
                // Saving endPos after each accepted chunk keeps the record's processed length at
                // the last chunk boundary reached.
                if(null!=record){
                    record.setProcessedLength(endPos);
                    record.setTotalLength(fileTotalLen);
                    TaskOrmDao.updateData(record);
                }

                if (null != listenerForAdapter && resDataChanged) {
                    listenerForAdapter.onNotifyProgress(endPos, fileTotalLen);
                }

                // Moves to the next chunk index, which is also the next key checked in mapInfo,
                // and gives that chunk a fresh retry budget.
                chunk++;
                retryCount = 0;

                iGetFile.dealWithAfterUpLoad(tmpFile);
                Log.d(TAG, "第{" + chunk + "}分块上传成功，并删除第{" + chunk + "}分块的临时文件");
                lastUpFilePos = endPos;

            } catch (JSONException e) {
                // An unparsable response is retried like an empty one; the JSONException becomes
                // the error thrown if retries run out.
                exception = e;
                Log.e(TAG, e.getMessage());
                iGetFile.dealWithAfterUpLoad(tmpFile);
                retryCount++;
            }
        }

        // Reached when the loop ends on retries, so the last remembered exception goes to
        // processData to be recorded.
        if (retryCount >= 3) {
            throw exception;
        }

        return null;
    }

    /**
     * 使用平台上传接口
     * @param session
     * @param localFile
     * @param serviceName
     * @param dentryId
     * @param listenerForAdapter
     * @param taskId
     * @param sign
     * @param config
     * @return
     * @throws Exception
     */
    private Object uploadByPlatForm(UUID session, File localFile, String serviceName, String dentryId, IDataProcessListenerForAdapter listenerForAdapter, String taskId, String sign, ServiceConfig config, Map<String, Object> attr) throws Exception {

        // Uses the API host rather than the upload host. If the placeholder survives host
        // resolution, it is replaced with the ContentBaseUrl argument from GlobalHttpConfig.
        String str = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "upload/actions/direct?serviceName=" + serviceName + "&session=" + session;
        String uploadUrl = str + UrlUtils.getUrlParam(uploadRequest);

        if(uploadUrl.contains("${ContentBaseUrl}")){
            uploadUrl = uploadUrl.replace("${ContentBaseUrl}", GlobalHttpConfig.getArgument("ContentBaseUrl").toString());
        }

        PlatformAdapterBuilder builder = new PlatformAdapterBuilder();
        // The builder's result is cast to S3AdapterBySession, so a config platform that yields
        // another adapter type throws ClassCastException, which processData records as status 3.
        S3AdapterBySession adapter = (S3AdapterBySession) builder.builder(config.getPlatform(), PlatformAdapterBuilder.Type.SESSION);
        // Files at or above the chunk limit take the multipart path, which gets the progress
        // listener; smaller files use the single-request call, which gets no listener.
        if (localFile.length() >= PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH) {
            return adapter.multipartUploadCoverById(serviceName, uploadUrl, session, iNotify, listenerForAdapter, dentryId, attr, localFile, sign, taskId);
        } else {
            return adapter.uploadCoverById(serviceName, uploadUrl, session, iNotify, dentryId, attr, localFile, sign, taskId);
        }
    }

    /**
     * 上传文件
     *
     * @param filePath
     * @param listenerForAdapter
     * @param obj
     * @param attr
     * @param strategy
     * @return 上传结果
     */
    @Override
    public final Object processData(String methodName, String filePath, IDataProcessListenerForAdapter listenerForAdapter, Object obj, Map<String, Object> attr, Object strategy) throws Exception {
        // Attributes are read only when attr is non-null; with a null attr, serviceName and
        // dentryId stay null and no check here throws.
        String serviceName = null;
        String dentryId = null;
        int scope = 0;
        String infoJson = null;

        if (null != attr) {
            serviceName = attr.get("serviceName") == null ? null : attr.get("serviceName").toString();
            if (serviceName == null || serviceName.equals("")) {
                throw new Exception("serviceName must not be null");
            }

            dentryId = attr.get("dentryId") == null ? null : attr.get("dentryId").toString();

            if(dentryId == null || dentryId.equals("")){
                throw new Exception("dentryId must not be null");
            }

            if (attr.get("scope") != null) {
                // scope defaults to 0 when absent; a non-numeric value throws
                // NumberFormatException before any record exists.
                scope = Integer.parseInt(attr.get("scope").toString());
            }

            // infoJson must be a String if present, or the cast throws.
            infoJson = (String)attr.get("infoJson");
        }

        File localFile = new File(filePath);

        // 判断文件是否符合上传
        if (!iGetFile.isShouldUpLoad(AppContextUtils.getContext(), localFile)) {
            throw new Exception("file is not allow to upload");
        }

        // The MD5 is stored as the record's sign, and the chunked path writes it into the returned
        // Dentry's inode.
        String sign = Md5.getFileMD5(localFile);

        // The task id is derived from the method name and file path and is the key for every
        // TaskRecord lookup in this class.
        String taskId = keyGenerator.generate(methodName, filePath, false);

        // 从应用层获取Session
        UUID session = iGetSession.getSession();

        if (session == null || session.equals("")) {
            throw new Exception("session must not be null");
        }

        // 创建或者更新数据库 taskRecord对象
        createOrUpdateTaskRecord(taskId, serviceName, dentryId, scope, filePath, sign);

        // The record is written before the config is fetched, so a failing config lookup leaves a
        // status 1 record. An exception from getServiceConfig is not caught here and does not set
        // status 3.
        ServiceConfig config = new UploadRestDAO().getServiceConfig(serviceName);
        if (config != null) {
            Map<String, Map<String, Object>> strategies = config.getStrategies();
            if (strategies != null && strategies.containsKey("direct")) {
                Map<String, Object> directStrategy = strategies.get("direct");
                if (directStrategy != null) {
                    // Only a value whose text parses to 1 selects the platform path; a missing
                    // config, strategies map or direct entry, or any other value, falls back to
                    // chunked upload.
                    if (isOne(directStrategy.get("uploadDirect"))) {

                        try {

                            return uploadByPlatForm(session, localFile, serviceName, dentryId, listenerForAdapter, taskId, sign, config, attr);
                        } catch (TaskStopException e) {
                            // Stop and pause pass through unchanged so the status already set for
                            // them is kept. Other exceptions set status 3, store the message when
                            // present, and are rethrown.
                            throw e;
                        } catch (TaskPauseException e){
                            throw e;
                        } catch (Exception e) {
                            TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 1);
                            if (null != record) {
                                record.setStatus(3);
                                if (null != e.getMessage()) {
                                    record.setErrorInfo(e.getMessage());
                                }
                                TaskOrmDao.updateData(record);
                            }
                            throw e;
                        }
                    }
                }
            }
        }

        try {
            return upload(session, localFile, serviceName, dentryId, listenerForAdapter, taskId, sign, scope, infoJson);
        } catch (TaskStopException e) {
            throw e;
        } catch (TaskPauseException e){
            throw e;
        } catch (Exception e) {
            TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 1);
            if (null != record) {
                record.setStatus(3);
                if (null != e.getMessage()) {
                    record.setErrorInfo(e.getMessage());
                }
                TaskOrmDao.updateData(record);
            }
            throw e;
        }
    }

    /**
     * Parses the value's text as an int; null or non-numeric values give false instead of
     * throwing, so "1" and 1 both give true and "1.0" gives false.
     */
    private static boolean isOne(Object value) {
        try {
            return value != null && Integer.parseInt(value.toString()) == 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 任务执行之前的处理方法
     *
     * @return null
     */
    @Override
    public final Object onPreExecute() {
        // Does no preparation before the task runs.
        return null;
    }

    /**
     * 任务执行之后的处理方法
     *
     * @param obj 任务处理完成返回的对象
     * @return 经过处理后的返回对象
     */
    @Override
    public final Object onPostExecute(Object obj) {
        // Returns the upload result unchanged, so callers receive the Dentry, the adapter result
        // or null.
        return obj;
    }
}
