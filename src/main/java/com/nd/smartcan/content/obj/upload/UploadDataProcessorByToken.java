/*
 * Uploads a local file to a content service by token and tracks each upload in a local task table.
 * processData checks the parameters, hashes the file, derives a task id and creates or resets the
 * matching TaskRecord. It then takes one of three paths: a platform direct upload when the service
 * config enables it, a quick upload by MD5, or a chunked upload loop. The chunked loop asks the
 * server which chunks it already holds, copies each chunk to a temporary file, sends it with a
 * token it has checked, and retries one chunk up to three times in a row. Failures in the direct
 * and chunked paths mark the record failed and rethrow, while stop and pause exceptions pass
 * through without that.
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
 * 上传文件处理器-通过Token直接和拖拽服务交互上传文件
 * 
 */
public class UploadDataProcessorByToken implements IDataProcessor {
	
	private static final String TAG = UploadDataProcessorByToken.class.getSimpleName();
	
	/**
	 * 单次上传文件最大长度
	 */
	public static int DEFAULT_MAX_UPLOAD_LENGTH = 500 * 1024;
	
	/**
	 * 获取文件接口对象
	 */
	private IGetFile iGetFile = new GetFileImpl();
	
	/**
	 * Builds the task id from the task key and local path, so repeated calls for the same pair
	 * find the same TaskRecord.
	 */
	private IKeyGenerator keyGenerator = new DefaultKeyGenerator();
	
	/**
	 * 用于本地区分任务的tag
	 */
	private String tag; 
	
	/**
	 * Supplies the upload token. It is asked again before the chunk loop and after signature or
	 * expiry errors, and it is also passed to UploadRestDAO and the platform adapter.
	 */
	private IGetToken iGetToken;
	
	/**
	 * May be null. When set, its toNotify result decides whether a finished upload returns
	 * normally or becomes an exception.
	 */
	private INotify iNotify;

	/**
	 * 上传请求
	 */
	private UploadRequest uploadRequest;
	
	/**
	 * 是否需要秒传
	 */
	private boolean ifNeedQuickUpload = true;
	
	/**
	 * @param tag 用于本地区分任务的tag
	 * @param iGetToken 获取token的回调接口
	 * @param iNotify 通知业务的回调接口
	 */
	public UploadDataProcessorByToken(String tag, IGetToken iGetToken, INotify iNotify) {
		this.tag = tag;
		this.iGetToken = iGetToken;
		this.iNotify=iNotify;
	}
	
	/**
	 * 从上传请求中取出tag、获取token的回调接口和通知业务的回调接口
	 * @param uploadRequest 上传请求
	 */
	public UploadDataProcessorByToken(UploadRequest uploadRequest) {
		// Keeping the request lets its extra URL parameters be added to token and upload calls;
		// the other constructor leaves it null.
		this.uploadRequest=uploadRequest;
		this.tag = uploadRequest.getTag();
		this.iGetToken = uploadRequest.getiGetToken();
		this.iNotify=uploadRequest.getiNotify();
	}

	@Override
	public Object onPreExecute() {
		// 无需处理
		return null;
	}

	/**
	 * Both branches reset every field, with lengths set to 0, status to 1, auth type to 2 and an
	 * empty dentry id, so an earlier run's progress is not kept in the table. All lookups here use
	 * task type 1.
	 */
	private void createOrUpdateTaskRecord(String taskId, String serviceName, int scope, String remotePath,
			String localFilePath, String md5) {
		TaskRecord data = TaskOrmDao.queryByTaskId(taskId, 1);
		if(data == null){
			data = new TaskRecord();
			data.setTaskId(taskId);
			data.setTaskType(1);
			data.setServiceName(serviceName);
			data.setDentryId("");
			data.setScope(scope);
			data.setRemotePath(remotePath);
			data.setLocalFilePath(localFilePath);
			data.setLocalTmpFilePath("");
			data.setSignType("md5");
			data.setSign(md5);
			data.setTotalLength(0);
			data.setProcessedLength(0);
			data.setThumbSize(0);
			data.setTag(tag);
			data.setStatus(1);
			data.setAuthType(2);
			data.setErrorInfo("");
			data.setLastModify(System.currentTimeMillis());
			TaskOrmDao.create(data);
		} else {	
			data.setTaskId(taskId);
			data.setTaskType(1);
			data.setServiceName(serviceName);
			data.setDentryId("");
			data.setScope(scope);
			data.setRemotePath(remotePath);
			data.setLocalFilePath(localFilePath);
			data.setLocalTmpFilePath("");
			data.setSignType("md5");
			data.setSign(md5);
			data.setTotalLength(0);
			data.setProcessedLength(0);
			data.setThumbSize(0);
			data.setTag(tag);
			data.setStatus(1);
			data.setAuthType(2);
			data.setErrorInfo("");
			data.setLastModify(System.currentTimeMillis());
			TaskOrmDao.updateData(data);
		}
	}
	
	/**
	 * 执行上传操作
	 * @param serviceName 服务名称
	 * @param param 上传参数
	 * @param trialCount 尝试次数
	 * @param tokenInfo token信息
	 * @return 服务端返回结果
	 * @throws Exception
	 */
	private String doUpload(String serviceName, Map<String, Object> param, int trialCount, TokenInfo tokenInfo) throws Exception {
		// Token, policy and the URL-encoded date come from the token checked in upload, and
		// UrlUtils adds the request's extra parameters. trialCount passes this chunk's current
		// attempt number into NormalUpload.
		String url = HostUtils.getUploadHost(serviceName, "${ContentUploadBaseUrl}")+"upload?"+"serviceName="+serviceName+"&token="+tokenInfo.token+"&policy="+tokenInfo.policy+"&date="+Utils.urlEncode(tokenInfo.dateTime);
		url=url+UrlUtils.getUrlParam(uploadRequest);
		NormalUpload normalUpload = new NormalUpload(url,param);
        return normalUpload.startUpload(trialCount);		
	}

	/**
	 * 执行上传文件操作。将大文件按照规则分块，然后再执行循环上传。
	 * 
	 * @param serviceName 服务名称
	 * @param uploadFile 文件对象
	 * @param name 文件名称
	 * @param remotePath 文件上传路径
	 * @param dataProcessListenerForAdapter 侦听器
	 * @param taskId 任务id
	 * @param md5 md5信息
	 * @param scope 作用域类型
	 * @param infoJson json字符串
	 * @return 上传成功后的Dentry，失败时为null
	 */
	private Object upload(String serviceName, File uploadFile, String name, String remotePath, IDataProcessListenerForAdapter dataProcessListenerForAdapter, String taskId, String md5, int scope, String infoJson) throws Exception{
		//如果尝试次数超过三次，返回失败
		Exception excep = new Exception("尝试次数超过三次，返回失败");
		int totalCount = 0;
		
		//文件总长度
		long totalLength=uploadFile.length();
		// Number of chunks, rounded up. With a chunk length of 512000 bytes, a 1200000-byte file
		// gives ceil(2.34) = 3 chunks: [0,512000), [512000,1024000) and [1024000,1200000). An
		// empty file gives 0 chunks, so the loop never runs and the method returns null.
		int fileCount = (int) Math.ceil(totalLength * 1.0d / PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH);
		Log.d(TAG, "开始获取分块的状态");
		Map<String,Object> uploadInfoMap = new HashMap<String, Object>();
		try{
			UploadRestDAO uploadRestDAO = new UploadRestDAO();
			// Keys are chunk indexes as strings and values are the server's stored results for
			// those chunks. If this call fails, the error is only logged, the map stays empty and
			// every chunk is sent.
			Map<String, Object> uploadInfoRest = uploadRestDAO.getUploadStatus(serviceName, name, remotePath, fileCount, iGetToken);
			if(uploadInfoRest != null && !uploadInfoRest.isEmpty()){
				uploadInfoMap.putAll(uploadInfoRest);
			}	
		}catch(Exception e){
			Log.e(TAG, "获取分块的状态失败，异常信息：" + e.getMessage());
		}
		
		//上传前重新获取token，避免token失效
		TokenInfo tokenInfo=iGetToken.getToken(IGetToken.TokenType.UPLOAD_NORMAL, remotePath+"/"+name, null, "serviceName="+serviceName+UrlUtils.getUrlParam(uploadRequest));
		// The token is fetched once for the whole loop. Token, policy and date must each be
		// non-empty because doUpload puts all three into the URL.
		if(tokenInfo==null){
			throw new Exception("tokenInfo must not be null");
		}
		if(tokenInfo.token==null||tokenInfo.token.equals("")){
			throw new Exception("token must not be null");
		}
		if(tokenInfo.policy==null||tokenInfo.policy.equals("")){
			throw new Exception("policy must not be null");
		}
		if(tokenInfo.dateTime==null||tokenInfo.dateTime.equals("")){
			throw new Exception("date must not be null");
		}

		//上一次分块文件结束位置 
		long lastUpFilePos = 0;
		//分块计数，从0开始
		int chunk = 0;
		// totalCount counts failed attempts in a row at the current chunk and goes back to 0 after
		// each accepted chunk. The loop ends after three such failures or once every byte is sent.
		while (lastUpFilePos < totalLength && totalCount < 3) {
				
			//当前上传结束位置
			long endPos = lastUpFilePos + PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
			if (endPos > totalLength) {
				endPos = totalLength;
			}
			Log.d(TAG, "读取分块位置 lastUpFilePos=" + lastUpFilePos + " endPos=" + endPos);
			RandomAccessFile rText = null;
			try {
				rText = new RandomAccessFile(uploadFile.getAbsolutePath(), "r");
			} catch (FileNotFoundException e1) {
				excep = e1;
				Log.e(TAG, e1.getMessage());
				throw e1;
			}
			//获取当前分块。
			File upFile = iGetFile.getCopyFileWithName(AppContextUtils.getContext(), name,rText, lastUpFilePos, endPos);
			// The source file is opened and closed again for every chunk, retries included. A
			// close failure is only logged and kept as the exception to throw if retries run out.
			try{
				rText.close();
			}catch(IOException e){
				Log.e(TAG, e.getMessage());
				excep = e;
			}
			Log.d(TAG, "拷贝分块文件");
			// A null copy is treated as lack of local storage and fails the upload at once, with
			// no retry.
			if(upFile == null){
				throw new Exception("分包失败，本地存储空间不足");
			}
			
			//检验当前任务状态
			//停止则删除该临时文件并退出上传，暂停则删除该临时文件后退出上传
			if(dataProcessListenerForAdapter != null && dataProcessListenerForAdapter.isStop()){
				// Stop and pause are only checked between chunks, after the copy is made, so the
				// copy is deleted before the exception leaves. Stop writes status 6 to the record
				// and pause writes status 5.
				Log.d(TAG, "停止上传,删除临时文件 ");
				TaskRecord data = TaskOrmDao.queryByTaskId(taskId, 1);
				if(data != null){
					data.setStatus(6);
					TaskOrmDao.updateData(data);
				}
				iGetFile.dealWithAfterUpLoad(upFile);
				throw new TaskStopException("upload task is stop");		
			}
			if(dataProcessListenerForAdapter != null && dataProcessListenerForAdapter.isPause()){
				Log.d(TAG, "暂停上传");
				iGetFile.dealWithAfterUpLoad(upFile);
				TaskRecord data = TaskOrmDao.queryByTaskId(taskId, 1);
				if(data != null){
					data.setStatus(5);
					TaskOrmDao.updateData(data);
				}
				throw new TaskPauseException("upload task is pause");	
			}
			
			//上传分块,并判断结果
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("scope", scope);
			map.put("file", upFile);
			map.put("md5", md5);
			map.put("name", name);
			map.put("path", remotePath);
			// These values are sent as strings. For the third chunk of the example above, chunks,
			// chunk, chunkSize, size and pos are 3, 2, 176000, 1200000 and 1024000.
			map.put("chunks", String.valueOf(fileCount));
			//当前分块
			map.put("chunk", String.valueOf(chunk));
			//传当前分块大小
			map.put("chunkSize", String.valueOf(endPos - lastUpFilePos));
			//传文件总大小
			map.put("size", String.valueOf(totalLength));
			//传文件断点
			map.put("pos", String.valueOf(lastUpFilePos));
			map.put("infoJson", infoJson);
			String res = null;
			boolean flagPublish = true;
			boolean uploadRs = true;
			//服务端已有的分块直接使用其结果，不再上传
			try {
				// A chunk the server already reported is not sent. Its stored result is handled
				// like a fresh response, and flagPublish set to false suppresses the progress
				// callback for it. The temporary copy is still made and deleted.
				if (uploadInfoMap.containsKey(String.valueOf(chunk))) {
					flagPublish = false;
					res = uploadInfoMap.get(String.valueOf(chunk)).toString();
				}else{
					res = doUpload(serviceName, map, totalCount, tokenInfo);
				}
			//捕获异常，从totalCount处继续执行上传分块操作
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				excep = e;
				// Only a ResourceException whose code marks an invalid signature or an expired
				// token fetches a new token, and only while totalCount is below 2, so a third
				// attempt reuses the last token. Any failure leaves res null, and the
				// empty-response branch below counts that as a failed attempt.
				if(e instanceof ResourceException){
					ResourceException re = (ResourceException) e;
					if(re.getExtraErrorInfo() != null){
						if(re.getExtraErrorInfo().getCode().equals("CS/SIGNATURE_INVALID")||re.getExtraErrorInfo().getCode().equals("CS/TOKEN_EXPIRED")){
							if(totalCount<2){
								Log.d(TAG, "第{"+String.valueOf(chunk)+"}分块上传失败，重新获取token，原因:"+re.getExtraErrorInfo().getCode());
								tokenInfo=iGetToken.getToken(IGetToken.TokenType.UPLOAD_NORMAL, remotePath+"/"+name, null, "serviceName="+serviceName+UrlUtils.getUrlParam(uploadRequest));
								if(tokenInfo==null){
									throw new Exception("tokenInfo must not be null");
								}
								if(tokenInfo.token==null||tokenInfo.token.equals("")){
									throw new Exception("token must not be null");
								}
								if(tokenInfo.policy==null||tokenInfo.policy.equals("")){
									throw new Exception("policy must not be null");
								}
								if(tokenInfo.dateTime==null||tokenInfo.dateTime.equals("")){
									throw new Exception("date must not be null");
								}
							}
						}
					}
				}
				uploadRs = false;
			}
			try {
				// There are three outcomes. With no dentry_id and no "size" or "pos", the attempt
				// has failed. With no dentry_id but both present, the chunk is accepted. With a
				// dentry_id, the whole file is finished.
				if(!TextUtils.isEmpty(res)){
					JSONObject jsonObjectDentry= new JSONObject(res);
					boolean hasDentryInfo=jsonObjectDentry.has("dentry_id");
					//分割文件不是最后一个块...继续...
					if(!hasDentryInfo){
						// The test is a substring match on the raw response text, not a lookup of
						// JSON fields.
						if(!res.contains("size")||!res.contains("pos")){
							iGetFile.dealWithAfterUpLoad(upFile);
							Log.d(TAG, "第{"+String.valueOf(chunk)+"}分块上传失败，尝试重新上传...同时删除第{"+String.valueOf(chunk)+"}分块的临时文件");
							totalCount++;
							continue;
						}
						//保存上传分块状态
						TaskRecord data =TaskOrmDao.queryByTaskId(taskId, 1);
						if(data != null){
							// Stores endPos as the processed length, so the record shows the byte
							// offset reached so far.
							data.setProcessedLength(endPos);
							data.setTotalLength(totalLength);
							TaskOrmDao.updateData(data);
						}
						
						//只在实际上传的分块之后调用侦听器
						if(flagPublish&&dataProcessListenerForAdapter!=null&&uploadRs){
							dataProcessListenerForAdapter.onNotifyProgress(endPos, totalLength);
						}
						
						// The next chunk starts at endPos and the index goes up by one. That index
						// must stay in line with the server's chunk keys in uploadInfoMap.
						chunk++;
						lastUpFilePos = endPos;
						totalCount = 0;
					    iGetFile.dealWithAfterUpLoad(upFile);
					    Log.d(TAG, "第{"+String.valueOf(chunk)+"}分块上传成功，并删除第{"+String.valueOf(chunk)+"}分块的临时文件");
					    continue;
					}
				}
				else{
					iGetFile.dealWithAfterUpLoad(upFile);
					totalCount++;
					continue;
				}
				// Unknown JSON fields are ignored. A parse failure is a JsonProcessingException,
				// which is an IOException, so it is rethrown below instead of being retried.
				ObjectMapper mapper = new ObjectMapper();
				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				Dentry dentry;
				try {
					dentry = mapper.readValue(res.toString(), Dentry.class);
					if (dentry != null) {
						if(dentry.getINode()!=null){
							// Writes the locally computed MD5 into the inode before the Dentry is
							// stored and returned.
							dentry.getINode().setMd5(md5);
						}
						//保存结果
						TaskRecord data = TaskOrmDao.queryByTaskId(taskId, 1);
						if(data != null){
							data.setStatus(2);
							data.setProcessedLength(endPos);
							data.setTotalLength(totalLength);
							data.setDentryId(dentry.getDentryId().toString());
							data.setDentryInfo(JsonUtils.obj2json(dentry));
			                TaskOrmDao.updateData(data);
						}
						// Progress is reported as complete before the notify result is checked. If
						// toNotify returns false, the exception thrown here reaches processData,
						// which replaces status 2 with status 3.
						boolean isNotice=true;
						if(iNotify!=null){
							isNotice=iNotify.toNotify();
						}
						if(dataProcessListenerForAdapter != null){
			                dataProcessListenerForAdapter.onNotifyProgress(endPos, totalLength);
						}
						Log.d(TAG, "完整文件上传成功，删除第{"+String.valueOf(chunk)+"}分块的临时文件");
						if(!isNotice){
							throw new Exception("上传失败：通知业务服务器返回失败");
						}
						return dentry;
					}
				} finally {
					//无论结果如何都删除分块临时文件
					iGetFile.dealWithAfterUpLoad(upFile);
				}
				continue;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw e;
			}catch(JSONException e){
				excep = e;
				Log.e(TAG, e.getMessage());
				iGetFile.dealWithAfterUpLoad(upFile);
				totalCount++;
				continue;
			}
		}
		// excep holds the most recent recorded exception. If the three failures recorded none, for
		// example responses missing "size" or "pos", the initial "more than three attempts"
		// exception is thrown.
		if (totalCount >= 3) {
			throw excep;
		}
		return null;
	}
	
	private Object uploadByPlatForm(File uploadFile,String serviceName, String name, String remotePath,
			IDataProcessListenerForAdapter dataProcessListenerForAdapter, String taskId, String md5,
			ServiceConfig serviceConfig,Map<String, Object> params) throws Exception {
		// The direct URL uses the API host, not the upload host. If the placeholder is still there
		// after HostUtils, it is replaced with the ContentBaseUrl argument from GlobalHttpConfig.
		String uploadUrl = HostUtils.getApiHost(serviceName,"${ContentBaseUrl}")+"upload/actions/direct?"+"serviceName="+serviceName;
		uploadUrl=uploadUrl+UrlUtils.getUrlParam(uploadRequest);
		if(uploadUrl.contains("${ContentBaseUrl}")){
        	String contentBaseUrl=GlobalHttpConfig.getArgument("ContentBaseUrl").toString();
        	uploadUrl=uploadUrl.replace("${ContentBaseUrl}", contentBaseUrl);
        }
		PlatformAdapterBuilder adapterBuilder = new PlatformAdapterBuilder();
		// If the builder returns any other adapter type, this cast throws ClassCastException.
		S3AdapterByToken adapter = (S3AdapterByToken) adapterBuilder.builder(serviceConfig.getPlatform(), PlatformAdapterBuilder.Type.TOKEN);
		return adapter.upload(serviceName, uploadUrl, iGetToken,iNotify,dataProcessListenerForAdapter, name, remotePath, params, uploadFile, md5, taskId, serviceConfig);
	}
	
	@Override
	public Object processData(String taskKey, String objIdOrLocalPath,
			IDataProcessListenerForAdapter dataProcessListenerForAdapter,
			Object authData, Map<String, Object> params, Object args)
			throws Exception {
		String serviceName = null;
		String name =null;
		String remotePath =null;
		int scope = 0;
		String infoJson = null;
		// When params is null these checks are skipped, so serviceName, name and path stay null
		// and scope stays 0.
		if(params!=null){
			serviceName = params.get("serviceName") != null ? params.get("serviceName").toString() : null;
			if(serviceName==null||serviceName.equals("")){
				throw new Exception("serviceName must not be null");
			}
			name = params.get("name") != null ? params.get("name").toString() : null;
			if(name==null||name.equals("")){
				throw new Exception("name must not be null");
			}
			remotePath = params.get("path") != null ? params.get("path").toString() : null;
			if(remotePath==null||remotePath.equals("")){
				throw new Exception("path must not be null");
			}
			if(params.get("scope")!=null){
				// scope is parsed from its string form, so a value that is not numeric throws
				// NumberFormatException.
				scope = Integer.parseInt(params.get("scope").toString());
			}
			// infoJson must be a String or absent; any other type throws ClassCastException.
			infoJson=(String) params.get("infoJson");
		} 
		
		File uploadFile = new File(objIdOrLocalPath);
		if(!iGetFile.isShouldUpLoad(AppContextUtils.getContext(), uploadFile)){
			throw new Exception("file is not allow to upload");
		}		
		//计算md5
		String md5 = Md5.getFileMD5(uploadFile);
		//生成上传任务id
		String taskId = keyGenerator.generate(taskKey, objIdOrLocalPath, false);
		TaskRecord data = TaskOrmDao.queryByTaskId(taskId, 1);
		// A stored task is dropped when its MD5 or scope differs, so a changed file under the same
		// key starts with a new record.
		if(data!=null){
			if(!data.getSign().equals(md5)||data.getScope()!=scope){
				TaskOrmDao.delete(taskId);
			}
		}
		//创建或者更新数据库任务
		createOrUpdateTaskRecord(taskId, serviceName, scope, taskKey, objIdOrLocalPath, md5);
		
		//获取接口并判断是否支持直传
		UploadRestDAO uploadRestDAO = new UploadRestDAO();
		// The direct path is taken only when the strategies have a "direct" entry whose
		// uploadDirect value parses to 1. A null config or missing entry falls through to quick
		// upload and then chunking.
		ServiceConfig serviceConfig = uploadRestDAO.getServiceConfig(serviceName);
		if(serviceConfig!=null){
			Map<String,Map<String,Object>> strategies=serviceConfig.getStrategies();
			if(strategies!=null&&strategies.containsKey("direct")){
				Map<String,Object> direct=strategies.get("direct");
				if(direct!=null&&direct.get("uploadDirect")!=null&&Integer.parseInt(direct.get("uploadDirect").toString())==1){
					try {
						return uploadByPlatForm(uploadFile,serviceName, name, remotePath, dataProcessListenerForAdapter,taskId, md5, serviceConfig,params);
					} catch(TaskStopException ste){
						throw ste;
					} catch(TaskPauseException tpe){
						throw tpe;
					}
					catch(Exception e){
						//保存任务状态为失败状态
						TaskRecord tempRecord = TaskOrmDao.queryByTaskId(taskId, 1);
						if(tempRecord != null){
							tempRecord.setStatus(3);
							if(e.getMessage() != null){
								tempRecord.setErrorInfo(e.getMessage());
							}
							TaskOrmDao.updateData(tempRecord);
						}
						throw e;
					}
				}
			}
		}
		
		// Quick upload asks the server to create the entry from the MD5 alone. Any error is only
		// logged, and the code falls through to the chunked upload.
		if(!TextUtils.isEmpty(md5)&&ifNeedQuickUpload){
			//尝试秒传
			Object res = null;
			try {
				Log.d(TAG,"开始秒传尝试");
				Map<String, Object> tryQuickUploadMap = new HashMap<String, Object>();
				tryQuickUploadMap.put("path", remotePath);
		        tryQuickUploadMap.put("name", name);
		        tryQuickUploadMap.put("md5", md5);
		        tryQuickUploadMap.put("scope", scope);
		        tryQuickUploadMap.put("infoJson", infoJson);
		        UploadRestDAO uploadRestDAOQUICK = new UploadRestDAO();
				res = uploadRestDAOQUICK.tryQuickUpload(serviceName, tryQuickUploadMap, iGetToken);
			} catch (Exception e) {
				Log.e(TAG, "秒传失败，异常信息："+e.getMessage());
			}
			//判断秒传是否成功
			if(res!=null&&res instanceof Dentry){
				TaskRecord tempRecord = TaskOrmDao.queryByTaskId(taskId, 1);
				if(tempRecord != null){
					tempRecord.setStatus(2);
					tempRecord.setTotalLength(uploadFile.length());
					tempRecord.setProcessedLength(uploadFile.length());
					tempRecord.setDentryId(((Dentry)res).getDentryId().toString());
					tempRecord.setDentryInfo(JsonUtils.obj2json((Dentry)res));
					TaskOrmDao.updateData(tempRecord);
				}
				//触发上传通知
				boolean isNotice=true;
				if(iNotify!=null){
					isNotice=iNotify.toNotify();
				}
				// This exception is outside the try below, so the record keeps status 2 even
				// though the call fails.
				if(!isNotice){
					throw new Exception("上传失败：通知业务服务器返回失败");
				}
				return ((Dentry)res);
			}
		}
		//秒传失败后，原来的传输逻辑
		try {
			return upload(serviceName, uploadFile, name, remotePath, dataProcessListenerForAdapter,taskId, md5, scope, infoJson);
		} catch(TaskStopException ste){
			throw ste;
		} catch(TaskPauseException tpe){
			throw tpe;
		}catch(Exception e){
			//保存任务状态为失败状态
			TaskRecord tempRecord = TaskOrmDao.queryByTaskId(taskId, 1);
			if(tempRecord != null){
				tempRecord.setStatus(3);
				if(e.getMessage() != null){
					tempRecord.setErrorInfo(e.getMessage());
				}
				TaskOrmDao.updateData(tempRecord);
			}
			throw e;
		}
	}

	@Override
	public Object onPostExecute(Object data) {
		// 不需要做特殊处理，直接返回data
		return data;
	}
}
