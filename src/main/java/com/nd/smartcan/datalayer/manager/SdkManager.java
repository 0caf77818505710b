/*
 * A process-wide registry reached through sharedManager. It holds the Application, a config
 * reader, a data source factory and Sdk objects keyed by id. setApp stores the app and starts a
 * background thread that waits about six seconds and then asks CacheProxyDb to delete expired temp
 * cache; each call to setApp starts another such thread. DataSourceFactory() returns the factory
 * passed to setDataSourceFactory, or creates a default DataSourceFactory the first time it is
 * needed.
 */
package com.nd.smartcan.datalayer.manager;

import android.app.Application;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataSourceFactory;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.datalayer.interfaces.IConfigReader;
import com.nd.smartcan.datalayer.interfaces.IDataSourceFactory;

import java.util.HashMap;
import java.util.Map;

public class SdkManager {
	/**
	 * The field is volatile so that the double-checked read in DataSourceFactory() sees a fully
	 * published factory from another thread.
	 */
	private volatile IDataSourceFactory mDsFactory = null;

	private Application mApp = null;

	private IConfigReader mConfigReader = null;

	public IConfigReader getConfigReader() {
		return mConfigReader;
	}

	/**
	 * A plain HashMap that only the synchronized addSdk and getSdk touch, both locking on this
	 * instance. Adding an existing id replaces its Sdk.
	 */
	private Map<String, Sdk> mSdkMapping = new HashMap<String, Sdk>();

	private SdkManager() {
	}
	/**
	 * 初始化，比如
	 * 	1、清理过期的缓存代理类
	 */
	private void init(){
		new Thread(){
			@Override
			public void run() {
				Logger.i(getClass(), "start to delete expire cache 延迟6s执行");
				try{
					// An interrupt only ends the wait early. The cache cleanup still runs
					// afterwards.
					Thread.sleep(6 * 1000);
				}catch(InterruptedException e){
					
				}
				Logger.i(getClass(), "begin to delete expire cache");
				CacheProxyDb.instance().deleteAllExpiredTempCache();
				Logger.i(getClass(), "delete expire cache end");
			}
		}.start();
	}

	public void setConfigReader(IConfigReader reader) {
		mConfigReader = reader;
	}

	public void setDataSourceFactory(IDataSourceFactory factory) {
		synchronized (SdkManager.class) {
			mDsFactory = factory;
		}
	}

	/**
	 * The lazy default is created under the same class lock that setDataSourceFactory uses. An
	 * explicit factory set later replaces the default.
	 */
	public IDataSourceFactory DataSourceFactory() {
		if (null == mDsFactory) {
			synchronized (SdkManager.class) {
				if (null == mDsFactory) {
					mDsFactory = new DataSourceFactory();
				}
			}
		}
		return mDsFactory;
	}

	public synchronized void addSdk(String sdkId, Sdk sdk) {
		mSdkMapping.put(sdkId, sdk);
	}

	public synchronized Sdk getSdk(String sdkId) {
		return mSdkMapping.get(sdkId);
	}

	private static volatile SdkManager mManager = null;

	/**
	 * 获取单一实例
	 * 
	 * @return
	 */
	public static SdkManager sharedManager() {
		if (mManager == null) {
			synchronized (SdkManager.class) {
				if (mManager == null) {
					mManager = new SdkManager();
				}
			}
		}
		return mManager;
	}

	public Application getApp() {
		return mApp;
	}

	public void setApp(Application app) {
		mApp = app;
		init();
	}
	
}
