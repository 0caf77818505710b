package com.nd.smartcan.content.obj;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.nd.smartcan.content.base.authorize.IGetSession;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.bean.TaskInfo;
import com.nd.smartcan.content.obj.bean.UploadRequest;
import com.nd.smartcan.content.obj.decrypt.DecryptorFactory;
import com.nd.smartcan.content.obj.listener.IBytesDownLoadProcessListener;
import com.nd.smartcan.content.obj.listener.IDecryptListener;
import com.nd.smartcan.content.obj.listener.IDownLoadProcessListener;
import com.nd.smartcan.content.obj.listener.IUploadProcessListener;
import com.nd.smartcan.content.obj.utils.HostUtils;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * 对象存储客户端
 * 
 */
public class CSClient {

	/**
	 * 新增下载进度监听器 key为下载任务key
	 * 
	 * @throws Exception
	 */
	public static boolean addDownLoadProcessListener(String taskKey,
			IDownLoadProcessListener listener) throws Exception {
		// Registration happens on the shared CSDownLoader instance, keyed by taskKey. The boolean
		// comes back unchanged.
		return CSDownLoader.getInstance()
				.addDownloadProcessListener(taskKey, listener);
	}

	/**
	 * 新增服务到全局服务名变量集合
	 * 
	 * @param serviceName
	 */
	public static void addGlobalServiceName(String serviceName) {
		// Registers the name in state held statically by Utils, so it affects every caller in the
		// process. The name is not checked here.
		Utils.addServiceNameSet(serviceName);
	}

	/**
	 * 新增上传进度监听器 key上传任务key
	 * 
	 * @throws Exception
	 */
	public static boolean addUploadProcessListener(String taskKey,
			IUploadProcessListener listener) throws Exception {
		// Registration happens on the shared CSUploader instance, keyed by taskKey. The boolean
		// comes back unchanged.
		return CSUploader.getInstance().addUploadProcessListener(taskKey,
				listener);
	}

	/**
	 * 拷贝文件
	 * 
	 * @param serviceName
	 * @param sourcePath
	 * @param strategy
	 * @param tokenListener
	 * @param sessionListener
	 * @param targetDir
	 * @throws Exception
	 */
	public static Dentry copy(String serviceName, String sourcePath,
			int strategy, IGetToken tokenListener,
			IGetSession sessionListener, String targetDir) throws Exception {
		// Copy maps to CSObjectManager.copyByUrl.
		return CSObjectManager.getInstance().copyByUrl(serviceName, sourcePath,
				strategy, tokenListener, sessionListener, targetDir);
	}

	/**
	 * 同步创建上传token
	 * 
	 * @param serviceName
	 * @param fileName
	 * @param path
	 * @param strategy
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	public static String createUploadTokenSync(String serviceName,
			String fileName, String path, int strategy,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		// Blocks until CSUploader returns the token, so it should not run on the UI thread.
		return CSUploader
				.getInstance()
				.createUploadTokenSync(serviceName, fileName, path, strategy,
						tokenListener, sessionListener);
	}

	/**
	 * 解密文件
	 * 
	 * @param taskKey
	 * @param inputFilePath
	 *            要解密的文件路径
	 * @param outputFilePath
	 *            解密后输出的文件路径
	 * @param decryptListener
	 * @throws Exception
	 */
	public static void decryptFile(String taskKey, String inputFilePath,
			String outputFilePath, IDecryptListener decryptListener)
			throws Exception {
		// Decrypts between explicit paths. The overload below uses only the task key.
		CSDownLoader.getInstance().decryptFile(taskKey, inputFilePath,
				outputFilePath, decryptListener);
	}

	/**
	 * 通过任务taskKey解密文件
	 * 
	 * @param taskKey
	 * @param decryptListener
	 * @throws Exception
	 */
	public static void decryptFile(String taskKey,
			IDecryptListener decryptListener) throws Exception {
		// Input and output files are looked up by CSDownLoader from taskKey.
		CSDownLoader.getInstance().decryptFile(taskKey, decryptListener);
	}

	/**
	 * 通过文件fileId删除文件
	 * 
	 * @param serviceName
	 * @param fileId
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	public static void deleteById(String serviceName, String fileId,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		CSObjectManager.getInstance().deleteById(serviceName, fileId,
				tokenListener, sessionListener);
	}

	/**
	 * 通过文件路径删除文件
	 * 
	 * @param serviceName
	 * @param path
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	public static void deleteByPath(String serviceName, String path,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		CSObjectManager.getInstance().deleteByPath(serviceName, path,
				tokenListener, sessionListener);
	}

	/**
	 * 通过id异步下载文件
	 * 
	 * @param serviceName
	 * @param fileId
	 * @param dir
	 * @param fileName
	 * @param strategy
	 * @param listener
	 * @param tokenListener
	 * @param sessionListener
	 */
	public static String downloadById(String serviceName, UUID fileId,
			String dir, String fileName, int strategy,
			IDownLoadProcessListener listener, IGetToken tokenListener,
			IGetSession sessionListener) {
		return CSDownLoader.getInstance().downloadById(serviceName, fileId,
				dir, fileName, strategy, listener, tokenListener,
				sessionListener);
	}

	/**
	 * 通过id同步下载文件
	 * 
	 * @param serviceName
	 * @param fileId
	 * @param dir
	 * @param fileName
	 * @param strategy
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	public static File downloadByIdSync(String serviceName, UUID fileId,
			String dir, String fileName, int strategy,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		return CSDownLoader.getInstance().downloadByIdSync(serviceName, fileId,
				dir, fileName, strategy, tokenListener, sessionListener);
	}

	/**
	 * 通过路径异步下载文件
	 * 
	 * @param serviceName
	 * @param path
	 * @param dir
	 * @param fileName
	 * @param strategy
	 * @param listener
	 * @param tokenListener
	 * @param sessionListener
	 */
	public static String downloadByPath(String serviceName, String path,
			String dir, String fileName, int strategy,
			IDownLoadProcessListener listener, IGetToken tokenListener,
			IGetSession sessionListener) {
		return CSDownLoader.getInstance().downloadByPath(serviceName, path,
				dir, fileName, strategy, listener, tokenListener,
				sessionListener);
	}

	/**
	 * 通过路径同步下载文件
	 * 
	 * @param serviceName
	 * @param path
	 * @param dir
	 * @param fileName
	 * @param strategy
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	public static File downloadByPathSync(String serviceName, String path,
			String dir, String fileName, int strategy,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		return CSDownLoader.getInstance().downloadByPathSync(serviceName, path,
				dir, fileName, strategy, tokenListener, sessionListener);
	}

	/**
	 * 
	 * @param urlString
	 * @param dir
	 * @param fileName
	 * @param partial
	 * @param bytesDownLoadProcessListener
	 */
	public static String downloadByTempUrl(String urlString, String dir,
			String fileName, boolean partial,
			IBytesDownLoadProcessListener bytesDownLoadProcessListener) {
		// partial is passed through as given. This overload takes no decrypt listener, so nothing
		// here decrypts the result.
		return CSDownLoader.getInstance().downloadByTempUrl(urlString, dir,
				fileName, partial, bytesDownLoadProcessListener);
	}

	/**
	 * 通过临时url下载并解密文件(续传方式)
	 * 
	 * @param urlString
	 * @param dir
	 * @param fileName
	 * @param encryption
	 * @param secretKey
	 * @param listener
	 * @param decryptListener
	 */
	public static String downloadByTempUrl(String urlString, String dir,
			String fileName, String encryption, String secretKey,
			IBytesDownLoadProcessListener listener,
			IDecryptListener decryptListener) {
		// This overload always resumes (partial is true) and carries the encryption name and
		// secret key. The overload below always starts over.
		return CSDownLoader.getInstance().downloadByTempUrl(urlString, dir,
				fileName, true, encryption, secretKey, listener,
				decryptListener);
	}

	/**
	 * 通过临时url下载并解密文件(从头下载)
	 * 
	 * @param urlString
	 * @param dir
	 * @param fileName
	 * @param listener
	 * @param decryptListener
	 */
	public static String downloadByTempUrl(String urlString, String dir,
			String fileName, IBytesDownLoadProcessListener listener,
			IDecryptListener decryptListener) {
		// Always downloads from the start (partial is false). No encryption name or key is passed,
		// so decryption setup is left to CSDownLoader.
		return CSDownLoader.getInstance().downloadByTempUrl(urlString, dir,
				fileName, false, listener, decryptListener);
	}

	/**
	 * 获取object对象的下载路径
	 * 
	 * @param serviceName
	 *            服务名
	 * @param tempUrl
	 *            数据中临时路径
	 * @return object对象的完整路径
	 * @throws Exception
	 */
	public static String getDownloadURLByTempURL(String serviceName,
			String tempUrl) throws Exception {
		// Null, empty and whitespace-only names are all rejected with the same message. isEmpty
		// runs first, so trim() is never called on null.
		if (TextUtils.isEmpty(serviceName) || TextUtils.isEmpty(serviceName.trim()))
			throw new Exception("serviceName must not be null");
		// Only a trimmed copy of tempUrl is tested. The untrimmed tempUrl is what gets appended
		// below, so surrounding spaces reach the result.
		if (TextUtils.isEmpty(tempUrl) || TextUtils.isEmpty(tempUrl.trim()))
			throw new Exception("tempUrl must not be null");
		// Concatenating with "" turns the configured ContentBaseUrl into a String, and a null
		// value becomes the text "null". String.replace removes every "/v0.1/", slashes included.
		// For example, a host "H/v0.1/" with tempUrl "/f" gives "H/f", so tempUrl has to supply
		// its own leading separator.
		return HostUtils.getProtectionDownloadHost(serviceName,
				"" + GlobalHttpConfig.getArgument("ContentBaseUrl")).replace(
				"/v0.1/", "")
				+ tempUrl;
	}

	/**
	 * 通过id同步获取文件下载路径
	 * 
	 * @param serviceName
	 * @param fileId
	 * @param strategy
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	@WorkerThread
	public static String getDownloadUrlByDentryId(String serviceName,
			String fileId, int strategy, IGetToken tokenListener,
			IGetSession sessionListener) throws Exception {
		// A null version continues through the overload below, which adds a null extra and a false
		// flag.
		return getDownloadUrlByDentryId(serviceName, fileId, strategy, null,
				tokenListener, sessionListener);
	}

	/**
	 * 通过id同步获取文件下载路径
	 * 
	 * @param serviceName
	 * @param fileId
	 * @param strategy
	 * @param version
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	@WorkerThread
	public static String getDownloadUrlByDentryId(String serviceName,
			String fileId, int strategy, String version,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		// Defaults extra to null and flag to false, the same defaults getDownloadUrlByPath uses.
		return getDownloadUrlByDentryId(serviceName, fileId, strategy, version,
				null, false, tokenListener, sessionListener);
	}

	/**
	 * 通过id同步获取文件下载路径
	 * 
	 * @param serviceName
	 * @param fileId
	 * @param strategy
	 * @param version
	 * @param extra
	 * @param flag
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	@WorkerThread
	public static String getDownloadUrlByDentryId(String serviceName,
			String fileId, int strategy, String version, String extra,
			boolean flag, IGetToken tokenListener,
			IGetSession sessionListener) throws Exception {
		// Every getDownloadUrlByDentryId overload ends in this call. The doc describes it as
		// synchronous, so it blocks the calling thread.
		return CSObjectManager.getInstance().getDownloadUrlByDentryId(
				serviceName, fileId, strategy, version, extra, flag,
				tokenListener, sessionListener);
	}

	/**
	 * 通过id获取文件下载路径,不带token和session
	 * 
	 * @param serviceName
	 * @param fileId
	 * @param strategy
	 * @param version
	 * @throws Exception
	 */
	public static String getDownloadUrlByDentryId(String serviceName,
			String fileId, int strategy, String version) throws Exception {
		// Passes null token and session listeners. It then reaches CSObjectManager through the
		// same chain with a null extra and a false flag, so it blocks like the other overloads.
		return getDownloadUrlByDentryId(serviceName, fileId, strategy, version,
				null, null);
	}

	/**
	 * 通过路径同步获取文件下载路径
	 * 
	 * @param serviceName
	 * @param path
	 * @param strategy
	 * @param version
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	@WorkerThread
	public static String getDownloadUrlByPath(String serviceName, String path,
			int strategy, String version, IGetToken tokenListener,
			IGetSession sessionListener) throws Exception {
		// Defaults extra to null and flag to false before reaching CSObjectManager.
		return getDownloadUrlByPath(serviceName, path, strategy, version, null,
				false, tokenListener, sessionListener);
	}

	/**
	 * 通过路径同步获取文件下载路径
	 * 
	 * @param serviceName
	 * @param path
	 * @param strategy
	 * @param version
	 * @param extra
	 * @param flag
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	@WorkerThread
	public static String getDownloadUrlByPath(String serviceName, String path,
			int strategy, String version, String extra, boolean flag,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		// Every getDownloadUrlByPath overload ends in this call.
		return CSObjectManager.getInstance().getDownloadUrlByPath(serviceName,
				path, strategy, version, extra, flag, tokenListener,
				sessionListener);
	}

	/**
	 * 通过路径获取文件下载路径,不带token和session
	 * 
	 * @param serviceName
	 * @param path
	 * @param strategy
	 * @param version
	 * @throws Exception
	 */
	public static String getDownloadUrlByPath(String serviceName, String path,
			int strategy, String version) throws Exception {
		// Goes straight to the eight-argument overload with a null extra, a false flag and null
		// listeners. It is the same synchronous call.
		return getDownloadUrlByPath(serviceName, path, strategy, version, null,
				false, null, null);
	}

	public static String getEncryptions() {
		return DecryptorFactory.getInstance().getEncryptions();
	}

	/**
	 * 通过文件id获取document的信息
	 * 
	 * @param serviceName
	 * @param id
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	public static Dentry getById(String serviceName, String id,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		return CSObjectManager.getInstance().getById(serviceName, id,
				tokenListener, sessionListener);
	}

	/**
	 * 获取document的信息
	 * 
	 * @param serviceName
	 * @param path
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	public static Dentry getByPath(String serviceName, String path,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		return CSObjectManager.getInstance().getByPath(serviceName, path,
				tokenListener, sessionListener);
	}

	/**
	 * 根据任务taskkey获取任务信息
	 * 
	 * @param taskKey
	 * @param offset
	 */
	public static TaskInfo getTaskInfo(String taskKey, int offset) {
		// A null key returns null before TasksManager is reached, so callers get null instead of
		// an exception.
		if (taskKey == null)
			return null;
		return TasksManager.getInstance().getTaskInfo(taskKey, offset);
	}

	/**
	 * 根据任务taskkey获取下载任务信息
	 * 
	 * @param taskKey
	 */
	public static TaskInfo getTaskInfo(String taskKey) {
		// A null key returns null here, as in the two-argument overload, without asking
		// TasksManager.
		if (taskKey == null)
			return null;
		return TasksManager.getInstance().getTaskInfo(taskKey);
	}

	/**
	 * 获取下载相关的所有任务信息
	 * 
	 * @param serviceName
	 */
	public static List<TaskInfo> getTasks(String serviceName) {
		// Returns exactly what TasksManager returns for the service name. No filtering happens
		// here.
		return TasksManager.getInstance().getTasks(serviceName);
	}

	/**
	 * pos and num are passed through without any bounds check in this class.
	 */
	public static List<TaskInfo> getTasks(String serviceName, int pos,
			int num) {
		return TasksManager.getInstance().getTasks(serviceName, pos, num);
	}
	
	/**
	 * 根据path返回列表
	 * 
	 * @param serviceName
	 * @param path
	 * @param pattern
	 * @param order
	 * @param limit
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	public static List<Dentry> list(String serviceName, String path,
			String pattern, String order, Integer limit,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		return CSObjectManager.getInstance().list(serviceName, path, pattern,
				order, limit, tokenListener, sessionListener);
	}

	/**
	 * 暂停任务
	 * 
	 * @param taskKey
	 */
	public static boolean pause(String taskKey) {
		// A static TasksManager call, unlike getTaskInfo. taskKey is not checked for null here,
		// and TasksManager's result is returned unchanged.
		return TasksManager.pause(taskKey);
	}

	/**
	 * 删除下载进度监听器 key为下载任务key
	 * 
	 * @throws Exception
	 */
	public static boolean removeDownLoadProcessListener(String taskKey,
			IDownLoadProcessListener listener) throws Exception {
		// The listener is removed from the CSDownLoader registration made by
		// addDownLoadProcessListener with the same taskKey.
		return CSDownLoader.getInstance().removeDownloadProcessListener(
				taskKey, listener);
	}

	/**
	 * 删除上传监听器 key上传任务key
	 * 
	 * @throws Exception
	 */
	public static boolean removeUploadProcessListener(String taskKey,
			IUploadProcessListener listener) throws Exception {
		// The listener is removed from the CSUploader registration made by
		// addUploadProcessListener with the same taskKey.
		return CSUploader.getInstance().removeUploadProcessListener(taskKey,
				listener);
	}

	/**
	 * 停止任务
	 * 
	 * @param taskKey
	 */
	public static boolean stop(String taskKey) {
		// Same as pause: a static call with no null check on taskKey here.
		return TasksManager.stop(taskKey);
	}

	/**
	 * 尝试快速下载文件
	 * 
	 * @param md5
	 * @throws Exception
	 */
	public static File tryQuickDownload(String md5) throws Exception {
		// md5 is forwarded without a format or null check.
		return CSDownLoader.getInstance().tryQuickDownload(md5);
	}

	/**
	 * 尝试秒传
	 * 
	 * @param serviceName
	 * @param md5
	 * @param path
	 * @param strategy
	 * @param tokenListener
	 * @param sessionListener
	 * @throws Exception
	 */
	public static Dentry tryQuickUploadByMd5(String serviceName, String md5,
			String path, int strategy, IGetToken tokenListener,
			IGetSession sessionListener) throws Exception {
		// md5, path and strategy are forwarded unchanged. Whether a quick upload succeeds is
		// decided by CSUploader.
		return CSUploader.getInstance().tryQuickUploadByMd5(serviceName, md5,
				path, strategy, tokenListener, sessionListener);
	}
	
	/**
	 * 上传文件
	 * 
	 * @param uploadRequest
	 * @param listener
	 */
	public static String upload(UploadRequest uploadRequest,
			final IUploadProcessListener listener) {
		// The asynchronous counterpart of uploadSync(UploadRequest). It returns whatever string
		// CSUploader produces.
		return CSUploader.getInstance().upload(uploadRequest, listener);
	}
	/**
	 * 上传文件
	 * 
	 * @param serviceName
	 * @param filePath
	 * @param fileName
	 * @param path
	 * @param strategy
	 * @param listener
	 * @param tokenListener
	 * @param sessionListener
	 */
	public static String upload(String serviceName, String filePath,
			String fileName, String path, int strategy,
			final IUploadProcessListener listener,
			IGetToken tokenListener, IGetSession sessionListener) {
		// notify defaults to null. The nine-argument overload below forwards everything else
		// unchanged.
		return upload(serviceName, filePath, fileName, path, strategy,
				listener, tokenListener, sessionListener, null);
	}

	/**
	 * 通过UploadToken异步上传文件
	 * 
	 * @param serviceName
	 * @param uploadToken
	 * @param filePath
	 * @param fileName
	 * @param path
	 * @param strategy
	 * @param listener
	 * @param tokenListener
	 * @param sessionListener
	 * @param notify
	 */
	public static String uploadByUploadToken(String serviceName,
			String uploadToken, String filePath, String fileName, String path,
			int strategy, IUploadProcessListener listener,
			IGetToken tokenListener, IGetSession sessionListener,
			INotify notify) {
		// The caller supplies uploadToken. Nothing here creates or checks it.
		return CSUploader.getInstance().uploadByUploadToken(serviceName,
				uploadToken, filePath, fileName, path, strategy, listener,
				tokenListener, sessionListener, notify);
	}

	/**
	 * 上传字节数据
	 * 
	 * @param serviceName
	 * @param bytes
	 * @param path
	 * @param fileName
	 * @param strategy
	 * @param listener
	 * @param tokenListener
	 * @param sessionListener
	 */
	public static String upload(String serviceName, byte[] bytes,
			String path, String fileName, int strategy,
			final IUploadProcessListener listener,
			IGetToken tokenListener, IGetSession sessionListener) {
		// Byte uploads always pass a null notify. No byte overload accepts an INotify.
		return CSUploader.getInstance().upload(serviceName, bytes,
				path, fileName, strategy, listener, tokenListener,
				sessionListener, null);
	}
	
	/**
	 * 上传文件
	 * 
	 * @param serviceName
	 * @param filePath
	 * @param fileName
	 * @param path
	 * @param strategy
	 * @param listener
	 * @param tokenListener
	 * @param sessionListener
	 * @param notify
	 */
	public static String upload(String serviceName, String filePath,
			String fileName, String path, int strategy,
			final IUploadProcessListener listener,
			IGetToken tokenListener, IGetSession sessionListener,
			INotify notify) {
		return CSUploader.getInstance().upload(serviceName, filePath,
				fileName, path, strategy, listener, tokenListener,
				sessionListener, notify);
	}

	/**
	 * 异步覆盖文件
	 * 
	 * @param serviceName
	 * @param localFile
	 * @param fileId
	 * @param fileName
	 * @param strategy
	 * @param listener
	 * @param tokenListener
	 * @param sessionListener
	 */
	public static String uploadCover(String serviceName, String localFile,
			UUID fileId, String fileName, int strategy,
			final IUploadProcessListener listener,
			IGetToken tokenListener, IGetSession sessionListener) {
		// notify defaults to null. Covering by UUID goes through the overload below.
		return uploadCover(serviceName, localFile, fileId, fileName, strategy,
				listener, tokenListener, sessionListener, null);
	}

	/**
	 * 异步覆盖文件
	 * 
	 * @param serviceName
	 * @param localFile
	 * @param fileId
	 * @param fileName
	 * @param strategy
	 * @param listener
	 * @param tokenListener
	 * @param sessionListener
	 * @param notify
	 */
	public static String uploadCover(String serviceName, String localFile,
			UUID fileId, String fileName, int strategy,
			final IUploadProcessListener listener,
			IGetToken tokenListener, IGetSession sessionListener,
			INotify notify) {
		// The names differ: uploadCover maps to CSUploader.uploadCoverById.
		return CSUploader.getInstance().uploadCoverById(serviceName, localFile,
				fileId, fileName, strategy, listener, tokenListener,
				sessionListener, notify);
	}

	/**
	 * 上传覆盖
	 * 
	 * @param serviceName
	 * @param localFile
	 * @param remoteFile
	 * @param fileName
	 * @param strategy
	 * @param listener
	 * @param tokenListener
	 * @param sessionListener
	 */
	public static String uploadCoverByPath(String serviceName,
			String localFile, String remoteFile,
			String fileName, int strategy,
			final IUploadProcessListener listener,
			IGetToken tokenListener, IGetSession sessionListener) {
		// notify defaults to null. The remote path is forwarded as remoteFile.
		return uploadCoverByPath(serviceName, localFile, remoteFile, fileName,
				strategy, listener, tokenListener, sessionListener, null);
	}

	/**
	 * 上传覆盖
	 * 
	 * @param serviceName
	 * @param localFile
	 * @param remoteFile
	 * @param fileName
	 * @param strategy
	 * @param listener
	 * @param tokenListener
	 * @param sessionListener
	 * @param notify
	 */
	public static String uploadCoverByPath(String serviceName,
			String localFile, String remoteFile,
			String fileName, int strategy,
			final IUploadProcessListener listener,
			IGetToken tokenListener, IGetSession sessionListener, INotify notify) {
		return CSUploader.getInstance().uploadCoverByPath(serviceName,
				localFile, remoteFile, fileName, strategy, listener,
				tokenListener, sessionListener, notify);
	}

	/**
	 * 同步上传覆盖
	 * 
	 * @param serviceName
	 * @param localFile
	 * @param remoteFile
	 * @param fileName
	 * @param strategy
	 * @throws Exception
	 */
	public static Dentry uploadCoverByPathSync(String serviceName,
			String localFile, String remoteFile,
			String fileName, int strategy,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		// notify defaults to null before the synchronous path cover.
		return uploadCoverByPathSync(serviceName, localFile, remoteFile,
				fileName, strategy, tokenListener, sessionListener, null);
	}

	/**
	 * 同步上传覆盖
	 * 
	 * @param serviceName
	 * @param localFile
	 * @param remoteFile
	 * @param fileName
	 * @param strategy
	 * @param tokenListener
	 * @param sessionListener
	 * @param notify
	 * @throws Exception
	 */
	public static Dentry uploadCoverByPathSync(String serviceName,
			String localFile, String remoteFile,
			String fileName, int strategy,
			IGetToken tokenListener, IGetSession sessionListener, INotify notify)
			throws Exception {
		return CSUploader.getInstance().uploadCoverByPathSync(serviceName,
				localFile, remoteFile, fileName, strategy, tokenListener,
				sessionListener, notify);
	}

	/**
	 * 同步上传覆盖
	 * 
	 * @param serviceName
	 * @param localFile
	 * @param fileId
	 * @param fileName
	 * @param strategy
	 * @throws Exception
	 */
	public static Dentry uploadCoverSync(String serviceName, String localFile,
			UUID fileId, String fileName, int strategy,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		// notify defaults to null before the synchronous cover by UUID.
		return uploadCoverSync(serviceName, localFile, fileId, fileName,
				strategy, tokenListener, sessionListener, null);
	}

	/**
	 * 同步上传覆盖
	 * 
	 * @param serviceName
	 * @param localFile
	 * @param fileId
	 * @param fileName
	 * @param strategy
	 * @param tokenListener
	 * @param sessionListener
	 * @param notify
	 * @throws Exception
	 */
	public static Dentry uploadCoverSync(String serviceName, String localFile,
			UUID fileId, String fileName, int strategy,
			IGetToken tokenListener, IGetSession sessionListener, INotify notify)
			throws Exception {
		// The names differ: uploadCoverSync maps to CSUploader.uploadCoverByIdSync.
		return CSUploader.getInstance().uploadCoverByIdSync(serviceName,
				localFile, fileId, fileName, strategy, tokenListener,
				sessionListener, notify);
	}

	/**
	 * 同步上传文件，同步接口不应该在UI线程调用
	 * 
	 * @param serviceName
	 *            服务名
	 * @param localFile
	 *            本地文件路径
	 * @param remoteFile
	 *            服务端目标目录(父路径)
	 * @param fileName
	 *            上传后的文件名
	 * @param strategy
	 *            上传策略
	 * @param tokenListener
	 *            token
	 * @param sessionListener
	 *            session
	 * @throws Exception
	 */
	public static Dentry uploadSync(String serviceName, String localFile,
			String remoteFile, String fileName, int strategy,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		// notify defaults to null. As the doc says, this blocks and should not run on the UI
		// thread.
		return uploadSync(serviceName, localFile, remoteFile, fileName,
				strategy, tokenListener, sessionListener, null);
	}

	/**
	 * 同步上传文件,同步接口不应该在UI线程调用
	 * 
	 * @param serviceName
	 *            服务名
	 * @param localFile
	 *            本地文件路径
	 * @param remoteFile
	 *            服务端目标目录(父路径)
	 * @param fileName
	 *            上传后的文件名
	 * @param strategy
	 *            上传策略
	 * @param tokenListener
	 *            token
	 * @param sessionListener
	 *            session
	 * @param notify
	 * @throws Exception
	 */
	public static Dentry uploadSync(String serviceName, String localFile,
			String remoteFile, String fileName, int strategy,
			IGetToken tokenListener, IGetSession sessionListener, INotify notify)
			throws Exception {
		// Every path-based uploadSync overload ends here. It blocks until the upload finishes or
		// throws.
		return CSUploader.getInstance().uploadSync(serviceName, localFile,
				remoteFile, fileName, strategy, tokenListener, sessionListener,
				notify);
	}

	/**
	 * Synchronous as well. All parameters travel inside the UploadRequest, and nothing is checked
	 * here.
	 */
	public static Dentry uploadSync(UploadRequest uploadRequest) throws Exception {

		return CSUploader.getInstance().uploadSync(uploadRequest);

	}
	public static Dentry uploadSync(String serviceName, byte[] bytes,
			String remoteFile, String fileName, int strategy,
			IGetToken tokenListener, IGetSession sessionListener)
			throws Exception {
		// Synchronous byte upload, again with notify always null. It blocks until CSUploader
		// returns.
		return CSUploader.getInstance().uploadSync(serviceName, bytes,
				remoteFile, fileName, strategy, tokenListener, sessionListener,
				null);
	}

	/**
	 * 通过任务key解密文件的offset到offset + size部分
	 * 
	 * @param taskKey
	 * @param offset
	 * @param size
	 * @param decryptListener
	 * @throws Exception
	 */
	public static void decryptFile(String taskKey, long offset, long size,
			IDecryptListener decryptListener) throws Exception {
		// offset and size are forwarded unchecked. Following the doc above, offset 100 with size
		// 50 means the span from 100 up to 150.
		CSDownLoader.getInstance().decryptFile(taskKey, offset, size,
				decryptListener);
	}

	/**
	 * 解密inputFilePath文件的offset到offset + size部分,写入outputFilePath
	 * 
	 * @param taskKey
	 * @param inputFilePath
	 *            要解密的文件路径
	 * @param outputFilePath
	 *            解密后输出的文件路径
	 * @param offset
	 * @param size
	 * @param decryptListener
	 * @throws Exception
	 */
	public static void decryptFile(String taskKey, String inputFilePath,
			String outputFilePath, long offset, long size,
			IDecryptListener decryptListener) throws Exception {
		// Same range rule as the task-key overload, but input and output paths are given
		// explicitly.
		CSDownLoader.getInstance().decryptFile(taskKey, inputFilePath,
				outputFilePath, offset, size, decryptListener);
	}

	/**
	 * 通过url获取文件的offset到offset + size部分
	 * 
	 * @param urlString
	 * @param dir
	 * @param offset
	 * @param size
	 * @param bytesDownLoadProcessListener
	 */
	public static String downloadByTempUrl(String urlString, String dir,
			long offset, long size,
			IBytesDownLoadProcessListener bytesDownLoadProcessListener) {
		// Takes no file name. offset and size are forwarded unchecked.
		return CSDownLoader.getInstance().downloadByTempUrl(urlString, dir,
				offset, size, bytesDownLoadProcessListener);
	}

	/**
	 * 通过url获取文件的offset到offset + size部分并且解密
	 * 
	 * @param urlString
	 * @param dir
	 * @param fileName
	 * @param encryption
	 * @param offset
	 * @param size
	 * @param listener
	 * @param decryptListener
	 */
	public static String downloadByTempUrl(String urlString, String dir,
			String fileName, String encryption, long offset, long size,
			IBytesDownLoadProcessListener listener,
			IDecryptListener decryptListener) {

		// An encryption name is passed but no secret key, unlike the resuming overload that also
		// takes a key.
		return CSDownLoader.getInstance().downloadByTempUrl(urlString, dir,
				fileName, encryption, offset, size, listener, decryptListener);
	}

}
