/*
 * Uploads a local file to a content service so that it replaces a given remote path, using tokens
 * from an IGetToken, and keeps a persisted TaskRecord of the task's progress and result.
 * processData validates the options, checks that the file may be uploaded, hashes it, and creates
 * or resets the task record. It then reads the service config: when the direct strategy's
 * uploadDirect is 1 it hands the work to a token-based S3 platform adapter, otherwise it runs its
 * own chunked upload loop. That loop copies each slice to a temp file, reuses results the server
 * already holds, refreshes the token on signature or expiry errors and retries a chunk up to three
 * times. Stop and pause requests from the listener end the upload with dedicated exceptions, and
 * other failures mark the record failed and are rethrown.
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

public class UploadCoverPathDataProcessorByToken implements IDataProcessor
{

	private static final String TAG = UploadCoverPathDataProcessorByToken.class.getSimpleName();
	/**
	 * Supplies the upload permission check, the per-chunk temp copies and their deletion.
	 */
	private IGetFile iGetFile = new GetFileImpl();
	private IGetToken iGetToken;
	private INotify iNotify;
	/**
	 * Derives the task id from the remote and local paths, so the same pair maps to the same
	 * TaskRecord.
	 */
	private IKeyGenerator keyGenerator = new DefaultKeyGenerator();
	/**
	 * Written into every TaskRecord this processor creates or resets.
	 */
	private String tag;
	private UploadRequest uploadRequest;

	/**
	 * Leaves uploadRequest null, so null is what reaches UrlUtils.getUrlParam when URLs and token
	 * requests are built.
	 */
	public UploadCoverPathDataProcessorByToken( String strTag, IGetToken getToken, INotify notify) {
		tag = strTag;
		iGetToken = getToken;
		iNotify = notify;
	}

	/**
	 * Keeps the request so its URL parameters are appended to every upload URL and token request.
	 */
	public UploadCoverPathDataProcessorByToken( UploadRequest request ) {
		uploadRequest = request;
		tag = request.getTag();
		iGetToken = request.getiGetToken();
		iNotify = request.getiNotify();
	}

	/**
	 * Looks up the record by task id with type 1 and either creates it or overwrites the same
	 * fields. Both branches reset lengths to 0, status to 1 and sign to the given md5, so a
	 * repeated upload of the same pair starts from a clean record.
	 */
	private void createOrUpdateTaskRecord( String taskId, String serviceName, int scope, String remoteURL, String localFIlePath, String md5 ) {
		TaskRecord taskRecord = TaskOrmDao.queryByTaskId(taskId, 1);
		if (null == taskRecord) {
			taskRecord = new TaskRecord();
			taskRecord.setTaskId( taskId );
			taskRecord.setTaskType( 1 );
			taskRecord.setServiceName( serviceName );
			taskRecord.setDentryId( "" );
			taskRecord.setScope(scope);
			taskRecord.setRemotePath( remoteURL );
			taskRecord.setLocalFilePath( localFIlePath );
			taskRecord.setLocalTmpFilePath( "" );
			taskRecord.setSignType( "md5" );
			taskRecord.setSign( md5 );
			taskRecord.setTotalLength( 0L );
			taskRecord.setProcessedLength( 0L );
			taskRecord.setThumbSize( 0L );
			taskRecord.setTag( tag );
			taskRecord.setStatus( 1 );
			taskRecord.setAuthType( 2 );
			taskRecord.setErrorInfo("");
			taskRecord.setLastModify(System.currentTimeMillis());

			TaskOrmDao.create(taskRecord);
		} else {
			taskRecord.setTaskId( taskId );
			taskRecord.setTaskType( 1 );
			taskRecord.setServiceName( serviceName );
			taskRecord.setDentryId( "" );
			taskRecord.setScope(scope);
			taskRecord.setRemotePath( remoteURL );
			taskRecord.setLocalFilePath( localFIlePath );
			taskRecord.setLocalTmpFilePath( "" );
			taskRecord.setSignType( "md5" );
			taskRecord.setSign( md5 );
			taskRecord.setTotalLength( 0L );
			taskRecord.setProcessedLength( 0L );
			taskRecord.setThumbSize( 0L );
			taskRecord.setTag( tag );
			taskRecord.setStatus( 1 );
			taskRecord.setAuthType(2);
			taskRecord.setErrorInfo("");
			taskRecord.setLastModify(System.currentTimeMillis());

			TaskOrmDao.updateData(taskRecord);
		}
	}

	/**
	 * Sends one chunk to the upload host. The URL carries the service name, token, policy and date
	 * plus the request's own parameters; the retry count is passed on to NormalUpload.
	 */
	private String doUpload( String serviceName, Map< String, Object > params, int retrytimes, TokenInfo tokenInfo ) throws Exception {
		
		String url = HostUtils.getUploadHost(serviceName,"${ContentUploadBaseUrl}")+"upload?";
		// Only the date is URL-encoded; token and policy are appended as they are.
		String tmp = "serviceName="+serviceName+"&token="+ tokenInfo.token +"&policy="+ tokenInfo.policy +"&date="+Utils.urlEncode(tokenInfo.dateTime);
		url += tmp;
		url += UrlUtils.getUrlParam(uploadRequest);
		NormalUpload upload = new NormalUpload(url, params);
		return upload.startUpload( retrytimes );
	}

	/**
	 * Chunked upload loop. It returns the parsed Dentry when the server reports the finished file,
	 * or throws after three failed attempts on one chunk.
	 */
	private Object upload( File file, String serviceName, String userId, String filePath, IDataProcessListenerForAdapter listener, String taskId, String md5, int scope,String infoJson ) throws Exception {
		// Holds the most recent failure so it can be rethrown once the retry limit is reached;
		// this preset exception is used if no other was recorded.
		Exception ex = new Exception("尝试次数超过三次，返回失败");

		Dentry dentry = null;

		// 文件大小
		long size = file.length();
		// 当前分块序号
		int index = 0;
		// 文件上传位置
		long pos = 0L;
		// 处理长度
		long process = 0L;
		// 总的分块数
		int totalChunk = (int) Math.ceil( size * 1.0d / PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH );
		// 当前分块的重试次数
		int retry = 0;

		// With a maximum chunk length L, a 2.5L-byte file gives totalChunk = ceil(2.5) = 3. An
		// empty file gives 0, the loop never runs, and null is returned after the token checks.
		Log.d(TAG,"开始获取分块的状态");
		Map<String,Object> chunks = new HashMap<String,Object>();
		try{
			// Chunks the server already holds come back keyed by index string. A failed lookup is
			// only logged, and every chunk is then uploaded.
			Map< String, Object > jChunks = new UploadRestDAO().getUploadStatus(serviceName,userId,filePath,totalChunk,iGetToken);
			if(jChunks != null && !jChunks.isEmpty()){
				chunks.putAll(jChunks);
			}
		}catch (Exception e) {
			Log.e(TAG,"获取分块的状态失败，异常信息："+e.getMessage());
		}
		
		// One token is fetched for the whole file, keyed by filePath + "/" + userId, and is
		// replaced only when a chunk fails with a signature or expiry error.
		TokenInfo tokenInfo = iGetToken.getToken(IGetToken.TokenType.UPLOAD_NORMAL,
							filePath + "/" + userId, null , "serviceName="+ serviceName + UrlUtils.getUrlParam(uploadRequest));
		if( tokenInfo == null ) {
			throw new Exception("tokenInfo must not be null");
		}
		String token = tokenInfo.token;
		if( token == null || token.equals("") ) {
			throw new Exception("token must not be null");
		}

		String policy = tokenInfo.policy;
		if( policy == null || policy.equals("") ) {
			throw new Exception("policy must not be null");
		}

		String date = tokenInfo.dateTime;
		if( date == null || date.equals("") ) {
			throw new Exception("date must not be null");
		}

		RandomAccessFile randomFile = null;
		File tmpFile = null;

		// pos moves only when a chunk is accepted, and retry resets then, so the limit of three
		// applies to each chunk separately.
		while( pos < size && retry < 3 ) {
			// 准备开始读取文件
			long start = pos;
			long end = pos + PlatformAdapter.DEFAULT_MAX_UPLOAD_LENGTH;
			// The last chunk is clamped: with L = 100 and size = 250, the third pass reads 200 to
			// 250.
			end = (end > size) ? size : end;
			String fileName = userId;
			Log.d( TAG, "读取分块位置 lastUpFilePos=" + start + " endPos=" + end );
			try {
				// The file is reopened for each chunk and closed right after the slice is copied.
				randomFile = new RandomAccessFile(file.getAbsolutePath(), "r");
			} catch (FileNotFoundException e1) {
				ex = e1;
				Log.e(TAG, e1.getMessage());
				throw e1;
			}
			tmpFile = iGetFile.getCopyFileWithName(AppContextUtils.getContext(), fileName, randomFile, start, end);
			try {
				randomFile.close();
			} catch (IOException e) {
				ex = e;
				Log.e(TAG, e.getMessage());
			}
			Log.d( TAG, "拷贝分块文件" );

			// A null copy means the slice could not be written locally, which ends the upload at
			// once.
			if (null == tmpFile) {
				throw new Exception("分包失败，本地存储空间不足");
			}

			// 上传分块文件 检查是否需要停止上传
			if (null != listener && listener.isStop()) {
				// 删除临时文件
				Log.d(TAG, "停止上传,删除临时文件 ");

				// Stop is checked before pause. Both update the record (status 6 for stop, 5 for
				// pause) and delete the temp copy before throwing, and processData rethrows these
				// exceptions without marking the task failed.
				TaskRecord record = TaskOrmDao.queryByTaskId( taskId, 1 );
				if (null != record) {
					record.setStatus( 6 );
					TaskOrmDao.updateData(record);
				}
				iGetFile.dealWithAfterUpLoad(tmpFile);
				throw new TaskStopException("upload task is stop");
			}

			if ( null != listener && listener.isPause()) {
				// 暂停上传
				Log.d(TAG, "暂停上传");

				TaskRecord record = TaskOrmDao.queryByTaskId( taskId, 1 );
				if (null != record) {
					record.setStatus( 5 );
					TaskOrmDao.updateData(record);
				}

				iGetFile.dealWithAfterUpLoad(tmpFile);
				throw new TaskPauseException("upload task is pause");
			}

			// Chunk metadata sent with the file: total chunks, zero-based chunk index, chunk
			// length, file size and start offset.
			Map< String, Object > params = new HashMap< String, Object >();
			params.put( "scope", scope );
			params.put( "file", tmpFile );
			params.put( "filePath", filePath + "/" + userId );
			params.put( "chunks", String.valueOf( totalChunk ) );
			params.put( "chunk", String.valueOf( index ) );
			params.put( "chunkSize", String.valueOf( end - start ) );
			params.put( "size", String.valueOf( size ) );
			params.put( "pos", String.valueOf( start ) );

			params.put( "pos", String.valueOf( start ) );
			params.put( "infoJson", infoJson );
			String result = "";
			boolean needNotify = true;
			try {
				// A reused server result skips the upload and sets needNotify false, so no
				// progress callback is made for that chunk.
				if(chunks.containsKey(String.valueOf(index))){
					result = chunks.get(String.valueOf(index)).toString();
					needNotify = false;
				}else{
					result = doUpload( serviceName, params, retry, tokenInfo );
				}
			} catch( Exception e ) {
				ex = e;
				Log.e( TAG, e.getMessage() );

				// A ResourceException with no extra info, or with an error code other than the two
				// below, leaves result null, so the chunk is retried.
				if ( e instanceof ResourceException ) {
					ResourceException excep = (ResourceException) e;
					if ( excep.getExtraErrorInfo() == null ) {
						needNotify = true;
						result = null;
					} else if (
							( excep.getExtraErrorInfo().getCode().equals( "CS/SIGNATURE_INVALID" ) ||
									( ( ResourceException ) e ).getExtraErrorInfo().getCode().equals( "CS/TOKEN_EXPIRED" ) )
									&& retry < 2
					) {
						//Token过期，重新获取
						Log.d( TAG, "第{" + String.valueOf( index ) + "}分块上传失败，重新获取token，原因:" + ( (ResourceException) e ).getExtraErrorInfo().getCode() );
						// The token is refreshed only while retry < 2. Result stays empty, so this
						// still counts as a failed attempt and the chunk is re-sent with the new
						// token.
						tokenInfo = iGetToken.getToken(IGetToken.TokenType.UPLOAD_NORMAL,
									filePath + "/" + userId, null, "serviceName="+ serviceName + UrlUtils.getUrlParam(uploadRequest));
						if( tokenInfo == null ) {
							throw new Exception("tokenInfo must not be null");
						}

						token = tokenInfo.token;
						if( token == null || token.equals("") ) {
							throw new Exception("token must not be null");
						}

						policy = tokenInfo.policy;
						if( policy == null || policy.equals("") ) {
							throw new Exception("policy must not be null");
						}

						date = tokenInfo.dateTime;
						if( date == null || date.equals("") ) {
							throw new Exception("date must not be null");
						}
					} else {
						needNotify = true;
						result = null;
					}
				}
			}

			try {
				// Results are classified in order: empty means retry, a JSON object with dentry_id
				// means the file is complete, text with size and pos means the chunk was accepted,
				// and anything else means retry.
				if( TextUtils.isEmpty( result ) ) {
					iGetFile.dealWithAfterUpLoad(tmpFile);
					retry++;
				} else if ( new JSONObject(result).has("dentry_id") ) {
					try {
						// 解析Dentry
						ObjectMapper mapper = new ObjectMapper();
						mapper.disable( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
						// Unknown properties are ignored, so extra server fields do not break
						// parsing.
						dentry = mapper.readValue(result.toString(), Dentry.class );
						if( dentry != null ) {
							if( dentry.getINode() != null ) {
								// The node's md5 is overwritten with the locally computed hash.
								dentry.getINode().setMd5( md5 );
							}
							process = end;

							// The record is marked finished (status 2), with the processed length
							// set to the end of the last chunk.
							TaskRecord record = TaskOrmDao.queryByTaskId( taskId, 1 );
							if (null != record ) {
								record.setStatus( 2 );
								record.setTotalLength( size );
								record.setProcessedLength( process );

								record.setDentryId( dentry.getDentryId().toString() );
								record.setDentryInfo( JsonUtils.obj2json(dentry) );
								TaskOrmDao.updateData(record);
							}

							boolean ret = true;
							if (null != iNotify) {
								ret = iNotify.toNotify();
							}

							if (null != listener) {
								listener.onNotifyProgress(process, size);
							}

							Log.d(TAG, "完整文件上传成功，删除第{" + String.valueOf(index) + "}分块的临时文件");

							// The record and progress are already updated when a false notify
							// result makes this throw, so processData then overwrites the record
							// as failed.
							if (!ret) {
								throw new Exception("上传失败：通知业务服务器返回失败");
							}

							return dentry;
						}
					} catch( IOException e ) {
						Log.e(TAG, e.getMessage() );
						throw e;
					} finally {
						// 删除临时文件
						iGetFile.dealWithAfterUpLoad(tmpFile);
					}
				} else if(result.contains("size")&&result.contains("pos")){
					TaskRecord record = TaskOrmDao.queryByTaskId( taskId, 1 );
					if (null != record ) {
						record.setProcessedLength( end );
						record.setTotalLength( size );
						TaskOrmDao.updateData(record);
					}

					if (null != listener && needNotify) {
						listener.onNotifyProgress(end, size);
					}
					// Advancing index, resetting retry and moving pos to end together select the
					// next slice.
					index++;
					iGetFile.dealWithAfterUpLoad(tmpFile);
					Log.d( TAG, "第{" + String.valueOf( index ) + "}分块上传成功，并删除第{" + String.valueOf( index ) + "}分块的临时文件" );
					retry = 0;
					pos = end;
				} else {
					iGetFile.dealWithAfterUpLoad(tmpFile);
					Log.d( TAG, "第{" + String.valueOf( index ) + "}分块上传失败，尝试重新上传...同时删除第{"+String.valueOf( index )+"}分块的临时文件" );
					retry++;
				}
			} catch( JSONException e ) {
				// A parse failure deletes the copy and counts as one more attempt on the same
				// chunk.
				ex = e;
				Log.e( TAG, e.getMessage() );
				iGetFile.dealWithAfterUpLoad(tmpFile);
				retry++;
			}
		}

		// Reached only when one chunk failed three times in a row.
		if (retry >= 3) {
			throw ex;
		}

		// Reached without an exception only when the loop never ran (empty file).
		return dentry;
	}
	
	/**
	 * Direct upload through the platform adapter, which receives the token source, notifier,
	 * listener and all options.
	 */
	private Object uploadByPlatForm( File file, String serviceName, String userId, String filePath, IDataProcessListenerForAdapter listener, String taskId, String md5, ServiceConfig serviceConfig,Map<String,Object> optionMap) throws Exception {
		String url = HostUtils.getApiHost(serviceName, "${ContentBaseUrl}")+"upload/actions/direct?serviceName="+serviceName;
		url += UrlUtils.getUrlParam(uploadRequest);
		// 替换URL中未解析的ContentBaseUrl占位符
		if(url.contains("${ContentBaseUrl}")){
			// A placeholder the host lookup left unresolved is replaced with the ContentBaseUrl
			// argument from GlobalHttpConfig.
			url = url.replace("${ContentBaseUrl}", GlobalHttpConfig.getArgument("ContentBaseUrl").toString());
		}
		PlatformAdapterBuilder builder = new PlatformAdapterBuilder();
		// The cast requires the builder to return an S3AdapterByToken for this platform with TOKEN
		// type.
		S3AdapterByToken s3Adapter = (S3AdapterByToken) builder.builder(serviceConfig.getPlatform(), PlatformAdapterBuilder.Type.TOKEN);
		return s3Adapter.uploadCoverByPath(serviceName,url,iGetToken,iNotify,listener, userId, filePath, optionMap, file, md5, taskId, serviceConfig);
	}

	/**
	 * Nothing to prepare before processing.
	 */
	@Override
    public final Object onPreExecute() {
		return null;
	}

	/**
	 * Passes the processing result through unchanged.
	 */
	@Override
	public final Object onPostExecute(Object result) {
		return result;
	}

	/**
	 * Entry point. When option is null no validation happens, and name, path and serviceName stay
	 * null. name becomes the remote file name, appended to path.
	 */
	@Override
	public final Object processData(String remoteURL, String fileURL, IDataProcessListenerForAdapter listener, Object object,
			Map<String, Object> option, Object reserve) throws Exception {

		String serviceName = null;
		int scope = 0;
		String name = null;
		String path = null;
		String infoJson = null;
		if( option != null ) {
			// name and path are required and must be non-empty whenever options are given.
			name = option.get("name") == null ? null : option.get("name").toString();
			if( name == null || name.equals("") ) {
				throw new Exception("name must not be null");
			}

			path = option.get("path") == null ? null : option.get("path").toString();
			if( path == null || path.equals("") ) {
				throw new Exception("path must not be null");
			}
			if (null != option.get("scope")) {
				// A scope that is not an integer string throws NumberFormatException here.
				scope = Integer.parseInt(option.get("scope").toString());
			}
			if (null != option.get("serviceName")) {
				serviceName = option.get("serviceName").toString();
			}

			if (null != option.get("infoJson")) {
				// infoJson must be a String, or the cast fails.
				infoJson = (String)option.get("infoJson");
			}
		}

		File file = new File(fileURL);
		// A file the helper rejects ends processing before any task record is written.
		boolean isShouldUpLoad = iGetFile.isShouldUpLoad(AppContextUtils.getContext(), file);
		if (!isShouldUpLoad) {
			throw new Exception("file is not allow to upload");
		}

		// The md5 is recorded as the task sign and later copied into the uploaded node.
		String md5 = Md5.getFileMD5(file);
		String taskId = keyGenerator.generate( remoteURL, fileURL, false );
		createOrUpdateTaskRecord(taskId, serviceName, scope, remoteURL, fileURL, md5);

		UploadRestDAO restDAO = new UploadRestDAO();
		// A null config, a missing direct strategy or an uploadDirect other than 1 all fall
		// through to the chunked upload.
		ServiceConfig serviceConfig = restDAO.getServiceConfig(serviceName);
		
		if(serviceConfig != null){
			Map<String,Object> strategies = serviceConfig.getStrategies();
			if(strategies != null && strategies.containsKey("direct")){
				Map<String,Object> direct = (Map<String, Object>) strategies.get("direct");
				if(direct != null && direct.get("uploadDirect") != null && Integer.parseInt(direct.get("uploadDirect").toString()) == 1){
					try {
						return uploadByPlatForm( file, serviceName, name, path, listener, taskId, md5, serviceConfig, option );
					} catch (TaskStopException e) {
						// Stop and pause are rethrown untouched because the record status was
						// already set where they were raised.
						throw e;
					} catch (TaskPauseException e) {
						throw e;
					} catch (Exception e) {
						// Any other failure marks the record with status 3 and stores the message
						// when there is one.
						TaskRecord record = TaskOrmDao.queryByTaskId( taskId, 1 );
						if (null != record) {
							record.setStatus( 3 );
							if ( null != e.getMessage() ) {
								record.setErrorInfo(e.getMessage());
							}
							TaskOrmDao.updateData(record);
						}
						throw e;
					}
				}
			}
		}
					
		// Same failure handling as the direct branch, applied to the chunked upload.
		try{
			return upload( file, serviceName, name, path, listener, taskId, md5, scope,infoJson);
		} catch (TaskStopException e) {
			throw e;
		} catch (TaskPauseException e) {
			throw e;
		} catch (Exception e) {
			TaskRecord record = TaskOrmDao.queryByTaskId( taskId, 1 );
			if (null != record) {
				record.setStatus( 3 );
				if ( null != e.getMessage() ) {
					record.setErrorInfo(e.getMessage());
				}
				TaskOrmDao.updateData(record);
			}
			throw e;
		}
	}
}
