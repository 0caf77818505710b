/*
 * The list counterpart of the detail layer: it wraps a lazily built DataLayerBase whose one "base"
 * source is stamped with mode "list". Blocking retrieval comes through retrieveData and nextPage,
 * and async retrieval through a single reused InnerListListener. Blocking calls walk the result
 * records and convert each to T; nextPage turns records into JSON text when T is String. The
 * listener accumulates items across pages unless the source options set "_maf_merge_previous_data"
 * to "false". In that case each callback reports only the result it was handed. Callbacks go
 * through the caller's Handler when it supplies one.
 */
package com.nd.smartcan.frame.dao.CacheDefine;

import android.os.Handler;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.nd.smartcan.commons.util.helper.ObjectMapperHelper;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataLayerBase;
import com.nd.smartcan.datalayer.cache.Api;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataLayer;
import com.nd.smartcan.datalayer.interfaces.IDataObject;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.tools.PojoConverter;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class ListDataLayer<T> {

	private static final String TAG = "ListDataLayer";

	protected static final String DATASOURCE_NAME = "base";

	/**
	 * 数据源定义
	 */
	private DataSourceDefine mDataDefine;

	/**
	 * 数据层
	 */
	private IDataLayer mDataLayer;

	/**
	 * 列表监听器
	 */
	private InnerListListener mListListener;

	/**
	 * Configured by ObjectMapperHelper each time a define map is built, then reused for that
	 * conversion.
	 */
	private ObjectMapper mObjectMapper = new ObjectMapper();

	private Class<T> mTClass;

	/**
	 * 数据层缓存类
	 * @param api
	 * @param dataSourceDefine
	 * @param tClass
	 */
	public ListDataLayer(Api api, DataSourceDefine dataSourceDefine,
			Class<T> tClass) {
		this.mDataDefine = dataSourceDefine;
		this.mTClass = tClass;
		setPrivateField(api);
	}

	private Map<String, Object> getMapFormDataSourceDefine(
			DataSourceDefine dataSouce) {
		try {
			// The define is serialized to a JSON string and read back as a Map. On any Jackson
			// failure an empty map is returned, so the source is registered with no settings
			// instead of the constructor failing.
			ObjectMapperHelper.buildObjectMapper(mObjectMapper);
			String jsonStr = mObjectMapper.writeValueAsString(dataSouce);
			return mObjectMapper.readValue(jsonStr, Map.class);
		} catch (JsonProcessingException e) {
			Logger.w(TAG, "getMapFormDataSourceDefine" + e.getMessage());
		} catch (IOException e) {
			Logger.w(TAG, "getMapFormDataSourceDefine" + e.getMessage());
		}
		return new HashMap<String, Object>();
	}

	private void setPrivateField(Api api) {
		// A null define is only logged; the fields stay unset.
		if (mDataDefine == null) {
			Logger.e(getClass(), "DataLayer define error");
			return;
		}
		mDataDefine.setApiId(api);
		mDataDefine.setType("cacheProxy");
		// Mode "list" makes the source page-based, which nextPage and the list listener rely on.
		mDataDefine.setMode("list");
	}

	/**
	 * 将业务参数按照业务规则进行加工，如设置默认值等规则对业务参数进行加工，使得SDK能够正确的进行处理。
	 * @param param 业务参数
	 */
	public void applyParam(Map<String, Object> param) {
		getDataLayer().applyParam(param);
	}

	/**
	 * 返回底层数据层。
	 * 
	 * @return IDataLayer 数据层
	 */
	public IDataLayer getDataLayer() {
		if (mDataLayer == null) {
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

	/**
	 * The first call fixes mTClass; later calls only replace the callback, as in the detail layer.
	 */
	public IDataLayer.IDataLayerRetrieveListener getListListener(
			IListDataRetrieveListener<T> listener) {
		if (mListListener == null) {
			mListListener = new InnerListListener<T>(listener, mTClass);
		}
		mListListener.setCallBackListener(listener);
		return mListListener;
	}

	/**
	 * 获取下一页数据
	 * @param isRefresh true:从服务器更新对象， false:从缓存获取对象
	 * @return 返回List<T>
	 * @throws DaoException 参考 {@link DaoException}
	 */
	public List<T> nextPage(boolean isRefresh) throws DaoException {
		try {
			// Works on the "base" data source directly rather than the layer. A null result or
			// null item list yields an empty list, not an exception.
			IDataResult result = getDataLayer().dataSourceForName(
					DATASOURCE_NAME).nextPage(isRefresh);
			List<T> models = new ArrayList<T>();
			if (null != result) {
				List<IDataObject> dos = result.allItems();
				if (null != dos) {
					for (IDataObject dataObject : dos) {
						Map<String, Object> map = dataObject.resultMap();
						// Compares the class name with "java.lang.String". For String, each record
						// map is rendered as JSON text through JsonUtils, and the cast to T
						// matches because T is String.
						if (mTClass.getName().equals(STRING_TYPE)) {// 如果是String类型需要转为JSON格式
							models.add((T) JsonUtils.map2jsonObj(map)
									.toString()); // 返回的对象中有JSON
						} else {
							models.add(PojoConverter.map2pojo(map, mTClass));
						}
					}
				}
			}
			return models;
		} catch (SdkException e) {
			Logger.w(TAG, "nextPage" + e.getMessage());
			throw new DaoException(e);
		} catch (JSONException e) {
			Logger.w(TAG, "nextPage" + e.getMessage());
			// A JSON conversion failure is reported as a DaoException with code 100 and the parser
			// message.
			throw new DaoException(100, e.getMessage());
		}
	}

	/**
	 * 获取下一页数据， 异步调用
	 * @param listener 回调监听器
	 */
	public void nextPageAsync(IListDataRetrieveListener<T> listener) {
		// The list listener receives the page callbacks, so the accumulated list grows page by
		// page when merging.
		getDataLayer().dataSourceForName(DATASOURCE_NAME)
				.nextPageAsync(getListListener(listener));
	}

	/**
	 * 重置数据层
	 */
	public void reset() {
		getDataLayer().reset();
	}

	/**
	 * 获取List结果集
	 * @param isRefresh true:从服务器更新对象， false:从缓存获取对象
	 * @return 返回List<T>
	 * @throws DaoException
	 */
	public List<T> retrieveData(boolean isRefresh) throws DaoException {
		Map<String, IDataResult> map;
		try {
			map = getDataLayer().retrieveData(isRefresh);
			IDataResult dataResult = map.get(DATASOURCE_NAME);
			List<T> modelList = new ArrayList<T>();
			// next() advances the shared cursor, and each step reads the current record through
			// the same "base" entry. The list therefore gets one T per record, in result order.
			while (dataResult.next()) {
				modelList.add(map.get(DATASOURCE_NAME).getPojo(mTClass));
			}
			return modelList;
		} catch (SdkException e) {
			Logger.w(TAG, "retrieveData" + e.getMessage());
			throw new DaoException(e);
		}
	}

	/**
	 * 获取List结果集， 异步调用
	 * @param listener 回调监听器
	 * @param isRefresh true:从服务器更新对象， false:从缓存获取对象
	 */
	public void retrieveDataAsync(IListDataRetrieveListener<T> listener,
			boolean isRefresh) {
		getDataLayer().retrieveDataAsync(getListListener(listener), isRefresh);

	}

	/**
	 * 设置获取数据层相关参数
	 * @param options 数据层设置参数
	 */
	public void setOptions(Map<String, Object> options) {
		getDataLayer().setOptions(options);
	}

	/**
	 * 内部列表监听器
	 * 
	 * @param <T>
	 */
	public static class InnerListListener<T> implements
			IDataLayer.IDataLayerRetrieveListener {

		private IListDataRetrieveListener<T> mCallBackListener;

		/*** 暂存加载的数据集合 ***/
		private List<T> mModelList = new ArrayList<T>();
		
		/*** 数据返回是否异常 ***/
		private boolean isError = false;

		/**
		 * Target type for getPojo in both list builders; set once at construction.
		 */
		private Class<T> mTClass;

		/**
		 * 列表监听器
		 * @param listener ListListener<T>监听器
		 */
		public InnerListListener(IListDataRetrieveListener<T> listener,
				Class<T> tClass) {
			mCallBackListener = listener;
			mTClass = tClass;
		}
		
		private Map<String, Object> getGlobalFromDataResult(IDataResult dataResult) {
			Map<String, Object> global = new HashMap<String, Object>();
			// A null result yields a new empty map; otherwise the result's own global map is
			// returned.
			if (dataResult == null) {
				Log.d(TAG, "[getGlobalFromDataResult] dr is null");
				return global;
			}
			return dataResult.getGlobal();
		}

		/**
		 * 构建model列表，结果指针在开头时清空暂存的数据
		 * @param dataSource IDataSource
		 * @return 列表 List<T>
		 */
		private List<T> makeListDataSet(IDataSource dataSource) {
			// Clearing, appending and copying happen under one lock on mModelList. A copy is
			// returned, so later pages do not change lists already given to callers. Example: 10
			// items are stored and the pointer is not at the beginning with 5 records after it, so
			// the call returns 15. If the pointer is at the beginning, the old 10 are dropped
			// first.
			synchronized (mModelList) {
				List<T> modelList = new ArrayList<T>();
				IDataResult dataResult = dataSource.allResult();
				if (dataResult.isPointerAtBegin()) {
					mModelList.clear();
				}
				while (dataResult.next()) {

					// A null dictionary is only logged; getPojo is still called and its result is
					// added.
					if (dataResult.resultDictionary() == null) {
						Logger.i(getClass(),"dataResult.resultDictionary()为空");
					}
					T model = dataResult.getPojo(mTClass);
					mModelList.add(model);
				}

				if (!mModelList.isEmpty()) {
					modelList.addAll(mModelList);
				}
				return modelList;
			}
		}

		private List<T> makeListDataSetFromDataResult(IDataResult dataResult) {
			List<T> tList = new ArrayList<T>();
			// A null result or a count of zero or less returns an empty list.
			if (dataResult == null || dataResult.count() <= 0) {
				Log.d(TAG, "[makeListDataSetFromDataResult] dr is null");
				return tList;
			}
			// The cursor is placed at -1 and read with do-while, so one read happens before the
			// first next(). Null conversions are skipped, and the loop ends when next() returns
			// false.
			dataResult.moveTo(-1);
			do {
				T model = dataResult.getPojo(mTClass);
				if (model != null) {
					tList.add(model);
				}
			} while (dataResult.next());
			return tList;
		}

		private boolean mergePrevious(IDataSource dataSource) {
			Map<String, Object> options = dataSource.getOptions();
			if (options != null) {
				// Only a value whose string form is exactly "false" turns merging off.
				// Boolean.FALSE gives "false" and stops merging, while "False", other values or
				// missing options keep it on.
				Object obj = options.get("_maf_merge_previous_data");
				if (obj != null && obj.toString().equals("false")) {
					return false;
				}
			}
			return true;

		}

		@Override
		public void allDone() {

		}

		@Override
		public void done(final IDataSource dataSource) {
			// isError is set by a SERVER_ERROR in onServerDataRetrieve and cleared by the next
			// cache or server callback. While it is set, the caller gets onException without a
			// following done.
			if(isError){ // 如果数据返回存在错误，则不调用done回调方法
				return;
			}
			Handler callBackLooperHandler = mCallBackListener.getCallBackLooperHandler();
			if (callBackLooperHandler != null) {
				callBackLooperHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallBackListener.done();
					}
				});
			} else {
				mCallBackListener.done();
			}
		}

		@Override
		public void onCacheDataRetrieve(final IDataSource dataSource,
				IDataResult idr, final boolean isNetworkError,
				SdkException datalayerException) {
			isError = false;
			// When merging, the list and global come from the source's whole accumulated result.
			// Otherwise they come only from the idr passed to this callback.
			final boolean mergePrevious = mergePrevious(dataSource);
			Log.d(TAG, "[onCacheDataRetrieve] isMerge:" + mergePrevious);
			final List<T> listDataSet;
			if (mergePrevious) {
				listDataSet = makeListDataSet(dataSource);
			} else {
				listDataSet = makeListDataSetFromDataResult(idr);
			}
			final Map<String, Object> global;
			if (mergePrevious) {
				global = dataSource.allResult().getGlobal();
			} else {
				global = getGlobalFromDataResult(idr);
			}
			Handler callBackLooperHandler = mCallBackListener.getCallBackLooperHandler();
			if (callBackLooperHandler != null) {
				callBackLooperHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallBackListener.onCacheDataRetrieve(listDataSet, global, isNetworkError);
					}
				});
			} else {
				mCallBackListener.onCacheDataRetrieve(listDataSet, global, isNetworkError);
			}
		}

		@Override
		public void onServerDataRetrieve(final IDataSource dataSource,
				IDataResult idr, final SdkException datalayerException) {
			isError = false;
			Handler callBackLooperHandler = mCallBackListener.getCallBackLooperHandler();
			// Only SERVER_ERROR is reported as an exception; other exception codes continue to
			// normal delivery.
			if (datalayerException != null
					&& (datalayerException.getCode() == SdkException.SERVER_ERROR)) {
				if (callBackLooperHandler != null) {
					callBackLooperHandler.post(new Runnable() {
						@Override
						public void run() {
							mCallBackListener.onException(new DaoException(datalayerException));
						}
					});
				} else {
					mCallBackListener.onException(new DaoException(datalayerException));
				}
				isError = true;
				return;
			}
			final boolean mergePrevious = mergePrevious(dataSource);
			Log.d(TAG, "isMerge:" + mergePrevious);
			// The refreshed result is switched in only when merging, because the non-merge path
			// reads idr directly.
			if (mergePrevious && dataSource.hasRefreshResult()) {
				Log.d(TAG, "useRefreshResult");
				dataSource.useRefreshResult();
			}

			final List<T> listDataSet;
			if (mergePrevious) {
				listDataSet = makeListDataSet(dataSource);
			} else {
				listDataSet = makeListDataSetFromDataResult(idr);
			}
			final Map<String, Object> global;
			if (mergePrevious) {
				global = dataSource.allResult().getGlobal();
			} else {
				global = getGlobalFromDataResult(idr);
			}
			if (callBackLooperHandler != null) {
				callBackLooperHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallBackListener.onServerDataRetrieve(listDataSet, global);
					}
				});
			} else {
				mCallBackListener.onServerDataRetrieve(listDataSet, global);
			}
			
		}

		/**
		 * Replaced on each async request, so the most recent caller receives all later callbacks.
		 */
		public void setCallBackListener(IListDataRetrieveListener<T> listener) {
			mCallBackListener = listener;
		}
	}
    /**基本类型常量**/
    private static final String STRING_TYPE = "java.lang.String";
}
