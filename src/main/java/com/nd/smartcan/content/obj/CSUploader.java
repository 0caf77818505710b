/*
 * Starts uploads of files or raw bytes to a content service and tracks their progress listeners.
 * Each async method first resolves a local file, either a cache copy of a sandboxed source, a
 * cache file written from bytes, or the path as given. It then builds a task key from the remote
 * target and the local path. If DataTransfer already runs a task under that key, the caller's
 * listener joins it; otherwise the method builds request properties and a token- or session-based
 * data processor and hands both to DataTransfer.upFile. The static map mDataProcessListenerMap
 * links keys and task ids to the aggregating listener that add and remove calls reach later, while
 * the sync methods build the same properties, call processData directly and return the resulting
 * Dentry. getInstance creates the shared instance and, on that first creation only, sets the
 * upload length and initializes CsBaseManager.
 */
package com.nd.smartcan.content.obj;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.utils.GetFileImpl;
import com.nd.smartcan.content.base.utils.IGetFile;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.bean.UploadRequest;
import com.nd.smartcan.content.obj.listener.IUploadProcessListener;
import com.nd.smartcan.content.obj.listener.UploadDataProcessListener;
import com.nd.smartcan.content.obj.upload.UploadCoverDataProcessorBySession;
import com.nd.smartcan.content.obj.upload.UploadCoverDataProcessorByToken;
import com.nd.smartcan.content.obj.upload.UploadCoverPathDataProcessorBySession;
import com.nd.smartcan.content.obj.upload.UploadCoverPathDataProcessorByToken;
import com.nd.smartcan.content.obj.upload.UploadDataProcessorBySession;
import com.nd.smartcan.content.obj.upload.UploadDataProcessorByToken;
import com.nd.smartcan.content.obj.upload.UploadDataProcessorWithUploadTokenBySession;
import com.nd.smartcan.content.obj.upload.UploadDataProcessorWithUploadTokenByToken;
import com.nd.smartcan.content.obj.upload.adapter.CreateDentryAdapterBySession;
import com.nd.smartcan.content.obj.upload.adapter.CreateDentryAdapterByToken;
import com.nd.smartcan.content.obj.upload.adapter.PlatformAdapter;
import com.nd.smartcan.content.obj.upload.dao.UploadRestDAO;
import com.nd.smartcan.content.obj.utils.CensorWordUtil;
import com.nd.smartcan.content.obj.utils.FileUtil;
import com.nd.smartcan.datatransfer.DataProcessOptions;
import com.nd.smartcan.datatransfer.DataTransfer;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.assist.keying.IKeyGenerator;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CSUploader {
    public static final String TAG = "CSUploader";
    /**
     * volatile so that the unlocked first check in getInstance reads the latest reference assigned
     * under the lock.
     */
    private static volatile CSUploader instance = null;
    /**
     * Static and synchronized, so it is shared by every caller and thread. When a call joins a
     * running task, the entry is stored under the key from DefaultKeyGenerator; when a call starts
     * a task, it is stored under the id that upFile returns. Each value passes progress on to
     * every IUploadProcessListener added to it. In this class an entry is removed only when a new
     * task is about to start under the same key.
     */
    public static final Map<String, UploadDataProcessListener> mDataProcessListenerMap = Collections.synchronizedMap(new HashMap());
    /**
     * Used only by createUploadTokenSync, which throws when isShouldUpLoad rejects the file.
     */
    private IGetFile iGetFile = new GetFileImpl();

    /**
     * Double-checked lazy creation: the outer check skips the lock once the instance exists, and
     * the inner check stops two threads that both passed the outer check from creating two
     * instances. The setup steps inside the inner block therefore run at most once.
     */
    protected static CSUploader getInstance() {
        if (instance == null) {
            synchronized (CSUploader.class) {
                if (instance == null) {
                    instance = new CSUploader();
                    // The AWS-hosted content service uses a smaller upload length
                    if (GlobalHttpConfig.getArgument("ContentBaseUrl").toString().contains("awscs.cloudstore.example") || GlobalHttpConfig.getArgument("ContentBaseUrl").toString().contains("cs-awsca.cloudstore.example")) {
                        // 5242880 is 5 * 1024 * 1024 bytes; the assignment changes a static field,
                        // so it holds for every later PlatformAdapter use, not just this instance.
                        PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH = 5242880;
                    }
                    // Called with a null argument, once, together with the first creation of the
                    // instance.
                    CsBaseManager.initialize(null);
                }
            }
        }
        return instance;
    }

    /**
     * Adds a listener to an upload already tracked under key, which can be the key returned by a
     * joining call or the task id returned by a starting call. Returns false without registering
     * anything when no entry exists under that key.
     */
    protected boolean addUploadProcessListener(String key, IUploadProcessListener listener) throws Exception {
        if (listener == null) {
            throw new Exception("listener must not be null");
        }
        if (mDataProcessListenerMap.containsKey(key)) {
            mDataProcessListenerMap.get(key).addProcessListener(listener);
            return true;
        }
        return false;
    }

    /**
     * Counterpart of addUploadProcessListener: only the listener is detached, and the map entry
     * stays even after its last listener is gone. false means nothing was tracked under key.
     */
    protected boolean removeUploadProcessListener(String key, IUploadProcessListener listener) throws Exception {
        if (listener == null) {
            throw new Exception("listener must not be null");
        }
        if (mDataProcessListenerMap.containsKey(key)) {
            mDataProcessListenerMap.get(key).removeProcessListener(listener);
            return true;
        }
        return false;
    }

    /**
     * Asks the service, through UploadRestDAO, to place content with this md5 at remoteDstPath; no
     * file is passed, only md5, folder, name, scope and infoJson. Returns the Dentry on success
     * and null for any other answer, including an unknown session, while bad arguments throw
     * instead.
     */
    protected Dentry tryQuickUploadByMd5(String serviceName, String md5, String remoteDstPath, int scope, IGetToken iGetToken, IGetSession iGetSession) throws Exception {
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }
        if (TextUtils.isEmpty(md5)) {
            throw new Exception("md5 must not be null");
        }
        // One credential is enough; when both are given, the token is used below.
        if (iGetToken == null && iGetSession == null) {
            throw new Exception("iGetToken、iGetSession must not all null");
        }
        if (TextUtils.isEmpty(remoteDstPath)) {
            throw new Exception("remoteDstPath must not be null");
        }
        // Sensitive-word check on the target path; a hit throws before any request is made.
        if (CensorWordUtil.isPathContainSensitive(remoteDstPath)) {
            throw new Exception("remoteDstPath contains sensitive words");
        }
        // Splits the target into folder and file name. For "/docs/a:b.txt" the array is ["",
        // "docs", "a:b.txt"], strFilter turns the name into "a-b.txt", and the loop builds
        // "/docs/".
        String[] str_array = remoteDstPath.split("/");
        String fileName = strFilter(str_array[str_array.length - 1].toString());
        StringBuffer breakpathBuf = new StringBuffer();
        for (int i = 0; i < str_array.length - 1; i++) {
            breakpathBuf.append(str_array[i]).append("/");
        }
        // Drops the trailing slash, which gives "/docs". remoteDstPath needs at least one '/':
        // with none, the loop appends nothing and deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException. split drops trailing empty parts, so "/docs/x/" yields
        // name "x" and path "/docs".
        breakpathBuf.deleteCharAt(breakpathBuf.length() - 1);
        if (!TextUtils.isEmpty(md5)) {
            Map<String, Object> param = new HashMap<>();
            // The buffer object itself is stored here, while the upload methods store its
            // toString() result.
            param.put("path", breakpathBuf);
            param.put("name", fileName);
            param.put("md5", md5);
            param.put("scope", Integer.valueOf(scope));
            // Adds the infoJson entry that carries the app id for the sensitive word library.
            addAppIdIntoJsonInfo(param);
            Object result = null;
            // Uses the token-based call when a token provider exists; otherwise the session UUID
            // is fetched once, at this point, and passed directly.
            if (iGetToken != null) {
                result = new UploadRestDAO().tryQuickUpload(serviceName, param, iGetToken);
            } else {
                UUID session = iGetSession.getSession();
                result = new UploadRestDAO().tryQuickUpload(serviceName, param, session);
            }
            // The service reports a session it does not know as the text CS/SESSION_NOT_FOUND, and
            // this becomes null, the same result as no match.
            if (result != null && result.toString().equals("CS/SESSION_NOT_FOUND")) {
                return null;
            }
            // Every result that is not a Dentry, null included, ends in the final return null.
            if (result != null && (result instanceof Dentry)) {
                return (Dentry) result;
            }
        }
        return null;
    }

    /**
     * Async upload of a file on disk. It returns the id of a new task, the key of an already
     * running task the listener was attached to, or "" on failure. Every failure past the listener
     * check has already reached the listener through onNotifyFail, while a null listener returns
     * "" without any callback.
     */
    protected String upload(String serviceName, String filePath, String remoteDstPath, String SDPCmID, int scope, IUploadProcessListener uploadListener, IGetToken iGetToken, IGetSession iGetSession, INotify iNotify) {
        // When true, the upload works on a cache path derived from filePath. The copy is made only
        // once a new task is sure to start, so calls that join a task or fail a check copy
        // nothing.
        boolean isNeedCopy = FileUtil.adaptSandBox(filePath);
        String localPath;
        if (isNeedCopy) {
            // A cache path generated from filePath; nothing has been written there yet.
            localPath = FileUtil.generateCacheFilePath(AppContextUtils.getContext(), filePath);
        } else {
            // Otherwise filePath is turned into a direct local path and read in place.
            localPath = FileUtil.resolveLocalFilePath(filePath);
        }
        IKeyGenerator mIKeyGenerator = new DefaultKeyGenerator();
        // The key is built before validation so that each failure callback can name its task.
        // Equal remote and local paths give the same key, which is how a repeat call is recognised
        // below.
        String key = mIKeyGenerator.generate(remoteDstPath, localPath, false);
        if (uploadListener == null) {
            return "";
        }
        // The checks run in a fixed order and the first failing one is reported; for example, an
        // empty serviceName is reported even when remoteDstPath is empty too.
        if (TextUtils.isEmpty(serviceName)) {
            uploadListener.onNotifyFail(key, new Exception("serviceName must not be null"));
            return "";
        } else if (TextUtils.isEmpty(localPath)) {
            uploadListener.onNotifyFail(key, new Exception("localPath must not be null"));
            return "";
        } else if (iGetToken == null && iGetSession == null) {
            uploadListener.onNotifyFail(key, new Exception("iGetToken、iGetSession must not all null"));
            return "";
        } else if (TextUtils.isEmpty(remoteDstPath)) {
            uploadListener.onNotifyFail(key, new Exception("remoteDstPath must not be null"));
            return "";
        } else if (CensorWordUtil.isPathContainSensitive(remoteDstPath)) {
            uploadListener.onNotifyFail(key, new Exception("remoteDstPath contains sensitive words"));
            return "";
        } else if (DataTransfer.getInstance().isTaskExist(key)) {
            if (mDataProcessListenerMap.containsKey(key)) {
                mDataProcessListenerMap.get(key).addProcessListener(uploadListener);
            } else {
                UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
                uploadDataProcessListener.addProcessListener(uploadListener);
                mDataProcessListenerMap.put(key, uploadDataProcessListener);
            }
            return key;
        } else {
            // No task runs under this key, so any aggregator left under it belongs to no running
            // task and is discarded before a new one is registered.
            if (mDataProcessListenerMap.containsKey(key)) {
                mDataProcessListenerMap.remove(key);
            }
            // The copy happens only after every check has passed and no running task was found.
            if (isNeedCopy) {
                FileUtil.copyFile(AppContextUtils.getContext(), filePath, localPath);
            }
            String taskId = null;
            DataProcessOptions options = null;
            String[] str_array = remoteDstPath.split("/");
            // Folder and name are split as in tryQuickUploadByMd5, so the same rule applies:
            // remoteDstPath must contain a '/'.
            String fileName = strFilter(str_array[str_array.length - 1].toString());
            StringBuffer breakpathBuf = new StringBuffer();
            for (int i = 0; i < str_array.length - 1; i++) {
                breakpathBuf.append(str_array[i]).append("/");
            }
            breakpathBuf.deleteCharAt(breakpathBuf.length() - 1);
            Map<String, Object> param = new HashMap<>();
            // Request properties passed to the data processor through DataProcessOptions: scope,
            // file name, folder path, service name and infoJson.
            param.put("scope", Integer.valueOf(scope));
            param.put("name", fileName);
            param.put("path", breakpathBuf.toString());
            param.put("serviceName", serviceName);
            addAppIdIntoJsonInfo(param);
            // A token-based processor when a token provider was given, session-based otherwise;
            // both receive SDPCmID and iNotify.
            if (iGetToken != null) {
                options = new DataProcessOptions.Builder().dataProcessor(new UploadDataProcessorByToken(SDPCmID, iGetToken, iNotify)).requestPropertyHashMap(param).build();
            } else {
                options = new DataProcessOptions.Builder().dataProcessor(new UploadDataProcessorBySession(SDPCmID, iGetSession, iNotify)).requestPropertyHashMap(param).build();
            }
            UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
            uploadDataProcessListener.addProcessListener(uploadListener);
            try {
                // Starts the transfer with the aggregator as its listener. If upFile throws, the
                // error goes straight to the caller's listener with the precomputed key, and no
                // map entry is made.
                taskId = DataTransfer.getInstance().upFile(remoteDstPath, localPath, uploadDataProcessListener, options, false, true);
            } catch (Exception e) {
                uploadListener.onNotifyFail(key, e);
                return "";
            }
            // Registered under the returned task id, the value the caller gets back and later
            // passes to addUploadProcessListener or removeUploadProcessListener.
            mDataProcessListenerMap.put(taskId, uploadDataProcessListener);
            return taskId;
        }
    }

    /**
     * Async upload that carries an upload token string in its request properties. The return
     * values, the task joining and the copy rule match the file-path upload; the differences are
     * the required uploadTokenStr and the WithUploadToken processors.
     */
    protected String uploadByUploadToken(String serviceName, String uploadTokenStr, String filePath, String remoteDstPath, String SDPCmID, int scope, IUploadProcessListener uploadListener, IGetToken iGetToken, IGetSession iGetSession, INotify iNotify) {
        boolean isNeedCopy = FileUtil.adaptSandBox(filePath);
        String localPath;
        if (isNeedCopy) {
            localPath = FileUtil.generateCacheFilePath(AppContextUtils.getContext(), filePath);
        } else {
            localPath = FileUtil.resolveLocalFilePath(filePath);
        }
        IKeyGenerator mIKeyGenerator = new DefaultKeyGenerator();
        String key = mIKeyGenerator.generate(remoteDstPath, localPath, false);
        if (uploadListener == null) {
            return "";
        }
        if (TextUtils.isEmpty(serviceName)) {
            uploadListener.onNotifyFail(key, new Exception("serviceName must not be null"));
            return "";
        } else if (TextUtils.isEmpty(localPath)) {
            uploadListener.onNotifyFail(key, new Exception("localPath must not be null"));
            return "";
        } else if (iGetToken == null && iGetSession == null) {
            uploadListener.onNotifyFail(key, new Exception("iGetToken、iGetSession must not all null"));
            return "";
        } else if (TextUtils.isEmpty(remoteDstPath)) {
            uploadListener.onNotifyFail(key, new Exception("remoteDstPath must not be null"));
            return "";
        } else if (CensorWordUtil.isContainSensitive(remoteDstPath)) {
            uploadListener.onNotifyFail(key, new Exception("remoteDstPath contains sensitive words"));
            return "";
        } else if (TextUtils.isEmpty(uploadTokenStr)) {
            uploadListener.onNotifyFail(key, new Exception("uploadTokenStr must not be null"));
            return "";
        } else if (DataTransfer.getInstance().isTaskExist(key)) {
            if (mDataProcessListenerMap.containsKey(key)) {
                mDataProcessListenerMap.get(key).addProcessListener(uploadListener);
            } else {
                UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
                uploadDataProcessListener.addProcessListener(uploadListener);
                mDataProcessListenerMap.put(key, uploadDataProcessListener);
            }
            return key;
        } else {
            if (mDataProcessListenerMap.containsKey(key)) {
                mDataProcessListenerMap.remove(key);
            }
            if (isNeedCopy) {
                FileUtil.copyFile(AppContextUtils.getContext(), filePath, localPath);
            }
            String taskId = null;
            DataProcessOptions options = null;
            String[] str_array = remoteDstPath.split("/");
            String fileName = strFilter(str_array[str_array.length - 1].toString());
            StringBuffer breakpathBuf = new StringBuffer();
            for (int i = 0; i < str_array.length - 1; i++) {
                breakpathBuf.append(str_array[i]).append("/");
            }
            breakpathBuf.deleteCharAt(breakpathBuf.length() - 1);
            String targetMetadataUrl = breakpathBuf.toString();
            // The token string goes into the request properties as uploadTokenStr; unlike the
            // plain upload, no infoJson entry is added.
            Map<String, Object> param = new HashMap<>();
            param.put("scope", Integer.valueOf(scope));
            param.put("name", fileName);
            param.put("path", targetMetadataUrl);
            param.put("serviceName", serviceName);
            param.put("uploadTokenStr", uploadTokenStr);
            if (iGetToken != null) {
                options = new DataProcessOptions.Builder().dataProcessor(new UploadDataProcessorWithUploadTokenByToken(SDPCmID, iGetToken, iNotify)).requestPropertyHashMap(param).build();
            } else {
                options = new DataProcessOptions.Builder().dataProcessor(new UploadDataProcessorWithUploadTokenBySession(SDPCmID, iGetSession, iNotify)).requestPropertyHashMap(param).build();
            }
            UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
            uploadDataProcessListener.addProcessListener(uploadListener);
            try {
                // Five-argument upFile overload, without the final flag that the other async
                // methods pass as true.
                taskId = DataTransfer.getInstance().upFile(remoteDstPath, localPath, uploadDataProcessListener, options, false);
            } catch (Exception e) {
                uploadListener.onNotifyFail(key, e);
                return "";
            }
            // Stored under the task id so that later listener add and remove calls can find it.
            mDataProcessListenerMap.put(taskId, uploadDataProcessListener);
            return taskId;
        }
    }

    /**
     * Async upload to a remote path through the UploadCoverPath processors; apart from that choice
     * of processor, it follows the plain file-path upload step by step.
     */
    protected String uploadCoverByPath(String serviceName, String filePath, String remoteDstPath, String SDPCmID, int scope, IUploadProcessListener uploadListener, IGetToken iGetToken, IGetSession iGetSession, INotify IRequestOnProgress) {
        String taskId;
        boolean isNeedCopy = FileUtil.adaptSandBox(filePath);
        String localPath;
        if (isNeedCopy) {
            localPath = FileUtil.generateCacheFilePath(AppContextUtils.getContext(), filePath);
        } else {
            localPath = FileUtil.resolveLocalFilePath(filePath);
        }
        IKeyGenerator mIKeyGenerator = new DefaultKeyGenerator();
        String key = mIKeyGenerator.generate(remoteDstPath.toString(), localPath, false);
        if (uploadListener == null) {
            return "";
        }
        if (TextUtils.isEmpty(serviceName)) {
            uploadListener.onNotifyFail(key, new Exception("serviceName must not be null"));
            return "";
        } else if (TextUtils.isEmpty(localPath)) {
            uploadListener.onNotifyFail(key, new Exception("localPath must not be null"));
            return "";
        } else if (iGetToken == null && iGetSession == null) {
            uploadListener.onNotifyFail(key, new Exception("iGetToken、iGetSession must not all null"));
            return "";
        } else if (TextUtils.isEmpty(remoteDstPath)) {
            uploadListener.onNotifyFail(key, new Exception("remoteDstPath must not be null"));
            return "";
        } else if (CensorWordUtil.isPathContainSensitive(remoteDstPath)) {
            uploadListener.onNotifyFail(key, new Exception("remoteDstPath contains sensitive words"));
            return "";
        } else if (DataTransfer.getInstance().isTaskExist(key)) {
            if (mDataProcessListenerMap.containsKey(key)) {
                mDataProcessListenerMap.get(key).addProcessListener(uploadListener);
            } else {
                UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
                uploadDataProcessListener.addProcessListener(uploadListener);
                mDataProcessListenerMap.put(key, uploadDataProcessListener);
            }
            return key;
        } else {
            if (mDataProcessListenerMap.containsKey(key)) {
                mDataProcessListenerMap.remove(key);
            }
            // The cache copy is made only now, after validation and the task lookup.
            if (isNeedCopy) {
                FileUtil.copyFile(AppContextUtils.getContext(), filePath, localPath);
            }
            String[] str_array = remoteDstPath.split("/");
            String fileName = strFilter(str_array[str_array.length - 1].toString());
            StringBuffer breakpathBuf = new StringBuffer();
            for (int i = 0; i < str_array.length - 1; i++) {
                breakpathBuf.append(str_array[i]).append("/");
            }
            breakpathBuf.deleteCharAt(breakpathBuf.length() - 1);
            String targetMetadataUrl = breakpathBuf.toString();
            Map<String, Object> param = new HashMap<>();
            param.put("scope", Integer.valueOf(scope));
            param.put("name", fileName);
            param.put("path", targetMetadataUrl);
            param.put("serviceName", serviceName);
            addAppIdIntoJsonInfo(param);
            // Only the processor class differs from upload: UploadCoverPathDataProcessorByToken or
            // BySession, picked by the same token-first rule.
            DataProcessOptions options = iGetToken != null ? new DataProcessOptions.Builder().dataProcessor(new UploadCoverPathDataProcessorByToken(SDPCmID, iGetToken, IRequestOnProgress)).requestPropertyHashMap(param).build() : new DataProcessOptions.Builder().dataProcessor(new UploadCoverPathDataProcessorBySession(SDPCmID, iGetSession, IRequestOnProgress)).requestPropertyHashMap(param).build();
            UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
            uploadDataProcessListener.addProcessListener(uploadListener);
            try {
                taskId = DataTransfer.getInstance().upFile(remoteDstPath, localPath, uploadDataProcessListener, options, false, true);
            } catch (Exception e) {
                uploadListener.onNotifyFail(key, e);
                return "";
            }
            mDataProcessListenerMap.put(taskId, uploadDataProcessListener);
            return taskId;
        }
    }

    /**
     * Async upload addressed to an existing entry by its UUID rather than by a path, through the
     * UploadCover processors. No path is split, no sensitive-word check runs and no file name is
     * derived; the id string takes the remote path's place in both the key and upFile.
     */
    protected String uploadCoverById(String serviceName, String filePath, UUID dentryId, String SDPCmID, int scope, IUploadProcessListener uploadListener, IGetToken iGetToken, IGetSession iGetSession, INotify IRequestOnProgress) {
        boolean isNeedCopy = FileUtil.adaptSandBox(filePath);
        String localPath;
        if (isNeedCopy) {
            localPath = FileUtil.generateCacheFilePath(AppContextUtils.getContext(), filePath);
        } else {
            localPath = FileUtil.resolveLocalFilePath(filePath);
        }
        IKeyGenerator mIKeyGenerator = new DefaultKeyGenerator();
        // The key comes from the id string and the local path, so a repeat call for the same entry
        // and file joins the running task.
        String key = mIKeyGenerator.generate(dentryId.toString(), localPath, false);
        if (uploadListener == null) {
            return "";
        }
        if (TextUtils.isEmpty(serviceName)) {
            uploadListener.onNotifyFail(key, new Exception("serviceName must not be null"));
            return "";
        } else if (TextUtils.isEmpty(localPath)) {
            uploadListener.onNotifyFail(key, new Exception("localPath must not be null"));
            return "";
        } else if (dentryId == null || TextUtils.isEmpty(dentryId.toString())) {
            uploadListener.onNotifyFail(key, new Exception("dentryId must not be null"));
            return "";
        } else if (iGetToken == null && iGetSession == null) {
            uploadListener.onNotifyFail(key, new Exception("iGetToken、iGetSession must not all null"));
            return "";
        } else if (DataTransfer.getInstance().isTaskExist(key)) {
            if (mDataProcessListenerMap.containsKey(key)) {
                mDataProcessListenerMap.get(key).addProcessListener(uploadListener);
            } else {
                UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
                uploadDataProcessListener.addProcessListener(uploadListener);
                mDataProcessListenerMap.put(key, uploadDataProcessListener);
            }
            return key;
        } else {
            if (mDataProcessListenerMap.containsKey(key)) {
                mDataProcessListenerMap.remove(key);
            }
            if (isNeedCopy) {
                FileUtil.copyFile(AppContextUtils.getContext(), filePath, localPath);
            }
            String taskId = null;
            DataProcessOptions options = null;
            Map<String, Object> param = new HashMap<>();
            param.put("scope", Integer.valueOf(scope));
            // Stored as the UUID object; uploadCoverByIdSync stores its string form under the same
            // name.
            param.put("dentryId", dentryId);
            param.put("serviceName", serviceName);
            addAppIdIntoJsonInfo(param);
            if (iGetToken != null) {
                options = new DataProcessOptions.Builder().dataProcessor(new UploadCoverDataProcessorByToken(SDPCmID, iGetToken, IRequestOnProgress)).requestPropertyHashMap(param).build();
            } else {
                options = new DataProcessOptions.Builder().dataProcessor(new UploadCoverDataProcessorBySession(SDPCmID, iGetSession, IRequestOnProgress)).requestPropertyHashMap(param).build();
            }
            UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
            uploadDataProcessListener.addProcessListener(uploadListener);
            try {
                // The id string is the remote argument to upFile, which matches the key built
                // above.
                taskId = DataTransfer.getInstance().upFile(dentryId.toString(), localPath, uploadDataProcessListener, options, false, true);
            } catch (Exception e) {
                uploadListener.onNotifyFail(key, e);
                return "";
            }
            mDataProcessListenerMap.put(taskId, uploadDataProcessListener);
            return taskId;
        }
    }

    /**
     * Async upload of in-memory bytes. They are first written to a cache file, and the flow then
     * matches the file-path upload, except that no sandbox copy is made.
     */
    protected String upload(String serviceName, byte[] fileBytes, String remoteDstPath, String SDPCmID, int scope, IUploadProcessListener uploadListener, IGetToken iGetToken, IGetSession iGetSession, INotify iNotify) {
        String taskId = null;
        if (fileBytes == null) {
            uploadListener.onNotifyFail("", new Exception("bytes must not be null"));
            return "";
        }
        // The temp name depends on the content and remoteDstPath, so identical bytes sent to the
        // same remoteDstPath map to the same file and the same task key, and a repeat call
        // joins the running task instead of starting a new one. The file is written before the
        // checks below, so it stays in the cache dir when one of them fails.
        String filePath = Utils.getCacheDir(AppContextUtils.getContext()) + UUID.nameUUIDFromBytes(fileBytes) + "_" + UUID.nameUUIDFromBytes(String.valueOf(remoteDstPath).getBytes()) + ".tmp";
        // A failed write ends the call with an empty key in the callback, because no key exists
        // yet.
        if (getFileFromBytes(fileBytes, filePath) == null) {
            if (uploadListener != null) {
                uploadListener.onNotifyFail("", new Exception("bytes could not be written to a file"));
            }
            return "";
        }
        IKeyGenerator mIKeyGenerator = new DefaultKeyGenerator();
        String key = mIKeyGenerator.generate(remoteDstPath, filePath, false);
        // Checked only after the write, so with a null listener the temp file is still written to
        // disk.
        if (uploadListener == null) {
            return "";
        }
        if (TextUtils.isEmpty(serviceName)) {
            uploadListener.onNotifyFail(key, new Exception("serviceName must not be null"));
            return "";
        } else if (iGetToken == null && iGetSession == null) {
            uploadListener.onNotifyFail(key, new Exception("iGetToken、iGetSession must not all null"));
            return "";
        } else if (TextUtils.isEmpty(remoteDstPath)) {
            uploadListener.onNotifyFail(key, new Exception("remoteDstPath must not be null"));
            return "";
        } else if (CensorWordUtil.isPathContainSensitive(remoteDstPath)) {
            uploadListener.onNotifyFail(key, new Exception("remoteDstPath contains sensitive words"));
            return "";
        } else if (DataTransfer.getInstance().isTaskExist(key)) {
            if (mDataProcessListenerMap.containsKey(key)) {
                mDataProcessListenerMap.get(key).addProcessListener(uploadListener);
            } else {
                UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
                uploadDataProcessListener.addProcessListener(uploadListener);
                mDataProcessListenerMap.put(key, uploadDataProcessListener);
            }
            return key;
        } else {
            if (mDataProcessListenerMap.containsKey(key)) {
                mDataProcessListenerMap.remove(key);
            }
            // No copy step is needed, because filePath already lies in the cache dir.
            String[] str_array = remoteDstPath.split("/");
            String fileName = strFilter(str_array[str_array.length - 1].toString());
            StringBuffer breakpathBuf = new StringBuffer();
            for (int i = 0; i < str_array.length - 1; i++) {
                breakpathBuf.append(str_array[i]).append("/");
            }
            breakpathBuf.deleteCharAt(breakpathBuf.length() - 1);
            String targetMetadataUrl = breakpathBuf.toString();
            Map<String, Object> param = new HashMap<>();
            param.put("scope", Integer.valueOf(scope));
            param.put("name", fileName);
            param.put("path", targetMetadataUrl);
            param.put("serviceName", serviceName);
            addAppIdIntoJsonInfo(param);
            DataProcessOptions options = iGetToken != null ? new DataProcessOptions.Builder().dataProcessor(new UploadDataProcessorByToken(SDPCmID, iGetToken, iNotify)).requestPropertyHashMap(param).build() : new DataProcessOptions.Builder().dataProcessor(new UploadDataProcessorBySession(SDPCmID, iGetSession, iNotify)).requestPropertyHashMap(param).build();
            UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
            uploadDataProcessListener.addProcessListener(uploadListener);
            try {
                // The first flag is true here, in the position where upload(UploadRequest) passes
                // isAutoDelete, because this file is a cache file written from the caller's bytes.
                taskId = DataTransfer.getInstance().upFile(remoteDstPath, filePath, uploadDataProcessListener, options, true, true);
            } catch (Exception e) {
                uploadListener.onNotifyFail(key, e);
                return "";
            }
            mDataProcessListenerMap.put(taskId, uploadDataProcessListener);
            return taskId;
        }
    }

    /**
     * Blocking upload of bytes. It writes them to the same cache name the async variant uses,
     * validates the arguments, then runs the token- or session-based processor on the calling
     * thread and returns its Dentry. Errors are thrown rather than reported to a listener.
     */
    protected Dentry uploadSync(String serviceName, byte[] fileBytes, String remoteDstPath, String SDPCmID, int scope, IGetToken iGetToken, IGetSession iGetSession, INotify iNotify) throws Exception {
        if (fileBytes == null) {
            throw new Exception("bytes must not be null");
        }
        // Same naming rule as the async bytes upload, so a sync call and an async call with equal
        // bytes and remoteDstPath write to the same file path.
        String filePath = Utils.getCacheDir(AppContextUtils.getContext()) + UUID.nameUUIDFromBytes(fileBytes) + "_" + UUID.nameUUIDFromBytes(String.valueOf(remoteDstPath).getBytes()) + ".tmp";
        if (getFileFromBytes(fileBytes, filePath) == null) {
            throw new Exception("bytes could not be written to a file");
        }
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }
        // These checks run after the write, so a rejected call still leaves the temp file in the
        // cache dir.
        if (iGetToken == null && iGetSession == null) {
            throw new Exception("iGetToken、iGetSession must mot all null");
        }
        if (TextUtils.isEmpty(remoteDstPath)) {
            throw new Exception("remoteDstPath must not be null");
        }
        if (CensorWordUtil.isPathContainSensitive(remoteDstPath)) {
            throw new Exception("remoteDstPath contains sensitive words");
        }
        // Folder and name are split as in the other methods, so remoteDstPath must contain a '/'.
        String[] str_array = remoteDstPath.split("/");
        String fileName = strFilter(str_array[str_array.length - 1].toString());
        StringBuffer breakpathBuf = new StringBuffer();
        for (int i = 0; i < str_array.length - 1; i++) {
            breakpathBuf.append(str_array[i]).append("/");
        }
        breakpathBuf.deleteCharAt(breakpathBuf.length() - 1);
        String targetMetadataUrl = breakpathBuf.toString();
        Map<String, Object> param = new HashMap<>();
        param.put("scope", Integer.valueOf(scope));
        param.put("name", fileName);
        param.put("path", targetMetadataUrl);
        param.put("serviceName", serviceName);
        addAppIdIntoJsonInfo(param);
        // processData gets the remote path, the temp file and the properties directly; its other
        // arguments are null, and no DataTransfer task or map entry is created.
        Object h = iGetToken != null ? new UploadDataProcessorByToken(SDPCmID, iGetToken, iNotify).processData(remoteDstPath, filePath, null, null, param, null) : new UploadDataProcessorBySession(SDPCmID, iGetSession, iNotify).processData(remoteDstPath, filePath, null, null, param, null);
        // Any result that is not a Dentry, null included, becomes null.
        if (h instanceof Dentry) {
            return (Dentry) h;
        }
        return null;
    }

    /**
     * Blocking upload of a file on disk. Unlike the async variant, validation comes first, and the
     * task key is computed only to decide whether to copy.
     */
    protected Dentry uploadSync(String serviceName, String filePath, String remoteDstPath, String SDPCmID, int scope, IGetToken iGetToken, IGetSession iGetSession, INotify IRequestProcess) throws Exception {
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        } else if (TextUtils.isEmpty(filePath)) {
            throw new Exception("localPath must not be null");
        } else if (iGetToken == null && iGetSession == null) {
            throw new Exception("iGetToken、iGetSession must mot all null");
        } else if (TextUtils.isEmpty(remoteDstPath)) {
            throw new Exception("remoteDstPath must not be null");
        } else if (CensorWordUtil.isPathContainSensitive(remoteDstPath)) {
            throw new Exception("remoteDstPath contains sensitive words");
        } else {
            boolean isNeedCopy = FileUtil.adaptSandBox(filePath);
            String localPath;
            if (isNeedCopy) {
                localPath = FileUtil.generateCacheFilePath(AppContextUtils.getContext(), filePath);
                IKeyGenerator mIKeyGenerator = new DefaultKeyGenerator();
                String key = mIKeyGenerator.generate(remoteDstPath, localPath, false);
                // The cache copy is refreshed only when no DataTransfer task uses the same remote
                // and local path; otherwise the existing copy is read as it is.
                if (!DataTransfer.getInstance().isTaskExist(key)) {
                    FileUtil.copyFile(AppContextUtils.getContext(), filePath, localPath);
                }
            } else {
                localPath = FileUtil.resolveLocalFilePath(filePath);
            }
            String[] str_array = remoteDstPath.split("/");
            String fileName = strFilter(str_array[str_array.length - 1].toString());
            StringBuffer breakpathBuf = new StringBuffer();
            for (int i = 0; i < str_array.length - 1; i++) {
                breakpathBuf.append(str_array[i]).append("/");
            }
            breakpathBuf.deleteCharAt(breakpathBuf.length() - 1);
            String targetMetadataUrl = breakpathBuf.toString();
            Map<String, Object> param = new HashMap<>();
            param.put("scope", Integer.valueOf(scope));
            param.put("name", fileName);
            param.put("path", targetMetadataUrl);
            param.put("serviceName", serviceName);
            addAppIdIntoJsonInfo(param);
            // Runs the same processor classes as upload, but synchronously, and on localPath
            // rather than the original filePath.
            Object h = iGetToken != null ? new UploadDataProcessorByToken(SDPCmID, iGetToken, IRequestProcess).processData(remoteDstPath, localPath, null, null, param, null) : new UploadDataProcessorBySession(SDPCmID, iGetSession, IRequestProcess).processData(remoteDstPath, localPath, null, null, param, null);
            if (h instanceof Dentry) {
                return (Dentry) h;
            }
            return null;
        }
    }

    /**
     * Blocking counterpart of uploadCoverByPath: the same checks and copy rule as uploadSync, with
     * the UploadCoverPath processors.
     */
    protected Dentry uploadCoverByPathSync(String serviceName, String filePath, String remoteDstPath, String SDPCmID, int scope, IGetToken iGetToken, IGetSession iGetSession, INotify IRequestProcess) throws Exception {
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        } else if (TextUtils.isEmpty(filePath)) {
            throw new Exception("localPath must not be null");
        } else if (iGetToken == null && iGetSession == null) {
            throw new Exception("iGetToken、iGetSession must not all null");
        } else if (TextUtils.isEmpty(remoteDstPath)) {
            throw new Exception("remoteDstPath must not be null");
        } else if (CensorWordUtil.isPathContainSensitive(remoteDstPath)) {
            throw new Exception("remoteDstPath contains sensitive words");
        } else {
            boolean isNeedCopy = FileUtil.adaptSandBox(filePath);
            String localPath;
            if (isNeedCopy) {
                localPath = FileUtil.generateCacheFilePath(AppContextUtils.getContext(), filePath);
                IKeyGenerator mIKeyGenerator = new DefaultKeyGenerator();
                String key = mIKeyGenerator.generate(remoteDstPath, localPath, false);
                if (!DataTransfer.getInstance().isTaskExist(key)) {
                    FileUtil.copyFile(AppContextUtils.getContext(), filePath, localPath);
                }
            } else {
                localPath = FileUtil.resolveLocalFilePath(filePath);
            }
            String[] str_array = remoteDstPath.split("/");
            String fileName = strFilter(str_array[str_array.length - 1].toString());
            StringBuffer breakpathBuf = new StringBuffer();
            for (int i = 0; i < str_array.length - 1; i++) {
                breakpathBuf.append(str_array[i]).append("/");
            }
            breakpathBuf.deleteCharAt(breakpathBuf.length() - 1);
            String targetMetadataUrl = breakpathBuf.toString();
            Map<String, Object> param = new HashMap<>();
            param.put("scope", Integer.valueOf(scope));
            param.put("name", fileName);
            param.put("path", targetMetadataUrl);
            param.put("serviceName", serviceName);
            addAppIdIntoJsonInfo(param);
            Object h = iGetToken != null ? new UploadCoverPathDataProcessorByToken(SDPCmID, iGetToken, IRequestProcess).processData(remoteDstPath, localPath, null, null, param, null) : new UploadCoverPathDataProcessorBySession(SDPCmID, iGetSession, IRequestProcess).processData(remoteDstPath, localPath, null, null, param, null);
            // Non-Dentry results, null included, give null.
            if (!(h instanceof Dentry)) {
                return null;
            }
            return (Dentry) h;
        }
    }

    /**
     * Blocking counterpart of uploadCoverById. It checks dentryId before the credentials and uses
     * the id string both as the remote part of the copy key and as the processor's remote
     * argument.
     */
    protected Dentry uploadCoverByIdSync(String serviceName, String filePath, UUID dentryId, String SDPCmID, int scope, IGetToken iGetToken, IGetSession iGetSession, INotify IRequestProcess) throws Exception {
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        } else if (TextUtils.isEmpty(filePath)) {
            throw new Exception("localPath must not be null");
        } else if (dentryId == null || TextUtils.isEmpty(dentryId.toString())) {
            throw new Exception("dentryId must not be null");
        } else if (iGetToken == null && iGetSession == null) {
            throw new Exception("iGetToken、iGetSession must not all null");
        } else {
            boolean isNeedCopy = FileUtil.adaptSandBox(filePath);
            String localPath;
            if (isNeedCopy) {
                localPath = FileUtil.generateCacheFilePath(AppContextUtils.getContext(), filePath);
                IKeyGenerator mIKeyGenerator = new DefaultKeyGenerator();
                String key = mIKeyGenerator.generate(dentryId.toString(), localPath, false);
                if (!DataTransfer.getInstance().isTaskExist(key)) {
                    FileUtil.copyFile(AppContextUtils.getContext(), filePath, localPath);
                }
            } else {
                // The file is read in place, so no key is needed when nothing is copied.
                localPath = FileUtil.resolveLocalFilePath(filePath);
            }
            Map<String, Object> param = new HashMap<>();
            param.put("scope", Integer.valueOf(scope));
            param.put("dentryId", dentryId.toString());
            param.put("serviceName", serviceName);
            addAppIdIntoJsonInfo(param);
            // The id string is passed where the path variants pass remoteDstPath.
            Object h = iGetToken != null ? new UploadCoverDataProcessorByToken(SDPCmID, iGetToken, IRequestProcess).processData(dentryId.toString(), localPath, null, null, param, null) : new UploadCoverDataProcessorBySession(SDPCmID, iGetSession, IRequestProcess).processData(dentryId.toString(), localPath, null, null, param, null);
            if (h instanceof Dentry) {
                return (Dentry) h;
            }
            return null;
        }
    }

    /**
     * Blocking upload described by an UploadRequest. getUploadDataProcessor picks the processor
     * from the request, and processData receives the request's remote path and local path exactly
     * as they are set.
     */
    public Dentry uploadSync(UploadRequest uploadRequest) throws Exception {
        if (TextUtils.isEmpty(uploadRequest.getServiceName())) {
            throw new Exception("serviceName must not be null");
        } else if (uploadRequest.getBytes() == null && TextUtils.isEmpty(uploadRequest.getLocalPath())) {
            throw new Exception("bytes and localPath  must not all null");
        } else if (TextUtils.isEmpty(uploadRequest.getRemotePath()) && TextUtils.isEmpty(uploadRequest.getDentryId())) {
            throw new Exception("remoteDstPath and dentryId must not all null");
        } else if (uploadRequest.getiGetToken() == null && uploadRequest.getiGetSession() == null) {
            throw new Exception("iGetToken、iGetSession must mot all null");
        } else {
            // Same property map as the async request upload: name and path from the remote path,
            // or dentryId when no remote path is set.
            Map<String, Object> param = getRequestPropertyMap(uploadRequest);
            Object h = getUploadDataProcessor(uploadRequest).processData(uploadRequest.getRemotePath(), uploadRequest.getLocalPath(), null, null, param, null);
            if (h instanceof Dentry) {
                return (Dentry) h;
            }
            return null;
        }
    }

    /**
     * Async upload described by an UploadRequest. Checks that fail before the key exists report an
     * empty key. The key also includes the region and bucket, so equal paths in different buckets
     * are separate tasks.
     */
    protected String upload(UploadRequest uploadRequest, IUploadProcessListener uploadListener) {
        if (uploadListener == null) {
            return "";
        }
        String taskId = null;
        // The request is checked only after the listener, so a null listener returns "" even when
        // the request is null too.
        if (uploadRequest == null) {
            uploadListener.onNotifyFail("", new Exception("uploadRequest must not be null"));
            return "";
        } else if (uploadRequest.getBytes() == null && TextUtils.isEmpty(uploadRequest.getLocalPath())) {
            uploadListener.onNotifyFail("", new Exception("bytes and localPath  must not all null"));
            return "";
        } else if (TextUtils.isEmpty(uploadRequest.getServiceName())) {
            uploadListener.onNotifyFail("", new Exception("serviceName must not be null"));
            return "";
        } else if (TextUtils.isEmpty(uploadRequest.getRemotePath()) && TextUtils.isEmpty(uploadRequest.getDentryId())) {
            uploadListener.onNotifyFail("", new Exception("remoteDstPath and dentryId must not all null"));
            return "";
        } else if (uploadRequest.getiGetToken() == null && uploadRequest.getiGetSession() == null) {
            uploadListener.onNotifyFail("", new Exception("iGetToken、iGetSession must not all null"));
            return "";
        } else {
            // Either the request's own local path or a cache file holding its bytes; null only
            // when writing those bytes failed.
            String localPath = getLocalPath(uploadRequest);
            if (localPath == null) {
                uploadListener.onNotifyFail("", new Exception("bytes could not be written to a file"));
                return "";
            }
            // True exactly when getLocalPath wrote a cache file from the bytes; it is passed to
            // upFile as its isAutoDelete argument.
            boolean isAutoDelete = TextUtils.isEmpty(uploadRequest.getLocalPath());
            IKeyGenerator mIKeyGenerator = new DefaultKeyGenerator();
            // The dentry id takes the remote path's place when no remote path is set; a request
            // with both uses the path.
            String remoteKey = TextUtils.isEmpty(uploadRequest.getRemotePath()) ? uploadRequest.getDentryId() : uploadRequest.getRemotePath();
            // Example: region r1 and bucket b1 give "?regionName=r1&bucketName=b1"; a null region
            // or bucket appears as the text null, as string concatenation writes it.
            String extraParams = "?regionName=" + uploadRequest.getRegionName() + "&bucketName=" + uploadRequest.getBucketName();
            // The remote key plus region and bucket, together with the local path, form the task
            // key, and the same combined string is the remote argument to upFile.
            String key = mIKeyGenerator.generate(remoteKey + extraParams, localPath, false);
            if (DataTransfer.getInstance().isTaskExist(key)) {
                if (mDataProcessListenerMap.containsKey(key)) {
                    mDataProcessListenerMap.get(key).addProcessListener(uploadListener);
                } else {
                    UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
                    uploadDataProcessListener.addProcessListener(uploadListener);
                    mDataProcessListenerMap.put(key, uploadDataProcessListener);
                }
                // Returns the key rather than a task id, as the other joining branches do.
                return key;
            }
            if (mDataProcessListenerMap.containsKey(key)) {
                mDataProcessListenerMap.remove(key);
            }
            // Built only for a new task; a joined task keeps the properties and processor it
            // started with.
            Map<String, Object> param = getRequestPropertyMap(uploadRequest);
            IDataProcessor uploadDataProcessor = getUploadDataProcessor(uploadRequest);
            DataProcessOptions options = new DataProcessOptions.Builder().dataProcessor(uploadDataProcessor).requestPropertyHashMap(param).build();
            UploadDataProcessListener uploadDataProcessListener = new UploadDataProcessListener();
            uploadDataProcessListener.addProcessListener(uploadListener);
            try {
                taskId = DataTransfer.getInstance().upFile(remoteKey + extraParams, localPath, uploadDataProcessListener, options, isAutoDelete, true);
            } catch (Exception e) {
                // The key exists at this point, so the failure callback names it, unlike the
                // earlier checks.
                uploadListener.onNotifyFail(key, e);
                return "";
            }
            mDataProcessListenerMap.put(taskId, uploadDataProcessListener);
            return taskId;
        }
    }

    /**
     * Request properties for an UploadRequest: scope, serviceName and infoJson always, plus either
     * dentryId when there is no remote path, or name and path split from the remote path.
     */
    @NonNull
    private Map<String, Object> getRequestPropertyMap(UploadRequest uploadRequest) {
        Map<String, Object> param = new HashMap<>();
        param.put("scope", uploadRequest.getScope());
        param.put("serviceName", uploadRequest.getServiceName());
        if (TextUtils.isEmpty(uploadRequest.getRemotePath())) {
            param.put("dentryId", uploadRequest.getDentryId());
        } else {
            // Same split as elsewhere: "/a/b/c.png" gives name "c.png" and path "/a/b", and a
            // remote path without a '/' makes deleteCharAt throw.
            String[] str_array = uploadRequest.getRemotePath().split("/");
            String fileName = strFilter(str_array[str_array.length - 1].toString());
            StringBuffer breakpathBuf = new StringBuffer();
            for (int i = 0; i < str_array.length - 1; i++) {
                breakpathBuf.append(str_array[i]).append("/");
            }
            breakpathBuf.deleteCharAt(breakpathBuf.length() - 1);
            param.put("name", fileName);
            param.put("path", breakpathBuf.toString());
        }
        addAppIdIntoJsonInfo(param);
        return param;
    }

    /**
     * Three cases: a remote path with isCover gives the UploadCoverPath processor, a remote path
     * without it gives the plain upload processor, and no remote path gives the UploadCover
     * processor, which works by dentry id. In each case a token provider takes precedence over a
     * session, and the processor is built from the whole request.
     */
    @NonNull
    private IDataProcessor getUploadDataProcessor(UploadRequest uploadRequest) {
        if (!TextUtils.isEmpty(uploadRequest.getRemotePath())) {
            if (uploadRequest.isCover()) {
                return uploadRequest.getiGetToken() != null ? new UploadCoverPathDataProcessorByToken(uploadRequest) : new UploadCoverPathDataProcessorBySession(uploadRequest);
            }
            return uploadRequest.getiGetToken() != null ? new UploadDataProcessorByToken(uploadRequest) : new UploadDataProcessorBySession(uploadRequest);
        }
        return uploadRequest.getiGetToken() != null ? new UploadCoverDataProcessorByToken(uploadRequest) : new UploadCoverDataProcessorBySession(uploadRequest);
    }

    /**
     * Write errors are logged and give null, so no File is returned when nothing or only part was
     * written. Closing bos also closes fs, so the second close has no effect.
     */
    private File getFileFromBytes(byte[] b, String outputFile) {
        BufferedOutputStream bos = null;
        FileOutputStream fs = null;
        File file = null;
        try {
            file = new File(outputFile);
            fs = new FileOutputStream(file);
            bos = new BufferedOutputStream(fs);
            bos.write(b);
        } catch (FileNotFoundException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            file = null;
        } catch (IOException e) {
            Log.e(TAG, Log.getStackTraceString(e));
            file = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                    // close flushes the buffer, so a failure here can leave the file short, and
                    // the result becomes null as it does for a write error.
                    file = null;
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
        return file;
    }

    /**
     * Records CSObjectManager.getSdpAppId() under sensitive_word_lib and stores the JSON text, not
     * the object, as infoJson. If put throws JSONException, the trace is printed and the text of
     * the empty object is stored, so infoJson is always present.
     */
    private void addAppIdIntoJsonInfo(Map<String, Object> param) {
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonInfo.put("sensitive_word_lib", CSObjectManager.getSdpAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        param.put("infoJson", jsonInfo.toString());
    }

    /**
     * Returns the request's local path when one is set; otherwise it writes the bytes to a cache
     * file and returns that path, or null when the write fails.
     */
    private String getLocalPath(UploadRequest uploadRequest) {
        String localPath = uploadRequest.getLocalPath();
        if (TextUtils.isEmpty(localPath)) {
            // Two name-based UUIDs form the temp name, one from the bytes and one from the remote
            // path and dentry id joined as text, so the same bytes for the same target reuse one
            // file. A null part joins as the text null, and the earlier check in upload ensures
            // bytes exist whenever localPath is empty.
            localPath = Utils.getCacheDir(AppContextUtils.getContext()) + UUID.nameUUIDFromBytes(uploadRequest.getBytes()) + "_" + UUID.nameUUIDFromBytes((uploadRequest.getRemotePath() + uploadRequest.getDentryId()).getBytes()) + ".tmp";
            if (getFileFromBytes(uploadRequest.getBytes(), localPath) == null) {
                return null;
            }
        }
        return localPath;
    }

    /**
     * Makes the last path segment usable as a file name: each of \ / : * ? " < > | becomes '-',
     * and surrounding whitespace is then trimmed. Example: " report?.txt " becomes "report-.txt".
     * Null and empty input come back unchanged, and if anything throws, the input is returned as
     * it is.
     */
    private static String strFilter(String str) {
        String temp = str;
        if (str == null || "".equals(str)) {
            return str;
        }
        try {
            Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");
            Matcher matcher = pattern.matcher(str);
            temp = matcher.replaceAll("-").trim();
        } catch (Exception e) {
        }
        return temp;
    }

    /**
     * Blocking request for an upload token for one file. It resolves the local file and applies
     * the same copy rule as the sync uploads, then refuses files that iGetFile rejects. Next it
     * hashes the file with MD5 and passes the name, folder, properties, file and hash to the
     * token- or session-based CreateDentryAdapter.
     */
    public String createUploadTokenSync(String serviceName, String filePath, String remoteDstPath, int scope, IGetToken iGetToken, IGetSession iGetSession) throws Exception {
        String localPath;
        boolean isNeedCopy = FileUtil.adaptSandBox(filePath);
        if (isNeedCopy) {
            localPath = FileUtil.generateCacheFilePath(AppContextUtils.getContext(), filePath);
        } else {
            localPath = FileUtil.resolveLocalFilePath(filePath);
        }
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        } else if (TextUtils.isEmpty(localPath)) {
            throw new Exception("localPath must not be null");
        } else if (iGetToken == null && iGetSession == null) {
            throw new Exception("iGetToken、iGetSession must not all null");
        } else if (TextUtils.isEmpty(remoteDstPath)) {
            throw new Exception("remoteDstPath must not be null");
        } else if (CensorWordUtil.isContainSensitive(remoteDstPath)) {
            throw new Exception("remoteDstPath contains sensitive words");
        } else {
            // Copies only when no DataTransfer task uses the same remote and local path, the rule
            // the sync uploads follow.
            if (isNeedCopy) {
                IKeyGenerator mIKeyGenerator = new DefaultKeyGenerator();
                String key = mIKeyGenerator.generate(remoteDstPath, localPath, false);
                if (!DataTransfer.getInstance().isTaskExist(key)) {
                    FileUtil.copyFile(AppContextUtils.getContext(), filePath, localPath);
                }
            }
            File file = new File(localPath);
            // This gate is applied only here: a file rejected by isShouldUpLoad throws before
            // hashing or any request.
            if (!this.iGetFile.isShouldUpLoad(AppContextUtils.getContext(), file)) {
                throw new Exception("file is not allow to upload");
            }
            // MD5 of the resolved local file, which is the cache copy when one was made.
            String fileMD5 = Md5.getFileMD5(file);
            String[] str_array = remoteDstPath.split("/");
            String fileName = strFilter(str_array[str_array.length - 1].toString());
            StringBuffer breakpathBuf = new StringBuffer();
            for (int i = 0; i < str_array.length - 1; i++) {
                breakpathBuf.append(str_array[i]).append("/");
            }
            breakpathBuf.deleteCharAt(breakpathBuf.length() - 1);
            String dirPath = breakpathBuf.toString();
            // Unlike the upload methods, no infoJson entry is added here.
            Map<String, Object> param = new HashMap<>();
            param.put("scope", Integer.valueOf(scope));
            param.put("name", fileName);
            param.put("path", dirPath);
            param.put("serviceName", serviceName);
            // The token is used first; otherwise the session is fetched now and its UUID is passed
            // to the session adapter.
            if (iGetToken != null) {
                CreateDentryAdapterByToken createDentryAdapterByToken = new CreateDentryAdapterByToken();
                // Returns the token string the adapter creates; no task or listener is involved.
                return createDentryAdapterByToken.createUploadToken(serviceName, iGetToken, fileName, dirPath, param, file, fileMD5);
            }
            CreateDentryAdapterBySession createDentryAdapterBySession = new CreateDentryAdapterBySession();
            return createDentryAdapterBySession.createUploadToken(serviceName, iGetSession.getSession(), fileName, dirPath, param, file, fileMD5);
        }
    }
}
