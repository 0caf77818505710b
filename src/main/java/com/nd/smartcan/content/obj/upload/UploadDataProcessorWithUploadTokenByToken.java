/*
 * Runs one direct upload of a local file, authorised by a token fetched from an IGetToken source,
 * after an upload token string has been supplied in the info map. processData validates the
 * metadata and checks the file may be uploaded. It then refreshes a persisted task record keyed by
 * URL and file path, and reads the service configuration. Only when that configuration's "direct"
 * strategy has uploadDirect equal to 1 does uploadByPlatForm fetch token, policy and date, build
 * the signed URL and pass the file to a token-based S3 adapter that chooses single or multipart
 * upload. Failures other than stop or pause are recorded on the task before being rethrown.
 */
package com.nd.smartcan.content.obj.upload;

import android.text.TextUtils;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.authorize.TokenInfo;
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
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.assist.keying.IKeyGenerator;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.util.Map;

/**
 * UploadDataProcessor是供上传任务使用
 * 
 */
public class UploadDataProcessorWithUploadTokenByToken implements IDataProcessor {

	private static final String TAG = UploadDataProcessorWithUploadTokenByToken.class
			.getSimpleName();
	/**
	 * Written into every task record as its tag.
	 */
	private String tag;
	/**
	 * Produces the task id from URL and file path, so the same pair always maps to the same stored
	 * record.
	 */
	private IKeyGenerator keyGenerator = new DefaultKeyGenerator();

	/**
	 * Decides whether the local file may be uploaded at all; checked before it is hashed.
	 */
	private IGetFile iGetFile = new GetFileImpl();
	/**
	 * Asked for the upload token in uploadByPlatForm, and also handed to the adapter.
	 */
	private IGetToken iGetToken;
	private INotify iNotify;
	/**
	 * Only the request-based constructor sets this; UrlUtils.getUrlParam reads it when the query
	 * string is built.
	 */
	private UploadRequest uploadRequest;

	public UploadDataProcessorWithUploadTokenByToken(UploadRequest uploadRequest) {
		this.uploadRequest = uploadRequest;
		this.tag = uploadRequest.getTag();
		this.iGetToken = uploadRequest.getiGetToken();
		this.iNotify = uploadRequest.getiNotify();
	}

	/**
	 * @param tag
	 * @param iGetToken token获取接口
	 * @param iNotify 过期通知接口
	 */
	public UploadDataProcessorWithUploadTokenByToken(String tag, IGetToken iGetToken, INotify iNotify) {
		// uploadRequest stays null when this constructor is used.
		this.tag = tag;
		this.iGetToken = iGetToken;
		this.iNotify = iNotify;

	}

	@Override
	public final Object onPreExecute() {
		return null;
	}

	@Override
	public final Object onPostExecute(Object result) {
		return result;
	}

	@Override
	public final Object processData(String url, String filePath, IDataProcessListenerForAdapter listenerForAdapter,
									Object progressObj, Map<String, Object> info, Object autoTaskEntityId) throws Exception {
		String serviceName = null;
		String name = null;
		String path = null;
		int scope = 0;

//	_   _   _  _  _  _  _  _  _  _	
//	|          上传特有          |	
//	 -   -   - -- -- -- -- -- -- - 
		String uploadTokenStr = null;
		
		// A null info skips every check, leaving serviceName, name, path and uploadTokenStr null
		// and scope 0.
		if(info != null){
			serviceName = info.get("serviceName") != null ? info.get("serviceName").toString() : null;
			if (serviceName == null || serviceName.equals("")) {
				throw new Exception("serviceName must not be null");
			}
			name = info.get("name") != null ? info.get("name").toString() : null;
			if (name == null || name.equals("")) {
				throw new Exception("name must not be null");
			}
			path = info.get("path") != null ? info.get("path").toString() : null;
			if (path == null || path.equals("")) {
				throw new Exception("path must not be null");
			}
			if(info.get("scope") != null){
				// Integer.parseInt turns "1" into 1 and throws NumberFormatException for
				// non-numeric text.
				scope = Integer.parseInt(info.get("scope").toString());
			}
			//--------------特有--------------
			uploadTokenStr = info.get("uploadTokenStr") != null ? info.get("uploadTokenStr").toString() : null;
			// Both null and "" are rejected here.
			if(TextUtils.isEmpty(uploadTokenStr)){
				throw new Exception("uploadTokenStr must not be null");
			}
			//-----------------------------------
		}

		File localfile = new File(filePath);
		if (!iGetFile.isShouldUpLoad(AppContextUtils.getContext(), localfile)) {
			throw new Exception(
					"file is not allow to upload");
		}


		// Stored as the record's sign and compared on later runs to notice that the file has
		// changed.
		String localSign = Md5.getFileMD5(localfile); // 本地文件的签名	
		String taskId = keyGenerator.generate(url, filePath, false);
		TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId,
				1);
		// If the stored MD5 differs from the current one or the scope changed, the old record is
		// removed; an unchanged record is kept and reset by createOrUpdateTaskRecord.
		if (taskRecord != null) {
			if (!taskRecord.getSign().equals(localSign)
					|| taskRecord.getScope() != scope) {
				TaskOrmDao.delete(taskId);
			}
		}
		
		// 创建或更新任务记录
		createOrUpdateTaskRecord(taskId, serviceName, scope, url, filePath, localSign);

		UploadRestDAO dao = new UploadRestDAO();
		// 获取服务的配置信息
		ServiceConfig config = dao.getServiceConfig(serviceName);
		// Without a config, a "direct" strategy or an uploadDirect of 1, no upload happens and ""
		// is returned.
		if(config != null){
			Map<String,Object> map = config.getStrategies();
			if(map!=null && map.containsKey("direct")){
				Map<String,Object> subMap = (Map<String, Object>) map.get("direct");
				// uploadDirect, when present, must parse as an integer, and only the value 1 leads
				// to an upload.
				if(subMap!=null && subMap.get("uploadDirect")!=null && Integer.parseInt(subMap.get("uploadDirect").toString())==1){
//	_   _   _  _  _  _  _  _  _  _	
//	   		直接上传到平台								
//	 -   -   - -- -- -- -- -- -- - 
					try {
						// taskId fills the dentryId parameter and uploadTokenStr the os parameter.
						return uploadByPlatForm(localfile, uploadTokenStr, serviceName,
								name, path, listenerForAdapter, taskId, localSign, config, info);
					} catch(TaskStopException e) { //停止直接抛出
						// Stop and pause pass through without touching the record's status.
						throw e;
					} catch (TaskPauseException e) {//暂停直接抛出
						throw e;
					} catch(Exception e) { //更改失败状态
						// The fresh query makes the failure status and message land on the stored
						// row; errorInfo changes only when the exception has a message.
						TaskRecord taskRecord2 = TaskOrmDao.queryByTaskId(taskId, 1);
						if(taskRecord2 != null){
							taskRecord2.setStatus(3);
							if(e.getMessage() != null){
								taskRecord2.setErrorInfo(e.getMessage());
							}
							TaskOrmDao.updateData(taskRecord2);
						}
						throw e;
					}
				}
			}
		}

		return "";
	}

	/**
	 * 创建或更新任务记录
	 * @param taskId
	 * @param serviceName
	 * @param scope
	 * @param remotePath
	 * @param localFilePath
	 * @param md5
	 */
	private void createOrUpdateTaskRecord(String taskId, String serviceName, int scope, String remotePath, String localFilePath, String md5){
		// Same field values in both branches, with authType 2, zeroed lengths, status 1 and empty
		// errorInfo; a new row is created or the existing one updated.
		TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
		if(taskRecord == null){
			taskRecord = new TaskRecord();
			taskRecord.setTaskId(taskId);
			taskRecord.setTaskType(1);
			taskRecord.setServiceName(serviceName);
			taskRecord.setDentryId("");
			taskRecord.setScope(scope);
			taskRecord.setRemotePath(remotePath);
			taskRecord.setLocalFilePath(localFilePath);
			taskRecord.setLocalTmpFilePath("");
			taskRecord.setSignType("md5");
			taskRecord.setSign(md5);

			taskRecord.setTotalLength(0);
			taskRecord.setProcessedLength(0);
			taskRecord.setThumbSize(0);
			
			taskRecord.setTag(tag);
			taskRecord.setStatus(1);
			taskRecord.setAuthType(2);
			taskRecord.setErrorInfo("");
			taskRecord.setLastModify(System.currentTimeMillis());
			TaskOrmDao.create(taskRecord);
		}else{
			taskRecord.setTaskId(taskId);
			taskRecord.setTaskType(1);
			taskRecord.setServiceName(serviceName);
			taskRecord.setDentryId("");
			taskRecord.setScope(scope);
			taskRecord.setRemotePath(remotePath);
			taskRecord.setLocalFilePath(localFilePath);
			taskRecord.setLocalTmpFilePath("");
			taskRecord.setSignType("md5");
			taskRecord.setSign(md5);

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
	
//	_   _   _  _  _  _  _  _  _  _	
//	|          上传特有          |	
//	 -   -   - -- -- -- -- -- -- - 
	private Object uploadByPlatForm(File localFile, String os, String serviceName, 
			String name, String path, IDataProcessListenerForAdapter listener, String dentryId, String md5, ServiceConfig serviceConfig, Map<String, Object> info)
			throws Exception{
			
		// The token is requested for the UPLOAD_DIRECT type and the target path path+"/"+name; for
		// example, path "docs" and name "a.txt" give "docs/a.txt". The service name and request
		// parameters go in the last argument.
		TokenInfo tokenInfo = iGetToken.getToken(IGetToken.TokenType.UPLOAD_DIRECT, path+"/"+name, null, 
				"serviceName="+serviceName + UrlUtils.getUrlParam(uploadRequest));

        // Token, policy and date must all be present and non-empty, since each one goes into the
        // upload URL.
        if(null==tokenInfo){
            throw new Exception("tokenInfo must not be null");
        }
        String token = tokenInfo.token;
        if(null==token || token.equals("")){
            throw new Exception("token must not be null");
        }
		String policy= tokenInfo.policy;
        if(null==policy || policy.equals("")){
            throw new Exception("policy must not be null");
        }
		String date=tokenInfo.dateTime;
        if(null==date || date.equals("")){
            throw new Exception("date must not be null");
        }
        
		// Only the date is URL-encoded; token and policy are appended as returned.
		String url = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}")+ "upload/actions/direct?" + "serviceName=" 
				+ serviceName + "&token=" + tokenInfo.token + "&policy=" + tokenInfo.policy+"&date="+Utils.urlEncode(tokenInfo.dateTime);
        String fullUrl = url+UrlUtils.getUrlParam(uploadRequest);
		// A ${ContentBaseUrl} placeholder left by HostUtils is replaced with the global
		// ContentBaseUrl argument.
		if(fullUrl.contains("${ContentBaseUrl}")) {
			Object osObj = GlobalHttpConfig.getArgument("ContentBaseUrl"); 
			fullUrl = fullUrl.replace("${ContentBaseUrl}", osObj.toString());
		}
		url = fullUrl;//过滤模板
		
		
		//按平台创建上传适配器
		new PlatformAdapterBuilder();
		// The configured platform must yield an S3AdapterByToken, otherwise the cast throws
		// ClassCastException.
		S3AdapterByToken adapter = (S3AdapterByToken) PlatformAdapterBuilder.builder(
				serviceConfig.getPlatform(), PlatformAdapterBuilder.Type.TOKEN);
		// Files at or above the threshold use multipart upload with the progress listener; smaller
		// ones use one request without it, and both receive iGetToken so the adapter can fetch
		// tokens itself.
		if(localFile.length() >= PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH){
			return adapter.multipartUploadByUploadToken(serviceName, url, iGetToken, iNotify,  
					listener, name, path, info, localFile, md5, dentryId, os);
		}else{
			return adapter.uploadByUploadToken(serviceName,
					url, iGetToken, iNotify,  info, localFile, md5, dentryId, os);
		}
		
	}
	
}
