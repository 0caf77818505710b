/*
 * Wraps a lazily built DataLayerBase that holds one data source named "base", built from a
 * DataSourceDefine which the constructor stamps with the Api, type "cacheProxy" and mode "detail".
 * The blocking get methods call retrieveData and convert the "base" result to the caller's class.
 * retrieveDataAsync gives the data layer an InnerDetailListener, which turns each cache or server
 * result into one object and forwards it to the caller's listener. That forwarding happens on the
 * listener's Handler when it supplies one. The define must be stamped before getDataLayer first
 * runs, because the source map is built from it only once.
 */
package com.nd.smartcan.frame.dao.CacheDefine;

import android.os.Handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataLayerBase;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.util.Map;

/**
 * 数据层
 */
public class DetailDataLayer<T> {
	private static final String TAG = "DetailDataLayer";

	/**
	 * Caller's define object, changed in place by setPrivateField; getDataSourceDefine returns
	 * this same instance.
	 */
	private DataSourceDefine mDataDefine;

	/**
	 * Key under which the single source is registered and under which its result is looked up in
	 * retrieveData's map.
	 */
	protected static final String DATASOURCE_NAME = "base";

	/**
	 * Created on the first getDataLayer call; every public operation goes through that method.
	 */
	private IDataLayer mDataLayer;

	/**
	 * One listener kept across async calls; later calls only replace its callback target.
	 */
	private InnerDetailListener mDetailListener;

	private Class<T> mTClass;

	/**
	 * 数据层缓存类
	 * @param api
	 * @param dataSourceDefine
	 * @param tClass
	 */
	public DetailDataLayer(Api api, DataSourceDefine dataSourceDefine,
			Class<T> tClass) {
		this.mDataDefine = dataSourceDefine;
		this.mTClass = tClass;
		setPrivateField(api);
	}

	private Map<String, Object> getMapFormDataSourceDefine(
			DataSourceDefine dataSouce) {
		// Jackson's convertValue turns the define bean straight into a Map, which addDataSource
		// takes as the source settings.
		ObjectMapper objectMapper = Json2Std.getObectMapper();
		return objectMapper.convertValue(dataSouce, Map.class);
	}

	private void setPrivateField(Api api) {
		// With a null define nothing is stamped, and getDataLayer later builds its source from
		// that null define.
		if (mDataDefine == null) {
			Logger.e(TAG, "DataLayer define error");
			return;
		}
		// These three settings choose how the source behaves; the list layer sets mode "list"
		// instead of "detail".
		mDataDefine.setApiId(api);
		mDataDefine.setType("cacheProxy");
		mDataDefine.setMode("detail");
	}

	/**
	 * 将业务参数按照业务规则进行加工，如设置默认值等规则对业务参数进行加工，使得SDK能够正确的进行处理。
	 * 
	 * @param param
	 *            业务参数
	 */
	public void applyParam(Map<String, Object> param) {
		getDataLayer().applyParam(param);
	}

	/**
	 * 获取对象；该方法为阻塞调用，不能在主线程使用。
	 * @param isRefresh true:从服务器更新对象， false:从缓存获取对象
	 * @return 返回T
	 * @throws DaoException
	 */
	public T get(boolean isRefresh) throws DaoException {
		Map<String, IDataResult> result = null;
		try {
			// isRefresh true asks for server data; an SdkException is logged and rethrown wrapped
			// in DaoException.
			result = getDataLayer().retrieveData(isRefresh);
		} catch (SdkException e) {
			Logger.w(TAG, "get:" + e.getMessage());
			throw new DaoException(e);
		}
		// Only the "base" entry is read, and getPojo converts its current record to mTClass.
		return result.get(DATASOURCE_NAME).getPojo(mTClass);
	}

	/**
	 * 返回底层数据层。
	 * 
	 * @return IDataLayer 数据层
	 */
	public IDataLayer getDataLayer() {
		if (mDataLayer == null) {
			// The define is converted to a map only here, on first creation, so changes made to
			// mDataDefine afterwards are not passed to the existing layer.
			mDataLayer = new DataLayerBase();
			mDataLayer.addDataSource(DATASOURCE_NAME,
					getMapFormDataSourceDefine(mDataDefine));
		}
		return mDataLayer;
	}

	/**
	 * 返回DataSourceDefine
	 * 
	 * @return DataSourceDefine
	 */
	public DataSourceDefine getDataSourceDefine() {
		return mDataDefine;
	}

	protected IDataLayer.IDataLayerRetrieveListener getDetailListener(
			IDataRetrieveListener<T> listener) {
		// The class is fixed by the first call. Later calls only swap the callback, so the latest
		// caller receives every callback from the shared listener.
		if (mDetailListener == null) {
			mDetailListener = new InnerDetailListener<T>(listener, mTClass);
		}
		mDetailListener.setCallBackListener(listener);
		return mDetailListener;
	}

	/**
	 * 重置数据层
	 */
	public void reset() {
		getDataLayer().reset();
	}

	/**
	 * 获取对象；异步调用
	 * @param listener 回调监听器
	 * @param isRefresh true:从服务器更新对象， false:从缓存获取对象
	 */
	public void retrieveDataAsync(IDataRetrieveListener listener,
			boolean isRefresh) {
		getDataLayer().retrieveDataAsync(getDetailListener(listener), isRefresh);
	}

	/**
	 * 设置获取数据层相关参数
	 * @param options 数据层设置参数
	 */
	public void setOptions(Map<String, Object> options) {
		getDataLayer().setOptions(options);
	}

	/**
	 * 获取Item对象；该方法为阻塞调用，不能在主线程使用。
	 * 
	 * @return 返回T
	 * @throws DaoException
	 */
	public T get() throws DaoException {
		Map<String, IDataResult> result = null;
		try {
			// Same path as get(false): cache-first retrieval, with the same exception wrapping.
			result = getDataLayer().retrieveData(false);
		} catch (SdkException e) {
			Logger.w(TAG, "get:" + e.getMessage());
			throw new DaoException(e);
		}
		return result.get(DATASOURCE_NAME).getPojo(mTClass);
	}

	/**
	 * 内部详情监听器
	 * 
	 * @param <T>
	 */
	public static class InnerDetailListener<T> implements
			IDataLayer.IDataLayerRetrieveListener {

		/**
		 * Target of every forwarded callback; replaced by setCallBackListener on each async
		 * request.
		 */
		private IDataRetrieveListener<T> mCallBackListener;

		private Class<T> mTClass;

		public InnerDetailListener(IDataRetrieveListener<T> listener,
				Class<T> tClass) {
			mCallBackListener = listener;
			mTClass = tClass;
		}

		/**
		 * No action; completion reaches the caller through done.
		 */
		@Override
		public void allDone() {
		}

		private void doDone() {
			mCallBackListener.done();
		}

		private void doOnCacheDataRetrieve(final T datas,
				final boolean isNetworkError) {
			mCallBackListener.onCacheDataRetrieve(datas, isNetworkError);
		}

		private void doOnException(Exception e) {
			mCallBackListener.onException(e);
		}

		private void doOnServerDataRetrieve(final T datas) {
			mCallBackListener.onServerDataRetrieve(datas);
		}

		private T makeDetailDataSet(IDataSource dataSource) {
			IDataResult dataResult = dataSource.allResult();
			// Advances the cursor once so getPojo reads a single record, which becomes the detail
			// object.
			dataResult.next();
			return dataResult.getPojo(mTClass);
		}

		@Override
		public void done(final IDataSource dataSource) {
			Handler callBackLooperHandler = mCallBackListener
					.getCallBackLooperHandler();
			// With a caller Handler the callback is posted to that Handler's Looper; otherwise it
			// runs on the thread that invoked done.
			if (callBackLooperHandler != null) {
				callBackLooperHandler.post(new Runnable() {
					@Override
					public void run() {
						doDone();
					}
				});
			} else {
				doDone();
			}
		}

		@Override
		public void onCacheDataRetrieve(final IDataSource dataSource,
				IDataResult result, final boolean isNetworkError,
				SdkException se) {
			// Conversion happens on the calling thread before any post, so only the finished T is
			// handed to the Handler.
			final T data = makeDetailDataSet(dataSource);

			Handler callBackLooperHandler = mCallBackListener
					.getCallBackLooperHandler();
			if (callBackLooperHandler != null) {
				callBackLooperHandler.post(new Runnable() {
					@Override
					public void run() {
						doOnCacheDataRetrieve(data, isNetworkError);
					}
				});
			} else {
				doOnCacheDataRetrieve(data, isNetworkError);
			}
		}

		@Override
		public void onServerDataRetrieve(final IDataSource dataSource,
				IDataResult result, final SdkException se) {

			Handler callBackLooperHandler = mCallBackListener
					.getCallBackLooperHandler();

			// Only the SERVER_ERROR code becomes onException and ends the call. Any other non-null
			// exception falls through, and the source's result is still delivered as server data.
			if ((se != null) && (se.getCode() == SdkException.SERVER_ERROR)) {

				if (callBackLooperHandler != null) {
					callBackLooperHandler.post(new Runnable() {
						@Override
						public void run() {
							doOnException(new DaoException(se));
						}
					});
				} else {
					doOnException(new DaoException(se));
				}
				return;
			}
			// Switches the source to its refreshed result, when one exists, before the record is
			// read.
			if (dataSource.hasRefreshResult()) {
				dataSource.useRefreshResult();
			}
			final T data = makeDetailDataSet(dataSource);

			if (callBackLooperHandler != null) {
				callBackLooperHandler.post(new Runnable() {
					@Override
					public void run() {
						doOnServerDataRetrieve(data);
					}
				});
			} else {
				doOnServerDataRetrieve(data);
			}
		}

		public void setCallBackListener(IDataRetrieveListener<T> listener) {
			mCallBackListener = listener;
		}

	}

}
