/*
 * Uploads a local file to a content service, authorised by a session UUID, either in chunks
 * through the service's upload endpoint or directly through a storage platform adapter.
 * processData checks the parameters and the file, computes the file's MD5 and a cache key, fetches
 * the session and writes a task record. It then reads the service config: when the "direct"
 * strategy has uploadDirect equal to 1 it calls uploadByPlatForm, otherwise upload, which sends
 * each chunk through doUpload. The task record, keyed by the cache key, is shared state: status 1
 * at start, 2 on success, 3 on failure, 5 on pause and 6 on stop.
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
 * 上传文件，采用路径
 */
public class UploadCoverPathDataProcessorBySession implements IDataProcessor {
    private static final String TAG = UploadCoverPathDataProcessorBySession.class.getSimpleName();
    /**
     * Copied into every task record this processor creates or updates.
     */
    private String tag;//存储属于上传业务的标签
    /**
     * Supplies the session UUID read once per processData call and placed in every request URL.
     */
    private IGetSession iGetSession;
    /**
     * Called once a chunked upload returns a dentry; a false result turns the upload into a
     * failure, and a null notifier counts as success.
     */
    private INotify iNotify;
    private IGetFile iGetFile = new GetFileImpl();//文件处理接口
    private IKeyGenerator keyGenerator = new DefaultKeyGenerator();//key生成器
    /**
     * Set only by the request-based constructor; doUpload and uploadByPlatForm append its URL
     * parameters to every request.
     */
    private UploadRequest uploadRequest;
    public UploadCoverPathDataProcessorBySession(UploadRequest uploadRequest) {
        this.uploadRequest = uploadRequest;
        this.tag = uploadRequest.getTag();
        this.iGetSession = uploadRequest.getiGetSession();
        this.iNotify = uploadRequest.getiNotify();
    }

    /**
     * @param tag        用户自定义tag 用于业务划分
     * @param iGetSession        获取session接口 用于获取session
     * @param iNotify    用于通知业务是否成功上传
     */
    public UploadCoverPathDataProcessorBySession(String tag,IGetSession iGetSession, INotify iNotify) {
        this.tag = tag;
        this.iGetSession=iGetSession;
        this.iNotify = iNotify;
    }

    @Override
    public final Object onPreExecute() {
        return null;
    }

    @Override
    public final Object processData(String taskId, String key, IDataProcessListenerForAdapter progressListener,
            Object adapter, Map<String, Object> params, Object stem) throws Exception {
        // Parameters stay at these defaults when params is null; scope stays 0 unless a "scope"
        // entry is present.
        String serviceName = null;
        int scope = 0;
        String name = null;
        String path = null;
        String infoJson=null;
        if (params != null) {
            // serviceName, name and path must each be non-null and non-empty, so the checks below
            // throw before any task record is written.
            serviceName = params.get("serviceName") == null ? null : params.get("serviceName").toString();

            if (serviceName == null || serviceName.equals("")) {
                throw new Exception("serviceName must not be null");
            }

            name = params.get("name") == null ? null : params.get("name").toString();
            if (name == null || name.equals("")) {
                throw new Exception("name must not be null");
            }

            path = params.get("path") == null ? null : params.get("path").toString();
            if (path == null || path.equals("")) {
                throw new Exception("path must not be null");
            }

            if (params.get("scope") != null) {
                // A non-numeric scope makes parseInt throw here, also before any record exists.
                scope = Integer.parseInt(params.get("scope").toString());
            }
            infoJson= (String) params.get("infoJson");

        }

        // The key is used as the local file path, and the same key is also passed to the key
        // generator below.
        File sourceFile = new File(key);

        // The file-access helper decides whether this file may be uploaded at all; a refusal ends
        // the task before hashing or any network call.
        if (!iGetFile.isShouldUpLoad(AppContextUtils.getContext(), sourceFile)) {
            throw new Exception("file is not allow to upload");
        }

        // The MD5 of the whole file is stored as the record's sign and later set on the returned
        // dentry's inode.
        String sign=Md5.getFileMD5(sourceFile);
        //得到对应任务的唯一标识
        String cacheKey = keyGenerator.generate(taskId, key, false);

        // One session is taken here and reused for the status query, every chunk request and the
        // direct upload.
        UUID session = iGetSession.getSession();

        if (session == null || session.equals("")) {
            throw new Exception("session must not be null");
        }

        //创建或更新数据库
        createOrUpdateTaskRecord(cacheKey, serviceName, scope, taskId, key,sign);

        //判断是否直传，direct策略的uploadDirect为1则直传
        UploadRestDAO uploadRestDao = new UploadRestDAO();
        // A new DAO fetches the service's upload config; a null config, a missing "direct"
        // strategy or an uploadDirect other than 1 all fall through to the chunked upload.
        ServiceConfig upConfig = uploadRestDao.getServiceConfig(serviceName);
        if (upConfig != null) {
            Map<String, Object> strategies = upConfig.getStrategies();
            if (strategies != null && strategies.containsKey("direct")) {
                Map<String, Object> directMap= (Map<String, Object>) strategies.get("direct");
                if (directMap != null) {
                    // A missing uploadDirect counts as 0; a value whose string form is "1" selects
                    // the direct upload.
                    int uploadDirect=directMap.get("uploadDirect") == null ? 0 : Integer.parseInt(directMap.get("uploadDirect").toString());
                    if(uploadDirect==1){
                        try {
                            return uploadByPlatForm(session, sourceFile, serviceName, name, path, progressListener, cacheKey,sign,upConfig,params);
                        } catch (TaskStopException ex) {
                            // Stop and pause are rethrown without setting status 3, so the status
                            // written for them stays in the record.
                            throw ex;
                        } catch (TaskPauseException ex) {
                            throw ex;
                        }catch (Exception ex) {
                  		  // Any other failure in the direct upload sets the record to 3 and keeps
                  		  // the exception message as error info before rethrowing.
                  		  TaskRecord record = TaskOrmDao.queryByTaskId(cacheKey, 1);
                          if(record!=null){
                              record.setStatus(3);//更新数据库为"失败"
                              if(ex.getMessage()!=null){
                                  record.setErrorInfo(ex.getMessage());
                              }

                              TaskOrmDao.updateData(record);
                          }
                          throw ex;
                        }
                    }
                }
            }
        }

        // The chunked path's error handling uses the same cache key as the record created above.
        String errorCacheKey=cacheKey;
        try {
            return upload(session, sourceFile, serviceName, name, path, progressListener, cacheKey, sign, scope,infoJson);
        } catch (TaskStopException ex) {
            throw ex;
        } catch (TaskPauseException ex) {
            throw ex;
        }catch (Exception ex) {
        	  // As in the direct branch, only errors other than stop or pause set status 3; this
        	  // includes the exception thrown when the notifier refuses.
        	  TaskRecord record = TaskOrmDao.queryByTaskId(errorCacheKey, 1);
            if(record!=null){
                record.setStatus(3);//更新数据库为"失败"
                if(ex.getMessage()!=null){
                    record.setErrorInfo(ex.getMessage());
                }
                TaskOrmDao.updateData(record);
            }
            throw ex;
        }
    }

    @Override
    public final Object onPostExecute(Object result) {
        // Passes the processing result through unchanged.
        return result;
    }

    //创建或更新数据库任务记录
    private void createOrUpdateTaskRecord(String cacheKey, String serviceName, int scope, String fullPath, String key,String sign) {
        // Records are looked up by cache key with task type 1, the same pair every other query in
        // this class uses.
        TaskRecord record = TaskOrmDao.queryByTaskId(cacheKey, 1);
        if (record == null) {
            TaskRecord taskRecord = new TaskRecord();
            taskRecord.setTaskId(cacheKey);//设置主键
            taskRecord.setTaskType(1);//设置任务类型,上传为1
            taskRecord.setServiceName(serviceName);//设置服务名
            taskRecord.setDentryId("");//设置文件id
            taskRecord.setScope(scope);//设置scope
            // The fullPath argument receives the taskId from processData, so the remote path
            // column holds the task id.
            taskRecord.setRemotePath(fullPath);//设置fullpath
            taskRecord.setLocalFilePath(key);//设置本地路径
            taskRecord.setLocalTmpFilePath("");//设置本地临时文件
            taskRecord.setSignType("md5");//设置签名类型
            taskRecord.setSign(sign);//设置签名
            taskRecord.setTotalLength(0);//设置文件大小
            taskRecord.setProcessedLength(0);//设置已处理文件大小
            taskRecord.setThumbSize(0);//设置缩略图大小
            taskRecord.setTag(tag);//设置tag
            taskRecord.setStatus(1);//设置任务状态
            taskRecord.setAuthType(1);//设置授权方式为session
            taskRecord.setErrorInfo("");//设置错误信息
            taskRecord.setLastModify(System.currentTimeMillis());//设置最后修改时间
            TaskOrmDao.create(taskRecord);
        } else {
            record.setTaskId(cacheKey);//设置主键
            record.setTaskType(1);//设置任务类型,上传为1
            record.setServiceName(serviceName);//设置服务名
            record.setDentryId("");//设置文件id
            record.setScope(scope);//设置scope
            record.setRemotePath(fullPath);//设置fullpath
            record.setLocalFilePath(key);//设置本地路径
            record.setLocalTmpFilePath("");//设置本地临时文件
            record.setSignType("md5");//设置签名类型
            record.setSign(sign);//设置签名
            record.setTotalLength(0);//设置文件大小
            record.setProcessedLength(0);//设置已处理文件大小
            record.setThumbSize(0);//设置缩略图大小
            record.setTag(tag);//设置tag
            record.setStatus(1);//设置任务状态
            record.setAuthType(1);//设置授权方式为session
            record.setErrorInfo("");//设置错误信息
            record.setLastModify(System.currentTimeMillis());//设置最后修改时间
            TaskOrmDao.updateData(record);
        }

    }


    /*
     * 文件上传
     */
    private Object upload(UUID session, File sourceFile, String serviceName, String name, String path, IDataProcessListenerForAdapter adapter, String cacheKey, String md5, int scope,String infoJson) throws Exception {

        Map<String, Object> uploadStatus = new HashMap<String, Object>();

        // The default error thrown when tries run out; chunk, JSON and close failures replace it
        // with their own exception.
        Exception exception = new Exception("尝试次数超过三次，返回失败");

        long beginPos = 0;
        long endPos;
        long size = sourceFile.length();
        int count = 1; //分片次数
        int index = 0; //分片游标索引
        int currentTryTimes = 0; // 尝试次数


        // 计算分片次数
        count = (int) ((size + PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH - 1) / PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH);

        //获取上传状态
        Log.d(TAG, "开始获取分块的状态");
        // The server returns results for chunks it already holds, keyed by chunk index; if this
        // query fails, the error is only logged and every chunk is sent.
        try {
            UploadRestDAO uploadRestDao = new UploadRestDAO();
            Map<String, Object> result = uploadRestDao.getUploadStatus(serviceName, name, path, count, session);
            if (result != null && !result.isEmpty()) {
                uploadStatus.putAll(result);
            }
        } catch (Exception ex) {
            Log.e(TAG, "获取分块的状态失败，异常信息：" + ex.getMessage());
        }

        // 按分片循环上传
        // 当当前尝试次数超过三次，没全部上传完成，定义为失败
        for (beginPos = 0; beginPos < size && currentTryTimes < 3; ) {
            endPos = beginPos + PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
            // The last chunk is cut at the file end, so its size may be smaller than the limit.
            if (endPos > size) {
                endPos = size;
            }

            Log.d(TAG, "读取分块位置 lastUpFilePos=" + beginPos + " endPos=" + endPos);

            //读分包内容到一定大小的file,并截取至MAX_UPLOAD_LENGTH
            RandomAccessFile randomAccessFile = null;
            try {
                // The file is reopened for each chunk and closed right after its bytes are copied;
                // a missing file ends the upload at once.
                randomAccessFile = new RandomAccessFile(sourceFile.getAbsolutePath(), "r");//获取文件input流
            } catch (FileNotFoundException ex) {
                exception = ex;
                Log.e(TAG, ex.getMessage());
                throw ex;
            }

            // Copies bytes from beginPos up to endPos into a temporary file named after the upload
            // name; a null result is taken as lack of local storage.
            File fileTemp = iGetFile.getCopyFileWithName(AppContextUtils.getContext(), name, randomAccessFile, beginPos, endPos);

            try {
                randomAccessFile.close();
            } catch (IOException ex) {
                exception = ex;
                Log.e(TAG, ex.getMessage());
            }

            Log.d(TAG, "拷贝分块文件");
            if (fileTemp == null) {//如果本地没有存储空间
                throw new Exception("分包失败，本地存储空间不足");
            }

            //判断任务是否停止
            if (adapter != null && adapter.isStop()) {
                Log.d(TAG, "停止上传,删除临时文件 ");
                TaskRecord record = TaskOrmDao.queryByTaskId(cacheKey, 1);
                if (record != null) {
                    record.setStatus(6);//更新数据库为"停止"
                    TaskOrmDao.updateData(record);
                }
                iGetFile.dealWithAfterUpLoad(fileTemp);
                throw new TaskStopException("upload task is stop");
            }

            //判断任务是否暂停
            if (adapter != null && adapter.isPause()) {
                Log.d(TAG, "暂停上传");
                TaskRecord record = TaskOrmDao.queryByTaskId(cacheKey, 1);
                if (record != null) {
                    record.setStatus(5);//更新数据库为"暂停"
                    TaskOrmDao.updateData(record);
                }
                iGetFile.dealWithAfterUpLoad(fileTemp);
                throw new TaskPauseException("upload task is pause");
            }


            //设置业务自定义参数
            Map<String, Object> formData = new HashMap<String, Object>();
            formData.put("scope", scope);
            formData.put("file", fileTemp);
            // The server gets the chunk index and count, this chunk's byte size and start offset,
            // and the whole file size, so it can place each piece.
            formData.put("filePath", path + "/" + name);
            formData.put("chunks", String.valueOf(count));
            formData.put("chunk", String.valueOf(index));
            formData.put("chunkSize", String.valueOf(endPos - beginPos));
            formData.put("size", String.valueOf(size));
            formData.put("pos", String.valueOf(beginPos));
            formData.put("infoJson",infoJson);

            String resultString = null;
            boolean flag = true;

            try {
                //服务端未记录该分块时才上传，已记录的分块直接使用记录的结果且不通知进度
                if (!uploadStatus.containsKey(String.valueOf(index))) {
                    resultString = doUpload(serviceName, formData, currentTryTimes, session);
                } else {
                    resultString = uploadStatus.get(String.valueOf(index)).toString();
                    flag = false;
                }
            } catch (Exception ex) {
                // A failed request leaves resultString null, which the block below treats as a
                // failed try for the same chunk.
                Log.e(TAG, ex.getMessage());
                exception = ex;
            }

            //根据返回结果，通知失败或进行下一次尝试
            //搜索是否含有dentry_id ,若存在dentry_id则转为Dentry返回
            try {

                // 返回值包含dentry_id时整个文件上传完成
                if (!TextUtils.isEmpty(resultString)) {
                    JSONObject obj = new JSONObject(resultString);
                    // A dentry_id in the response means the server has the whole file, so the loop
                    // ends here whichever chunk produced it.
                    if (obj.has("dentry_id")) {//返回值包含dentry_id
                        try {
                            ObjectMapper objectMapper = new ObjectMapper();
                            // Unknown response fields are ignored, so the mapping only needs the
                            // fields Dentry declares.
                            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
                            Dentry dentry = objectMapper.readValue(resultString.toString(), Dentry.class);

                            if (dentry != null) {
                                //添加MD5元数据
                                if (dentry.getINode() != null) {
                                    dentry.getINode().setMd5(md5);
                                }

                                TaskRecord record = TaskOrmDao.queryByTaskId(cacheKey, 1);
                                if (record != null) {
                                    // The record is marked successful before the notifier runs; if
                                    // the notifier then returns false, processData overwrites this
                                    // status with 3.
                                    record.setStatus(2);//更新数据库为"成功"
                                    record.setProcessedLength(endPos);
                                    record.setTotalLength(size);
                                    record.setDentryId(dentry.getDentryId().toString());//更新文件ID
                                    record.setDentryInfo(JsonUtils.obj2json(dentry));
                                    TaskOrmDao.updateData(record);
                                }
                                // Progress is reported at endPos of size before the notifier
                                // result is checked.
                                boolean notifySuccess = iNotify == null || iNotify.toNotify();
                                if (adapter != null) {
                                    adapter.onNotifyProgress(endPos, size);
                                }
                                Log.d(TAG, "完整文件上传成功，删除第{" + index + "}分块的临时文件");
                                if (!notifySuccess) {
                                    throw new Exception("上传失败：通知业务服务器返回失败");
                                }
                                return dentry;
                            }
                        } catch (IOException e) {
                            // If the dentry_id response cannot be mapped to Dentry, the error
                            // leaves the loop without a retry.
                            Log.e(TAG, e.getMessage());
                            // If a dentry_id response cannot be mapped to Dentry, the mapping
                            // error is thrown to the caller.
                            throw e;
                        } finally {
                            // The finally block deletes the temporary chunk file on success and on
                            // mapping failure alike.
                            iGetFile.dealWithAfterUpLoad(fileTemp);
                        }
                    }
                    // A response naming both size and pos counts as an accepted chunk; the
                    // processed length is saved so the record shows progress at chunk boundaries.
                    if (resultString.contains("size") && resultString.contains("pos")) {
                        //更新状态和进度
                        TaskRecord record = TaskOrmDao.queryByTaskId(cacheKey, 1);
                        if (record != null) {
                            record.setProcessedLength(endPos);
                            record.setTotalLength(size);
                            TaskOrmDao.updateData(record);
                        }
                        //通知进度
                        if (adapter != null && flag) {
                            adapter.onNotifyProgress(endPos, size);
                        }
                        // The chunk index advances together with beginPos below, so they stay in
                        // step: index i always starts at i times the limit.
                        index++;
                        currentTryTimes = 0;//尝试次数重新计数
                    } else {
                        // Any other response deletes the temporary file and retries this chunk,
                        // leaving beginPos and index unchanged.
                        iGetFile.dealWithAfterUpLoad(fileTemp);//在删除临时文件
                        Log.d(TAG, "第{" + index + "}分块上传失败，尝试重新上传...同时删除第{" + index + "}分块的临时文件");
                        currentTryTimes++;
                        continue;//失败,直接重新上传该分片,不更新当前分片进度节点
                    }
                } else {
                    //无返回结果,重新上传该分片
                    iGetFile.dealWithAfterUpLoad(fileTemp);
                    currentTryTimes++;
                    continue;
                }
                iGetFile.dealWithAfterUpLoad(fileTemp);//在删除临时文件
                //删除分块,成功情况
                Log.d(TAG, "第{" + index + "}分块上传成功，并删除第{" + index + "}分块的临时文件");
                // Moving by the full limit is enough, because the last chunk ends at the file size
                // and the loop condition then stops.
                beginPos += PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
                currentTryTimes = 0;//尝试次数重新计数
            } catch (JSONException ex) {
                Log.e(TAG, ex.getMessage());
                // A response that is not valid JSON is also a failed try for this chunk, and its
                // parse error becomes the one thrown if tries run out.
                exception = ex;
                iGetFile.dealWithAfterUpLoad(fileTemp);
                currentTryTimes++;
            }
        }

        //抛出异常
        if (currentTryTimes >= 3) {
            // Reached only when three tries in a row on one chunk failed; a loop that ended at the
            // file end without a dentry_id returns null instead.
            throw exception;
        }
        return null;
    }

    /*
     * doupload单分片上传
     */
    private String doUpload(String serviceName, Map<String, Object> formData, int tryTimes, UUID session) throws Exception {

        // The upload host is looked up for the service, using the content upload base URL
        // placeholder as its fallback, and "upload" is appended as the endpoint.
        String urlPrefix = HostUtils.getUploadHost(serviceName, "${ContentUploadBaseUrl}") + "upload";
        String url = urlPrefix + "?serviceName=" + serviceName + "&session=" + session;
        url += UrlUtils.getUrlParam(uploadRequest);
        NormalUpload normalUpload = new NormalUpload(url, formData);
        // The current try count is handed to NormalUpload, which performs the multipart request
        // and returns the raw response body.
        return normalUpload.startUpload(tryTimes);
    }

    /**
     * 直传文件
     * @param session
     * @param file
     * @param serviceName
     * @param name
     * @param path
     * @param progressListener
     * @param cacheKey
     * @param sign
     * @return 返回Dentry以及附加参数
     * @throws Exception
     */
    private Object uploadByPlatForm(UUID session, File file, String serviceName, String name, String path, IDataProcessListenerForAdapter progressListener, String cacheKey, String sign,ServiceConfig upConfig,Map<String, Object> params) throws Exception {
        // The direct-upload action URL carries the service name and session as query parameters;
        // request-level parameters are appended after them.
        String directUrl= HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "upload/actions/direct?serviceName="+serviceName+"&session="+session;

        directUrl += UrlUtils.getUrlParam(uploadRequest);

        if (directUrl.contains("${ContentBaseUrl}")) {
            // If the host lookup left the placeholder in the URL, it is replaced with the global
            // ContentBaseUrl argument.
            directUrl = directUrl.replace("${ContentBaseUrl}", GlobalHttpConfig.getArgument("ContentBaseUrl").toString());
        }

        // The builder's result is cast to the session-based S3 adapter, so the configured platform
        // must produce that type.
        S3AdapterBySession platformAdapter = (S3AdapterBySession) new PlatformAdapterBuilder().builder(upConfig.getPlatform(), PlatformAdapterBuilder.Type.SESSION);

        long size=file.length();
        // Files of at least the chunk limit use the multipart call, which also receives the
        // progress listener; smaller files are sent in one request without progress reporting.
        if(size>=PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH){
            return platformAdapter.multipartUploadCoverByPath(serviceName,directUrl,session,iNotify,progressListener,name,path,params,file, sign, cacheKey);
        }else{
            return platformAdapter.uploadCoverByPath(serviceName,directUrl,session,iNotify,name,path,params,file, sign, cacheKey);
        }
    }
}
