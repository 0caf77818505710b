/*
 * Keeps one lazily created instance whose worker thread repeatedly runs expireInformChecker, with
 * an interval of 3600 * 24 and a network requirement. Each run posts the last saved tick to the
 * "url" taken from the job's argument map. It then saves the returned "InformTick", stores each
 * listed API inform in CacheProxyDb, and posts a cache-expire notification for every inform the db
 * holds. The tick is kept in a detail-cache row whose key is hashed from the current HTTP client's
 * URL, and expireInformChecker is the method that assigns that client.
 */
package com.nd.smartcan.datalayer.cache;

import android.os.Message;

import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.ICallbackable;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.datalayer.tools.ActionCallBack;
import com.nd.smartcan.datalayer.tools.NotificationCenter;
import com.nd.smartcan.datalayer.tools.WorkerThread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheProxyInformChecker {
	public static String kExpireInformThreadName = "vmExpireInformThread";
	public static String kNdNotificationCacheExpire = "ndNotificationCacheExpire";
	
	/**
	 * Created by the first getDaemonIntance call, which also starts the worker thread.
	 */
	private static CacheProxyInformChecker mInstance;
	/**
	 * Replaced on every expireInformChecker run; its URL also forms the key of the stored tick.
	 */
	private HttpWrapper mHttpClient;
	
	private static CacheProxyDb getCacheDb(){
		return CacheProxyDb.instance();
	}
	
	/**
	 * Creating the instance and starting its thread happen together, so later calls reuse the same
	 * running thread.
	 */
	public static CacheProxyInformChecker getDaemonIntance(){
		if(mInstance == null){
			mInstance = new CacheProxyInformChecker();
			mInstance.makeThread();
		}
		return mInstance;
	}
	
	/**
	 * MD5 of "serverInformTick:" plus the client URL, so each server URL keeps its own tick.
	 */
	private String informRequestKey(){
		return StringUtils.getMD5(String.format("serverInformTick:%1$s", mHttpClient.getUrl()).getBytes());
	}
	
	private void makeThread(){
		WorkerThread thread = WorkerThread.workerWithName(kExpireInformThreadName);
		Map<String, Object> params = new HashMap<String, Object>();
		// The job callback takes its argument map from the original message's obj; the default
		// param map set below starts empty.
		ICallbackable callback = new ICallbackable() {
			@SuppressWarnings("unchecked")
			@Override
			public Object handleCallBack(Message msg, Message originalMessage) {
				Map<String, Object> args = (Map<String, Object>) originalMessage.obj;
				expireInformChecker(args);
				return null;
			}
		};
		ActionCallBack workerEntry = new ActionCallBack(callback, null);
		thread.setDefaultParam(params);
		thread.setJobEntry(workerEntry);
		// 3600 * 24 = 86400 units between runs of the job entry.
		thread.setTimeInterval(3600 * 24);
		thread.setNeedNetwork(true);
		thread.startThread();
	}
	
	public void dealInformWithApiNs(Api api, final CacheProxy.VoidBlock block){
		// The API's stored informs are removed only when the block returns true.
		if(block.block()){
			//删除Api对应的inform
			getCacheDb().deleteInformWithApiNs(api);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void expireInformChecker(Map<String, Object> args){
		//从server获取过期Inform
		String baseUrl = "";
		try {
			baseUrl = MapHelper.getStringValueByKey(args, "url", "");
			mHttpClient = new HttpWrapper(baseUrl);
			// Sends the stored tick as _lastTick, or 0 when none has been saved or it cannot be
			// parsed.
			mHttpClient.addPostField("_lastTick", String.valueOf(serverInformTick()));
			mHttpClient.post();
			if (!mHttpClient.isError()) {
				Map<String, Object> result = mHttpClient.getRetrievedJson();
				// 遍历过期Inform，保存本地，然后发通知
				String tick = MapHelper.getStringValueByKey(result, "InformTick", "");
				// An empty or missing InformTick saves 0; a non-numeric one throws, and the catch
				// below logs it and skips the rest of the run.
				saveServerInformTick(StringUtils.isEmpty(tick) ? 0 : Long
						.valueOf(tick).longValue());
				List<Object> informList = MapHelper.getListByKey(result,
						"Data");
				// One Api object is reused, and its ns and name are overwritten for every item
				// before addInformWithApiNs.
				Api api = new Api();
				for(int i = 0 ; i < informList.size(); i++){
					Map<String, Object> informItem = (Map<String, Object>) informList.get(i);
					api.ns = MapHelper.getStringValueByKey(informItem, "apiNs", "");
					api.name = MapHelper.getStringValueByKey(informItem, "apiName", "");
					String param = MapHelper.getStringValueByKey(informItem, "Param", "");

					// 保存过期Inform信息
					getCacheDb().addInformWithApiNs(api, param);
				}
			}
			// Also runs when the request failed, so informs stored on earlier runs are announced
			// again each time.
			List<Map<String, Object>> informs = getCacheDb().informList();
			for(Map<String, Object> inform : informs){
				NotificationCenter.instance().postNotification(kNdNotificationCacheExpire, inform);
			}
		} catch (Exception e) {
			// Any failure, including a missing "Data" list, is only logged; appending "" keeps a
			// null message printable.
			Logger.w(getClass(), e.getMessage() + "");
		}
	}
	
	public long serverInformTick(){
		try{
			// A missing or non-numeric stored value lands in the catch and yields 0.
			String tick = getCacheDb().detailCacheFieldUnLock(CacheProxyDb.kNdCacheFieldTick, informRequestKey());
			return Long.valueOf(tick);
		}catch (Exception e) {
			return 0;
		}
	}
	
	public void saveServerInformTick(long tick){
		//合理利用DetailCache , 这里cacheData也不会用, key和requestKey没区别
		getCacheDb().updateDetailCache(informRequestKey(), new Api("cache", "inform"), "0", "", 0, tick);
	}
}
