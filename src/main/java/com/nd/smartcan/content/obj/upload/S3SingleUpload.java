/*
 * Uploads one local file to S3-style storage and returns the resulting Dentry. startUpload first
 * asks the platform adapter for an upload token. If that reply already describes a usable dentry,
 * the upload is an instant upload and stops there. Otherwise the token goes through
 * S3UploadFailover, which calls back into execute to PUT the file and into failOver to fetch a new
 * token. A VALID-token request to the valid endpoint then confirms the file. On either success
 * path the task record is updated and the notify hook runs. mDentryId, when set, switches every
 * request from path-based to id-based addressing.
 */
package com.nd.smartcan.content.obj.upload;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.authorize.TokenInfo;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.request.CsRequest;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.content.obj.failover.IExecutor;
import com.nd.smartcan.content.obj.failover.S3UploadFailover;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.content.obj.parallel.ITransferProgressListener;
import com.nd.smartcan.content.obj.parallel.TransferProgressListenerAdapter;
import com.nd.smartcan.content.obj.upload.adapter.PlatformAdapter;
import com.nd.smartcan.content.obj.utils.HostUtils;
import com.nd.smartcan.content.obj.utils.RequestUtil;
import com.nd.smartcan.content.s3.model.S3UpLoadToken;
import com.nd.smartcan.content.s3.upload.IProgressListener;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * s3单文件上传
 */
public class S3SingleUpload implements IS3Upload, IExecutor<S3UpLoadToken, S3UpLoadToken>, IProgressListener {
	
	private static final String TAG = "S3SingleUpload";
	private String mServiceName;           //服务名称
	private String mRemoteUrl;             //远程服务器地址
	private String mPath;                  //目录路径
	private String mName;                  //文件名称
	/**
	 * When non-null, every token, validation URL and VALID token addresses the file by this id
	 * instead of mPath + "/" + mName.
	 */
	private String mDentryId;              //需要覆盖文件的dentryId
	private String mMd5;                   //文件md5值
	private String mTaskId;                //任务id
	/**
	 * True skips the instant-upload attempt in startUpload, and chooses getUploadTokenByPath over
	 * getUploadToken when mDentryId is null.
	 */
	private boolean mIsCover = false;      //是否覆盖文件
	private File mLocalFile;			   //本地文件file
	private PlatformAdapter mPlatformAdapter; //其它平台流程上传方法
	private Map<String, Object> mRequestPropertyMap;//请求附加参数

	private ITransferProgressListener mListener; //进度接口
	
	private IGetToken mIGetToken;
	
	private INotify mINotify;

	/**
	 * 初始化构造函数
	 */
	private S3SingleUpload(PlatformAdapter platformAdapter, String serviceName, String remoteUrl, String name, String path, String dentryId,
			String md5, String taskId, File file, IGetToken iGetToken, INotify iNotify, IDataProcessListenerForAdapter listener,
						  Map<String, Object> requestPropertyMap, boolean isCover) {
		mPlatformAdapter = platformAdapter;
		mServiceName = serviceName;
		mRemoteUrl = remoteUrl;
		mName = name;
		mPath = path;
		mDentryId = dentryId;
		mMd5 = md5;
		mTaskId = taskId;
		mLocalFile = file;
		mIGetToken = iGetToken;
		mINotify = iNotify;
		mRequestPropertyMap = requestPropertyMap;
		mIsCover = isCover;
		// The caller's listener is wrapped here so that onProgress can report through the
		// ITransferProgressListener interface.
		mListener = new TransferProgressListenerAdapter(listener);
	}

	/**
	 * 初始化构造函数
	 */
	public S3SingleUpload(PlatformAdapter platformAdapter, String serviceName, String remoteUrl, String name, String path,
						  String md5, String taskId, File file, IGetToken iGetToken, INotify iNotify, IDataProcessListenerForAdapter listener,
						  Map<String, Object> requestPropertyMap, boolean isCover) {
		// Path-based constructor; mDentryId stays null, so requests use mPath + "/" + mName.
		this(platformAdapter, serviceName, remoteUrl, name, path, null, md5, taskId, file, iGetToken, iNotify, listener, requestPropertyMap, isCover);
	}

	/**
	 * 构造函数（覆盖文件）
	 * @param dentryId 需要覆盖文件的id
	 */
	public S3SingleUpload(PlatformAdapter platformAdapter, String serviceName, String remoteUrl, String dentryId,
						  String md5, String taskId, File file, IGetToken iGetToken, INotify iNotify, IDataProcessListenerForAdapter listener,
						  Map<String, Object> requestPropertyMap) {
		// Id-based overwrite; name and path are null and isCover is forced true, so instant upload
		// is never tried and all requests go through the dentryId branches.
		this(platformAdapter, serviceName, remoteUrl, null, null, dentryId, md5, taskId, file, iGetToken, iNotify, listener, requestPropertyMap, true);
	}

	@Override
	public Dentry startUpload() throws Exception {
		// Retry value 0 is sent as the uploadChoiceCDN parameter of the first token request.
		String tokenStr = getUploadParams(0);
		// 为非覆盖文件才能使用秒传
		if (!mIsCover) {
			// 尝试文件秒传
			Dentry dentry = tryQuickUpload(tokenStr);
			// A non-null result means the server already holds matching content, so the file is
			// not transferred and the record gets the same update as after a normal upload.
			if (dentry != null) {
				//更新任务记录
				TaskRecord record = TaskOrmDao.queryByTaskId(mTaskId, 1);
                if (record != null) {
                    record.setStatus(2);
                    record.setProcessedLength(mLocalFile.length());
					record.setTotalLength(mLocalFile.length());
                    record.setDentryId(dentry.getDentryId().toString());
                    record.setDentryInfo(JsonUtils.obj2json(dentry));
                    TaskOrmDao.updateData(record);
                }
				
				toNotify();//调用通知接口
				return dentry;
			}
		}
		
		// The wrapper starts at 0 and uses this object as its IExecutor. execute performs the PUT
		// and hands back the token it received. failOver casts its argument to Integer and uses it
		// as the uploadChoiceCDN value for a fresh token.
		S3UpLoadToken s3UpLoadToken = new S3UploadFailover<S3UpLoadToken,S3UpLoadToken>(0,this).execute(string2S3UploadToken(tokenStr));				
		Dentry dentry = null;
		// Scope defaults to 1; a "scope" entry such as "3" becomes 3, while a non-numeric entry
		// throws NumberFormatException.
		int scope = 1;
		if(mRequestPropertyMap!=null && mRequestPropertyMap.get("scope")!=null){
			scope = Integer.parseInt(mRequestPropertyMap.get("scope").toString());
		}
		//传输成功后，调用文件确认接口，告知服务端本次文件传输已完成
		String validUrl = getValidUrl(s3UpLoadToken.mINodeId.toString(),scope );
		TokenInfo tokenInfo = getValidTokenInfo(validUrl);
		// With no VALID token the confirmation request is skipped, dentry stays null and the
		// method ends in the "上传失败" exception.
		if(tokenInfo!=null && !TextUtils.isEmpty(tokenInfo.token)){
			try {
				CsRequest request = new CsRequest(validUrl);
				request.addUrlParam("token", tokenInfo.token);
				request.addUrlParam("policy", tokenInfo.policy);
				request.addUrlParam("date", tokenInfo.dateTime);
				dentry = request.request(2, Dentry.class);			
				
			} catch (ResourceException e) {
				// A failed confirmation request is only logged, so it also falls through to the
				// exception below.
				Log.e(TAG, Log.getStackTraceString(e));
			}
		}
		
		if (dentry != null) {
			//更新任务记录
			TaskRecord record = TaskOrmDao.queryByTaskId(mTaskId, 1);
            if (record != null) {
                record.setProcessedLength(mLocalFile.length());
				record.setTotalLength(mLocalFile.length());
                record.setStatus(2);
                record.setDentryId(dentry.getDentryId().toString());
                record.setDentryInfo(JsonUtils.obj2json(dentry));
                TaskOrmDao.updateData(record);
            }
			
			// The record is already saved before notifying, so a failed notify throws while the
			// record still shows status 2.
			toNotify();
			return dentry;
		}
		throw new Exception("上传失败");	
	}
	
	/** 
	 * 通知业务服务器
	 * 
	 * @throws Exception
	 */
	private void toNotify()throws Exception{
		//调用通知接口，未设置通知接口时视为成功
		boolean isSuccess = true ;
		if(mINotify != null){
			isSuccess = mINotify.toNotify();
		}
		if (!isSuccess) {
			throw new Exception("上传失败：通知业务服务器返回失败");
		}	
	}
	
	/**
	 * 获取上传凭证
	 * @throws Exception 
	 */
	protected  String getUploadParams(int retry) throws Exception{
		// The retry counter becomes the uploadChoiceCDN query value; for example, retry 1 adds
		// uploadChoiceCDN=1.
		Map<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("uploadChoiceCDN", "" + retry);			
		String uploadAddress = Utils.buildUrl(mRemoteUrl, extraParams);
		String token_url = null;
		String result = null;//token返回值
		// Id-based overwrite; UUID.fromString throws IllegalArgumentException if mDentryId is not
		// a valid UUID string.
		if(mDentryId!=null){//覆盖
			token_url = RequestUtil.urlAddTokenParams(uploadAddress, IGetToken.TokenType.UPLOAD_DIRECT, null, mDentryId, mIGetToken);
			result = mPlatformAdapter.getUploadTokenById(token_url, UUID.fromString(mDentryId), mMd5, mLocalFile.length() , mRequestPropertyMap);
		}else{
			// Both path-based branches build the same token URL and differ only in which adapter
			// method they call.
			if (mIsCover) {//覆盖上传方式
				token_url = RequestUtil.urlAddTokenParams(uploadAddress, IGetToken.TokenType.UPLOAD_DIRECT, mPath+"/"+mName, null, mIGetToken);
				result = mPlatformAdapter.getUploadTokenByPath(token_url, mName, mPath, mMd5, mLocalFile.length() , mRequestPropertyMap);
			} else {//非覆盖上传方式
				token_url = RequestUtil.urlAddTokenParams(uploadAddress, IGetToken.TokenType.UPLOAD_DIRECT, mPath+"/"+mName, null, mIGetToken);
				result = mPlatformAdapter.getUploadToken(token_url, mName, mPath, mMd5, mLocalFile.length() , mRequestPropertyMap);
			}		
		}			
		return result;	
	}
	/**
	 * 获取VALID凭证
	 * @throws Exception
	 */
	protected TokenInfo getValidTokenInfo(String validUrl)throws Exception{
		String path;//params参数
		String condition = null;//VALID
		// The query string of the validation URL becomes the token condition; for example,
		// "…/valid?serviceName=a&inodeId=b" yields "serviceName=a&inodeId=b".
		if (validUrl.contains("?")) {
			condition = validUrl.split("\\?")[1];
		}
		// Exactly one of path and dentryId is passed to getToken, matching the choice made in
		// getValidUrl.
		String dentryId = mDentryId;
		if (dentryId != null) {
			path = null;
		} else {
			path = mPath+"/"+mName;
			dentryId = null;
		}
		return mIGetToken.getToken(IGetToken.TokenType.VALID, path, dentryId, condition);
	}
	
	/**
	 * 构建文件确认接口URL
	 * @return url
	 * @throws Exception 
	 */
	protected String getValidUrl(String inodeId, int scope ) throws Exception{
		
		// These parameters are the same ones that getValidTokenInfo later reads back out of the
		// query string as its condition.
		Map<String, String> extraParams = new HashMap<String, String>();		
		extraParams.put("serviceName", mServiceName);	
		extraParams.put("inodeId", inodeId);
		extraParams.put("scope", ""+scope);
		String dentryId = mDentryId;
		if (dentryId != null) {
			extraParams.put("dentryId", dentryId);
		} else {
			extraParams.put("path", mPath+"/"+mName);
		}
		//构建URL		
		String url = HostUtils.getApiHost(mServiceName,"${ContentBaseUrl}")
				+ "dentries/actions/valid";	
		// The validation URL is the service's API host plus "dentries/actions/valid", with the
		// parameters above appended by Utils.buildUrl.
		return  Utils.buildUrl(url, extraParams);
	}
		
	// ProgressListener
	@Override
	public void onProgress(byte[] context, long totalSize, long writeSize, long size) {
		if(mListener != null){
			// The parameters are reordered when forwarded: size goes third and writeSize goes
			// fourth, and the last argument is null.
			mListener.onProgressChange(context,totalSize,size,writeSize,null);

		}		
	}
	
	@Override
	public S3UpLoadToken execute(S3UpLoadToken token) throws Exception {
		// The same token is returned so that startUpload can read mINodeId from the failover
		// result.
		uploadCore(token);	
		return token;
	}
		
	@Override
	public S3UpLoadToken failOver(Object failOverInfo) throws Exception {
		String result = null;
		// The failover info must be an Integer; any other type throws ClassCastException.
		result = getUploadParams((Integer)failOverInfo);
		return string2S3UploadToken(result);
	}	
	
	@Override
	public Dentry tryQuickUpload(String params) {
		JSONObject jsonObject = null;
		try {
			// A reply that is not JSON means no instant upload, and the caller proceeds to the
			// normal PUT.
			jsonObject = new JSONObject(params);
		} catch (JSONException e) {

			e.printStackTrace();
			return null;
		}
		Dentry ret = null;
		if (jsonObject.has("dentry_id")) {
			try {
				// A mapping IOException leaves ret null, so the method returns null.
				ret = JsonUtils.json2pojo(params, Dentry.class);
			} catch (IOException e) {

				e.printStackTrace();
			}
			// 仅类型为2且未失效的dentry视为秒传成功
			if (ret != null && ret.getType() == 2 && ret.getValid() != -1) {
				return ret;
			}
		}
		return null;
	}
	//将json字符串转换为S3UpLoadToken对象
	private S3UpLoadToken string2S3UploadToken(String value) throws ResourceException{	
		// Parse failures surface as ResourceException, which stops startUpload or failOver.
		return ClientResourceUtils.stringToObj(value, S3UpLoadToken.class);
	}
	
	protected  String uploadCore(S3UpLoadToken token) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();//保存参数信息
		// If the token or its upload params are null, the map stays empty and putObject is still
		// called with it.
		convertUploadData(token, map);
		String result = null;
		// Passing this as the progress listener routes the uploader's progress callbacks through
		// onProgress to mListener.
		result = mPlatformAdapter.mS3UpLoader.putObject(map, mLocalFile, this);	
		return result;
	}
	/**
	 * 将上传凭证中的参数写入map
	 * @param token
	 * @param map
	 */
	private void  convertUploadData(S3UpLoadToken token, Map<String, Object> map) {
		if (token == null || token.mUpLoadParams == null || map == null )
			return;	
		// The map keys are the header and request fields that putObject reads; they are copied
		// directly from the token's upload params.
		map.put("Date", token.mUpLoadParams.getmUploadDate());
		map.put("Authorization", token.mUpLoadParams.getmUploadToken());
		map.put("Url", token.mUpLoadParams.getmUploadUrl());
		map.put("Host", token.mUpLoadParams.getmUploadHost());
		
		map.put("upload_headers", token.mUpLoadParams.getUpLoadHeaders());
		map.put("upload_method", token.mUpLoadParams.getUpLoadMethod());
	}
}
