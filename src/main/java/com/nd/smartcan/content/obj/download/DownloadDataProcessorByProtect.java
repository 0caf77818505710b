/*
 * Downloads a remote file into a local path through a sibling ".tmp" file, resumes from an
 * existing temp file with a Range header, and can hand each written block to a raw-bytes listener
 * and to a decryptor whose plaintext goes to a decrypt listener. processData first looks for a
 * finished record for the same URL whose local file's MD5 matches both the record and the server's
 * inode MD5, and copies that file instead of downloading. Otherwise it creates or refreshes a
 * TaskOrmDao record of task type 2 and resolves the encryption settings. It then streams the data
 * while a Timer thread reports stalls and persists progress. Pause, stop, completion and failure
 * each write their own status to the record. The download loop and the timer share the volatile
 * progress fields, and mTimerLock with mTimerStopped keeps the timer from writing after stopTimer.
 */
package com.nd.smartcan.content.obj.download;

import android.text.TextUtils;

import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.base.exception.TaskPauseException;
import com.nd.smartcan.content.base.exception.TaskStopException;
import com.nd.smartcan.content.base.utils.Md5;
import com.nd.smartcan.content.obj.CSDownLoader;
import com.nd.smartcan.content.obj.decrypt.DecryptorFactory;
import com.nd.smartcan.content.obj.decrypt.Secretkey;
import com.nd.smartcan.content.obj.download.dao.DownloadRestDAO;
import com.nd.smartcan.content.obj.listener.DownloadDataProcessListener;
import com.nd.smartcan.content.obj.listener.IBytesDownLoadProcessListener;
import com.nd.smartcan.content.obj.listener.IDecryptListener;
import com.nd.smartcan.content.obj.ormlite.TaskOrmDao;
import com.nd.smartcan.content.obj.ormlite.TaskRecord;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.datatransfer.assist.keying.DefaultKeyGenerator;
import com.nd.smartcan.datatransfer.assist.keying.IKeyGenerator;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;
import com.nd.smartcan.datatransfer.process.IDataProcessor;
import com.nd.smartcan.datatransfer.utils.FileUtils;
import com.nd.smartcan.datatransfer.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载受保护的文件，可按需对下载的字节进行解密
 */
public class DownloadDataProcessorByProtect implements IDataProcessor {
	private static final String TAG  = DownloadDataProcessorByProtect.class.getSimpleName();
	
	/**
	 * Appended to the target path to name the partial file, e.g. /a/b.mp4 becomes /a/b.mp4.tmp;
	 * its length is the resume offset.
	 */
	private static final String TEMP_IMAGE_POSTFIX = ".tmp";
	/**
	 * Block size of 102400 bytes: data is written, reported and decrypted only in blocks of this
	 * size, except for the final block. Because 102400 is a multiple of 16, each full block is
	 * whole AES blocks.
	 */
	int bytesReadMax = 100*1024;// 100k大

	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 32 * 1024;
    /**
     * Passed to FileUtils.openOutput as the buffer size for writing the temp file.
     */
    private static final int CHUNK_SIZE = 32768;

	/**
	 * Holds one pending block. It is an instance field, so every processData call on this object
	 * reuses the same array.
	 */
	private byte[] mFileIOBuffer = new byte[bytesReadMax];

	/**
	 * Derives the task id from the URL and target path, so the same pair maps to the same
	 * TaskRecord.
	 */
	private IKeyGenerator keyGenerator = new DefaultKeyGenerator();
	private String serviceName;
	private IBytesDownLoadProcessListener downloadListener;
	private String encryption;
	private String secretKey;
	private IDecryptListener decryptListener;

	/**
	 *  是否已经绑定过来
	 */
	private boolean hasBinded;
	
	/**
	 * Does no preparation, and returns null.
	 */
	@Override
	public Object onPreExecute() {
		return null;
	}

	/**
	 * add listener for encrypt file
	 * @param serviceName
	 * @param hasBinded 是否已经绑定过encryption，如果没绑定过，则通过 new DownloadRestDAO().bindEncryption(serviceName, remotePath) 获得
	 * @param encryption 注册的解密信息，获取方式如下：DecryptorFactory.getInstance().getEncryptions()获得
	 * @param secretKey 密钥键值
	 * @param downloadListener 文件字节流监听
	 * @param decryptListener 监听文件解密
	 */
	public DownloadDataProcessorByProtect(String serviceName, boolean hasBinded, String encryption, String secretKey,IBytesDownLoadProcessListener downloadListener, IDecryptListener decryptListener){
		this.serviceName  = serviceName;
		this.hasBinded = hasBinded;
		this.encryption = encryption;
		this.secretKey = secretKey;
		this.downloadListener = downloadListener;
		this.decryptListener = decryptListener;
	}
	
	/**
	 * 复制文件
	 * @param from
	 * @param to
	 */
	private void copyFile(String from,String to){
		// Clears any existing file at the target and then copies in 1 KB steps. If the source is
		// missing, the target has still been deleted and nothing is written. An IOException
		// deletes the partial target, while a FileNotFoundException leaves whatever was created.
		File file = new File(to);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		if(file.exists()){
			if(file.isFile()){
				file.delete();
			}
		}
		File sourceFile = new File(from);
		if(sourceFile.exists()){
			InputStream in = null;
			OutputStream out = null;
			try {
				in = new FileInputStream(sourceFile);
				out = new FileOutputStream(to);
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				file.delete();
			}finally{
				 try {
					if(in != null){
						in.close();
					}
					if(out != null){
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Upserts the type-2 record for a fresh download. Both branches write the same fields: status
	 * 1, total length 0, empty sign, and processed length taken from the temp file. A 307200-byte
	 * temp file gives a processed length of 307200, and a missing temp file gives 0.
	 */
	private void createOrUpdateTaskRecord(String taskId,String url, String localFilePath, File tmpFile){
		/*任务记录信息*/
		 TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 2);
		 if(record == null ){
			 record = new TaskRecord();
			 record.setTaskId(taskId);
			 record.setTaskType(2);
			 record.setServiceName(serviceName);
			 record.setDentryId("");
			 record.setRemotePath("");
			 record.setTempUrl(url);
			 record.setLocalFilePath(localFilePath);
			 record.setLocalTmpFilePath(tmpFile.getAbsolutePath());
			 record.setSignType("md5");
			 record.setSign("");
			 record.setTotalLength(0);
			 if (tmpFile.exists() && tmpFile.isFile()) {
	             record.setProcessedLength(tmpFile.length());
	            }else{
	            record.setProcessedLength(0);
	            }
			 record.setThumbSize(0);
			 // Every record this class writes carries the static tag "protection".
			 record.setTag(tag);
			 record.setStatus(1);
			 record.setAuthType(0);
			 record.setErrorInfo("");
			 record.setLastModify(System.currentTimeMillis());
			 TaskOrmDao.create(record);
		 }else{
			 record.setTaskId(taskId);
			 record.setTaskType(2);
			 record.setServiceName(serviceName);
			 record.setDentryId("");
			 record.setRemotePath("");
			 record.setTempUrl(url);
			 record.setLocalFilePath(localFilePath);
			 record.setLocalTmpFilePath(tmpFile.getAbsolutePath());
			 record.setSignType("md5");
			 record.setSign("");
			 record.setTotalLength(0);
			 if (tmpFile.exists() && tmpFile.isFile()) {
	             record.setProcessedLength(tmpFile.length());
	            }else{
	            record.setProcessedLength(0);
	            }
			 record.setThumbSize(0);
			 record.setTag(tag);
			 record.setStatus(1);
			 record.setAuthType(0);
			 record.setErrorInfo("");
			 record.setLastModify(System.currentTimeMillis());
			 TaskOrmDao.updateData(record);
		 }
	}
	
	
	/**
	 * Timer state is per instance and shared with the timer thread. _haveTran and _mTotalSize are
	 * volatile because the download loop writes them and the timer reads them.
	 */
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private volatile long _haveTran = 0;
	private volatile long _mTotalSize = 0;
	/**
	 * Set once the first block has been written, so the timer reports stalls only after real
	 * progress exists.
	 */
	private volatile boolean ifNotifySpeed = false;
	private final Object mTimerLock = new Object();
	/**
	 * Guarded by mTimerLock. Once stopTimer sets it, a tick that is already running cannot
	 * overwrite the record's final status.
	 */
	private boolean mTimerStopped = false;
	/**
	 * 进行服务进行下载执行
	 * @param urlparam 进行文件下载的url（这个url别人已经给对接处理好），url包含文件的路径或id等等
	 * @param filePath 本地的保存的路径（这个路径也是自己组装好）
	 * @param adapter 进行下载IDataProcessListenerForAdapter对象
	 * @param httpClient httpclient对象控制
	 * @param requestParams url请求头的控制，可以进行自定义
	 */
	@Override
	public Object processData(final String urlparam, final String filePath, IDataProcessListenerForAdapter adapter, Object httpClient, Map<String, Object> requestParams, Object extra)throws Exception {
		
		// The id is computed before the reuse check, so a reused file can still be recorded under
		// this URL and path pair.
		String taskId = keyGenerator.generate(urlparam, filePath,true);
		List<TaskRecord> localTasks = new ArrayList<TaskRecord>();
		List<TaskRecord> dbList = TaskOrmDao.queryDownloadTaskByRemotePath(urlparam);
		if(dbList != null && dbList.size() > 0){
			localTasks.addAll(dbList);
		}
		
		// Reuse path: the newest record wins, and any failed condition falls through to a real
		// download.
		if(localTasks.size() > 0){
			 //按照修改时间降序排列，取出最新的
			 Collections.sort(localTasks, new Comparator<TaskRecord>() {
		            /**
		             * 对record进行降序排列
		             */
		            @Override
		            public int compare(TaskRecord arg0, TaskRecord arg1) {
		                // The arguments are compared in reversed order, giving newest first. Times
		                // of 100 and 200 sort as 200, then 100.
		                Long sort0 = new Long("" + arg1.getLastModify());
		                Long sort1 = new Long("" + arg0.getLastModify());
		                return sort0.compareTo(sort1);
		            }
		        });
			 TaskRecord tempRecord = localTasks.get(0);
			 if(!tempRecord.getLocalFilePath().equals("")){
				 File locaFile = new File(tempRecord.getLocalFilePath());
				 if(locaFile.exists()){
					 // The sign is the MD5 stored when a download completed, so a local file
					 // edited since then fails here.
					 if(Md5.getFileMD5(locaFile).equals(tempRecord.getSign())){
						 DownloadRestDAO dao = new DownloadRestDAO();
						 Object object = null;
						 try {
							// A failed lookup is swallowed and leaves object null, which skips
							// reuse instead of aborting.
							object = dao.getByPath(serviceName, urlparam, null, null);
						 }catch (Exception e) {
						 }
						 if(object == null || !(object instanceof Dentry)){
							//外部请求失败或返回类型错误 ，这种情况肯定不能进离线下载
						 }else{
							//external request success
							Dentry dentry = (Dentry)object;
							if(dentry != null && dentry.getINode() != null){
								// Reuse requires the server's inode MD5 to equal the stored sign,
								// so changed remote content forces a new download.
								if(dentry.getINode().getMd5().equals(tempRecord.getSign())){
									if(!filePath.equals(tempRecord.getLocalFilePath())){
										copyFile(tempRecord.getLocalFilePath(), filePath);
									}
									// A separate record is written only when the id differs. It is
									// marked status 2 and inherits the sign and lengths, so later
									// calls can reuse it directly.
									if(!taskId.equals(tempRecord.getTaskId())){
										TaskRecord tempNewRecord = TaskOrmDao.queryByTaskId(taskId, 2);
										if(tempNewRecord == null ){
											tempNewRecord = new TaskRecord();
											tempNewRecord.setTaskId(taskId);
											tempNewRecord.setTaskType(2);
											tempNewRecord.setServiceName(serviceName);
											tempNewRecord.setRemotePath(urlparam);
											tempNewRecord.setLocalFilePath(filePath);
											tempNewRecord.setLocalTmpFilePath(tempRecord.localTmpFilePath);
											tempNewRecord.setSignType("md5");
											tempNewRecord.setSign(tempRecord.getSign());
											tempNewRecord.setTotalLength(tempRecord.getTotalLength());
											tempNewRecord.setProcessedLength(tempRecord.getProcessedLength());
											tempNewRecord.setThumbSize(0);
											tempNewRecord.setTag(tag);
											tempNewRecord.setStatus(2);
											tempNewRecord.setAuthType(0);
											tempNewRecord.setErrorInfo("");
											tempNewRecord.setLastModify(System.currentTimeMillis());
											TaskOrmDao.create(tempNewRecord);
										}else{
											tempNewRecord.setServiceName(serviceName);
											tempNewRecord.setRemotePath(urlparam);
											tempNewRecord.setLocalFilePath(filePath);
											tempNewRecord.setLocalTmpFilePath(tempRecord.localTmpFilePath);
											tempNewRecord.setSignType("md5");
											tempNewRecord.setSign(tempRecord.getSign());
											tempNewRecord.setTotalLength(tempRecord.getTotalLength());
											tempNewRecord.setProcessedLength(tempRecord.getProcessedLength());
											tempNewRecord.setTag(tag);
											tempNewRecord.setStatus(2);
											tempNewRecord.setLastModify(System.currentTimeMillis());
											TaskOrmDao.updateData(tempNewRecord);
										}
									}
									// If the copy failed and no file exists at filePath, execution
									// continues into a full download.
									File newfile = new File(filePath);
									if(newfile.exists()){
										return newfile;
									}
								}
							}
						 }
					 }
				 }
			 }
			 
		}
		
		/*真正实现下载*/
		File localFile = new File(filePath);
		final File localTmpFile = new File(localFile.getAbsolutePath() + TEMP_IMAGE_POSTFIX);
		
		// 任务记录信息
		createOrUpdateTaskRecord(taskId, urlparam, filePath, localTmpFile);

		// Without prior binding or a given encryption, the settings are fetched from the server
		// and stored on this instance, so later calls reuse them. Still having no encryption is an
		// error.
		if(hasBinded == false&&TextUtils.isEmpty(encryption)){
			DownloadRestDAO dao = new DownloadRestDAO();
			Secretkey secretkey = dao.bindEncryption(serviceName, urlparam);
			if(secretkey != null){
				this.encryption = secretkey.getEncryption();
				this.secretKey = secretkey.getSecretKey();
			}
			if(TextUtils.isEmpty(encryption)){
				throw new Exception("encryption isEmpty");
			}
		}

        //如果解密监听不存在，则不需要进行解密
        if(decryptListener != null){
            //解密信息配置判断
            if(TextUtils.isEmpty(encryption)){
                throw new Exception("encryption isEmpty");
            }
            if(!DecryptorFactory.getInstance().getEncryptions().contains(encryption)){
                throw new Exception("encryption has to be one of '"+DecryptorFactory.getInstance().getEncryptions()+"'");
            }
            if(!encryption.equals("none") && TextUtils.isEmpty(secretKey)){
                throw new Exception("encryption and secretKey mismatching");
            }
        }

		OutputStream os = null;
		ContentLengthInputStream is = null;
		try {

			// 检测停止，暂停
			if (adapter != null) {
				// Before any network call, stop writes status 6 and discards the temp file, while
				// pause writes status 5 and keeps it for resuming.
				if (adapter.isStop()) {
					Logger.w(TAG, "还没有开始下载检查发现任务被终止---------------");
					TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 2);
					if(record != null){
						 record.setStatus(6);
						 record.setLastModify(System.currentTimeMillis());
						 TaskOrmDao.updateData(record);
					}
					if(localTmpFile.exists() && localTmpFile.isFile()){
						localTmpFile.delete();
					}
					throw new TaskStopException("download task is stop");
				}
			}
			if (adapter != null) {
				if (adapter.isPause()) {
					Logger.w(TAG, "还没有开始下载检查发现任务被暂停---------------");
					TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 2);
					if(record != null){
						 record.setStatus(5);
						 record.setLastModify(System.currentTimeMillis());
						 TaskOrmDao.updateData(record);
					}
					// 暂停
					throw new TaskPauseException("download task is pause");
				}
			}


			is = adapter.getDecodeFile().getStream(urlparam, httpClient, requestParams);

			// Stays 0 when no stream is returned. The first, non-Range request supplies the full
			// length used by all later checks.
			long fileTotalSize = 0;
			if(is != null){
				fileTotalSize = is.availableLong();
			}
			if(fileTotalSize > 0){
				//更新任务记录的fileTotalSize字段
				TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 2);
				if (record != null){
					record.setTotalLength(fileTotalSize);
					record.setLastModify(System.currentTimeMillis());
					TaskOrmDao.updateData(record);
				}
			}

			Logger.e(TAG, "文件总大小："+fileTotalSize);
			Logger.e(TAG, "缓冲区大小："+ mFileIOBuffer.length);
			boolean append = false;
			long bytesToSkip = 0;
			// 临时文件已存在
			if (localTmpFile.exists() && localTmpFile.isFile()) {
				bytesToSkip = localTmpFile.length();
				Logger.e(TAG, "已下载的临时文件大小："+bytesToSkip);
				// Resume only if the temp file is shorter than the full size and holds at least
				// one block. With a total of 1000000, a 204800-byte temp file resumes there. A
				// 50000-byte file, or an unknown total of 0, deletes the temp file and restarts
				// from 0.
				if(bytesToSkip < fileTotalSize && bytesToSkip >= mFileIOBuffer.length){

						append = true;
				}else{
					Logger.e(TAG, "删除临时文件，bytesToSkip设置为0");
					localTmpFile.delete();
					append = true;
					bytesToSkip = 0;
				}
			}
			
			if(bytesToSkip > 0){
				Logger.i(TAG,"断点续传从{"+bytesToSkip+"}下载");
				// For example "bytes=204800-". It is put into the caller's map when one is passed,
				// and the first stream is closed before reopening with the header.
				String range = "bytes=" + bytesToSkip + "-";
				if(requestParams == null){
					requestParams = new HashMap<String, Object>();
				}
				
				requestParams.put("Range", range);
				is.close();

				is = adapter.getDecodeFile().getStream(urlparam, httpClient, requestParams);
				
			}

			os = FileUtils.openOutput(localTmpFile,append,CHUNK_SIZE);
			if(os != null && is != null){
				// Cleared before the new timer starts, so that timer may persist progress again.
				synchronized (mTimerLock) { mTimerStopped = false; }

			    this.mTimer = new Timer();
                this.mTimerTask = new TimerTask() {
                    //延迟2秒后每隔1秒监听进度一次
                    long tmpHaveTran = 0;
                    @Override
                    public void run() {
                        try {
                            Logger.e(TAG,"mTimerTask run ------------------");

                                // Each tick, after a 2 s delay and then every 1 s, notifies the
                                // listeners registered in CSDownLoader for this task with 0 as the
                                // last value if no bytes arrived since the previous tick. It then
                                // writes status 4 and the processed length unless the record
                                // already has status 2.
                                if (_haveTran > 0 && _mTotalSize > 0) {

                                    if (_haveTran <= tmpHaveTran &&  ifNotifySpeed) {
                                        if(CSDownLoader.mDataProcessListenerMap!=null && CSDownLoader.mDataProcessListenerMap.containsKey(taskId)) {
                                            if(CSDownLoader.mDataProcessListenerMap.get(taskId).listenerList != null) {
                                                for (int i = 0; i < CSDownLoader.mDataProcessListenerMap.get(taskId).listenerList.size(); i++) {
                                                    CSDownLoader.mDataProcessListenerMap.get(taskId).listenerList.get(i).onNotifyProgress(taskId, _haveTran, _mTotalSize, 0);
                                                }
                                            }
                                        }
                                    }
                                    tmpHaveTran = _haveTran;

                                    TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 2);
                                    // The check and the update run under the lock, so once
                                    // stopTimer returns this tick cannot write any more.
                                    synchronized (mTimerLock) {
                                        if (record != null && !mTimerStopped) {
                                            if (record.getStatus() != 2) {
                                                record.setStatus(4);
                                                record.setProcessedLength(_haveTran);
                                                record.setLastModify(System.currentTimeMillis());
                                                TaskOrmDao.updateData(record);
                                            }
                                        }
                                    }
                                }



                        } catch (Exception e) {
                            Logger.e(TAG, "TimerTask:"+e.getMessage());
                        }
                    }
                };
                mTimer.schedule(mTimerTask, 2000,1000);


				// 下载真正开始
				long haveTran = bytesToSkip;
				// toRead counts bytes buffered but not yet written. On pause or stop they are
				// dropped, so the temp file ends on a block boundary.
				int toRead = 0;
				int bytesRead;
				boolean endOfStream = false;
				while (true) {
					if (adapter.isStop()) {// 任务被过程中中终止了？
						break;
					}
					if (adapter.isPause()) {// 任务被过程中暂停了？
						break;
					}
					// 接着缓冲区中已读取的数据继续填充
					bytesRead = is.read(mFileIOBuffer, toRead, mFileIOBuffer.length - toRead);
					// A read of 0 or less ends the stream. If bytes are still buffered, one last
					// flush is forced through endOfStream.
					if (bytesRead <= 0) {
						if (toRead == 0) {
							break;
						}
						endOfStream = true;
						bytesRead = 0;
					}
					Logger.e(TAG,"本次读取:"+bytesRead);
					toRead += bytesRead;
					Logger.e(TAG,"累计读取:"+toRead);
					Logger.e(TAG,"剩余未读取:"+(fileTotalSize - haveTran - toRead));
					// Flush when the block is full, when the expected remainder hits exactly 0, or
					// at end of stream. With a total of 250000 from 0, two blocks of 102400 are
					// followed by one of 45200. With an unknown total of 0 the remainder is
					// negative, so only the other two triggers apply.
					if(toRead == (bytesReadMax)|| fileTotalSize - haveTran - toRead == 0 || endOfStream){
						os.write(mFileIOBuffer, 0, toRead);
						Logger.e(TAG,"总共读取:"+(haveTran + toRead));
						_haveTran = haveTran + toRead;
						_mTotalSize = fileTotalSize;
						ifNotifySpeed = true;
						adapter.onNotifyProgress(_haveTran, _mTotalSize);

						// Trimmed to toRead so listeners get exactly this block. The offset passed
						// to them works out to haveTran, the block's start in the file.
						byte[] tmpByte = Arrays.copyOf(mFileIOBuffer, toRead);
						if(downloadListener!=null){
							//返回文件字节流的监听
							downloadListener.onNotifyBytes(taskId,tmpByte,tmpByte.length,haveTran+toRead-toRead);
						}
						if(decryptListener !=null){
							//解密调用的相关配置
							//最后一块数据且文件总大小不是16的整数倍时使用 AES/ECB/PKCS5Padding，否则使用 AES/ECB/NoPadding
							String transformation = "AES/ECB/NoPadding";
							// Only the final block of a file whose length is not a multiple of 16
							// uses padding. 250000 is 15625×16, so it stays NoPadding, while
							// 250001 leaves 1 and its last block uses PKCS5Padding.
							if(fileTotalSize - haveTran - toRead == 0 && fileTotalSize % 16 != 0){
								transformation = "AES/ECB/PKCS5Padding";
							}
							Logger.e(TAG,"解密开始"+"tmpByte.length："+tmpByte.length);
							Logger.e(TAG,"解密开始"+"encryption："+encryption);
							Logger.e(TAG,"解密开始"+"transformation："+transformation);
							// Blocks are decrypted independently with ECB. The plaintext length
							// may differ from the input, so the listener gets decryBytes.length
							// with the ciphertext offset.
							byte[] decryBytes = DecryptorFactory.getInstance().getDecryptor(encryption).decrypt(secretKey, tmpByte, transformation);
							Logger.e(TAG,"解密结束"+"decryBytes.length："+decryBytes.length);
							decryptListener.onNotifyBytes(decryBytes, decryBytes.length, haveTran + toRead - toRead);
						}
						haveTran = haveTran + toRead;
						toRead = 0;
					}
					if (endOfStream) {
						break;
					}
				}
			}
			
			// Stopped before the final status writes so a late tick cannot replace them with
			// status 4.
			stopTimer();
			// 完成
			if(localFile != null){
				if(localFile.exists()){
					if(localFile.isFile()){
						localFile.delete();
					}
				}
			}
			os.flush();

			// 检测停止，暂停
			if (adapter != null) {
				// After the loop, pause keeps the temp file for a Range resume, while stop deletes
				// it. Both rethrow untouched through the catch below.
				if (adapter.isPause()) {
					Logger.w(TAG, "下载检查发现，任务被暂停，不会删除临时文件---------------");
					TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 2);
					if(record != null){
						 record.setStatus(5);
						 record.setLastModify(System.currentTimeMillis());
						 TaskOrmDao.updateData(record);
					}

					// 暂停
					throw new TaskPauseException("download task is pause");
				}
			}
			if (adapter != null) {
				if (adapter.isStop()) {
					Logger.w(TAG, "下载检查发现，任务被终止---------------");
					TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 2);
					if(record != null){
						 record.setStatus(6);
						 record.setLastModify(System.currentTimeMillis());
						 TaskOrmDao.updateData(record);
					}
					if(localTmpFile.exists() && localTmpFile.isFile()){
						localTmpFile.delete();
					}
					throw new TaskStopException("download task is stop");
				}
			}



            // With a known size, a short temp file is a failure. For example, 204800 of 250000
            // bytes gives status 3 through the IOException handler.
            if (fileTotalSize > 0 && localTmpFile.length() < fileTotalSize) {
                throw new IOException("download incomplete");
            }
            if (!localTmpFile.renameTo(localFile)) {
                throw new IOException("rename tmp file failed");
            }


			// 最后更新任务状态
			TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 2);
			if(record != null){
				 record.setStatus(2);//已完成
				 record.setSign(Md5.getFileMD5(localFile));
				 record.setLastModify(System.currentTimeMillis());
				 Secretkey secretkey = new Secretkey();
				 secretkey.setEncryption(encryption);
				 secretkey.setSecretKey(secretKey);
				 record.setSecretkey(JsonUtils.obj2json(secretkey));
				 TaskOrmDao.updateData(record);
			}
			if(decryptListener != null){
				//解密成功后调用
				decryptListener.onNotifySuccess(taskId);
			}
			return localFile;
		} catch (IOException e) {
			stopTimer();
			TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 2);
			if(record != null){
				 record.setStatus(3);//下载失败
				 record.setLastModify(System.currentTimeMillis());
				 TaskOrmDao.updateData(record);
			}
			if(decryptListener != null){
				decryptListener.onNotifyFail(taskId, e);
			}
			throw e;
		} catch (SecurityException se) {
			stopTimer();
			TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 2);
			if(record != null){
				 record.setStatus(3);//下载失败
				 record.setLastModify(System.currentTimeMillis());
				 TaskOrmDao.updateData(record);
			}
			if(decryptListener != null){
				decryptListener.onNotifyFail(taskId, se);
			}
			throw se;
		} catch (Exception e) {
			// Pause and stop have already written their own status and kept or removed the temp
			// file, so they pass through without being marked failed.
			if (e instanceof TaskPauseException || e instanceof TaskStopException) {
				throw e;
			}
			stopTimer();
			TaskRecord record = TaskOrmDao.queryByTaskId(taskId, 2);
			if(record != null){
				 record.setStatus(3);//下载失败
				 record.setLastModify(System.currentTimeMillis());
				 TaskOrmDao.updateData(record);
			}
			if(decryptListener != null){
				decryptListener.onNotifyFail(taskId, e);
			}
			throw e;
		}  finally {

            // Runs on every exit, including pause and stop, which skip stopTimer in the catch.
            // Streams are closed quietly and the timer is cancelled.
            IoUtils.closeSilently(os);
            IoUtils.closeSilently(is);

			if(mTimer!=null){
				mTimer.cancel();
			}
			if(mTimerTask!=null){
				mTimerTask.cancel();
			}
		}
		
	}
	
	/**
	 * Setting the flag under the lock waits for any tick already writing and blocks later ones,
	 * before the cancel calls stop future runs.
	 */
	private void stopTimer(){
		synchronized (mTimerLock) {
			mTimerStopped = true;
			if(mTimer!=null){
				mTimer.cancel();
			}
			if(mTimerTask!=null){
				mTimerTask.cancel();
			}
		}
	}

	private static String tag = "protection";
	/**
	 * Returns processData's result unchanged.
	 */
	@Override
	public Object onPostExecute(Object result) {
		return result;
	}

}
