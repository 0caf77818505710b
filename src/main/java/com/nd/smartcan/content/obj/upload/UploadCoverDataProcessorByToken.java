/*
 * Uploads a local file to overwrite an existing remote entry, identified by dentryId and
 * authorized by tokens from IGetToken. processData reads dentryId, scope, serviceName and infoJson
 * from extraData, checks the file through IGetFile, hashes it with MD5 and writes a TaskRecord
 * keyed by a generated task ID. If the service config enables the "direct" strategy, the work goes
 * to an S3AdapterByToken. Otherwise upload splits the file into parts of
 * PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH, skips parts the server already holds and posts the
 * rest through NormalUpload. The TaskRecord status goes to 1 at start, 2 on success, 3 on failure,
 * 5 on pause and 6 on stop.
 */
package com.nd.smartcan.content.obj.upload;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.base.utils.GetFileImpl;
import com.nd.smartcan.content.base.utils.IGetFile;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.content.obj.bean.UploadRequest;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.content.obj.upload.adapter.PlatformAdapter;
import com.nd.smartcan.content.obj.upload.adapter.PlatformAdapterBuilder;
import com.nd.smartcan.content.obj.upload.adapter.S3AdapterByToken;
import com.nd.smartcan.content.obj.upload.dao.UploadRestDAO;
import com.nd.smartcan.content.obj.utils.HostUtils;
import com.nd.smartcan.content.obj.utils.UrlUtils;
import com.nd.smartcan.core.restful.ResourceException;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传数据处理器-覆盖
 */
public class UploadCoverDataProcessorByToken implements IDataProcessor {

    private static final String TAG = UploadCoverDataProcessorByToken.class.getSimpleName();

    /**
     * The generated key is the task ID under which createOrUpdateTaskRecord looks up or creates
     * the TaskRecord, and later steps find that record again by the same ID.
     */
    private IKeyGenerator keyGenerator = new DefaultKeyGenerator();

    private String tag;
    private IGetToken iGetToken;
    private INotify iNotify;
    /**
     * Only the single-argument constructor sets this. Its URL parameters are appended to every
     * upload URL and to every token request made here.
     */
    private UploadRequest uploadRequest;
    /**
     * Decides whether a file may be uploaded, copies byte ranges of the file into part files, and
     * disposes of each part file after an attempt through dealWithAfterUpLoad.
     */
    private IGetFile iGetFile = new GetFileImpl();

    /**
     * This constructor leaves uploadRequest null, and that null is still passed to
     * UrlUtils.getUrlParam when URLs are built.
     */
    public UploadCoverDataProcessorByToken(String tag, IGetToken iGetToken, INotify iNotify) {
        this.tag = tag;
        this.iGetToken = iGetToken;
        this.iNotify = iNotify;
    }

    /**
     * 
     * @param taskid 任务ID
     * @param serviceName 上传服务名称
     * @param dentryid 上传覆盖的资源ID
     * @param scope 作用域
     * @param path 本地文件全路径
     * @param sign 签名，本地文件字节流md5值
     */
    private void createOrUpdateTaskRecord(String taskid, String serviceName, String dentryid, int scope, String path, String sign) {
        // Both branches write the same fields, so rerunning a task ID resets lengths, paths and
        // error info to zero or empty and sets status back to 1. A retried task therefore starts
        // from a clean record rather than from old progress.
        TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskid, 1);
        if (taskRecord == null) {
            taskRecord = new TaskRecord();
            taskRecord.setTaskId(taskid);
            taskRecord.setTaskType(1);
            taskRecord.setServiceName(serviceName);
            taskRecord.setDentryId(dentryid);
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
            taskRecord.setAuthType(2);
            taskRecord.setErrorInfo("");
            taskRecord.setLastModify(System.currentTimeMillis());
            TaskOrmDao.create(taskRecord);
        } else {
            taskRecord.setTaskId(taskid);
            taskRecord.setTaskType(1);
            taskRecord.setServiceName(serviceName);
            taskRecord.setDentryId(dentryid);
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
            taskRecord.setAuthType(2);
            taskRecord.setErrorInfo("");
            taskRecord.setLastModify(System.currentTimeMillis());
            TaskOrmDao.updateData(taskRecord);
        }
    }

    /**
     * Puts the token, policy and URL-encoded date from tokenInfo into the query, adds the
     * request's own parameters, and returns the response body from NormalUpload. tryCount is
     * passed through to startUpload unchanged.
     */
    private String doUpload(final String serviceName, final Map<String, Object> parammap, final int tryCount, TokenInfo tokenInfo) throws Exception {

        String url = HostUtils.getUploadHost(serviceName, "${ContentUploadBaseUrl}")
                + "upload?serviceName="
                + serviceName
                + "&token="
                + tokenInfo.token
                + "&policy="
                + tokenInfo.policy
                + "&date="
                + Utils.urlEncode(tokenInfo.dateTime);

        url = url + UrlUtils.getUrlParam(uploadRequest);
        return new NormalUpload(url, parammap).startUpload(tryCount);
    }

    /**
     * Returns the Dentry from the response that carries dentry_id, and null if the loop reaches
     * the end of the file without one. It throws the last recorded exception after three failed
     * attempts on one part.
     */
    private Object upload(String serviceName, File file, String dentryId, IDataProcessListenerForAdapter adapter, String taskid, String filemd5,
            int scope, String infoJson) throws Exception {

        // A zero-length file makes the chunk count 0 and skips the loop entirely, so the method
        // returns null without sending anything.
        final long fileSize = file.length();

        long lastUpFilePos;
        long endPos;
        int tryCount = 0;
        long lastChunkPos = 0;
        // chunk is the zero-based index of the part being sent. The chunk count on the next line
        // is the ceiling of fileSize over the limit: a 10-byte file with a 4-byte limit gives 3
        // parts, covering [0,4), [4,8) and [8,10).
        int chunk = 0;

        //最大能分包的数量
        int maxSendChunkCount = (int) Math.ceil(fileSize * 1d / PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH);

        RandomAccessFile file_raf;

        Log.d(TAG, "开始获取分块的状态");
        // Keys are part indexes as strings. If the status query fails, the error is only logged
        // and the map stays empty, so every part is sent.
        Map<String, Object> completeChunks = new HashMap<String, Object>();
        try {
            UploadRestDAO dao = new UploadRestDAO();
            Map<String, Object> chunkStatus = dao.getUploadStatusById(serviceName, dentryId, maxSendChunkCount, iGetToken);
            if (chunkStatus != null && !chunkStatus.isEmpty()) {
                completeChunks.putAll(chunkStatus);
            }
        } catch (Exception ex) {
            Log.e(TAG, "获取分块的状态失败，异常信息：" + ex.getMessage());
        }

        // This default is what gets thrown when attempts fail without an exception, for example on
        // an empty result or an unrecognized response.
        Exception lastEx = new Exception("尝试次数超过三次，返回失败");
        // One token is fetched before the loop and reused for all parts. It is replaced only when
        // a part fails with a signature or expiry error.
        TokenInfo tokenInfo = iGetToken.getToken(IGetToken.TokenType.UPLOAD_NORMAL, null, dentryId, "serviceName=" + serviceName + UrlUtils.getUrlParam(uploadRequest));
        if (tokenInfo == null) {
            throw new Exception("tokenInfo must not be null");
        } else {
            if (tokenInfo.token == null || tokenInfo.token.equals("")) {
                throw new Exception("token must not be null");
            }
            if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
                throw new Exception("policy must not be null");
            }
            if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
                throw new Exception("date must not be null");
            }
        }

        /** 以下为分包上传实现*/
        while ((lastUpFilePos = lastChunkPos) < fileSize && tryCount < 3) {
            // Each pass handles the range [lastUpFilePos, endPos). tryCount counts failures on the
            // current part only, because it resets after each acknowledged part, so every part
            // gets up to three attempts.
            file_raf = null;
            // Clamps the last part to the file end. With a position of 8, a limit of 4 and a size
            // of 10, endPos goes from 12 to 10.
            endPos = lastUpFilePos + PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
            if (endPos > fileSize) {
                endPos = fileSize;
            }
            Log.d(TAG, "读取分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);

            try {
                // The file is opened on every pass and closed right after the part is copied, so
                // no handle stays open during the network call.
                file_raf = new RandomAccessFile(file.getAbsolutePath(), "r");
            } catch (FileNotFoundException e) {
                Log.e(TAG, e.getMessage());
                lastEx = e;
                throw e;
            }

            //获得文件句柄拷贝的分块文件
            File mPartFile = iGetFile.getCopyFileWithName(AppContextUtils.getContext(), dentryId, file_raf, lastUpFilePos, endPos);

            try {
                // A close failure is only logged and recorded in lastEx; the copied part file is
                // still used.
                file_raf.close();
            } catch (IOException e) {
                lastEx = e;
                Log.e(TAG, e.getMessage());
            }
            Log.d(TAG, "拷贝分块文件");

            // A null copy ends the upload. processData then records status 3 with this message.
            if (mPartFile == null) {
                throw new Exception("分包失败，本地存储空间不足");
            }

            // Stop is checked before pause, so stop wins when both are set. Stop writes status 6
            // and pause writes status 5; both delete the part file.
            if (adapter != null && adapter.isStop()) {//停止上传
                Log.d(TAG, "停止上传,删除临时文件 ");
                // The status is saved before the exception is thrown, and processData rethrows
                // TaskStopException and TaskPauseException without overwriting it with 3.
                TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskid, 1);
                if (taskRecord != null) {
                    taskRecord.setStatus(6);
                    TaskOrmDao.updateData(taskRecord);
                }
                iGetFile.dealWithAfterUpLoad(mPartFile);
                throw new TaskStopException("upload task is stop");
            }
            if (adapter != null && adapter.isPause()) {//暂停上传
                Log.d(TAG, "暂停上传");

                TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskid, 1);
                if (taskRecord != null) {
                    taskRecord.setStatus(5);
                    TaskOrmDao.updateData(taskRecord);
                }

                iGetFile.dealWithAfterUpLoad(mPartFile);
                throw new TaskPauseException("upload task is pause");
            }
            //使用断点序号判断是否已经发送，新建一个Map，为Key-Object格式
            Map<String, Object> parammap = new HashMap<String, Object>();
            // Example for the second part of a 10-byte file with a 4-byte limit: chunks "3", chunk
            // "1", chunkSize "4", size "10", pos "4".
            parammap.put("scope", scope);
            parammap.put("file", mPartFile);//获得文件句柄拷贝的分块文件
            parammap.put("dentryId", dentryId);//云盘文件标识
            parammap.put("chunks", String.valueOf(maxSendChunkCount));
            parammap.put("chunk", String.valueOf(chunk));
            parammap.put("chunkSize", String.valueOf(endPos - lastUpFilePos));//片段的尺寸
            parammap.put("size", String.valueOf(fileSize));
            parammap.put("pos", String.valueOf(lastUpFilePos));//片段的开始位置
            parammap.put("infoJson", infoJson);

            String result = null;
            boolean sendResult = false;
            try {
                // For a part the server already reports as complete, the stored value stands in
                // for the response. sendResult stays false, so no progress callback fires for that
                // part.
                if (!completeChunks.containsKey(String.valueOf(chunk))) {
                    sendResult = true;
                    result = doUpload(serviceName, parammap, tryCount, tokenInfo);
                } else {
                    //由于上一段已经有过记录，所以不需要再上传
                    result = completeChunks.get(String.valueOf(chunk)).toString();
                }
            } catch (Exception ex) {
                // Only the two token error codes fetch a new token, and only while tryCount is
                // below 2. result stays null in every case, so the empty-result branch below
                // counts the attempt and the same part is retried, with the new token if one was
                // fetched.
                Log.e(TAG, ex.getMessage());
                lastEx = ex;
                if (ex instanceof ResourceException) {
                    ResourceException re = (ResourceException) ex;
                    if (null != re.getExtraErrorInfo()) {
                        String errCode = re.getExtraErrorInfo().getCode();
                        if ((errCode.equals("CS/SIGNATURE_INVALID") || re.getExtraErrorInfo().getCode().equals("CS/TOKEN_EXPIRED")) && tryCount < 2) {
                            Log.d(TAG, "第{" + String.valueOf(chunk) + "}分块上传失败，重新获取token，原因:" + re.getExtraErrorInfo().getCode());
                            tokenInfo = iGetToken
                                    .getToken(IGetToken.TokenType.UPLOAD_NORMAL, null, dentryId, "serviceName=" + serviceName + UrlUtils
                                            .getUrlParam(uploadRequest));
                            if (tokenInfo == null) {
                                throw new Exception("tokenInfo must not be null");
                            } else {
                                if (tokenInfo.token == null || tokenInfo.token.equals("")) {
                                    throw new Exception("token must not be null");
                                }
                                if (tokenInfo.policy == null || tokenInfo.policy.equals("")) {
                                    throw new Exception("policy must not be null");
                                }
                                if (tokenInfo.dateTime == null || tokenInfo.dateTime.equals("")) {
                                    throw new Exception("date must not be null");
                                }
                            }
                        }
                    }
                }
            }

            // An empty or missing result disposes of the part file and counts a failed attempt.
            // lastChunkPos is unchanged, so the same range is copied again on the next pass.
            if (TextUtils.isEmpty(result)) {
                iGetFile.dealWithAfterUpLoad(mPartFile);
                tryCount++;
                continue;
            }

            Log.d(TAG, "result=" + result);

            JSONObject rsp_json;
            try {
                // A response with dentry_id means the whole file is finished. Otherwise, a
                // response whose text contains both "size" and "pos" means the part was accepted.
                rsp_json = new JSONObject(result);
                if (rsp_json.has("dentry_id")) {

                    try {
                        Dentry dentry = null;
                        ObjectMapper mapper = new ObjectMapper();
                        // The response may hold fields Dentry does not declare. Without this,
                        // readValue would throw and the upload would fail.
                        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                        // The response is mapped into a Dentry. A mapping IOException leaves the
                        // method through the catch below.
                        dentry = mapper.readValue(result.toString(), Dentry.class);
                        if (dentry == null) {
                            continue;
                        }
                        if (dentry.getINode() != null) {//设置资源MD5
                            // The Dentry's MD5 is replaced with the hash computed locally from the
                            // whole file.
                            dentry.getINode().setMd5(filemd5);
                        }

                        // Status 2 with processed length equal to fileSize marks the task as
                        // complete.
                        TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskid, 1);
                        if (taskRecord != null) {
                            taskRecord.setStatus(2);
                            taskRecord.setProcessedLength(endPos);
                            taskRecord.setTotalLength(fileSize);
                            taskRecord.setDentryId(dentry.getDentryId().toString());
                            taskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                            TaskOrmDao.updateData(taskRecord);
                        }

                        // Without an INotify, notification counts as successful. The progress
                        // callback still fires before a failed notification is turned into an
                        // exception, which processData then records as status 3.
                        boolean toNotify = true;
                        if (iNotify != null) {
                            toNotify = iNotify.toNotify();
                        }
                        if (adapter != null) {
                            adapter.onNotifyProgress(endPos, fileSize);
                        }

                        Log.d(TAG, "完整文件上传成功，删除第{" + String.valueOf(chunk) + "}分块的临时文件");

                        //通知业务服务器
                        if (!toNotify) {
                            throw new Exception("上传失败：通知业务服务器返回失败");
                        }

                        return dentry;
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                        // A JSON mapping error here fails the upload instead of retrying. The finally
                        // block still deletes the part file.
                        throw e;
                    } finally {
                        //删除分包的临时文件
                        iGetFile.dealWithAfterUpLoad(mPartFile);
                    }

                } else {
                    // This is a substring check on the raw text, not a JSON key check. Progress is
                    // saved for every accepted part, but the adapter is told only when the part
                    // was actually sent in this pass.
                    if ((result.contains("size") && result.contains("pos"))) {
                        TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskid, 1);
                        if (taskRecord != null) {
                            taskRecord.setProcessedLength(endPos);
                            taskRecord.setTotalLength(fileSize);
                            TaskOrmDao.updateData(taskRecord);
                        }

                        if (adapter != null) {
                            if (sendResult) {
                                adapter.onNotifyProgress(endPos, fileSize);
                            }
                        }
                        // Moving to the next index and resetting tryCount gives each part its own
                        // three attempts.
                        chunk++;
                        tryCount = 0;

                        //删除分包的临时文件
                        iGetFile.dealWithAfterUpLoad(mPartFile);
                        Log.d(TAG, "第{" + String.valueOf(chunk) + "}分块上传成功，并删除第{" + String.valueOf(chunk) + "}分块的临时文件");
                        // The next pass of the loop starts reading at this offset.
                        lastChunkPos = endPos;
                        continue;

                    } else {
                        //删除分包的临时文件
                        iGetFile.dealWithAfterUpLoad(mPartFile);

                        // Any other JSON response disposes of the part file and falls through to
                        // the attempt count below.
                        Log.d(TAG, "第{" + String.valueOf(chunk) + "}分块上传失败，尝试重新上传..." + "同时删除第{" + String.valueOf(chunk) + "}分块的临时文件");
                    }
                }

            } catch (JSONException e) {
                // A response that is not valid JSON counts as one failed attempt on the same part.
                Log.e(TAG, e.getMessage());
                lastEx = e;
                iGetFile.dealWithAfterUpLoad(mPartFile);
            }

            tryCount++;
        }
        // Reached only when one part failed three times. The exception thrown is the latest one
        // recorded, or the default message.
        if (tryCount >= 3) {
            throw lastEx;
        }

        // Reached when every byte was accepted but no response carried dentry_id, for example when
        // the final part was acknowledged only with size and pos.
        return null;
    }

    /**
     * Builds the direct-upload API URL and fills a remaining ContentBaseUrl placeholder from
     * GlobalHttpConfig. It then delegates the whole upload, including progress, notification and
     * task updates, to the adapter built for the config's platform. The cast requires the builder
     * to return an S3AdapterByToken for the TOKEN type.
     */
    private Object uploadByPlatForm(File file, String serviceName, String dentryId, IDataProcessListenerForAdapter adapter, String taskid, String md5, ServiceConfig serviceConfig, Map<String, Object> extraRequestParams) throws Exception {
        String url = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}")
                + "upload/actions/direct"
                + "?serviceName="
                + serviceName;

        url = url + UrlUtils.getUrlParam(uploadRequest);

        if (url.contains("${ContentBaseUrl}")) {
            url = url.replace("${ContentBaseUrl}", GlobalHttpConfig.getArgument("ContentBaseUrl").toString());
        }

        PlatformAdapterBuilder builder = new PlatformAdapterBuilder();
        S3AdapterByToken adapterbyid = (S3AdapterByToken) builder.builder(serviceConfig.getPlatform(), PlatformAdapterBuilder.Type.TOKEN);
        return adapterbyid.uploadCoverById(serviceName, url, iGetToken, iNotify, adapter, dentryId, extraRequestParams, file, md5, taskid, serviceConfig);
    }

    @Override
    public final Object onPreExecute() {
        return null;
    }

    @Override
    public final Object processData(String url, String cacheUrl, IDataProcessListenerForAdapter adapter, Object objExt, Map<String, Object> extraData, Object objExt2) throws Exception {
        String taskid;
        String serviceName = null;
        String dentryId = null;
        int scope = 0;
        String infoJson = null;
        if (extraData != null) {
            dentryId = extraData.get("dentryId") != null ? extraData.get("dentryId").toString() : null;
            // A scope value that is not numeric throws NumberFormatException before any task
            // record is written.
            scope = extraData.get("scope") != null ? Integer.parseInt(extraData.get("scope").toString()) : 0;
            serviceName = extraData.get("serviceName") != null ? extraData.get("serviceName").toString() : null;
            infoJson = (String) extraData.get("infoJson");
        }
        File file = new File(cacheUrl);
        // A rejected file ends with a generic exception, and no task record is created or changed.
        if (iGetFile.isShouldUpLoad(AppContextUtils.getContext(), file)) { //校验资源可上传

            String md5 = Md5.getFileMD5(file);

            taskid = keyGenerator.generate(url, cacheUrl, false);
            // The record is written before either upload path runs, so later steps can find it by
            // taskid and update it.
            createOrUpdateTaskRecord(taskid, serviceName, dentryId, scope, cacheUrl, md5);

            UploadRestDAO dao = new UploadRestDAO();
            // A null config, missing strategies or no "direct" key all lead to the chunked upload
            // below.
            ServiceConfig serviceConfig = dao.getServiceConfig(serviceName);
            // Direct upload is chosen only when the "direct" strategy exists and its uploadDirect
            // value parses to 1. A missing value falls back to the chunked upload; a non-numeric
            // one throws.
            if (serviceConfig != null && serviceConfig.getStrategies() != null && serviceConfig.getStrategies().containsKey("direct")) {
                Map strategy = (Map) serviceConfig.getStrategies().get("direct");
                if (strategy != null && strategy.get("uploadDirect") != null && Integer.parseInt(strategy.get("uploadDirect").toString()) == 1) {
                    try {
                        return uploadByPlatForm(file, serviceName, dentryId, adapter, taskid, md5, serviceConfig, extraData);
                    } catch (TaskStopException ex) {
                        throw ex;
                    } catch (TaskPauseException ex) {
                        throw ex;
                    } catch (Exception ex) {
                        // Any other failure marks the task as status 3, stores the message when
                        // there is one, and rethrows the exception to the caller.
                        TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskid, 1);
                        if (taskRecord != null) {
                            taskRecord.setStatus(3);
                            if (ex.getMessage() != null) {
                                taskRecord.setErrorInfo(ex.getMessage());
                            }
                            TaskOrmDao.updateData(taskRecord);
                        }
                        throw ex;
                    }
                }
            }

            try {
                // The chunked path handles exceptions the same way as the direct path above.
                return upload(serviceName, file, dentryId, adapter, taskid, md5, scope, infoJson);
            } catch (TaskStopException ex) {
                throw ex;
            } catch (TaskPauseException ex) {
                throw ex;
            } catch (Exception ex) {
                TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskid, 1);
                if (taskRecord != null) {
                    taskRecord.setStatus(3);
                    if (ex.getMessage() != null) {
                        taskRecord.setErrorInfo(ex.getMessage());
                    }
                    TaskOrmDao.updateData(taskRecord);
                }
                throw ex;
            }

        } else {
            throw new Exception("file is not allow to upload");
        }
    }

    @Override
    public final Object onPostExecute(Object objRet) {
        return objRet;
    }

    /**
     * Takes the tag, token source and notifier from the request and keeps the request for its URL
     * parameters.
     */
    public UploadCoverDataProcessorByToken(UploadRequest uploadRequest) {
        this.uploadRequest = uploadRequest;
        this.tag = uploadRequest.getTag();
        this.iGetToken = uploadRequest.getiGetToken();
        this.iNotify = uploadRequest.getiNotify();
    }
}
