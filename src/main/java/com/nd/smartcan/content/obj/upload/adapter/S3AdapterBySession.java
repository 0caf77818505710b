/*
 * Uploads a local file to an S3-style (Swift) object store through server-issued upload tokens,
 * then confirms it with the content service's dentries/actions/valid endpoint. The single-request
 * methods fetch or receive one token, send the whole file through the inherited mS3UpLoader and
 * validate up to three times. The chunked methods initiate a multipart upload, send temporary
 * per-part copies made by mIGetFile, and then complete the upload. They persist an S3UploadStatus
 * (upload id, init token, chunk size, etags) in SharedPreferences so a later call can resume.
 * Every success path sets the TaskRecord for sTaskId to status 2 and then calls INotify before
 * returning the Dentry.
 */
package com.nd.smartcan.content.obj.upload.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.security.MD5;
import com.nd.smartcan.commons.util.system.SharedPreferencesUtil;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.content.obj.utils.HostUtils;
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
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * S3(Swift)上传实现类，能支持原生Session
 */
public class S3AdapterBySession extends PlatformAdapterBySession{

    private static final String TAG = S3AdapterBySession.class.getSimpleName();

    /**
     * Copies the token's upload parameters into the map under the key names the uploader reads
     * ("Date", "Authorization", "Host", "Url", "upload_headers", "upload_method"). If the token,
     * its mUpLoadParams or the map is null, nothing is written, so the caller goes on with
     * whatever the map already held (an empty map at every call site here). The same helper fills
     * the maps for the single put, the multipart initiate, each part and the complete step.
     */
    private void convertUploadData(S3UpLoadToken s3tokenEntity,Map<String, Object> uploadData){
        if(s3tokenEntity != null && s3tokenEntity.mUpLoadParams != null && uploadData != null){
            uploadData.put("Date",s3tokenEntity.mUpLoadParams.getmUploadDate());
            uploadData.put("Authorization",s3tokenEntity.mUpLoadParams.getmUploadToken());
            uploadData.put("Host",s3tokenEntity.mUpLoadParams.getmUploadHost());
            uploadData.put("Url",s3tokenEntity.mUpLoadParams.getmUploadUrl());
            uploadData.put("upload_headers",s3tokenEntity.mUpLoadParams.getUpLoadHeaders());
            uploadData.put("upload_method",s3tokenEntity.mUpLoadParams.getUpLoadMethod());
        }

    }

    /**
     * Single-request upload by name and path. The server answer to the token request has two
     * shapes. If it already describes a usable dentry, the method records success and returns
     * without sending any bytes. Otherwise the answer is parsed as an S3UpLoadToken, the whole
     * file is sent, and the new entry is validated up to three times. It throws the generic
     * failure when the send status is not "success" or when every validation yields null.
     */
    @Override
    public Dentry upload(String serviceName, String domain, UUID session, INotify notify,
                         String dentryName, String path, Map<String, Object> params, File file, final String pStrMd5, final String sTaskId) throws Exception {
        // The MD5 string and the current file length go into the token request. The same result
        // text is parsed first as raw JSON, then possibly as a Dentry, then as a token.
        String result = getUploadToken(domain, dentryName, path, pStrMd5, file.length(), params);
        JSONObject obj = null;
        try {
            // Text that is not valid JSON aborts at once with the cause attached. There is no
            // retry in the single-request path.
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("上传失败", e);
        }
        // A "dentry_id" key is the sign that the server may already hold this content. Whether the
        // upload is skipped is decided by the checks below.
        if (obj.has("dentry_id")) {
            Dentry dentry = null;
            try {
                // An IOException here is only printed, which leaves dentry null and lets control
                // fall through to token parsing instead of failing.
                dentry = JsonUtils.json2pojo(result, Dentry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only a dentry with type 2 and valid not equal to -1 counts as already stored. Any
            // other dentry-shaped reply drops to the token path, where the same text is parsed as
            // an S3UpLoadToken.
            if (dentry != null && dentry.getType() == 2 && dentry.getValid() != -1) {
                //更新数据库
                TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                // When no task record exists for sTaskId the database step is skipped, but the
                // dentry is still returned. Processed and total length are both set to the file
                // length so progress reads as complete.
                if(mTaskRecord != null){
                    mTaskRecord.setStatus(2);
                    mTaskRecord.setProcessedLength(file.length());
                    mTaskRecord.setTotalLength(file.length());
                    mTaskRecord.setDentryId(dentry.getDentryId().toString());
                    mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                    TaskOrmDao.updateData(mTaskRecord);
                }
                // 通知业务系统服务器，文件上传成功
                if (notify != null) {
                    // The database already shows status 2 when this runs, so a false answer from
                    // the notifier leaves the record marked done while the call itself throws.
                    boolean toNotify = notify.toNotify();
                    if (!toNotify) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                }
                return dentry;
            }
        }

        S3UpLoadToken mS3UpLoadToken = null;
        try {
            // On ResourceException the token stays null, and the upload fails below.
            mS3UpLoadToken = ClientResourceUtils.stringToObj(result, S3UpLoadToken.class);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        if (mS3UpLoadToken == null) {
            throw new Exception("上传失败");
        }

        // 根据Token生成上传参数
        Map<String, Object> uploadData = new HashMap<String, Object>();
        // The map starts empty, so any field missing from mUpLoadParams is simply absent for
        // putObject.
        convertUploadData(mS3UpLoadToken,uploadData);

        // Only the exact string "success" counts as a finished transfer. Any other status skips
        // validation and reaches the generic failure at the end.
        String strStatus = mS3UpLoader.putObject(uploadData, file, null);
        if (strStatus.equals("success")) {
            Dentry dentry = null;
            int scope = 1;
            if (params != null && params.get("scope") != null) {
                // Scope defaults to 1. A "scope" value whose text is not an integer throws
                // NumberFormatException, which is not caught and ends the call.
                scope = Integer.parseInt(params.get("scope").toString());
            }
            // 校验上传的文件
            for (int i = 0; i < 3; i++) {
                try {
                    // The URL is built from the host that HostUtils returns for the service and
                    // the "${ContentBaseUrl}" placeholder, plus the inode and dentry ids from the
                    // token, the scope and the session UUID's string form.
                    dentry = valid(HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "dentries/actions/valid?serviceName=" + serviceName + "&inodeId="
                            + mS3UpLoadToken.mINodeId + "&dentryId=" + mS3UpLoadToken.mDentryId + "&scope=" + scope + "&session="
                            + session);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                if (dentry != null) {
                    //更新数据库
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if (mTaskRecord != null) {
                        mTaskRecord.setProcessedLength(file.length());
                        mTaskRecord.setTotalLength(file.length());
                        mTaskRecord.setStatus(2);
                        mTaskRecord.setDentryId(dentry.getDentryId().toString());
                        mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    // 通知业务系统服务器，文件上传成功
                    if (notify != null) {
                        boolean toNotify = notify.toNotify();
                        if (!toNotify) {
                            throw new Exception("上传失败：通知业务服务器返回失败");
                        }
                    }
                    return dentry;
                }
            }
        }
        // The exception is logged with its own stack trace before it is thrown, so the log shows
        // where the failure surfaced even if the caller swallows it.
        Exception e1 = new Exception("上传失败");
        Log.e(TAG, Log.getStackTraceString(e1));
        throw e1;
    }

    /**
     * Overwrites the content of the dentry named by dentryId in a single request. Unlike upload
     * there is no already-stored shortcut: the token answer is parsed straight into an
     * S3UpLoadToken, the file is sent, and the inode and dentry ids from the token drive
     * validation.
     */
    @Override
    public Dentry uploadCoverById(String serviceName, String domain, UUID session, INotify notify, String dentryId, Map<String, Object> params,
                                  File file, final String pStrMd5, final String sTaskId) throws Exception {
        // UUID.fromString throws IllegalArgumentException for a malformed dentryId before any
        // network request is made.
        String result = getUploadTokenById(domain, UUID.fromString(dentryId), pStrMd5, file.length(), params);
        S3UpLoadToken mS3UpLoadToken = null;
        try {
            // A ResourceException is only printed, so the token stays null and the check below
            // ends the call before any bytes are sent.
            mS3UpLoadToken = ClientResourceUtils.stringToObj(result, S3UpLoadToken.class);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        if (mS3UpLoadToken == null) {
            throw new Exception("上传失败");
        }

        // 根据Token生成上传参数
        Map<String, Object> uploadData = new HashMap<String, Object>();
        convertUploadData(mS3UpLoadToken,uploadData);

        // The whole file goes in one request. A status other than "success" skips validation and
        // reaches the final throw.
        String strStatus = mS3UpLoader.putObject(uploadData, file, null);
        if (strStatus.equals("success")) {
            Dentry dentry = null;
            int scope = 1;
            if (params != null && params.get("scope") != null) {
                scope = Integer.parseInt(params.get("scope").toString());
            }
            // 校验上传的文件
            for (int i = 0; i < 3; i++) {
                try {
                    dentry = valid(HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "dentries/actions/valid?serviceName=" + serviceName + "&inodeId="
                            + mS3UpLoadToken.mINodeId + "&dentryId=" + mS3UpLoadToken.mDentryId + "&scope=" + scope + "&session="
                            + session);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                if (dentry != null) {
                    //更新数据库
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if (mTaskRecord != null) {
                        mTaskRecord.setProcessedLength(file.length());
                        mTaskRecord.setTotalLength(file.length());
                        mTaskRecord.setStatus(2);
                        mTaskRecord.setDentryId(dentry.getDentryId().toString());
                        mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    // 通知业务系统服务器，文件上传成功
                    if (notify != null) {
                        boolean toNotify = notify.toNotify();
                        if (!toNotify) {
                            throw new Exception("上传失败：通知业务服务器返回失败");
                        }
                    }
                    return dentry;
                }
            }
        }
        // Reached both when the send status is not "success" and when all three validations return
        // null. Unlike upload, nothing is logged here first.
        throw new Exception("上传失败");
    }

    /**
     * Overwrites the file at the given name and path in a single request. The token comes from
     * getUploadTokenByPath and is parsed directly, with no already-stored shortcut. The send,
     * scope, validation and notification steps match uploadCoverById.
     */
    @Override
    public Dentry uploadCoverByPath(String serviceName, String domain, UUID session, INotify notify,
                                    String dentryName, String path, Map<String, Object> params, File file, final String pStrMd5, final String sTaskId) throws Exception {
        // The MD5 string and file length go into the request, as in upload, but the reply is
        // expected to be a token only.
        String result = getUploadTokenByPath(domain, dentryName, path, pStrMd5, file.length(), params);
        S3UpLoadToken mS3UpLoadToken = null;
        try {
            mS3UpLoadToken = ClientResourceUtils.stringToObj(result, S3UpLoadToken.class);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        if (mS3UpLoadToken == null) {
            throw new Exception("上传失败");
        }

        // 根据Token生成上传参数
        Map<String, Object> uploadData = new HashMap<String, Object>();
        convertUploadData(mS3UpLoadToken,uploadData);

        // As in the other single-request methods, only the exact "success" status leads on to
        // validation.
        String strStatus = mS3UpLoader.putObject(uploadData, file, null);
        if (strStatus.equals("success")) {
            Dentry dentry = null;
            int scope = 1;
            if (params != null && params.get("scope") != null) {
                scope = Integer.parseInt(params.get("scope").toString());
            }
            // 校验上传的文件
            for (int i = 0; i < 3; i++) {
                try {
                    dentry = valid(HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "dentries/actions/valid?serviceName=" + serviceName + "&inodeId="
                            + mS3UpLoadToken.mINodeId + "&dentryId=" + mS3UpLoadToken.mDentryId + "&scope=" + scope + "&session="
                            + session);
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                if (dentry != null) {
                    //更新数据库
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if (mTaskRecord != null) {
                        mTaskRecord.setProcessedLength(file.length());
                        mTaskRecord.setTotalLength(file.length());
                        mTaskRecord.setStatus(2);
                        mTaskRecord.setDentryId(dentry.getDentryId().toString());
                        mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    // 通知业务系统服务器，文件上传成功
                    if (notify != null) {
                        boolean toNotify = notify.toNotify();
                        if (!toNotify) {
                            throw new Exception("上传失败：通知业务服务器返回失败");
                        }
                    }
                    return dentry;
                }
            }
        }
        // The single generic failure covers every case where no dentry was returned.
        throw new Exception("上传失败");
    }

    /**
     * Same flow as upload, but the caller supplies the token text, so no token request is made.
     * The text may be either a dentry-shaped reply, which is returned directly, or a token that
     * drives the send and validation.
     */
    @Override
    public Dentry uploadByUploadToken(String serviceName, String domain, UUID session, INotify notify, Map<String, Object> params,
                                      File file, final String pStrMd5, final String sTaskId,String uploadToken) throws Exception {
        String result = uploadToken;
        JSONObject obj = null;
        try {
            // Caller text that is not valid JSON aborts immediately with the parse error as the
            // cause.
            obj = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("上传失败", e);
        }
        if (obj.has("dentry_id")) {
            Dentry dentry = null;
            try {
                dentry = JsonUtils.json2pojo(result, Dentry.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The same type 2 and valid-not-minus-one test as upload decides whether the supplied
            // text already stands for a stored file.
            if (dentry != null && dentry.getType() == 2 && dentry.getValid() != -1) {
                //更新数据库
                TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                if(mTaskRecord != null){
                    mTaskRecord.setStatus(2);
                    mTaskRecord.setProcessedLength(file.length());
                    mTaskRecord.setTotalLength(file.length());
                    mTaskRecord.setDentryId(dentry.getDentryId().toString());
                    mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                    TaskOrmDao.updateData(mTaskRecord);
                }
                // 通知业务系统服务器，文件上传成功
                if (notify != null) {
                    boolean toNotify = notify.toNotify();
                    if (!toNotify) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                }
                return dentry;
            }
        }

        S3UpLoadToken mS3UpLoadToken = null;
        try {
            // Parsing the same caller text as a token. If it fails, the null check below throws
            // before any data is sent.
            mS3UpLoadToken = ClientResourceUtils.stringToObj(result, S3UpLoadToken.class);
        } catch (ResourceException e) {
            e.printStackTrace();
        }
        if (mS3UpLoadToken == null) {
            throw new Exception("上传失败");
        }

        // 根据Token生成上传参数
        Map<String, Object> uploadData = new HashMap<String, Object>();
        convertUploadData(mS3UpLoadToken,uploadData);

        // The whole file is sent with the fields copied from the supplied token.
        String strStatus = mS3UpLoader.putObject(uploadData, file, null);
        if (strStatus.equals("success")) {
            Dentry dentry = null;
            int scope = 1;
            if (params != null && params.get("scope") != null) {
                scope = Integer.parseInt(params.get("scope").toString());
            }
            // 校验上传的文件
            for (int i = 0; i < 3; i++) {
                // Only ResourceException is caught here. Any other exception from valid or
                // HostUtils ends the call at once instead of moving on to the next of the three
                // attempts.
                try {
                    dentry = valid(HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "dentries/actions/valid?serviceName=" + serviceName + "&inodeId="
                            + mS3UpLoadToken.mINodeId + "&dentryId=" + mS3UpLoadToken.mDentryId + "&scope=" + scope + "&session="
                            + session);
                } catch (ResourceException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                if (dentry != null) {
                    //更新数据库
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if (mTaskRecord != null) {
                        mTaskRecord.setProcessedLength(file.length());
                        mTaskRecord.setTotalLength(file.length());
                        mTaskRecord.setStatus(2);
                        mTaskRecord.setDentryId(dentry.getDentryId().toString());
                        mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    // 通知业务系统服务器，文件上传成功
                    if (notify != null) {
                        boolean toNotify = notify.toNotify();
                        if (!toNotify) {
                            throw new Exception("上传失败：通知业务服务器返回失败");
                        }
                    }
                    return dentry;
                }
            }
        }
        // Logged and thrown after a non-"success" send or three null validations.
        Exception e1 = new Exception("上传失败");
        Log.e(TAG, Log.getStackTraceString(e1));
        throw e1;
    }

    /**
     * Chunked upload by name and path with resume. State lives under a key derived from the
     * content hash and inputs. With no saved init token, an init token is fetched (a stored-file
     * reply returns early), the multipart upload is initiated, and the upload id is saved.
     * Otherwise the saved id and token are reused. The file is then cut into chunks, recorded
     * parts are skipped, and each new part gets its own token. Its etag is stored after each part.
     * Finally a complete token is fetched, the upload is completed, the saved state is cleared,
     * and the result is validated.
     */
    @Override
    public Dentry multipartUpload(String serviceName, String domain, UUID session, INotify notify,
                                  final IDataProcessListenerForAdapter mListener, String dentryName, String path, Map<String, Object> params, File file, final String pStrMd5, final String sTaskId)
            throws Exception {

        // One limit of three applies to each phase. nCurrentCount is reused as the counter for the
        // init token, the chunk loop and the complete token, and it is reset before each phase.
        int nTotalReloadCount = 3;
        int nCurrentCount = 0;
        // Default exception for the chunk loop. It is replaced by the last file open or close
        // error, so what the caller sees after three failures depends on which step failed last.
        Exception pException = new Exception("尝试次数超过三次，返回失败");

        // The length is read once. Chunk bounds, progress and the final record all use this value
        // even if the file changes during the upload.
        final long andriodCleanFileLength = file.length();//文件大小
        int nDefaultChunkSize = DEFAULT_MAX_UPLOAD_LENGTH;
        // The hash uses the default chunk size, not the one a token may supply later, so the key
        // stays the same across runs. Example: a length of 12,000,000 with a default of 5,000,000
        // gives 2.4, rounded up to 3. The count is computed in float arithmetic. Because the MD5
        // string is included, changed content yields a new key and a fresh upload.
        String fileHead = MD5.getMD5(pStrMd5 + (int)Math.ceil(andriodCleanFileLength * 1.0f / nDefaultChunkSize) + path + dentryName + nDefaultChunkSize);
        // The saved state is stored under the hash plus "_" and the name.
        // multipartUploadByUploadToken builds the same key from the same inputs, so the two
        // methods read and write one shared state.
        String sMultiPartStatusKey = fileHead + "_" + dentryName;

        // 从缓存中查询上次的分块上传状态
        SharedPreferencesUtil util = new SharedPreferencesUtil(AppContextUtils.getContext());
        String sMultiPartUploadStatus = util.getString(sMultiPartStatusKey);

        S3UpLoadToken init_token = null;
        String upload_id = null;
        S3UploadStatus mUploadStatus = null;

        // A missing value or "" means no saved progress. Storing "" elsewhere is how state is
        // cleared.
        if (sMultiPartUploadStatus == null || sMultiPartUploadStatus.equals("")) {
            mUploadStatus = new S3UploadStatus();
        } else {
            mUploadStatus = ClientResourceUtils.stringToObj(sMultiPartUploadStatus, S3UploadStatus.class);
        }

        // A null init token means the multipart upload was never initiated under this key, or its
        // state was cleared, so a new upload id is needed.
        if (mUploadStatus.getInit_token() == null) {
            // 尚未初始化分块上传
            Map<String, Object> uploadData = new HashMap<String, Object>();

            // 从接口取得初始化分片的Token等信息
            S3UpLoadToken mS3UpLoadToken = null;
            nCurrentCount = 0;
            String result = "";
            while (nCurrentCount < nTotalReloadCount) {
                // Every attempt sends a fresh request, so a passing server error can clear up on
                // retry.
                result = getInitiateMultipartUploadToken(domain, dentryName, path, pStrMd5, file.length(), params);
                // 文件已经存在的时候，直接执行valid
                // 先根据是否存在"dentry_id"字段进行判断
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON counts as one failed attempt.
                    nCurrentCount++;
                    continue;
                }
                if (obj.has("dentry_id")) {
                    Dentry dentry = null;
                    try {
                        dentry = JsonUtils.json2pojo(result, Dentry.class);
                    } catch (IOException e) {
                    }
                    // The already-stored shortcut returns before any multipart state is saved, so
                    // nothing remains under the key afterwards.
                    if (dentry != null && dentry.getType() == 2 && dentry.getValid() != -1) {
                        //更新数据库
                        TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                        if(mTaskRecord != null){
                            mTaskRecord.setStatus(2);
                            mTaskRecord.setProcessedLength(andriodCleanFileLength);
                            mTaskRecord.setTotalLength(andriodCleanFileLength);
                            mTaskRecord.setDentryId(dentry.getDentryId().toString());
                            mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                            TaskOrmDao.updateData(mTaskRecord);
                        }
                        // 通知业务系统服务器，文件上传成功
                        if (notify != null) {
                            boolean toNotify = notify.toNotify();
                            if (!toNotify) {
                                throw new Exception("上传失败：通知业务服务器返回失败");
                            }
                        }
                        return dentry;
                    }
                }
                try {
                    // The reply is parsed as a token and copied into the initiate map. A positive
                    // chunk size from the token replaces the default for this run only; the key
                    // computed above still uses the default.
                    mS3UpLoadToken = ClientResourceUtils.stringToObj(result, S3UpLoadToken.class);
                    convertUploadData(mS3UpLoadToken,uploadData);
                    if (mS3UpLoadToken.mUpLoadParams != null
                            && mS3UpLoadToken.mUpLoadParams.getChunkSize() > 0) {
                        nDefaultChunkSize = mS3UpLoadToken.mUpLoadParams.getChunkSize();
                    }
                    break;
                } catch (ResourceException e) {
                    // Only a ResourceException counts as a retry. After three, the token is still
                    // null and the next check throws.
                    Log.e(TAG, Log.getStackTraceString(e));
                    nCurrentCount++;
                }
            }

            if (mS3UpLoadToken == null) {
                throw new Exception("初始化分块上传的Token信息获取");
            }

            // 初始化分块上传
            upload_id = mS3UpLoader.initiateMultipartUpload(uploadData);
            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + upload_id);

            // An empty id aborts before any state is written, so the next call initiates again.
            if (upload_id == null || TextUtils.isEmpty(upload_id)) {
                throw new Exception("初始化分块上传失败");
            } else {
                // The id, init token and the token's chunk size are saved at once. The saved chunk
                // size may be zero or negative when the token had none, and on resume only a
                // positive value replaces the default.
                mUploadStatus.setUpload_id(upload_id);
                init_token = mS3UpLoadToken;
                mUploadStatus.setInit_token(mS3UpLoadToken);
                mUploadStatus.setChunkSize(mS3UpLoadToken.mUpLoadParams.getChunkSize());
                // 登记分包上传状态，方便下次断点续传
                util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
            }
        } else {
            // Resume path: the saved id and token are reused and no new multipart upload is
            // started.
            upload_id = mUploadStatus.getUpload_id();
            init_token = mUploadStatus.getInit_token();
            // On resume a positive saved chunk size is used, so chunk boundaries line up
            // with the parts already recorded in etags.
            if (mUploadStatus.getChunkSize() > 0) {
                nDefaultChunkSize = mUploadStatus.getChunkSize();
            }
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + upload_id);
        }

        // Covers a resumed state whose upload id is empty. Storing "" makes the next call start
        // over with a fresh initiate.
        if (TextUtils.isEmpty(upload_id)) {
            // 启动分包失败或者已删除的上传包，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw new Exception("初始化分块上传失败");
        }

        // 当前已经上传完成的分块集合
        Map<Integer, String> etags = null;
        // The etags map is the same object held by mUploadStatus, so every later etags.put is
        // included when the status is serialized.
        if (mUploadStatus.getEtags() == null) {
            etags = new HashMap<Integer, String>();
            mUploadStatus.setEtags(etags);
            // 登记分包上传状态，方便下次断点续传
            util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
        } else {
            etags = mUploadStatus.getEtags();
        }

        // Reading always restarts at offset 0, even on resume. Parts already recorded are still
        // copied out and then skipped, which keeps part numbers matched to byte ranges.
        long lastUpFilePos = 0;
        nCurrentCount = 0;
        long endPos = 0;
        int nCount = 0;
        //对文件进行分块
        while (lastUpFilePos < andriodCleanFileLength && nCurrentCount < nTotalReloadCount) {
            // The chunk end is clamped to the file length. Example: length 10 with chunk size 4
            // gives parts [0,4), [4,8) and [8,10), numbered 1, 2 and 3.
            endPos = lastUpFilePos + nDefaultChunkSize;
            if (endPos>andriodCleanFileLength) {
                endPos=andriodCleanFileLength;
            }

            Log.d(TAG, "读取要上传的分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
            RandomAccessFile raf = null;
            try {
                // The source file is reopened for every chunk. A FileNotFoundException counts as
                // one failure and the same range is tried again.
                raf = new RandomAccessFile(
                        file.getPath(), "r");
            } catch (FileNotFoundException e) {
                pException = e;
                Log.e(TAG, Log.getStackTraceString(e));
                nCurrentCount++;
                continue;
            }


            //获取文件
            File copyFile = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(),dentryName,raf,lastUpFilePos,endPos);
            try {
                // A close failure is recorded as the pending exception but not counted, so the
                // upload of this part goes on.
                raf.close();
            } catch (IOException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                pException = e;
            }
            Log.d(TAG, "拷贝获取上传的文件");
            // 拷贝分块失败的处理
            if (copyFile == null) {
                // A null copy aborts the whole upload at once. Parts already recorded stay saved,
                // so a later call can resume.
                throw new Exception("分包失败，本地存储空间不足");
            }

            //停止上传
            if(mListener != null){
                // Stop is checked once per chunk, after the copy and before any network call for
                // the part. The record gets status 6, the temp copy is deleted, and
                // TaskStopException is thrown. The saved resume state is left as it is.
                if(mListener.isStop()){
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if(mTaskRecord!=null){
                        mTaskRecord.setStatus(6);
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    //删除正在上传的文件
                    mIGetFile.dealWithAfterUpLoad(copyFile);
                    Log.d(TAG, "停止上传,删除临时文件 ");
                    throw new TaskStopException("upload task is stop");
                }
            }
            //暂停上传
            if(mListener != null){
                // Pause sets status 5, deletes the temp copy and throws TaskPauseException.
                // Because the saved etags stay, the next call skips every recorded part.
                if(mListener.isPause()){
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if(mTaskRecord!=null) {
                        mTaskRecord.setStatus(5);
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    mIGetFile.dealWithAfterUpLoad(copyFile);
                    throw new TaskPauseException("upload task is pause");
                }
            }

            // Part numbers are 1-based. A part is skipped when its number is at most etags.size().
            // Example: with parts 1 and 2 recorded, size 2, parts 1 and 2 are skipped and part 3
            // is sent. This relies on etags holding contiguous numbers from 1.
            int nCurrentPartNumber = nCount+1;
            // 该分块是否需要上传
            if (!(nCurrentPartNumber > etags.size())) {
                // 该分块已经上传，则直接跳到下一个分块
                mIGetFile.dealWithAfterUpLoad(copyFile);
                Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块已经上传服务端，无需再次上传");
                // Skipping advances to the next range and clears the failure count, just like a
                // successful send.
                lastUpFilePos = endPos;
                nCurrentCount = 0;
                ++nCount;
                continue;
            }

            // 该分块从未上传或者未上传完毕
            Map<String, Object> uploadPartData = new HashMap<String, Object>();
            // Request body for this part's token, built by string concatenation from the upload
            // id, the init token's object name and the 1-based part number.
            String initParams = "{\"uploadId\":\"" + upload_id + "\",\"objectName\":\""
                    +  init_token.mUpLoadParams.getmObjectName() + "\",\"chunkNum\":" + nCurrentPartNumber + "}";

            // 从接口取得该分块的Token等信息
            S3UpLoadToken mMultipartUploadToken = null;
            int nTokenReloadCount = 0;
            // The part token has its own retry counter, and any exception counts, including one
            // from the token request itself.
            while (nTokenReloadCount < nTotalReloadCount) {
                try {
                    mMultipartUploadToken = ClientResourceUtils.stringToObj(getMultipartUploadPartToken(domain,
                            init_token.mName, path, initParams, params), S3UpLoadToken.class);
                    convertUploadData(mMultipartUploadToken,uploadPartData);
                    break;
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    nTokenReloadCount++;
                }
            }

            // Three failed token attempts end the whole upload instead of counting as a chunk
            // retry. The temp copy is deleted first, and the saved state is kept.
            if (mMultipartUploadToken == null) {
                mIGetFile.dealWithAfterUpLoad(copyFile);
                throw new Exception("第N个分块上传的Token信息获取失败：" + initParams);
            }

            // 分块上传
            String strUploadPartStatus;
            try {
                // An exception from the part send deletes the temp copy and propagates with no
                // retry. Only an empty return value is retried below.
                strUploadPartStatus = mS3UpLoader.multipartUploadPartByFile(uploadPartData, upload_id, copyFile, null);
            } catch (Exception e) {
                mIGetFile.dealWithAfterUpLoad(copyFile);
                throw e;
            }

            Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传结果：" + strUploadPartStatus);
            // A non-empty return value is treated as the part's etag and means success.
            if (strUploadPartStatus!= null && !TextUtils.isEmpty(strUploadPartStatus)) {
                //更新数据库
                TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                if(mTaskRecord != null){
                    // Processed length is the end offset of this part, a running total of the
                    // file, not the size of the part.
                    mTaskRecord.setProcessedLength(endPos);
                    mTaskRecord.setTotalLength(andriodCleanFileLength);
                    TaskOrmDao.updateData(mTaskRecord);
                }
                //上传进度更新的通知
                if (mListener != null) {
                    // Progress is reported in bytes as (endPos, file length) after each part that
                    // is actually sent. Skipped parts report nothing.
                    mListener.onNotifyProgress(endPos, andriodCleanFileLength);// 通知上传进度
                }
            } else {
                // 该分块上传失败，再次上传
                mIGetFile.dealWithAfterUpLoad(copyFile);
                Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传失败，尝试重新上传...同时删除第" + "{" + String.valueOf(nCurrentPartNumber)+ "}"  + "分块的临时文件");
                nCurrentCount++;
                continue;
            }

            // 该分包已经上传成功
            Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传成功，并删除第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块的临时文件");
            // 登记已经成功上传的分块
            etags.put(nCurrentPartNumber, strUploadPartStatus);
            // 登记分包上传状态，方便下次断点续传
            util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
            // The etag is saved under its part number and the whole status is rewritten before the
            // temp copy is removed. An interrupted run can therefore resume after the last
            // recorded part.
            mIGetFile.dealWithAfterUpLoad(copyFile);

            //下次取不同的文件，
            lastUpFilePos = endPos;
            // Resetting here means the limit applies to consecutive failures on one part, not to
            // the total across the file.
            nCurrentCount = 0;
            ++nCount;
        }

        //一轮尝试失败
        if (nCurrentCount >= nTotalReloadCount) {
            // Reached only when three consecutive failures ended the loop. The caller gets the
            // last file error, or the default "more than three attempts" exception.
            throw pException;
        }

        // 完成分块上传
        Map<String, Object> uploadData = new HashMap<String, Object>();
        // Body for the complete-token request: the same upload id and object name, without a part
        // number.
        String uploadParams = "{\"uploadId\":\"" + upload_id + "\",\"objectName\":\"" + init_token.mUpLoadParams.getmObjectName() + "\"}";

        // 从接口取得完成分块上传token等信息
        S3UpLoadToken mCompleteMultipartUploadToken = null;
        nCurrentCount = 0;
        // Each attempt fetches a fresh complete token. A parse or copy failure of any kind counts
        // as one attempt.
        while (nCurrentCount < nTotalReloadCount) {
            String completeResult = getCompleteMultipartUploadToken(domain,
                    init_token.mName, path, uploadParams, params);
            try {
                mCompleteMultipartUploadToken = ClientResourceUtils.stringToObj(completeResult, S3UpLoadToken.class);
                convertUploadData(mCompleteMultipartUploadToken,uploadData);
                break;
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                nCurrentCount++;
            }
        }

        // Clearing the state here drops the saved upload id, so the next call initiates a new
        // multipart upload and sends every part again.
        if (mCompleteMultipartUploadToken == null) {
            // 启动分包失败或者已删除的上传包，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw new Exception("完成分块上传的Token信息获取失败：" + uploadParams);
        }

        // 完成分块上传
        try {
            // All recorded etags, keyed by part number, go to the complete call. A failure clears
            // the saved state as well and rethrows.
            mS3UpLoader.completeMultipartUpload(uploadData, upload_id, etags);
        } catch (Exception e) {
            // 完成分块上传失败，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw e;
        }

        // 分块上传已完成，清除该标记
        util.putString(sMultiPartStatusKey, "");
        // The state is cleared before validation, so a validation failure below cannot be resumed.
        // A retry would upload again from the start.
        Dentry dentry = null;
        int scope = 1;
        if (null != params && params.get("scope") != null) {
            scope = Integer.parseInt(params.get("scope").toString());
        }
        // 校验上传的文件
        for (int i = 0; i < nTotalReloadCount; i++) {
            // Validation uses the inode and dentry ids from the init token. For a resumed upload,
            // that token was saved by an earlier run.
            try {
                dentry = valid(HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "dentries/actions/valid?serviceName=" + serviceName + "&inodeId="
                        + init_token.mINodeId + "&dentryId=" + init_token.mDentryId + "&scope=" + scope + "&session="
                        + session);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            if (dentry != null) {
                //更新数据库
                TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                if(mTaskRecord != null){
                    mTaskRecord.setProcessedLength(andriodCleanFileLength);
                    mTaskRecord.setTotalLength(andriodCleanFileLength);
                    mTaskRecord.setStatus(2);
                    mTaskRecord.setDentryId(dentry.getDentryId().toString());
                    mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                    TaskOrmDao.updateData(mTaskRecord);
                }
                // 通知业务系统服务器，文件上传成功
                if (notify != null) {
                    boolean toNotify = notify.toNotify();
                    if (!toNotify) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                }
                return dentry;
            }
        }

        // After three null validations this method returns null instead of throwing, so callers
        // must treat null as failure.
        return null;
    }

    /**
     * Chunked upload where the caller supplies the init token text as result. It otherwise follows
     * multipartUpload step for step, including the already-stored shortcut, per-part tokens
     * fetched by name and path, completion and validation.
     */
    @Override
    public Dentry multipartUploadByUploadToken(String serviceName, String domain, UUID session, INotify notify,
                                  final IDataProcessListenerForAdapter mListener, String dentryName, String path, Map<String, Object> params, File file, final String pStrMd5, final String sTaskId
            ,String result)
            throws Exception {

        int nTotalReloadCount = 3;
        int nCurrentCount = 0;
        Exception pException = new Exception("尝试次数超过三次，返回失败");

        final long andriodCleanFileLength = file.length();//文件大小
        int nDefaultChunkSize = DEFAULT_MAX_UPLOAD_LENGTH;
        // The key formula and the "_" + dentryName suffix match multipartUpload, so both methods
        // read and write the same saved state for the same file, name and path.
        String fileHead = MD5.getMD5(pStrMd5 + (int)Math.ceil(andriodCleanFileLength * 1.0f / nDefaultChunkSize) + path + dentryName + nDefaultChunkSize);
        String sMultiPartStatusKey = fileHead + "_" + dentryName;

        // 从缓存中查询上次的分块上传状态
        SharedPreferencesUtil util = new SharedPreferencesUtil(AppContextUtils.getContext());
        String sMultiPartUploadStatus = util.getString(sMultiPartStatusKey);

        S3UpLoadToken init_token = null;
        String upload_id = null;
        S3UploadStatus mUploadStatus = null;

        if (sMultiPartUploadStatus == null || sMultiPartUploadStatus.equals("")) {
            mUploadStatus = new S3UploadStatus();
        } else {
            mUploadStatus = ClientResourceUtils.stringToObj(sMultiPartUploadStatus, S3UploadStatus.class);
        }

        // A supplied token is only used when no init token is saved under the key. On resume the
        // saved token wins and result is ignored.
        if (mUploadStatus.getInit_token() == null) {
            // 尚未初始化分块上传
            Map<String, Object> uploadData = new HashMap<String, Object>();

            // 从上传Token取得初始化分块上传的信息
            S3UpLoadToken mS3UpLoadToken = null;
            nCurrentCount = 0;
            // Each retry parses the same caller-supplied text. A parse failure therefore repeats
            // the same way on every pass, and after three passes the null check below throws.
            while (nCurrentCount < nTotalReloadCount) {
                // 文件已经存在的时候，直接执行valid
                // 先根据是否存在"dentry_id"字段进行判断
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                    nCurrentCount++;
                    continue;
                }
                if (obj.has("dentry_id")) {
                    Dentry dentry = null;
                    try {
                        dentry = JsonUtils.json2pojo(result, Dentry.class);
                    } catch (IOException e) {
                    }
                    // Same test as the other methods for treating the supplied text as an already
                    // stored file. A match returns before any multipart state is saved.
                    if (dentry != null && dentry.getType() == 2 && dentry.getValid() != -1) {
                        //更新数据库
                        TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                        if(mTaskRecord != null){
                            mTaskRecord.setStatus(2);
                            mTaskRecord.setProcessedLength(andriodCleanFileLength);
                            mTaskRecord.setTotalLength(andriodCleanFileLength);
                            mTaskRecord.setDentryId(dentry.getDentryId().toString());
                            mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                            TaskOrmDao.updateData(mTaskRecord);
                        }
                        // 通知业务系统服务器，文件上传成功
                        if (notify != null) {
                            boolean toNotify = notify.toNotify();
                            if (!toNotify) {
                                throw new Exception("上传失败：通知业务服务器返回失败");
                            }
                        }
                        return dentry;
                    }
                }
                try {
                    // The supplied token fills the initiate map. A positive chunk size in it
                    // overrides the default for this run.
                    mS3UpLoadToken = ClientResourceUtils.stringToObj(result, S3UpLoadToken.class);
                    convertUploadData(mS3UpLoadToken,uploadData);
                    if (mS3UpLoadToken.mUpLoadParams != null
                            && mS3UpLoadToken.mUpLoadParams.getChunkSize() > 0) {
                        nDefaultChunkSize = mS3UpLoadToken.mUpLoadParams.getChunkSize();
                    }
                    break;
                } catch (ResourceException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    nCurrentCount++;
                }
            }

            if (mS3UpLoadToken == null) {
                throw new Exception("初始化分块上传的Token信息获取");
            }

            // 初始化分块上传
            upload_id = mS3UpLoader.initiateMultipartUpload(uploadData);
            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + upload_id);

            if (upload_id == null || TextUtils.isEmpty(upload_id)) {
                throw new Exception("初始化分块上传失败");
            } else {
                mUploadStatus.setUpload_id(upload_id);
                init_token = mS3UpLoadToken;
                mUploadStatus.setInit_token(mS3UpLoadToken);
                mUploadStatus.setChunkSize(mS3UpLoadToken.mUpLoadParams.getChunkSize());
                // 登记分包上传状态，方便下次断点续传
                util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
            }
        } else {
            upload_id = mUploadStatus.getUpload_id();
            init_token = mUploadStatus.getInit_token();
            if (mUploadStatus.getChunkSize() > 0) {
                nDefaultChunkSize = mUploadStatus.getChunkSize();
            }
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + upload_id);
        }

        // An empty saved upload id clears the key so the next call initiates again.
        if (TextUtils.isEmpty(upload_id)) {
            // 启动分包失败或者已删除的上传包，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw new Exception("初始化分块上传失败");
        }

        // 当前已经上传完成的分块集合
        Map<Integer, String> etags = null;
        // A new etags map is saved at once, so the stored state always includes the map once
        // chunking begins.
        if (mUploadStatus.getEtags() == null) {
            etags = new HashMap<Integer, String>();
            mUploadStatus.setEtags(etags);
            // 登记分包上传状态，方便下次断点续传
            util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
        } else {
            etags = mUploadStatus.getEtags();
        }

        long lastUpFilePos = 0;
        nCurrentCount = 0;
        long endPos = 0;
        int nCount = 0;
        //对文件进行分块
        while (lastUpFilePos < andriodCleanFileLength && nCurrentCount < nTotalReloadCount) {
            // The chunk size is whichever was chosen above: the token's, a positive saved size, or
            // the default.
            endPos = lastUpFilePos + nDefaultChunkSize;
            if (endPos>andriodCleanFileLength) {
                endPos=andriodCleanFileLength;
            }

            Log.d(TAG, "读取要上传的分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(
                        file.getPath(),"r");
            } catch (FileNotFoundException e) {
                pException = e;
                Log.e(TAG, Log.getStackTraceString(e));
                nCurrentCount++;
                continue;
            }

            //获取文件
            File copyFile = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(),dentryName,raf,lastUpFilePos, endPos);
            // The source handle is closed right after the copy. A close failure only replaces the
            // pending exception.
            try {
                raf.close();
            } catch (IOException e) {
                pException = e;
                Log.e(TAG, Log.getStackTraceString(e));
            }
            Log.d(TAG, "拷贝获取上传的文件");
            // 拷贝分块失败的处理
            if (copyFile == null) {
                throw new Exception("分包失败，本地存储空间不足");
            }

            //停止上传
            if(mListener != null){
                // Stop and pause are checked before each part is sent and behave as in
                // multipartUpload. The saved etags remain afterwards.
                if(mListener.isStop()){
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if(mTaskRecord!=null){
                        mTaskRecord.setStatus(6);
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    //删除正在上传的文件
                    mIGetFile.dealWithAfterUpLoad(copyFile);
                    Log.d(TAG, "停止上传,删除临时文件 ");
                    throw new TaskStopException("upload task is stop");
                }
            }
            //暂停上传
            if(mListener != null){
                if(mListener.isPause()){
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if(mTaskRecord!=null) {
                        mTaskRecord.setStatus(5);
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    mIGetFile.dealWithAfterUpLoad(copyFile);
                    throw new TaskPauseException("upload task is pause");
                }
            }

            // A part is skipped when its number is at most the count of recorded etags, so resumed
            // runs continue after the last contiguous recorded part.
            int nCurrentPartNumber = nCount+1;
            // 该分块是否需要上传
            if (!(nCurrentPartNumber > etags.size())) {
                // 该分块已经上传，则直接跳到下一个分块
                mIGetFile.dealWithAfterUpLoad(copyFile);
                Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块已经上传服务端，无需再次上传");
                lastUpFilePos = endPos;
                nCurrentCount = 0;
                ++nCount;
                continue;
            }

            // 该分块从未上传或者未上传完毕
            Map<String, Object> uploadPartData = new HashMap<String, Object>();
            String uploadParams = "{\"uploadId\":\"" + upload_id + "\",\"objectName\":\""
                    +  init_token.mUpLoadParams.getmObjectName() + "\",\"chunkNum\":" + nCurrentPartNumber + "}";

            // 从接口取得该分块的Token等信息
            S3UpLoadToken mMultipartUploadToken = null;
            int nTokenReloadCount = 0;
            // Per-part tokens are still fetched from the server by name and path, even though the
            // init token came from the caller.
            while (nTokenReloadCount < nTotalReloadCount) {
                try {
                    mMultipartUploadToken = ClientResourceUtils.stringToObj(getMultipartUploadPartToken(domain,
                            init_token.mName, path, uploadParams, params), S3UpLoadToken.class);
                    convertUploadData(mMultipartUploadToken,uploadPartData);
                    break;
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    nTokenReloadCount++;
                }
            }

            if (mMultipartUploadToken == null) {
                mIGetFile.dealWithAfterUpLoad(copyFile);
                // A failed part token after three tries deletes the copy and aborts. Saved
                // progress remains for a later call.
                throw new Exception("第N个分块上传的Token信息获取失败：" + uploadParams);
            }

            // 分块上传
            String strUploadPartStatus;
            try {
                // Send errors propagate after the temp copy is deleted. An empty result is counted
                // and retried.
                strUploadPartStatus = mS3UpLoader.multipartUploadPartByFile(uploadPartData, upload_id, copyFile, null);
            } catch (Exception e) {
                mIGetFile.dealWithAfterUpLoad(copyFile);
                throw e;
            }

            Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传结果：" + strUploadPartStatus);
            if (strUploadPartStatus!= null && !TextUtils.isEmpty(strUploadPartStatus)) {
                //更新数据库
                TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                if(mTaskRecord != null){
                    mTaskRecord.setProcessedLength(endPos);
                    mTaskRecord.setTotalLength(andriodCleanFileLength);
                    TaskOrmDao.updateData(mTaskRecord);
                }
                //上传进度更新的通知
                if (mListener != null) {
                    mListener.onNotifyProgress(endPos, andriodCleanFileLength);// 通知上传进度
                }
            } else {
                // 该分块上传失败，再次上传
                mIGetFile.dealWithAfterUpLoad(copyFile);
                Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传失败，尝试重新上传...同时删除第" + "{" + String.valueOf(nCurrentPartNumber)+ "}"  + "分块的临时文件");
                nCurrentCount++;
                continue;
            }

            // 该分包已经上传成功
            Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传成功，并删除第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块的临时文件");
            // 登记已经成功上传的分块
            etags.put(nCurrentPartNumber, strUploadPartStatus);
            // 登记分包上传状态，方便下次断点续传
            util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
            // The etag and full status are persisted before the copy is removed, so progress
            // survives an interruption after this point.
            mIGetFile.dealWithAfterUpLoad(copyFile);

            //下次取不同的文件，
            lastUpFilePos = endPos;
            nCurrentCount = 0;
            ++nCount;
        }

        //一轮尝试失败
        if (nCurrentCount >= nTotalReloadCount) {
            // Thrown only when three consecutive failures ended the chunk loop.
            throw pException;
        }

        // 完成分块上传
        Map<String, Object> uploadData = new HashMap<String, Object>();
        String uploadParams = "{\"uploadId\":\"" + upload_id + "\",\"objectName\":\"" + init_token.mUpLoadParams.getmObjectName() + "\"}";

        // 从接口取得完成分块上传token等信息
        S3UpLoadToken mCompleteMultipartUploadToken = null;
        nCurrentCount = 0;
        while (nCurrentCount < nTotalReloadCount) {
            // The complete token is requested by the init token's name and the path, with the
            // upload id and object name in the body.
            String completeResult = getCompleteMultipartUploadToken(domain,
                    init_token.mName, path, uploadParams, params);
            try {
                mCompleteMultipartUploadToken = ClientResourceUtils.stringToObj(completeResult, S3UpLoadToken.class);
                convertUploadData(mCompleteMultipartUploadToken,uploadData);
                break;
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                nCurrentCount++;
            }
        }

        if (mCompleteMultipartUploadToken == null) {
            // 启动分包失败或者已删除的上传包，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw new Exception("完成分块上传的Token信息获取失败：" + uploadParams);
        }

        // 完成分块上传
        try {
            // Completion failure clears the saved state, so a retry starts a brand-new multipart
            // upload.
            mS3UpLoader.completeMultipartUpload(uploadData, upload_id, etags);
        } catch (Exception e) {
            // 完成分块上传失败，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw e;
        }

        // 分块上传已完成，清除该标记
        util.putString(sMultiPartStatusKey, "");
        Dentry dentry = null;
        int scope = 1;
        if (null != params && params.get("scope") != null) {
            scope = Integer.parseInt(params.get("scope").toString());
        }
        // 校验上传的文件
        for (int i = 0; i < nTotalReloadCount; i++) {
            // Only ResourceException is caught during validation here, so any other exception from
            // valid or HostUtils ends the call without further attempts.
            try {
                dentry = valid(HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "dentries/actions/valid?serviceName=" + serviceName + "&inodeId="
                        + init_token.mINodeId + "&dentryId=" + init_token.mDentryId + "&scope=" + scope + "&session="
                        + session);
            } catch (ResourceException e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            if (dentry != null) {
                //更新数据库
                TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                if(mTaskRecord != null){
                    mTaskRecord.setProcessedLength(andriodCleanFileLength);
                    mTaskRecord.setTotalLength(andriodCleanFileLength);
                    mTaskRecord.setStatus(2);
                    mTaskRecord.setDentryId(dentry.getDentryId().toString());
                    mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                    TaskOrmDao.updateData(mTaskRecord);
                }
                // 通知业务系统服务器，文件上传成功
                if (notify != null) {
                    boolean toNotify = notify.toNotify();
                    if (!toNotify) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                }
                return dentry;
            }
        }

        // Null after three null validations, as in multipartUpload.
        return null;
    }

    /**
     * Chunked overwrite of the dentry named by dentryId. Resume state is keyed by the content hash
     * and dentryId, and every token request (init, part, complete) goes by id. There is no
     * already-stored shortcut. Chunking, skipping, stop and pause, completion and validation
     * behave as in multipartUpload.
     */
    @Override
    public Dentry multipartUploadCoverById(String serviceName, String domain, UUID session, INotify notify,
                                           final IDataProcessListenerForAdapter mListener, String dentryId, Map<String, Object> params, File file, final String pStrMd5, final String sTaskId)
            throws Exception {

        int nTotalReloadCount = 3;
        int nCurrentCount = 0;
        Exception pException = new Exception("尝试次数超过三次，返回失败");

        final long andriodCleanFileLength = file.length();//文件大小
        int nDefaultChunkSize = DEFAULT_MAX_UPLOAD_LENGTH;
        // dentryId takes the place of path and name in the hash, and the key ends in "_" plus
        // dentryId. Repeated overwrites of one dentry with the same content therefore share saved
        // progress.
        String fileHead = MD5.getMD5(pStrMd5 + (int)Math.ceil(andriodCleanFileLength * 1.0f / nDefaultChunkSize) + dentryId + nDefaultChunkSize);

        String sMultiPartStatusKey = fileHead + "_" + dentryId;

        // 从缓存中查询上次的分块上传状态
        SharedPreferencesUtil util = new SharedPreferencesUtil(AppContextUtils.getContext());
        String sMultiPartUploadStatus = util.getString(sMultiPartStatusKey);

        S3UpLoadToken init_token = null;
        String upload_id = null;
        S3UploadStatus mUploadStatus = null;

        if (sMultiPartUploadStatus == null || sMultiPartUploadStatus.equals("")) {
            mUploadStatus = new S3UploadStatus();
        } else {
            mUploadStatus = ClientResourceUtils.stringToObj(sMultiPartUploadStatus, S3UploadStatus.class);
        }

        // With no saved init token, a new multipart upload is initiated. Otherwise the saved id,
        // token and chunk size are reused.
        if (mUploadStatus.getInit_token() == null) {
            // 尚未初始化分块上传
            Map<String, Object> uploadData = new HashMap<String, Object>();

            // 从接口取得初始化分块上传的Token等信息
            S3UpLoadToken mS3UpLoadToken = null;
            nCurrentCount = 0;
            String result = "";
            while (nCurrentCount < nTotalReloadCount) {
                // UUID.fromString sits outside the try. A malformed dentryId throws
                // IllegalArgumentException and ends the call instead of counting as a retry.
                result = getInitiateMultipartUploadTokenById(domain, UUID.fromString(dentryId),
                        pStrMd5, file.length(), params);
                try {
                    // The reply is parsed only as a token. A positive chunk size in it replaces
                    // the default, and only ResourceException counts as a retry.
                    mS3UpLoadToken = ClientResourceUtils.stringToObj(result, S3UpLoadToken.class);
                    convertUploadData(mS3UpLoadToken,uploadData);
                    if (mS3UpLoadToken.mUpLoadParams != null
                            && mS3UpLoadToken.mUpLoadParams.getChunkSize() > 0) {
                        nDefaultChunkSize = mS3UpLoadToken.mUpLoadParams.getChunkSize();
                    }
                    break;
                } catch (ResourceException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    nCurrentCount++;
                }
            }
            if (mS3UpLoadToken == null) {
                throw new Exception("初始化分块上传的Token信息获取");
            }

            // 初始化分块上传
            upload_id = mS3UpLoader.initiateMultipartUpload(uploadData);
            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + upload_id);

            // A missing upload id aborts before any state is saved.
            if (upload_id == null || TextUtils.isEmpty(upload_id)) {
                throw new Exception("初始化分块上传失败");
            } else {
                mUploadStatus.setUpload_id(upload_id);
                init_token = mS3UpLoadToken;
                mUploadStatus.setInit_token(mS3UpLoadToken);
                mUploadStatus.setChunkSize(mS3UpLoadToken.mUpLoadParams.getChunkSize());
                // 登记分包上传状态，方便下次断点续传
                util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
            }
        } else {
            upload_id = mUploadStatus.getUpload_id();
            init_token = mUploadStatus.getInit_token();
            if (mUploadStatus.getChunkSize() > 0) {
                nDefaultChunkSize = mUploadStatus.getChunkSize();
            }
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + upload_id);
        }

        // Clears a resumed state whose upload id is empty, so the next call initiates again.
        if (TextUtils.isEmpty(upload_id)) {
            // 启动分包失败或者已删除的上传包，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw new Exception("初始化分块上传失败");
        }

        // 当前已经上传完成的分块集合
        Map<Integer, String> etags = null;
        if (mUploadStatus.getEtags() == null) {
            etags = new HashMap<Integer, String>();
            mUploadStatus.setEtags(etags);
            // 登记分包上传状态，方便下次断点续传
            util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
        } else {
            etags = mUploadStatus.getEtags();
        }

        long lastUpFilePos = 0;
        nCurrentCount = 0;
        long endPos = 0;
        int nCount = 0;
        //对文件进行分块
        while (lastUpFilePos < andriodCleanFileLength && nCurrentCount < nTotalReloadCount) {
            // Chunk ranges are clamped to the file length. Example: length 10 with chunk size 4
            // gives parts 1 to 3 ending at 4, 8 and 10.
            endPos = lastUpFilePos + nDefaultChunkSize;
            if (endPos>andriodCleanFileLength) {
                endPos=andriodCleanFileLength;
            }

            Log.d(TAG, "读取要上传的分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);

            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(
                        file.getPath(), "r");
            } catch (FileNotFoundException e) {
                pException = e;
                Log.e(TAG, Log.getStackTraceString(e));
                nCurrentCount++;
                continue;
            }
            // 创建用来拷贝要读取的文件分块的文件
            File copyFile = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(),dentryId,raf,lastUpFilePos, endPos);

            // The temp copy is named after dentryId rather than a file name. The source handle is
            // then closed, since the copy no longer needs it.
            try {
                raf.close();
            } catch (IOException e) {
                pException = e;
                Log.e(TAG, Log.getStackTraceString(e));
            }
            Log.d(TAG, "拷贝获取上传的文件");
            // 拷贝分块失败的处理
            if (copyFile == null) {
                throw new Exception("分包失败，本地存储空间不足");
            }

            //停止上传
            if(mListener != null){
                // Stop sets the record to status 6 and pause sets it to 5. In both cases the temp
                // copy is deleted and the saved etags are kept for a later resume.
                if(mListener.isStop()){
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if(mTaskRecord!=null){
                        mTaskRecord.setStatus(6);
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    //删除正在上传的文件
                    mIGetFile.dealWithAfterUpLoad(copyFile);
                    Log.d(TAG, "停止上传,删除临时文件 ");
                    throw new TaskStopException("upload task is stop");
                }
            }
            //暂停上传
            if(mListener != null){
                if(mListener.isPause()){
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if(mTaskRecord!=null) {
                        mTaskRecord.setStatus(5);
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    mIGetFile.dealWithAfterUpLoad(copyFile);
                    throw new TaskPauseException("upload task is pause");
                }
            }

            // A part numbered at most etags.size() is taken as already sent and skipped.
            int nCurrentPartNumber = nCount+1;
            // 该分块是否需要上传
            if (!(nCurrentPartNumber > etags.size())) {
                // 该分块已经上传，则直接跳到下一个分块
                mIGetFile.dealWithAfterUpLoad(copyFile);
                Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块已经上传服务端，无需再次上传");
                lastUpFilePos = endPos;
                nCurrentCount = 0;
                ++nCount;
                continue;
            }

            // 该分块从未上传或者未上传完毕
            // 从接口取得该分块的Token等信息
            Map<String, Object> uploadPartData = new HashMap<String, Object>();
            // Per-part token body: upload id, object name from the init token and the 1-based part
            // number.
            String uploadParams = "{\"uploadId\":\"" + upload_id + "\",\"objectName\":\""
                    +  init_token.mUpLoadParams.getmObjectName() + "\",\"chunkNum\":" + nCurrentPartNumber +"}";

            S3UpLoadToken mS3UpLoadToken = null;
            int nTokenReloadCount = 0;
            String result = "";
            while (nTokenReloadCount < nTotalReloadCount) {
                // The part token is fetched by dentry id. The fetch and the UUID parse both sit
                // outside the try, so their exceptions propagate, while parse or copy failures are
                // caught and retried up to three times.
                result = getMultipartUploadPartTokenById(domain,UUID.fromString(dentryId),uploadParams, params);
                try {
                    mS3UpLoadToken = ClientResourceUtils.stringToObj(result, S3UpLoadToken.class);
                    convertUploadData(mS3UpLoadToken,uploadPartData);
                    break;
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    nTokenReloadCount++;
                }
            }
            if (mS3UpLoadToken == null) {
                mIGetFile.dealWithAfterUpLoad(copyFile);
                throw new Exception("第N个分块上传的Token信息获取失败：" + uploadParams);
            }

            // 分块上传
            String strUploadPartStatus;
            try {
                // A send exception removes the temp copy and propagates. An empty result is
                // counted below and the same range is retried.
                strUploadPartStatus = mS3UpLoader.multipartUploadPartByFile(uploadPartData, upload_id, copyFile, null);
            } catch (Exception e) {
                mIGetFile.dealWithAfterUpLoad(copyFile);
                throw e;
            }

            Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传结果：" + strUploadPartStatus);
            if (strUploadPartStatus!= null && !TextUtils.isEmpty(strUploadPartStatus)) {
                //更新数据库
                TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                if(mTaskRecord != null){
                    mTaskRecord.setProcessedLength(endPos);
                    mTaskRecord.setTotalLength(andriodCleanFileLength);
                    TaskOrmDao.updateData(mTaskRecord);
                }
                //上传进度更新的通知
                if (mListener != null) {
                    mListener.onNotifyProgress(endPos, andriodCleanFileLength);// 通知上传进度
                }
            } else {
                // 该分块上传失败，再次上传
                mIGetFile.dealWithAfterUpLoad(copyFile);
                Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传失败，尝试重新上传...同时删除第" + "{" + String.valueOf(nCurrentPartNumber)+ "}"  + "分块的临时文件");
                nCurrentCount++;
                continue;
            }

            // 该分包已经上传成功
            Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传成功，并删除第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块的临时文件");
            // 登记已经成功上传的分块
            etags.put(nCurrentPartNumber, strUploadPartStatus);
            // 登记分包上传状态，方便下次断点续传
            util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
            // The etag and status are saved before the copy is deleted, so a later run resumes
            // after this part.
            mIGetFile.dealWithAfterUpLoad(copyFile);

            //下次取不同的文件，
            lastUpFilePos = endPos;
            nCurrentCount = 0;
            ++nCount;
        }

        //一轮尝试失败
        if (nCurrentCount >= nTotalReloadCount) {
            // Reached only after three consecutive failures on one part.
            throw pException;
        }

        // 完成分块上传
        Map<String, Object> uploadData = new HashMap<String, Object>();
        String uploadParams = "{\"uploadId\":\"" + upload_id + "\",\"objectName\":\""
                +  init_token.mUpLoadParams.getmObjectName() + "\"}";

        // 从接口取得完成分块上传token等信息
        S3UpLoadToken mCompleteMultipartUploadToken = null;
        nCurrentCount = 0;
        while (nCurrentCount < nTotalReloadCount) {
            // The complete token is requested by dentry id. Any exception from the fetch is not
            // caught and ends the call.
            String completeResult = getCompleteMultipartUploadTokenById
                    (domain, UUID.fromString(dentryId), uploadParams, params);
            try {
                mCompleteMultipartUploadToken = ClientResourceUtils.stringToObj(completeResult, S3UpLoadToken.class);
                convertUploadData(mCompleteMultipartUploadToken,uploadData);
                break;
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
                nCurrentCount++;
            }
        }

        if (mCompleteMultipartUploadToken == null) {
            // 启动分包失败或者已删除的上传包，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw new Exception("完成分块上传的Token信息获取失败：" + uploadParams);
        }

        // 完成分块上传
        try {
            // Completion uses every recorded etag. On failure the state is cleared and the error
            // rethrown.
            mS3UpLoader.completeMultipartUpload(uploadData, upload_id, etags);
        } catch (Exception e) {
            // 完成分块上传失败，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw e;
        }

        // 分块上传已完成，清除该标记
        util.putString(sMultiPartStatusKey, "");
        Dentry dentry = null;
        int scope = 1;
        if (params != null && params.get("scope") != null) {
            scope = Integer.parseInt(params.get("scope").toString());
        }
        // 校验上传的文件
        for (int i = 0; i < nTotalReloadCount; i++) {
            try {
                // Validation uses the init token's ids. Exceptions are logged and retried up to
                // three times.
                dentry = valid(HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "dentries/actions/valid?serviceName=" + serviceName + "&inodeId="
                        + init_token.mINodeId + "&dentryId=" + init_token.mDentryId + "&scope=" + scope + "&session="
                        + session);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            if (dentry != null) {
                //更新数据库
                TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                if(mTaskRecord != null){
                    mTaskRecord.setProcessedLength(andriodCleanFileLength);
                    mTaskRecord.setTotalLength(andriodCleanFileLength);
                    mTaskRecord.setStatus(2);
                    mTaskRecord.setDentryId(dentry.getDentryId().toString());
                    mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                    TaskOrmDao.updateData(mTaskRecord);
                }
                // 通知业务系统服务器，文件上传成功
                if (notify != null) {
                    boolean toNotify = notify.toNotify();
                    if (!toNotify) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                }
                return dentry;
            }
        }
        // Null means validation never produced a dentry.
        return null;
    }

    /**
     * Chunked overwrite of the file at the given path and name. The resume key covers the MD5
     * string, chunk count, path, name and default chunk size, so two names under the same path
     * with the same content keep separate saved states.
     */
    @Override
    public Dentry multipartUploadCoverByPath(String serviceName, String domain, UUID session, INotify notify,
                                             final IDataProcessListenerForAdapter mListener, String dentryName, String path, Map<String, Object> params, File file, final String pStrMd5, final String sTaskId)
            throws Exception {

        // Counters and the default exception play the same roles as in multipartUpload: three
        // tries per phase, with one counter reused across phases.
        int nTotalReloadCount = 3;
        int nCurrentCount = 0;
        Exception pException = new Exception("尝试次数超过三次，返回失败");

        final long andriodCleanFileLength = file.length();//文件大小
        int nDefaultChunkSize = DEFAULT_MAX_UPLOAD_LENGTH;
        // As in multipartUpload, dentryName is part of the key text; the stored key ends in "_"
        // plus path.
        String fileHead = MD5.getMD5(pStrMd5 + (int)Math.ceil(andriodCleanFileLength * 1.0f / nDefaultChunkSize) + path + dentryName + nDefaultChunkSize);
        // The hash is built the same way as in multipartUpload, so for the same inputs only this
        // suffix separates the two methods' saved states. They differ unless path equals
        // dentryName.
        String sMultiPartStatusKey = fileHead + "_" + path;

        // 从缓存中查询上次的分块上传状态
        SharedPreferencesUtil util = new SharedPreferencesUtil(AppContextUtils.getContext());
        String sMultiPartUploadStatus = util.getString(sMultiPartStatusKey);

        S3UpLoadToken init_token = null;
        String upload_id = null;
        S3UploadStatus mUploadStatus = null;

        if (sMultiPartUploadStatus == null || sMultiPartUploadStatus.equals("")) {
            mUploadStatus = new S3UploadStatus();
        } else {
            mUploadStatus = ClientResourceUtils.stringToObj(sMultiPartUploadStatus, S3UploadStatus.class);
        }

        if (mUploadStatus.getInit_token() == null) {
            // 尚未初始化分块上传
            Map<String, Object> uploadData = new HashMap<String, Object>();

            // 从接口取得初始化分块上传的Token等信息
            S3UpLoadToken mS3UpLoadToken = null;
            nCurrentCount = 0;
            String result = "";
            while (nCurrentCount < nTotalReloadCount) {
                // The init token is fetched by name and path. The reply is parsed only as a token,
                // with no already-stored shortcut.
                result = getInitiateMultipartUploadTokenByPath(domain, dentryName, path, pStrMd5, file.length(), params);
                try {
                    // A positive chunk size from the token overrides the default for this run, and
                    // the key above keeps using the default.
                    mS3UpLoadToken = ClientResourceUtils.stringToObj(result, S3UpLoadToken.class);
                    convertUploadData(mS3UpLoadToken,uploadData);
                    if (mS3UpLoadToken.mUpLoadParams != null
                            && mS3UpLoadToken.mUpLoadParams.getChunkSize() > 0) {
                        nDefaultChunkSize = mS3UpLoadToken.mUpLoadParams.getChunkSize();
                    }
                    break;
                } catch (ResourceException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    nCurrentCount++;
                }
            }

            if (mS3UpLoadToken == null) {
                throw new Exception("初始化分块上传的Token信息获取");
            }

            // 初始化分块上传
            upload_id = mS3UpLoader.initiateMultipartUpload(uploadData);

            Log.d(TAG, "从接口取初始化分块上传结果：uploadId=" + upload_id);

            // An empty upload id aborts without saving, so the next call initiates again.
            if (upload_id == null || TextUtils.isEmpty(upload_id)) {
                throw new Exception("初始化分块上传失败");
            } else {
                mUploadStatus.setUpload_id(upload_id);
                init_token = mS3UpLoadToken;
                mUploadStatus.setInit_token(mS3UpLoadToken);
                mUploadStatus.setChunkSize(mS3UpLoadToken.mUpLoadParams.getChunkSize());
                // 登记分包上传状态，方便下次断点续传
                util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
            }
        } else {
            // Resume path: the saved id, token and any positive saved chunk size are reused.
            upload_id = mUploadStatus.getUpload_id();
            init_token = mUploadStatus.getInit_token();
            if (mUploadStatus.getChunkSize() > 0) {
                nDefaultChunkSize = mUploadStatus.getChunkSize();
            }
            Log.d(TAG, "从缓存取初始化的分块上传结果：uploadId=" + upload_id);
        }

        // An empty resumed id clears the key so the next attempt starts fresh.
        if (TextUtils.isEmpty(upload_id)) {
            // 启动分包失败或者已删除的上传包，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw new Exception("初始化分块上传失败");
        }

        // 当前已经上传完成的分块集合
        Map<Integer, String> etags;
        // A fresh etags map is saved immediately. The same object is later filled and serialized
        // with the status.
        if (mUploadStatus.getEtags() == null) {
            etags = new HashMap<>();
            mUploadStatus.setEtags(etags);
            // 登记分包上传状态，方便下次断点续传
            util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
        } else {
            etags = mUploadStatus.getEtags();
        }

        long lastUpFilePos = 0;

        nCurrentCount = 0;
        long endPos = 0;
        int nCount = 0;
        //对文件进行分块
        while (lastUpFilePos < andriodCleanFileLength && nCurrentCount < nTotalReloadCount) {
            // Each range runs from the previous end to at most one chunk further, clamped to the
            // file length.
            endPos = lastUpFilePos + nDefaultChunkSize;
            if (endPos>andriodCleanFileLength) {
                endPos=andriodCleanFileLength;
            }

            Log.d(TAG, "读取要上传的分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(
                        file.getPath(),"r");
            } catch (FileNotFoundException e) {
                pException = e;
                Log.e(TAG, Log.getStackTraceString(e));
                nCurrentCount++;
                continue;
            }

            //获取文件
            File copyFile = mIGetFile.getCopyFileWithName(AppContextUtils.getContext(),dentryName,raf,lastUpFilePos, endPos);
            // Only the copy needs the source handle. A close error becomes the pending exception
            // but does not stop this part.
            try {
                raf.close();
            } catch (IOException e) {
                pException = e;
                Log.e(TAG, Log.getStackTraceString(e));
            }
            Log.d(TAG, "拷贝获取上传的文件");
            // 拷贝分块失败的处理
            if (copyFile == null) {
                throw new Exception("分包失败，本地存储空间不足");
            }

            //停止上传
            if(mListener != null){
                // Stop and pause are checked before the part token is fetched, so no network call
                // is made for a part once either flag is set.
                if(mListener.isStop()){
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if(mTaskRecord!=null){
                        mTaskRecord.setStatus(6);
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    //删除正在上传的文件
                    mIGetFile.dealWithAfterUpLoad(copyFile);
                    Log.d(TAG, "停止上传,删除临时文件 ");
                    throw new TaskStopException("upload task is stop");
                }
            }
            //暂停上传
            if(mListener != null){
                if(mListener.isPause()){
                    TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                    if(mTaskRecord!=null) {
                        mTaskRecord.setStatus(5);
                        TaskOrmDao.updateData(mTaskRecord);
                    }
                    mIGetFile.dealWithAfterUpLoad(copyFile);
                    throw new TaskPauseException("upload task is pause");
                }
            }

            // Parts numbered at most etags.size() are treated as already sent. They are copied,
            // deleted and skipped so later part numbers stay aligned with their byte ranges.
            int nCurrentPartNumber = nCount+1;
            // 该分块是否需要上传
            if (!(nCurrentPartNumber > etags.size())) {
                // 该分块已经上传，则直接跳到下一个分块
                mIGetFile.dealWithAfterUpLoad(copyFile);
                Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块已经上传服务端，无需再次上传");
                lastUpFilePos = endPos;
                nCurrentCount = 0;
                ++nCount;
                continue;
            }

            // 该分块从未上传或者未上传完毕
            Map<String, Object> uploadPartData = new HashMap<String, Object>();
            String uploadParams = "{\"uploadId\":\"" + upload_id + "\",\"objectName\":\""
                    +  init_token.mUpLoadParams.getmObjectName() + "\",\"chunkNum\":" + nCurrentPartNumber + "}";

            // 从接口取得该分块的Token等信息
            S3UpLoadToken mMultipartUploadToken = null;
            int nTokenReloadCount = 0;
            while (nTokenReloadCount < nTotalReloadCount) {
                // The part token is fetched by name and path. Only a ResourceException while
                // parsing or copying counts as a retry, and fetch errors propagate.
                String partResult = getMultipartUploadPartTokenByPath(domain,
                        dentryName, path, uploadParams, params);
                try {
                    mMultipartUploadToken = ClientResourceUtils.stringToObj(partResult, S3UpLoadToken.class);
                    convertUploadData(mMultipartUploadToken,uploadPartData);
                    break;
                } catch (ResourceException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    nTokenReloadCount++;
                }
            }

            if (mMultipartUploadToken == null) {
                mIGetFile.dealWithAfterUpLoad(copyFile);
                throw new Exception("第N个分块上传的Token信息获取失败：" + uploadParams);
            }

            // 分块上传
            String strUploadPartStatus;
            try {
                // A send exception deletes the copy and propagates. An empty result is counted and
                // retried up to three times in a row.
                strUploadPartStatus = mS3UpLoader.multipartUploadPartByFile(uploadPartData, upload_id, copyFile, null);
            } catch (Exception e) {
                mIGetFile.dealWithAfterUpLoad(copyFile);
                throw e;
            }

            Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传结果：" + strUploadPartStatus);

            if (strUploadPartStatus!= null && !TextUtils.isEmpty(strUploadPartStatus)) {
                //更新数据库
                TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                if(mTaskRecord != null){
                    // Processed length is this part's end offset, giving cumulative progress.
                    mTaskRecord.setProcessedLength(endPos);
                    mTaskRecord.setTotalLength(andriodCleanFileLength);
                    TaskOrmDao.updateData(mTaskRecord);
                }
                //上传进度更新的通知
                if (mListener != null) {
                    mListener.onNotifyProgress(endPos, andriodCleanFileLength);// 通知上传进度
                }
            } else {
                // 该分块上传失败，再次上传
                mIGetFile.dealWithAfterUpLoad(copyFile);
                Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传失败，尝试重新上传...同时删除第" + "{" + String.valueOf(nCurrentPartNumber)+ "}"  + "分块的临时文件");
                nCurrentCount++;
                continue;
            }

            // 该分包已经上传成功
            Log.d(TAG, "第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块上传成功，并删除第" + "{" + String.valueOf(nCurrentPartNumber)+ "}" + "分块的临时文件");
            // 登记已经成功上传的分块
            etags.put(nCurrentPartNumber, strUploadPartStatus);
            // 登记分包上传状态，方便下次断点续传
            util.putString(sMultiPartStatusKey, ClientResourceUtils.turnObjectToJsonParams(mUploadStatus));
            // The copy is deleted only after the etag and status have been saved.
            mIGetFile.dealWithAfterUpLoad(copyFile);

            //下次取不同的文件
            lastUpFilePos = endPos;
            nCurrentCount = 0;
            ++nCount;
        }

        //一轮尝试失败
        if (nCurrentCount >= nTotalReloadCount) {
            // Thrown when three consecutive failures ended the chunk loop, using the last file
            // error or the default message.
            throw pException;
        }

        // 完成分块上传
        Map<String, Object> uploadData = new HashMap<String, Object>();
        String uploadParams = "{\"uploadId\":\"" + upload_id + "\",\"objectName\":\"" + init_token.mUpLoadParams.getmObjectName() + "\"}";

        // 从接口取得完成分块上传token等信息
        S3UpLoadToken mCompleteMultipartUploadToken = null;
        nCurrentCount = 0;
        while (nCurrentCount < nTotalReloadCount) {
            // The complete token is fetched by name and path. Only a ResourceException while
            // parsing or copying is retried.
            String completeResult = getCompleteMultipartUploadTokenByPath(
                    domain, dentryName, path, uploadParams, params);
            try {
                mCompleteMultipartUploadToken = ClientResourceUtils.stringToObj(completeResult, S3UpLoadToken.class);
                convertUploadData(mCompleteMultipartUploadToken,uploadData);
                break;
            } catch (ResourceException e) {
                Log.e(TAG, Log.getStackTraceString(e));
                nCurrentCount++;
            }
        }

        if (mCompleteMultipartUploadToken == null) {
            // 启动分包失败或者已删除的上传包，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw new Exception("完成分块上传的Token信息获取失败：" + uploadParams);
        }

        // 完成分块上传
        try {
            // A completion failure clears the saved state, so the next call initiates a new
            // multipart upload.
            mS3UpLoader.completeMultipartUpload(uploadData, upload_id, etags);
        } catch (Exception e) {
            // 完成分块上传失败，清除该标记
            util.putString(sMultiPartStatusKey, "");
            throw e;
        }

        // 分块上传已完成，清除该标记
        util.putString(sMultiPartStatusKey, "");
        Dentry dentry = null;
        int scope = 1;
        if (params != null && params.get("scope") != null) {
            scope = Integer.parseInt(params.get("scope").toString());
        }
        // 校验上传的文件
        for (int i = 0; i < nTotalReloadCount; i++) {
            try {
                // The init token's ids drive validation. Failed attempts are logged and retried up
                // to three times.
                dentry = valid(HostUtils.getApiHost(serviceName, "${ContentBaseUrl}") + "dentries/actions/valid?serviceName=" + serviceName + "&inodeId="
                        + init_token.mINodeId + "&dentryId=" + init_token.mDentryId + "&scope=" + scope + "&session="
                        + session);
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }
            if (dentry != null) {
                //更新数据库
                TaskRecord mTaskRecord = TaskOrmDao.queryByTaskId(sTaskId, 1);
                if(mTaskRecord != null){
                    mTaskRecord.setProcessedLength(andriodCleanFileLength);
                    mTaskRecord.setTotalLength(andriodCleanFileLength);
                    mTaskRecord.setStatus(2);
                    mTaskRecord.setDentryId(dentry.getDentryId().toString());
                    mTaskRecord.setDentryInfo(JsonUtils.obj2json(dentry));
                    TaskOrmDao.updateData(mTaskRecord);
                }
                // 通知业务系统服务器，文件上传成功
                if (notify != null) {
                    boolean toNotify = notify.toNotify();
                    if (!toNotify) {
                        throw new Exception("上传失败：通知业务服务器返回失败");
                    }
                }
                return dentry;
            }
        }
        // Null after three validations that produced no dentry.
        return null;
    }
}
