/*
 * Provides the shared state and default behaviour of a data source: paging fields, the current
 * page in mResult, an accumulating cache in mAllResult, bound arguments, and JS conversion
 * settings. Subclasses produce a page and hand it to addToAllResult, which appends its items and
 * copies its metadata onto the cache. bindArgument stores placeholders, and bindData fills ${name}
 * placeholders inside string leaves of the raw definition map. reset() returns the source to the
 * unloaded state, with page -1 and both results null.
 */
package com.nd.smartcan.datalayer;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.interfaces.IDataObject;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据源基类
 * 
 */
public abstract class DataSourceBase implements IDataSource {
	/**
	 * Alias and action-field maps are copied onto every accumulated result.
	 */
	protected Map<String, String> mAlias;
	protected Map<String, String> mActionField;

	/**
	 * 原始定义的对象
	 */
	protected Map<String, Object> mRawDefine;

	/**
	 * 当前页面
	 */
	protected int mPage = -1;
	/**
	 * 每页大小
	 */
	protected int mPageSize = 100;
	/**
	 * 是否有下个数据源
	 */
	protected boolean mHasNextSource = false;
	/**
	 * 最后一页的条件
	 */
	protected int mLastPageCondition;

	/**
	 * js 执行需要的上下文
	 */
	protected Object mJsContext = null;
	/**
	 * js 执行的脚本地址
	 */
	protected String mJsConvertFile = null;

	/**
	 * Keys are stored in wrapped form, so binding "id" stores the entry under "${id}".
	 */
	protected Map<String, Object> mBindParam;
	protected boolean mHaveNextPage;

	/**
	 * 当前页的数据
	 */
	protected IDataResult mResult;

	/**
	 * 当前及所有数据,算作为cache
	 */
	protected IDataResult mAllResult;

	public DataSourceBase() {

	}

	/**
	 * Both mResult and mAllResult must already exist; each map is wrapped once, and the same
	 * object is added to both results.
	 */
	public void addResult(List<Map<String, Object>> data) {

		for (Map<String, Object> map : data) {
			IDataObject object = new MapObject(map);
			mResult.addItem(object);
			mAllResult.addItem(object);
		}

	}

	/**
	 * 当前结果集追加到总的结果集
	 * 
	 * @param rs 当前结果集
	 */
	@Override
	public void addToAllResult(IDataResult rs) {

		// On first use the cache is created through the no-argument constructor of the incoming
		// result's class, so it matches that class.
		if (mAllResult == null) {
			try {
				mAllResult = rs.getClass().newInstance();
			} catch (InstantiationException e) {
				Logger.w(this.getClass(), "APF" + e.getMessage());
			}
			catch (IllegalAccessException e) {
				Logger.w(this.getClass(), "APF" + e.getMessage());
			}
		}

		// Items accumulate across calls, while total, page, flags and global data are overwritten
		// by the latest page.
		mAllResult.addResult(rs.allItems());
		mAllResult.setTotal(rs.total());
		mAllResult.setPage(rs.getPage());
		mAllResult.setPageSize(this.mPageSize);
		mAllResult.setHasNextSource(rs.hasNextSource());
		mAllResult.setCanLoadMoreInCurrentDs(rs.canLoadMoreInCurrentDs());
		mAllResult.setAlias(mAlias);
		mAllResult.setActionField(mActionField);
		mAllResult.setJsConvertFile(mJsConvertFile);
		mAllResult.setGlobal(rs.getGlobal());
		// A null context leaves any context the cache already holds unchanged.
		if (mJsContext != null) {

			mAllResult.setJsContext(mJsContext);
		}

	}

	/**
	 * cache 数据过期？
	 */
	@Override
	public boolean cacheExpire() {

		return false;
	}

	/**
	 * 取消当前数据源的执行/请求
	 */
	@Override
	public void cancel() {

	}

	protected void clearAllResult() {
		this.mAllResult = null;
	}

	@Override
	public void clearOptions() {

	}

	@Override
	public IDataResult allResult() {
		// Callers always get a non-null result; when nothing has accumulated, a new empty
		// ListMapResult is created on each call.
		if (this.mAllResult != null) {
			return this.mAllResult;
		} else {
			return new ListMapResult();
		}
	}

	@Override
	public void applyParam(Map<String, Object> param) {
		if (param == null) {
			return;
		}

		// Each entry goes through bindArgument, so an overriding subclass handles them too;
		// CombineDataSource, for example, forwards them to every child.
		for (String key : param.keySet()) {
			this.bindArgument(key, param.get(key));
		}
	}

	/**
	 * 绑定参数到未绑定数据
	 * 
	 * @param key
	 * @param value
	 */
	@Override
	public void bindArgument(String key, Object value) {

		if (mBindParam == null) {
			mBindParam = new HashMap<String, Object>();
		}
		mBindParam.put(String.format("${%1$s}", key), value);

	}

	/**
	 * 绑定数据
	 * 
	 * @param data
	 * @param paths
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void bindData(Map<String, String> data, String... paths) {

		if (paths == null || data == null) {
			return;
		}

		// Matches ${word} placeholders; group 1 is the bare name used to look up the data map.
		final Pattern bind_param_regex = Pattern.compile("\\$\\{(\\w+)\\}");

		for (String path : paths) {
			// A dotted path such as "request.url" walks mRawDefine.get("request").get("url"). If
			// any step is not a Map or is missing, the path is skipped.
			String[] realPaths = path.split("\\.");

			Object obj = this.mRawDefine;
			Map<String, Object> parent = null;
			String last = null;

			for (String p : realPaths) {
				if (obj == null) {
					break;
				}
				if (obj instanceof Map) {
					parent = (Map<String, Object>) obj;
					last = p;
					obj = parent.get(p);
				} else {
					obj = null;
					break;
				}
			}

			if (obj instanceof String) {
				String str = (String) obj;
				Matcher matcher = bind_param_regex.matcher(str);
				// Names missing from data leave their placeholder in place. For example,
				// "/u/${uid}/${x}" with {uid:"7"} becomes "/u/7/${x}".
				while (matcher.find()) {
					String key = matcher.group(1);
					String value = data.get(matcher.group(1));
					if (value == null) {
						continue;
					} else {
						str = str.replace("${" + key + "}", value);
					}
				}
				// The substituted string replaces the leaf in its parent map, so mRawDefine itself
				// is modified, and later calls see no placeholder for names already filled.
				parent.put(last, str);
			}

		}

	}

	@Override
	public Object getJsContext() {

		return this.mJsContext;
	}

	@Override
	public String getJsConvertorFile() {

		return this.mJsConvertFile;
	}

	@Override
	public int getLastPageCondition() {
		return this.mLastPageCondition;
	}

	@Override
	public Map<String, Object> getOptions() {

		return null;
	}

	@Override
	public int getPage() {

		// A value of -1 means nothing has been loaded since construction or reset();
		// CombineDataSource relies on this.
		return this.mPage;
	}

	@Override
	public int getPageSize() {

		return this.mPageSize;
	}

	/**
	 * 检测是否有上次刷出来的数据
	 */
	@Override
	public boolean hasRefreshResult() {

		return false;
	}

	/**
	 * 重置当前数据源的所有数据
	 */
	@Override
	public void reset() {
		mPage = -1;
		mResult = null;
		mAllResult = null;
	}

	@Override
	public synchronized IDataResult result() {
		
		
		// The accumulated cache takes precedence, then the private list result with JS settings
		// applied, and finally an empty result from allResult().
		if(mAllResult != null){
			return mAllResult;
		}
		
		if (mListMapResult != null) {
			mListMapResult.setJsConvertFile(mJsConvertFile);
			if (mJsContext != null) {
				mListMapResult.setJsContext(mJsContext);
			}
			return mListMapResult;
		}
		
		return this.allResult();
	}

	private IDataResult mListMapResult;

	@Override
	public void useRefreshResult() {

	}

	@Override
	public void setActionField(Map<String, String> actionField) {

		this.mActionField = actionField;
	}

	@Override
	public void setAlias(Map<String, String> alias) {

		this.mAlias = alias;

	}

	/**
	 * 数据源的js执行环境
	 */
	@Override
	public void setJsContext(Object context) {
		this.mJsContext = context;

	}

	/**
	 * 设置 js 执行的脚本地址
	 */
	@Override
	public void setJsConvertorFile(String path) {
		this.mJsConvertFile = path;
	}

	/**
	 * 设置最后一页的条件
	 * 
	 * @param condition
	 */
	@Override
	public void setLastPageCondition(int condition) {
		this.mLastPageCondition = condition;
	}

	@Override
	public void setOptions(Map<String, Object> options) {

	}

	@Override
	public void setPageSize(int pageSize) {
		this.mPageSize = pageSize;
	}

	/**
	 * 设置原始数据对象。
	 */
	@Override
	public void setRawDefine(Map<String, Object> rawDefine) {
		this.mRawDefine = rawDefine;
	}

}
