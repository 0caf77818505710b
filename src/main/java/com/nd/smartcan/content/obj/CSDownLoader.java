/*
 * Validates download and decryption requests and turns each into work for the shared DataTransfer
 * queue, a direct call on the caller's thread, or a new decryption thread. Each async download
 * method builds a key with DefaultKeyGenerator from the remote id, path or URL and the local
 * target. If DataTransfer already runs a task with that key, the caller's listener joins it and no
 * second transfer starts. Otherwise the method pairs a data processor with a downloader chosen by
 * token, session or public access, or by the temp-URL route. It passes them to
 * DataTransfer.downFile and records the task's DownloadDataProcessListener in the static
 * synchronized map under the id downFile returns. The add and remove listener methods work only on
 * ids recorded in that map, and the sync methods skip both the queue and the map.
 */
package com.nd.smartcan.content.obj;

import android.text.TextUtils;

import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.decrypt.DecryptByRangeTask;
import com.nd.smartcan.content.obj.decrypt.DecryptTask;
import com.nd.smartcan.content.obj.decrypt.DecryptorFactory;
import com.nd.smartcan.content.obj.download.DownloadDataProcessorByProtect;
import com.nd.smartcan.content.obj.download.DownloadDataProcessorByRange;
import com.nd.smartcan.content.obj.download.FileDownLoaderByProtect;
import com.nd.smartcan.content.obj.download.FileDownLoaderByPublic;
import com.nd.smartcan.content.obj.download.FileDownLoaderBySession;
import com.nd.smartcan.content.obj.download.FileDownLoaderByToken;
import com.nd.smartcan.content.obj.download.NewDownloadDataProcessor;
import com.nd.smartcan.content.obj.listener.DownloadDataProcessListener;
import com.nd.smartcan.content.obj.listener.IBytesDownLoadProcessListener;
import com.nd.smartcan.content.obj.listener.IDecryptListener;
import com.nd.smartcan.content.obj.listener.IDownLoadProcessListener;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.datatransfer.DataProcessOptions;
import com.nd.smartcan.datatransfer.DataTransfer;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.assist.keying.IKeyGenerator;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 下载管理器。本类是单例的。
 *
 */
public class CSDownLoader {

    private static final String TAG = "CSDownLoader";

    /**
     * 下载任务与监听器的对应列表
     */
    public final static Map<String, DownloadDataProcessListener> mDataProcessListenerMap = Collections.synchronizedMap(new HashMap<String, DownloadDataProcessListener>());

    /**
     * Volatile so that the double-checked locking in getInstance lets other threads see the
     * instance once the assignment is made.
     */
    private static volatile CSDownLoader instance;

    /**
     * 获取单例。
     *
     * @return 单例
     */
    protected static CSDownLoader getInstance() {
        // The check outside the lock lets every call after creation return without synchronizing.
        if (null == instance) {
            // The monitor is the CSUploader class object, so creating this instance is serialized
            // with any other code that locks on that class.
            synchronized (CSUploader.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new CSDownLoader();
                    // Runs once, only for the thread that created the instance, and still inside
                    // the lock; it passes null to CsBaseManager.initialize.
                    CsBaseManager.initialize(null);
                }
            }
        }
        return instance;
    }

    /**
     * 添加下载数据监听器。只有当taskId所代表的下载任务正在执行的时候，该函数才有效。
     *
     * @param taskId   下载时返回的taskId
     * @param listener IDownLoadProcessListener接口
     * @return 状态，是否添加成功
     */
    @SuppressWarnings("unused")
    protected boolean addDownloadProcessListener(String taskId, IDownLoadProcessListener listener) throws Exception {
        // A null listener throws instead of returning false, so false means only that the task id
        // is not in the map.
        if (listener == null) {
            throw new Exception("listener must not be null");
        }

        // The id must be one returned by a download method, because only those are keys in
        // mDataProcessListenerMap; an unknown id returns false and changes nothing.
        if (mDataProcessListenerMap.containsKey(taskId)) {
            // Registers the listener on the same DownloadDataProcessListener that was handed to
            // DataTransfer for this task, so it takes part in that task from now on.
            mDataProcessListenerMap.get(taskId).addProcessListener(listener);
            return true;
        }
        return false;
    }

    /**
     * 解密文件。
     *
     * @param encryption    解密算法名称
     * @param secretKey     密钥
     * @param downloadPath  下载文件的本地存储路径
     * @param decryptListener 解密任务监听器
     */
    @SuppressWarnings("unused")
    protected void decryptFile(String downloadPath, String encryption, String secretKey, IDecryptListener decryptListener) throws Exception {
        // TextUtils.isEmpty treats null as empty and short-circuits before trim, so null, "" and
        // whitespace such as "  " all throw here.
        if (TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(downloadPath.trim())) {
            throw new Exception("localPath must not be null");
        }

        // Existence is checked on the caller's thread, so a missing file throws before any thread
        // is started.
        File file = new File(downloadPath);
        if (!file.exists()) {
            throw new Exception("localPath File no exists");
        }

        // The listener is required because the method returns nothing and the task that receives
        // the listener runs on its own thread.
        if (decryptListener == null) {
            throw new Exception("decryptListener must not be null");
        }

        // A blank algorithm name is rejected before the factory lookup, which would otherwise
        // produce the longer list-of-names message.
        if (TextUtils.isEmpty(encryption) || TextUtils.isEmpty(encryption.trim())) {
            throw new Exception("encryption must not be null");
        }

        // The name must exactly match one of the names DecryptorFactory reports; the error message
        // lists the accepted names.
        if (!DecryptorFactory.getInstance().getEncryptions().contains(encryption)) {
            throw new Exception(String.format("encryption has to be one of '%s'", DecryptorFactory.getInstance().getEncryptions()));
        }

        // Only the name "none" may be used without a key; any other accepted algorithm with a
        // null, empty or blank key throws, while "none" with a null key passes.
        if (!encryption.equals("none") && (TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(secretKey.trim()))) {
            throw new Exception("encryption and secretKey mismatching");
        }

        DecryptTask task = new DecryptTask(downloadPath, encryption, secretKey, decryptListener);
        // Starts a new plain Thread per call, not a pooled one; the method returns once it is
        // started, so later results reach the caller only through decryptListener.
        new Thread(task).start();
    }

    /**
     * 根据id下载文件
     *
     * @param mDentryId 文件id
     * @param fileName  本地文件路径
     * @param listener  IDownLoadProcessListener接口
     * @return 下载任务id
     */
    protected String downloadById(String serviceName, UUID mDentryId, String fileName, String secretKey, int size, IDownLoadProcessListener listener, IGetToken token, IGetSession session) {
        // The key is built before validation so that failure callbacks below can carry an id; it
        // combines the dentry id string (null if absent) with the local file name.
        String taskId = new DefaultKeyGenerator().generate(mDentryId == null ? null : mDentryId.toString(), fileName, true);

        // With no listener there is nobody to tell about a failure, so the call returns "" and
        // starts nothing.
        if (listener == null) return "";

        // Validation failures are reported through listener.onNotifyFail with the computed key and
        // return "", never by throwing.
        if (TextUtils.isEmpty(serviceName)) {
            listener.onNotifyFail(taskId, new Exception("serviceName must not be null"));
            return "";
        }
        if (mDentryId == null || TextUtils.isEmpty(mDentryId.toString())) {
            listener.onNotifyFail(taskId, new Exception("dentryId must not be null"));
            return "";
        }
        if (TextUtils.isEmpty(fileName)) {
            listener.onNotifyFail(taskId, new Exception("localPath must not be null"));
            return "";
        }

        // Deduplication: the same dentry id and local file name give the same key, so a second
        // request joins the running task instead of starting another.
        if (DataTransfer.getInstance().isTaskExist(taskId)) {
            // If the map still holds the task's listener, the caller's listener is added to it.
            if (mDataProcessListenerMap.containsKey(taskId)) {
                mDataProcessListenerMap.get(taskId).addProcessListener(listener);
            } else {
                // When the map has no entry, a new DownloadDataProcessListener is created and
                // stored only in the map; it is not passed to DataTransfer here.
                DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
                dataProcessListener.addProcessListener(listener);
                mDataProcessListenerMap.put(taskId, dataProcessListener);
            }
            // Returns the generated key, which serves as both the DataTransfer task key and the
            // map key here.
            return taskId;
        }

        // The task is not running in DataTransfer, so any leftover map entry under this key is
        // dropped before a new run is registered.
        if (mDataProcessListenerMap.containsKey(taskId)) {
            mDataProcessListenerMap.remove(taskId);
        }

        DataProcessOptions p = null;
        // Two strings are built. params starts with "?" and carries the dentry id for the
        // processor; tokenParams has no "?" and no dentry id, for the token downloader. With
        // serviceName "svc" and size 80: params "?dentryId=<id>&serviceName=svc&size=80",
        // tokenParams "serviceName=svc&size=80".
        StringBuilder params = new StringBuilder();
        StringBuilder tokenParams = new StringBuilder();
        params.append("?").append("dentryId=").append(mDentryId.toString()).append("&").append("serviceName=").append(serviceName);
        tokenParams.append("serviceName=").append(serviceName);
        // Size is added only when positive; 0 or a negative size leaves it out of both strings.
        if (size > 0) {
            params.append("&").append("size=").append(size);
            tokenParams.append("&").append("size=").append(size);
        }
        // Access mode order for id downloads: token only when no session is given; any non-null
        // session wins even if a token is also given; with neither, public access is used.
        if (token != null && session == null) {
            // The processor is built the same way in all three branches, with the dentry id, an
            // empty path, and both session and token as given; only the downloader differs.
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, mDentryId.toString(), "", session, token);
            // The token downloader gets a null path and the dentry id, plus the query without the
            // leading "?".
            FileDownLoaderByToken downloader = new FileDownLoaderByToken(token, null, mDentryId.toString(), tokenParams.toString(), serviceName);
            p = new DataProcessOptions.Builder().dataProcessor(dataProcessor).fileDownloader(downloader).build();
        } else if (session != null) {
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, mDentryId.toString(), "", session, token);
            FileDownLoaderBySession downloader = new FileDownLoaderBySession(session, serviceName);
            p = new DataProcessOptions.Builder().dataProcessor(dataProcessor).fileDownloader(downloader).build();
        } else {
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, mDentryId.toString(), "", session, token);
            FileDownLoaderByPublic downloader = new FileDownLoaderByPublic(serviceName);
            p = new DataProcessOptions.Builder().dataProcessor(dataProcessor).fileDownloader(downloader).build();
        }
        // Each new task gets its own DownloadDataProcessListener holding the caller's listener;
        // this object is what DataTransfer sees, and what later add/remove calls change.
        DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
        dataProcessListener.addProcessListener(listener);
        String dowTaskId;
        try {
            // DataTransfer's remote key is the dentry id string; the trailing true is passed only
            // on the id and path routes, not on the temp-URL routes.
            dowTaskId = DataTransfer.getInstance().downFile(mDentryId.toString(), fileName, dataProcessListener, p, true);
        } catch (Exception e) {
            // If enqueuing throws, the caller is told with the precomputed key, "" is returned and
            // no map entry is made.
            listener.onNotifyFail(taskId, e);
            return "";
        }
        // The map is keyed by the id DataTransfer returns, which is the id callers must later pass
        // to add or remove listeners.
        mDataProcessListenerMap.put(dowTaskId, dataProcessListener);
        return dowTaskId;
    }


    /**
     * 根据id同步下载
     *
     * @param serviceName 服务名
     * @param mDentryId   文件id
     * @param fileName    本地文件路径
     * @param secretKey   加密秘钥
     * @return 下载的文件
     */
    protected File downloadByIdSync(String serviceName, UUID mDentryId, String fileName, String secretKey, int size, IGetToken token, IGetSession session) throws Exception {
        // The sync form throws for bad input instead of calling back, since it has no listener.
        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }
        if (mDentryId == null || TextUtils.isEmpty(mDentryId.toString())) {
            throw new Exception("dentryId must not be null");
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new Exception("localPath must not be null");
        }
        // This key is only passed to syncProcessData; the sync path does not check DataTransfer
        // for an existing task and adds nothing to the listener map, so concurrent identical sync
        // calls are not merged.
        String taskId = new DefaultKeyGenerator().generate(mDentryId.toString(), fileName, true);
        StringBuilder params = new StringBuilder();
        StringBuilder tokenParams = new StringBuilder();
        params.append("?").append("dentryId=").append(mDentryId.toString()).append("&").append("serviceName=").append(serviceName);
        tokenParams.append("serviceName=").append(serviceName);
        if (size > 0) {
            params.append("&").append("size=").append(size);
            tokenParams.append("&").append("size=").append(size);
        }
        // Same access-mode order as downloadById: a session beats a token when both are given.
        if (token != null && session == null) {
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, mDentryId.toString(), "", session, token);
            FileDownLoaderByToken downloader = new FileDownLoaderByToken(token, null, mDentryId.toString(), tokenParams.toString(), serviceName);
            // Runs the download on the caller's thread with a null last argument; the result is
            // returned only if it is non-null (instanceof is false for null) and the file exists.
            File ret = dataProcessor.syncProcessData(taskId, fileName, downloader, null);
            if (ret instanceof File && ret.exists()) {
                return ret;
            }
        } else if (session != null) {
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, mDentryId.toString(), "", session, token);
            FileDownLoaderBySession downloader = new FileDownLoaderBySession(session, serviceName);
            File ret = dataProcessor.syncProcessData(taskId, fileName, downloader, null);
            if (ret instanceof File && ret.exists()) {
                return ret;
            }
        } else {
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, mDentryId.toString(), "", session, token);
            FileDownLoaderByPublic downloader = new FileDownLoaderByPublic(serviceName);
            File ret = dataProcessor.syncProcessData(taskId, fileName, downloader, null);
            if (ret instanceof File && ret.exists()) {
                return ret;
            }
        }
        // Reached when no branch produced an existing file; callers must handle null, while
        // exceptions from syncProcessData propagate out.
        return null;
    }

    /**
     * 根据path下载文件。
     *
     * @param serviceName 服务名称
     * @param path        服务端中的文件路径
     * @param fileName    本地文件路径。
     * @param secretKey   加密秘钥
     * @param size        文件尺寸
     * @param listener    IDownLoadProcessListener接口
     * @return 下载任务id
     */
    protected String downloadByPath(String serviceName, String path, String fileName, String secretKey, int size, IDownLoadProcessListener listener, IGetToken token, IGetSession session) {
        IKeyGenerator generator = new DefaultKeyGenerator();
        String encodedPath = path;
        // The key uses the raw path, not the URL-encoded one, so it matches the remote key later
        // given to downFile.
        String taskId = generator.generate(path, fileName, true);

        // A null listener gets no notice; the call returns "" and starts nothing.
        if (listener == null) return "";

        if (TextUtils.isEmpty(serviceName)) {
            listener.onNotifyFail(taskId, new Exception("serviceName must not be null"));
            return "";
        }
        if (TextUtils.isEmpty(path)) {
            listener.onNotifyFail(taskId, new Exception("remotePath must not be null"));
            return "";
        }
        if (TextUtils.isEmpty(fileName)) {
            listener.onNotifyFail(taskId, new Exception("localPath must not be null"));
            return "";
        }

        // An identical path and local file joins the running task rather than starting another
        // download.
        if (DataTransfer.getInstance().isTaskExist(taskId)) {
            if (mDataProcessListenerMap.containsKey(taskId)) {
                mDataProcessListenerMap.get(taskId).addProcessListener(listener);
            } else {
                DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
                dataProcessListener.addProcessListener(listener);
                mDataProcessListenerMap.put(taskId, dataProcessListener);
            }
            return taskId;
        }

        // Clears a stale entry for a task DataTransfer no longer has, so the new run starts with
        // only this caller's listener.
        if (mDataProcessListenerMap.containsKey(taskId)) {
            mDataProcessListenerMap.remove(taskId);
        }

        DataProcessOptions p = null;
        StringBuilder params = new StringBuilder();
        StringBuilder tokenParams = new StringBuilder();

        // If Utils.urlEncode throws DaoException, encodedPath keeps the raw path and the download
        // goes on with it unencoded.
        try {
            encodedPath = Utils.urlEncode(path);
        } catch (DaoException e) {
            // 编码失败时沿用原始路径
        }
        // Only the query string uses the encoded path, e.g. "?path=<encoded>&serviceName=svc"; the
        // processor, downloader and DataTransfer key get the raw path.
        params.append("?").append("path=").append(encodedPath).append("&").append("serviceName=").append(serviceName);
        tokenParams.append("serviceName=").append(serviceName);
        if (size > 0) {
            params.append("&").append("size=").append(size);
            tokenParams.append("&").append("size=").append(size);
        }
        // Unlike the id routes, the token is checked first here: with both token and session
        // given, the path route uses FileDownLoaderByToken while downloadById uses
        // FileDownLoaderBySession.
        if (token != null) {
            // The processor receives an empty dentry id and the raw path, the reverse of the id
            // route.
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, "", path, session, token);
            // The token downloader gets the raw path and a null dentry id.
            FileDownLoaderByToken downloader = new FileDownLoaderByToken(token, path, null, tokenParams.toString(), serviceName);
            p = new DataProcessOptions.Builder().dataProcessor(dataProcessor).fileDownloader(downloader).build();
        } else if (session != null) {
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, "", path, session, token);
            FileDownLoaderBySession downloader = new FileDownLoaderBySession(session, serviceName);
            p = new DataProcessOptions.Builder().dataProcessor(dataProcessor).fileDownloader(downloader).build();
        } else {
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, "", path, session, token);
            FileDownLoaderByPublic downloader = new FileDownLoaderByPublic(serviceName);
            p = new DataProcessOptions.Builder().dataProcessor(dataProcessor).fileDownloader(downloader).build();
        }

        DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
        dataProcessListener.addProcessListener(listener);
        String dowTaskId;
        try {
            // DataTransfer's remote key is the raw path; a failure here is reported with the
            // precomputed key and returns "".
            dowTaskId = DataTransfer.getInstance().downFile(path, fileName, dataProcessListener, p, true);
        } catch (Exception e) {
            listener.onNotifyFail(taskId, e);
            return "";
        }
        // Map entry keyed by the id DataTransfer returned, for later listener calls.
        mDataProcessListenerMap.put(dowTaskId, dataProcessListener);
        return dowTaskId;
    }

    /**
     * 根据path同步下载
     *
     * @param serviceName 服务名
     * @param path        文件路径
     * @param fileName    本地文件路径
     * @param secretKey   加密秘钥
     * @param size        下载文件尺寸
     * @return 下载的文件
     */
    protected File downloadByPathSync(String serviceName, String path, String fileName, String secretKey, int size, IGetToken token, IGetSession session) throws Exception {
        IKeyGenerator generator = new DefaultKeyGenerator();
        String encodedPath = path;
        // The key is computed before the checks, only to be handed to syncProcessData; nothing
        // here registers or deduplicates the task.
        String taskId = generator.generate(path, fileName, true);

        if (TextUtils.isEmpty(serviceName)) {
            throw new Exception("serviceName must not be null");
        }
        if (TextUtils.isEmpty(path)) {
            throw new Exception("remotePath must not be null");
        }
        if (TextUtils.isEmpty(fileName)) {
            throw new Exception("localPath must not be null");
        }

        StringBuilder params = new StringBuilder();
        StringBuilder tokenParams = new StringBuilder();
        try {
            // An encoding failure is ignored and the raw path goes into the query string.
            encodedPath = Utils.urlEncode(path);
        } catch (DaoException e) {
            // 编码失败时沿用原始路径
        }
        params.append("?").append("path=").append(encodedPath).append("&").append("serviceName=").append(serviceName);
        tokenParams.append("serviceName=").append(serviceName);
        if (size > 0) {
            params.append("&").append("size=").append(size);
            tokenParams.append("&").append("size=").append(size);
        }
        // Token first, then session, then public, matching the async path route and not the id
        // routes.
        if (token != null) {
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, "", path, session, token);
            FileDownLoaderByToken downloader = new FileDownLoaderByToken(token, path, null, tokenParams.toString(), serviceName);
            // Blocks the caller's thread for the whole download; only a non-null file that exists
            // is returned.
            File ret = dataProcessor.syncProcessData(taskId, fileName, downloader, null);
            if (ret instanceof File && ret.exists()) {
                return ret;
            }
        } else if (session != null) {
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, "", path, session, token);
            FileDownLoaderBySession downloader = new FileDownLoaderBySession(session, serviceName);
            File ret = dataProcessor.syncProcessData(taskId, fileName, downloader, null);
            if (ret instanceof File && ret.exists()) {
                return ret;
            }
        } else {
            NewDownloadDataProcessor dataProcessor = new NewDownloadDataProcessor(serviceName, params.toString(), secretKey, "", path, session, token);
            FileDownLoaderByPublic downloader = new FileDownLoaderByPublic(serviceName);
            File ret = dataProcessor.syncProcessData(taskId, fileName, downloader, null);
            if (ret instanceof File && ret.exists()) {
                return ret;
            }
        }
        // Null means the processor produced no existing file.
        return null;
    }

    /**
     * 下载文件
     *
     * @param serviceName   服务名称
     * @param tempUrl       文件临时链接
     * @param downloadPath  下载文件的本地存储路径
     * @param isCheckMd5    是否进行md5校验
     * @param progressTask  文件下载任务
     * @return taskId
     */
    @SuppressWarnings("unused")
    protected String downloadByTempUrl(String serviceName, String tempUrl, String downloadPath, boolean isCheckMd5, IBytesDownLoadProcessListener progressTask) {
        // The key combines the temp URL and local path; two requests with the same pair share one
        // task.
        String taskId = new DefaultKeyGenerator().generate(tempUrl, downloadPath, true);
        // With no listener this variant returns the computed key rather than "", and starts
        // nothing.
        if(progressTask==null)
            return taskId;
        // Blank values, null or whitespace only, are rejected; failures return the key after
        // notifying the listener.
        if (TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(serviceName.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("serviceName must not be null"));
            return taskId;
        }

        if (TextUtils.isEmpty(tempUrl) || TextUtils.isEmpty(tempUrl.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("tempUrl must not be null"));
            return taskId;
        }

        if (TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(downloadPath.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("localPath must not be null"));
            return taskId;
        }

        // Joins a running download of the same URL to the same path instead of starting another.
        if (DataTransfer.getInstance().isTaskExist(taskId)) {
            if (mDataProcessListenerMap.containsKey(taskId)) {
                mDataProcessListenerMap.get(taskId).addProcessListener(progressTask);
            } else {
                DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
                dataProcessListener.addProcessListener(progressTask);
                mDataProcessListenerMap.put(taskId, dataProcessListener);
            }
            return taskId;
        }

        if (mDataProcessListenerMap.containsKey(taskId)) {
            mDataProcessListenerMap.remove(taskId);
        }
        // The processor gets the service name, the MD5 flag, null algorithm and key, the progress
        // listener itself and no decrypt listener, so no decryption step is set up.
        DownloadDataProcessorByProtect dataProcessor = new DownloadDataProcessorByProtect(serviceName, isCheckMd5, null, null, progressTask, null);
        // The temp-URL downloader is built from the service name alone.
        FileDownLoaderByProtect downloader = new FileDownLoaderByProtect(serviceName);

        DataProcessOptions p = new DataProcessOptions.Builder().dataProcessor(dataProcessor).fileDownloader(downloader).build();

        DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
        dataProcessListener.addProcessListener(progressTask);
        String dowTaskId;
        try{
            // The four-argument downFile is used here, without the trailing true of the id and
            // path routes.
            dowTaskId = DataTransfer.getInstance().downFile(tempUrl, downloadPath, dataProcessListener, p);
        }catch (Exception e){
            // Returns "" when enqueuing fails, whereas validation failures above return the key.
            progressTask.onNotifyFail(taskId, e);
            return "";
        }
        // Recorded so add/removeDownloadProcessListener can find this task by the returned id.
        mDataProcessListenerMap.put(dowTaskId, dataProcessListener);
        return dowTaskId;
    }

    /**
     * 删除下载数据监听器
     *
     * @param taskId   下载时返回的taskId
     * @param listener IDownLoadProcessListener接口
     * @return 状态，是否删除成功
     */
    @SuppressWarnings("unused")
    protected boolean removeDownloadProcessListener(String taskId, IDownLoadProcessListener listener) throws Exception {
        // Null is rejected by exception, matching addDownloadProcessListener.
        if (listener == null) {
            throw new Exception("listener must not be null");
        }

        // Returns true whenever the task id is mapped, whether or not this listener was registered
        // on it.
        if (mDataProcessListenerMap.containsKey(taskId)) {
            mDataProcessListenerMap.get(taskId).removeProcessListener(listener);
            return true;
        }
        return false;
    }

    /**
     * 尝试进行极速下载
     *
     * @param md5 MD5值
     * @return 返回文件, 若无则为null.
     */
    @SuppressWarnings("unused")
    protected File tryQuickDownload(String md5) throws Exception {
        // Looks up a stored task record by MD5; any exception from the DAO propagates to the
        // caller.
        TaskRecord tr = TaskOrmDao.queryByMd5(md5);
        if (tr == null)
            return null;

        // A record without a local path cannot be reused.
        if (tr.getLocalFilePath() == null || tr.getLocalFilePath().equals(""))
            return null;

        // The file may have been deleted since the record was written, so existence is checked
        // again.
        File file = new File(tr.getLocalFilePath());
        if (!file.exists())
            return null;

        // The file's MD5 is recomputed now and compared with String.equals, so the argument must
        // match the case Md5.getFileMD5 produces; a changed file returns null.
        if (Md5.getFileMD5(file).equals(md5))
            return file;

        return null;
    }


    /**
     * 解密指定流范围的文件。
     *
     * @param encryption 解密算法名称
     * @param secretKey 密钥
     * @param downloadPath 下载文件的本地存储路径
     * @param rangeBegin 加密区段起始点
     * @param rangeEnd 加密区段结束点
     * @param decryptListener 解密任务监听器
     */
    @SuppressWarnings("unused")
    protected void decryptFile(String downloadPath, String encryption, String secretKey, long rangeBegin, long rangeEnd, IDecryptListener decryptListener) throws Exception{
        // Same path, listener, algorithm and key checks as the whole-file decryptFile, then range
        // checks.
        if(TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(downloadPath.trim())){
            throw new Exception("localPath must not be null");
        }

        File file = new File(downloadPath);
        if(!file.exists()){
            throw new Exception("localPath file no exists");
        }

        if(decryptListener == null){
            throw new Exception("decryptListener must not be null");
        }

        if(TextUtils.isEmpty(encryption) || TextUtils.isEmpty(encryption.trim())){
            throw new Exception("encryption must not be null");
        }

        if(!DecryptorFactory.getInstance().getEncryptions().contains(encryption)){
            throw new Exception(String.format("encryption has to be one of '%s'", DecryptorFactory.getInstance().getEncryptions()));
        }

        if(!encryption.equals("none")&&(TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(secretKey.trim()))){
            throw new Exception("encryption and secretKey mismatching");
        }

        // Range rules: begin ≥ 0, end > 0, begin ≤ end. begin 10, end 10 passes; begin 0, end 0
        // fails on end; begin 20, end 10 fails on order.
        if(rangeBegin < 0){
            throw new Exception("rangeBegin has to be greater than or equal to 0");
        }

        if(rangeEnd <= 0){
            throw new Exception("rangeEnd has to be greater than 0");
        }

        if(rangeBegin > rangeEnd){
            throw new Exception("rangeEnd has to be greater than or equal rangeBegin");
        }
        // The range and algorithm go to DecryptByRangeTask, which runs on a new thread; this
        // method returns right after starting it.
        DecryptByRangeTask task = new DecryptByRangeTask(downloadPath, encryption, secretKey, rangeBegin, rangeEnd, decryptListener);
        new Thread(task).start();

    }

    /**
     * 下载文件
     *
     * @param serviceName  服务名称
     * @param tempUrl      临时地址
     * @param localPath    本地路径
     * @param isCheckMd5   是否进行md5校验
     * @param encryption   加密算法名称
     * @param secretKey    密钥
     * @param progressTask 下载任务
     * @param decodeTask   解密任务
     * @return taskId
     */
    @SuppressWarnings({"unused", "UnusedAssignment"})
    protected String downloadByTempUrl(String serviceName, String tempUrl, String localPath, boolean isCheckMd5, String encryption, String secretKey, IBytesDownLoadProcessListener progressTask, IDecryptListener decodeTask) {
        // The key ignores encryption and key, so a request for the same URL and path joins a
        // running task whatever algorithm it names.
        String taskId = new DefaultKeyGenerator().generate(tempUrl, localPath, true);
        // Both listeners are required; if either is null the call returns "" without notifying
        // anyone.
        if (progressTask == null || decodeTask == null)
            return "";
        if (TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(serviceName.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("serviceName must not be null"));
            return taskId;
        }

        if (TextUtils.isEmpty(tempUrl) || TextUtils.isEmpty(tempUrl.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("tempUrl must not be null"));
            return taskId;
        }

        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(localPath.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("localPath must not be null"));
            return taskId;
        }

        // Only emptiness is checked before the lookup, so a blank name like " " reaches the list
        // check and fails there with the list of accepted names.
        if (TextUtils.isEmpty(encryption)) {
            progressTask.onNotifyFail(taskId, new Exception("encryption isEmpty"));
            return taskId;
        }

        if (!DecryptorFactory.getInstance().getEncryptions().contains(encryption)) {
            progressTask.onNotifyFail(taskId, new Exception(String.format("encryption has to be one of '%s'", DecryptorFactory.getInstance().getEncryptions())));
            return taskId;
        }

        // As in decryptFile, "none" is the only algorithm allowed with a missing or blank key.
        if (!encryption.equals("none") && (TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(secretKey.trim()))) {
            progressTask.onNotifyFail(taskId, new Exception("encryption and secretKey mismatching"));
            return taskId;
        }

        // Deduplication comes after all validation, so invalid requests never join a running task.
        if (DataTransfer.getInstance().isTaskExist(taskId)) {
            if (mDataProcessListenerMap.containsKey(taskId)) {
                mDataProcessListenerMap.get(taskId).addProcessListener(progressTask);
            } else {
                DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
                dataProcessListener.addProcessListener(progressTask);
                mDataProcessListenerMap.put(taskId, dataProcessListener);
            }
            return taskId;
        }

        if (mDataProcessListenerMap.containsKey(taskId)) {
            mDataProcessListenerMap.remove(taskId);
        }

        // Unlike the plain temp-URL download, the processor receives the algorithm, key and decode
        // listener, so decryption is configured with the download.
        DownloadDataProcessorByProtect dataProcessor = new DownloadDataProcessorByProtect(serviceName, isCheckMd5, encryption, secretKey, progressTask, decodeTask);
        FileDownLoaderByProtect downloader = new FileDownLoaderByProtect(serviceName);

        DataProcessOptions p = new DataProcessOptions.Builder().dataProcessor(dataProcessor).fileDownloader(downloader).build();

        DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
        dataProcessListener.addProcessListener(progressTask);
        String dowTaskId;
        try {
            // A failure here returns "" after notifying the progress listener; the decode listener
            // is not told.
            dowTaskId = DataTransfer.getInstance().downFile(tempUrl, localPath, dataProcessListener, p);
        } catch (Exception e) {
            progressTask.onNotifyFail(taskId, e);
            return "";
        }
        // Only the progress side is recorded; the map entry holds the progress listener, not
        // decodeTask.
        mDataProcessListenerMap.put(dowTaskId, dataProcessListener);

        return dowTaskId;
    }

    /**
     * 解密文件
     *
     * @param downloadPath  待解密文件地址
     * @param decryptListener 解密任务
     * @throws Exception 异常
     */
    @SuppressWarnings("unused")
    protected void decryptFile(String downloadPath, IDecryptListener decryptListener) throws Exception {
        // Same path and listener checks as the other decryptFile forms, with no algorithm or key
        // checks.
        if (TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(downloadPath.trim())) {
            throw new Exception("localPath must not be null");
        }

        File file = new File(downloadPath);
        if (!file.exists()) {
            throw new Exception("localPath File no exists");
        }

        if (decryptListener == null) {
            throw new Exception("decryptListener must not be null");
        }

        // Null algorithm and key are passed to DecryptTask; the method returns once the thread
        // starts.
        DecryptTask task = new DecryptTask(downloadPath, null, null, decryptListener);
        new Thread(task).start();
    }

    /**
     * 解密文件
     *
     * @param downloadPath  待解密文件地址
     * @param rangeBegin    开始端
     * @param rangeEnd      结束端
     * @param decryptListener 解密任务
     * @throws Exception 异常
     */
    @SuppressWarnings("unused")
    protected void decryptFile(String downloadPath, long rangeBegin, long rangeEnd, IDecryptListener decryptListener) throws Exception {
        if (TextUtils.isEmpty(downloadPath) || TextUtils.isEmpty(downloadPath.trim())) {
            throw new Exception("localPath must not be null");
        }

        File file = new File(downloadPath);
        if (!file.exists()) {
            throw new Exception("localPath File no exists");
        }

        if (decryptListener == null) {
            throw new Exception("decryptListener must not be null");
        }

        // Range rules as before: begin ≥ 0, end > 0, begin ≤ end.
        if (rangeBegin < 0) {
            throw new Exception("rangeBegin has to be greater than or equal to 0");
        }

        if (rangeEnd <= 0) {
            throw new Exception("rangeEnd has to be greater than 0");
        }

        if (rangeBegin > rangeEnd) {
            throw new Exception("rangeEnd has to be greater than or equal rangeBegin");
        }
        // DecryptByRangeTask gets null algorithm and key with the range; the method returns right
        // after the thread starts.
        DecryptByRangeTask task = new DecryptByRangeTask(downloadPath, null, null, rangeBegin, rangeEnd, decryptListener);
        new Thread(task).start();
    }


    /**
     * 下载文件
     *
     * @param serviceName  服务名称
     * @param tempUrl      临时地址
     * @param localPath    本地路径
     * @param isCheckMd5   是否进行md5校验
     * @param progressTask 下载任务
     * @param decodeTask   解密任务
     * @return taskId
     */
    protected String downloadByTempUrl(String serviceName, String tempUrl, String localPath, boolean isCheckMd5, IBytesDownLoadProcessListener progressTask, IDecryptListener decodeTask) {
        // Same key scheme as the other temp-URL downloads, so requests with and without decryption
        // to the same path share a task.
        String taskId = new DefaultKeyGenerator().generate(tempUrl, localPath, true);
        // Both listeners are required here; a missing one returns "".
        if (progressTask == null || decodeTask == null)
            return "";
        if (TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(serviceName.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("serviceName must not be null"));
            return taskId;
        }

        if (TextUtils.isEmpty(tempUrl) || TextUtils.isEmpty(tempUrl.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("tempUrl must not be null"));
            return taskId;
        }

        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(localPath.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("localPath must not be null"));
            return taskId;
        }

        // Joins an existing task with the same URL and path.
        if (DataTransfer.getInstance().isTaskExist(taskId)) {
            if (mDataProcessListenerMap.containsKey(taskId)) {
                mDataProcessListenerMap.get(taskId).addProcessListener(progressTask);
            } else {
                DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
                dataProcessListener.addProcessListener(progressTask);
                mDataProcessListenerMap.put(taskId, dataProcessListener);
            }
            return taskId;
        }

        if (mDataProcessListenerMap.containsKey(taskId)) {
            mDataProcessListenerMap.remove(taskId);
        }

        // The processor gets null algorithm and key but a non-null decodeTask, the middle case
        // between the plain and the keyed temp-URL downloads.
        DownloadDataProcessorByProtect dataProcessor = new DownloadDataProcessorByProtect(serviceName, isCheckMd5, null, null, progressTask, decodeTask);
        FileDownLoaderByProtect downloader = new FileDownLoaderByProtect(serviceName);

        DataProcessOptions p = new DataProcessOptions.Builder().dataProcessor(dataProcessor).fileDownloader(downloader).build();

        DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
        dataProcessListener.addProcessListener(progressTask);
        String dowTaskId;
        try {
            // Four-argument downFile as on the other temp-URL routes; failure returns "" after
            // notifying.
            dowTaskId = DataTransfer.getInstance().downFile(tempUrl, localPath, dataProcessListener, p);
        } catch (Exception e) {
            progressTask.onNotifyFail(taskId, e);
            return "";
        }
        // Map entry keyed by the id DataTransfer returned.
        mDataProcessListenerMap.put(dowTaskId, dataProcessListener);

        return dowTaskId;
    }
    /**
     * 下载文件指定范围
     *
     * @param serviceName 服务名称
     * @param tempUrl     文件临时地址
     * @param rangeBegin  下载范围起始点
     * @param rangeEnd    下载范围结束点
     * @param progressTask 文件下载任务
     * @return taskId
     */
    @SuppressWarnings("unused")
    protected String downloadByTempUrl(String serviceName, String tempUrl, long rangeBegin, long rangeEnd, IBytesDownLoadProcessListener progressTask) {
        // Range downloads key the task on tempUrl and the range (in the local part). Two requests
        // for different ranges of the same URL are separate tasks; the same range shares one
        // transfer.
        String taskId = new DefaultKeyGenerator().generate(tempUrl, tempUrl + "#" + rangeBegin + "-" + rangeEnd, true);
        // With no listener this variant returns the computed key and starts nothing.
        if(progressTask==null)
            return taskId;
        // Service name and URL must be non-blank; failures notify the listener and return the key.
        if (TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(serviceName.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("serviceName must not be null"));
            return taskId;
        }

        if (TextUtils.isEmpty(tempUrl) || TextUtils.isEmpty(tempUrl.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("tempUrl must not be null"));
            return taskId;
        }

        // Range rules: begin ≥ 0, end > 0, begin ≤ end; e.g. 0–0 fails on end, 5–5 passes, 9–3
        // fails on order.
        if (rangeBegin < 0) {
            progressTask.onNotifyFail(taskId, new Exception("rangeBegin has to be greater than or equal to 0"));
            return taskId;
        }

        if (rangeEnd <= 0) {
            progressTask.onNotifyFail(taskId, new Exception("rangeEnd has to be greater than 0"));
            return taskId;
        }

        if (rangeBegin > rangeEnd) {
            progressTask.onNotifyFail(taskId, new Exception("rangeEnd has to be greater than or equal rangeBegin"));
            return taskId;
        }

        // Deduplication uses the range-bearing key, so only a request for the same URL and range
        // joins.
        if (DataTransfer.getInstance().isTaskExist(taskId)) {
            if (mDataProcessListenerMap.containsKey(taskId)) {
                mDataProcessListenerMap.get(taskId).addProcessListener(progressTask);
            } else {
                DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
                dataProcessListener.addProcessListener(progressTask);
                mDataProcessListenerMap.put(taskId, dataProcessListener);
            }
            return taskId;
        }

        if (mDataProcessListenerMap.containsKey(taskId)) {
            mDataProcessListenerMap.remove(taskId);
        }

        // The range processor gets no algorithm, key, decrypt listener or service name; only the
        // downloader is built from serviceName.
        DownloadDataProcessorByRange dataProcessor = new DownloadDataProcessorByRange(null, null, rangeBegin, rangeEnd, progressTask, null);
        FileDownLoaderByProtect downloader = new FileDownLoaderByProtect(serviceName);

        DataProcessOptions p = new DataProcessOptions.Builder().dataProcessor(dataProcessor).fileDownloader(downloader).build();

        DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
        dataProcessListener.addProcessListener(progressTask);
        String dowTaskId;
        try {
            // tempUrl with the range is passed in the local-path position, since range data is
            // handed to the listener rather than saved to a named file.
            dowTaskId = DataTransfer.getInstance().downFile(tempUrl, tempUrl + "#" + rangeBegin + "-" + rangeEnd, dataProcessListener, p);
        } catch (Exception e) {
            progressTask.onNotifyFail(taskId, e);
            return "";
        }
        // Recorded under the id DataTransfer returned, like the whole-file routes.
        mDataProcessListenerMap.put(dowTaskId, dataProcessListener);
        return dowTaskId;
    }

    /**
     * 下载文件指定范围
     *
     * @param serviceName   服务名称
     * @param tempUrl       文件临时地址
     * @param encryption    加密算法名称
     * @param secretKey     密钥
     * @param rangeBegin    下载范围起始点
     * @param rangeEnd      下载范围结束点
     * @param progressTask  文件下载任务
     * @param decryptListener 解密任务
     * @return taskId
     */
    @SuppressWarnings({"UnusedAssignment", "unused"})
    protected String downloadByTempUrl(String serviceName, String tempUrl, String encryption, String secretKey, long rangeBegin, long rangeEnd, IBytesDownLoadProcessListener progressTask, IDecryptListener decryptListener) {
        // The key includes URL and range but not algorithm or key, so a request for a range
        // already being fetched joins that task whatever encryption it names.
        String taskId = new DefaultKeyGenerator().generate(tempUrl, tempUrl + "#" + rangeBegin + "-" + rangeEnd, true);
        // Both listeners are required; a missing one returns "" without notifying.
        if(progressTask == null || decryptListener == null)
            return "";
        if (TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(serviceName.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("serviceName must not be null"));
            return taskId;
        }

        if (TextUtils.isEmpty(tempUrl) || TextUtils.isEmpty(tempUrl.trim())) {
            progressTask.onNotifyFail(taskId, new Exception("tempUrl must not be null"));
            return taskId;
        }

        // Algorithm checks run before range checks, so a request with both a bad algorithm and a
        // bad range reports the algorithm error.
        if (TextUtils.isEmpty(encryption)) {
            progressTask.onNotifyFail(taskId, new Exception("encryption isEmpty"));
            return taskId;
        }

        if (!DecryptorFactory.getInstance().getEncryptions().contains(encryption)) {
            progressTask.onNotifyFail(taskId, new Exception(String.format("encryption has to be one of '%s'", DecryptorFactory.getInstance().getEncryptions())));
            return taskId;
        }

        // Any algorithm other than "none" needs a non-blank key.
        if (!encryption.equals("none") && (TextUtils.isEmpty(secretKey) || TextUtils.isEmpty(secretKey.trim()))) {
            progressTask.onNotifyFail(taskId, new Exception("encryption and secretKey mismatching"));
            return taskId;
        }

        // Range rules: begin ≥ 0, end > 0, begin ≤ end.
        if (rangeBegin < 0) {
            progressTask.onNotifyFail(taskId, new Exception("rangeBegin has to be greater than or equal to 0"));
            return taskId;
        }

        if (rangeEnd <= 0) {
            progressTask.onNotifyFail(taskId, new Exception("rangeEnd has to be greater than 0"));
            return taskId;
        }

        if (rangeBegin > rangeEnd) {
            progressTask.onNotifyFail(taskId, new Exception("rangeEnd has to be greater than or equal rangeBegin"));
            return taskId;
        }

        // Joins a running task with the same URL and range.
        if (DataTransfer.getInstance().isTaskExist(taskId)) {
            if (mDataProcessListenerMap.containsKey(taskId)) {
                mDataProcessListenerMap.get(taskId).addProcessListener(progressTask);
            } else {
                DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
                dataProcessListener.addProcessListener(progressTask);
                mDataProcessListenerMap.put(taskId, dataProcessListener);
            }
            return taskId;
        }

        if (mDataProcessListenerMap.containsKey(taskId)) {
            mDataProcessListenerMap.remove(taskId);
        }

        // The range processor gets the algorithm, key, range, progress listener and decrypt
        // listener, so the fetched range can be decrypted.
        DownloadDataProcessorByRange dataProcessor = new DownloadDataProcessorByRange(encryption, secretKey, rangeBegin, rangeEnd, progressTask, decryptListener);
        FileDownLoaderByProtect downloader = new FileDownLoaderByProtect(serviceName);

        DataProcessOptions p = new DataProcessOptions.Builder().dataProcessor(dataProcessor).fileDownloader(downloader).build();

        DownloadDataProcessListener dataProcessListener = new DownloadDataProcessListener();
        dataProcessListener.addProcessListener(progressTask);
        String dowTaskId;
        try {
            // Same synthetic URL-plus-range string as the key, given in the local-path position as
            // in the plain range download.
            dowTaskId = DataTransfer.getInstance().downFile(tempUrl, tempUrl + "#" + rangeBegin + "-" + rangeEnd, dataProcessListener, p);
        } catch (Exception e) {
            progressTask.onNotifyFail(taskId, e);
            return "";
        }
        // Map entry keyed by the id DataTransfer returned; the decrypt listener is not recorded in
        // the map.
        mDataProcessListenerMap.put(dowTaskId, dataProcessListener);
        return dowTaskId;
    }
}
