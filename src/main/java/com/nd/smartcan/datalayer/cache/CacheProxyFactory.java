package com.nd.smartcan.datalayer.cache;

import android.annotation.SuppressLint;

import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.network.HttpWrapper;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存通道代理工厂
 */
@SuppressLint("DefaultLocale")
public class CacheProxyFactory
{
	// 实例能力哈希表
	private static Map<String, Object> mCacheProxyClassList = new HashMap<String, Object>();
	// js实例
	private static Class<?> mJsImplement;

	/**
	 * 根据className 获取class
	 * 
	 * @param className
	 *            类名
	 * @return 返回class
	 */
	public static Class<?> getCacheProxyClass(String className)
	{
		// If the class cannot be loaded, a warning is logged and null is returned, which
		// getInstance passes on as a null proxy.
		Class<?> cp = null;
		try
		{
			cp = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			Logger.w(CacheProxyFactory.class, "" + e.getMessage());
		}
		return cp;
	}

	/**
	 * 返回实例
	 * 
	 * @param type
	 *            类型,当type为空时返回默认实例，当type为文件路径（".js"后缀)时返回JS实例，其他情况返回自定义实例
	 */
	protected static CacheProxy getInstance(String type)
	{
		// An empty type gives CacheProxyImpl. A ".js" suffix gives an instance of the class set
		// via setJsImplement, with the path passed as "js_parser". Any other value is loaded as a
		// class name unless it was registered via registerCacheProxyClass. Any creation failure
		// is logged and null is returned.
		CacheProxy cp = null;
		if (StringUtils.isEmpty(type))
		{
			cp = new CacheProxyImpl();
		}
		else if (type.endsWith(".js"))
		{
			try
			{
				cp = (CacheProxy) mJsImplement.newInstance();
				cp.setOptionalParam("js_parser", type);
			}
			catch (Exception e)
			{
				Logger.e(CacheProxyFactory.class, "invalid cacheproxy js implement");
			}
		}
		else
		{
			Class<?> cpPreset = (Class<?>) mCacheProxyClassList.get(type.toLowerCase());
			if (cpPreset == null)
			{
				cpPreset = getCacheProxyClass(type);
			}
			try
			{
				cp = (CacheProxy) cpPreset.newInstance();
			}
			catch (Exception e)
			{
				Logger.e(CacheProxyFactory.class, "Create CacheProxy instance for type:"
						+ e.getMessage());
			}

		}

		return cp;
	}

	/**
	 * 创建单个详情(满足单个详情数据，及详情带列表)的实例，默认传入mCacheMode = CacheMode.detailCache
	 * 
	 * @param wrap
	 *            HttpWrapper
	 * @param api
	 *            api
	 * @return CacheProxy
	 */
	public static CacheProxy initDetailRequestWithHttpWrapper(HttpWrapper wrap, Api api)
	{
		return initDetailRequestWithHttpWrapper(wrap, api, null);
	}

	/**
	 * 创建列表的实例，默认传入mCacheMode = CacheMode.listCache
	 * 
	 * @param wrap
	 *            HttpWrapper
	 * @param api
	 *            Api
	 * @return CacheProxy
	 */
	public static CacheProxy initListRequestWithHttpWrapper(HttpWrapper wrap, Api api)
	{
		return initListRequestWithHttpWrapper(wrap, api, null);
	}

	/**
	 * 创建实例
	 * 
	 * @param wrap
	 *            HttpWrapper
	 * @param api
	 *            Api
	 * @return CacheProxy
	 */
	public static CacheProxy initWithHttpWrapper(HttpWrapper wrap, Api api)
	{
		return initWithHttpWrapper(wrap, api, null);
	}

	public static void registerCacheProxyClass(String className, Class<?> clazz)
	{
		// Keys are lower-cased, so names that differ only in case replace each other.
		mCacheProxyClassList.put(className.toLowerCase(), clazz);
	}

	/**
	 * 设置JS实例
	 * 
	 * @param cls
	 *            JS实现类
	 */
	public static void setJsImplement(Class<?> cls)
	{
		mJsImplement = cls;
	}

	/**
	 * 创建单个详情(满足单个详情数据，及详情带列表)的实例
	 * 
	 * @param cacheType
	 *            CacheProxy类。为空时创建默认实例，当type为文件路径时（".js"后缀）创建JS实例，其他情况创建自定义实例
	 * @param wrap
	 *            HttpWrapper
	 * @param api
	 *            Api
	 * @return CacheProxy
	 */
	public static CacheProxy initDetailRequestWithHttpWrapper(HttpWrapper wrap, Api api,
			String cacheType)
	{

		CacheProxy cp = getInstance(cacheType);
		// This sets detailCache before init; the list variant sets listCache and
		// initWithHttpWrapper sets no mode.
		cp.setCacheMode(CacheMode.detailCache);
		cp.init(wrap, api);
		return cp;

	}

	/**
	 * 创建列表的实例
	 * 
	 * @param cacheType
	 *            CacheProxy类。为空时创建默认实例，当type为文件路径时（".js"后缀）创建JS实例，其他情况创建自定义实例
	 * @param wrap
	 *            HttpWrapper
	 * @param api
	 *            Api
	 * @return CacheProxy
	 */
	public static CacheProxy initListRequestWithHttpWrapper(HttpWrapper wrap, Api api, String cacheType)
	{

		CacheProxy cp = getInstance(cacheType);
		cp.setCacheMode(CacheMode.listCache);
		cp.init(wrap, api);
		return cp;
	}

	/**
	 * 创建实例
	 * 
	 * @param cacheType
	 *            CacheProxy类。为空时创建默认实例，当type为文件路径时（".js"后缀）创建JS实例，其他情况创建自定义实例
	 * @param wrap
	 *            HttpWrapper
	 * @param api
	 *            Api
	 * @return CacheProxy
	 */
	public static CacheProxy initWithHttpWrapper(HttpWrapper wrap, Api api, String cacheType)
	{

		CacheProxy cp = getInstance(cacheType);
		cp.init(wrap, api);
		return cp;

	}

}
