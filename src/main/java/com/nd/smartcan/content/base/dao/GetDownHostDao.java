/*
 * Resolves the download host for the content service, optionally for one service name, and caches
 * it in two layers: a SharedPreferences file that outlives the process and a static in-memory
 * LruCache. The cache key is an MD5 of the base hosts URL, the service name and, on Wi-Fi, the
 * access point's BSSID, so each Wi-Fi network gets its own entry. getHost and getHostByServiceName
 * read the preferences entry, drop it once its expire_at has passed, and fetch a fresh Host over
 * HTTP through getHostByHttp when needed. getHostByServiceNameFromCache only reads memory and, on
 * a miss, queues getHostByServiceName on the shared single-thread executor so that a later call
 * can find the result.
 */
package com.nd.smartcan.content.base.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.security.Base64;
import com.nd.smartcan.content.base.bean.Host;
import com.nd.smartcan.content.base.request.CsRequest;
import com.nd.smartcan.content.base.utils.Utils;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

public class GetDownHostDao 
{
	private static final String TAG = "GetDownHostDao";
	
	/**
	 * Lookup table for the lowercase hex digit of a 4-bit value, used by byteToHexString.
	 */
	private static final String[] hexDigits = { "0", "1", "2", "3", "4", "5",  
		        "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
	/**
	 * An empty string means no service name, and both the request URL and the cache key then leave
	 * out the serviceName parameter.
	 */
	private String serviceName = "";
	
	public GetDownHostDao()
	{
		
	}

	/**
	 * 按服务名获取下载Host
	 * @param serviceName 服务名
	 */
	public GetDownHostDao(String serviceName)
	{
		this.serviceName = serviceName;
	}
	
	private static String byteArrayToHexString(byte[] bytes) 
	{ 
		StringBuffer stringBuffer = new StringBuffer(); 
        for (int i = 0; i < bytes.length; i++) 
        {  
            stringBuffer.append(byteToHexString(bytes[i])); 
        } 
        return stringBuffer.toString(); 
    } 
	
	/**
	 * Converts a signed byte to two hex characters by first shifting negative values into 0..255;
	 * for example -1 becomes 255, which gives d1 15 and d2 15, that is ff.
	 */
	private static String byteToHexString(byte b) 
	{
		int n = b;  
        if (n < 0)  
            n = 256 + n;  
        int d1 = n / 16;  
        int d2 = n % 16;  
        return hexDigits[d1] + hexDigits[d2];
	} 
	/**
	 * Returns the 32-character uppercase hex MD5 of the string's default-charset bytes, or null
	 * for null input or when the digest throws, in which case the exception is only printed.
	 */
	private static String encodeByMD5(String originString) 
	{ 
        if (originString != null) 
        {  
            try 
            {  
                MessageDigest md = MessageDigest.getInstance("MD5");  
                byte[] results = md.digest(originString.getBytes());  
                String resultString = byteArrayToHexString(results);  
                return resultString.toUpperCase();  
            } catch (Exception ex) {
            	ex.printStackTrace(); 
            }  
        }  
        return null;  
    } 
	
	/**
	 * Performs the request through CsRequest with a count of 0; exceptions propagate so that
	 * getHostByHttp can log them and return null.
	 */
	private String get(String resourceUri) throws Exception
	{
		final int count = 0;
	    
		return new CsRequest(resourceUri).request(count);
	}

	public final Host getHost()
	{
		Logger.i(TAG, "getHost()");
		
		// On Wi-Fi with no readable BSSID, both caches are bypassed: the host is fetched over HTTP
		// and returned without being stored.
		if (isWifi(AppContextUtils.getContext()) && (getBSSID(AppContextUtils.getContext()) == null))
		{
			return getHostByHttp();
		}
		
		SharedPreferences preferences = AppContextUtils.getContext().getSharedPreferences(
				"CS_HOSTS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		Host host = null;
		long nowTime = System.currentTimeMillis();
		
		String hostKey = getCacheKey();
		Logger.i(TAG, "getHost(), hostKey:" + hostKey);
		
		// An entry that is missing, fails to parse or has an expire_at earlier than now leaves
		// host null, and that triggers the network fetch below.
		String mHostStr = preferences.getString(hostKey, "");
		if (mHostStr == null || mHostStr.equals(""))
		{
			Logger.i(TAG, "getHost(), no cache, hostKey:" + hostKey);
		}
		else
		{
			Logger.i(TAG, "getHost(), mHostStr:" + Base64.encode(mHostStr) + " ,hostKey:" + hostKey);
			//解析对象
			try {
				host = ClientResourceUtils.stringToObj(mHostStr, Host.class);
			} catch (ResourceException e) {
				Logger.e(TAG, "解析成host对象异常:"  + Log.getStackTraceString(e));
			}
			if (host != null && host.getExpire_at() < nowTime)
			{
				Logger.i(TAG, "getHost(), host expire, hostKey:" + hostKey);
				host = null;
			}
			else
			{
				Logger.i(TAG, "getHost(), host not expire, hostKey:" + hostKey);
			}
		}	
		
		if(null == host)
		{
			host = getHostByHttp();
			if (host != null && host.getData() != null)
			{
				try 
				{	
					host.setHost_key(hostKey);
					// expires is in seconds; for example 3600 at nowTime T gives an expire_at of T
					// + 3,600,000 ms.
					long expireAt = host.getData().getExpires() * 1000L + nowTime;
					
					host.setExpire_at(expireAt);
					host.setUpdate_at(nowTime);
					editor.putString(hostKey, ClientResourceUtils.turnObjectToJsonParams(host)).apply();
					
					// HOST_KEYS_CACHE_1 is a comma-separated list of stored keys, and it is read
					// here to find entries to trim; the new key is appended only when its text is
					// not already in the list.
					String keyStr = preferences.getString("HOST_KEYS_CACHE_1", "");
					if(keyStr.equals(""))
					{
						keyStr = hostKey;
					}
					else if(!keyStr.contains(hostKey))
					{
						keyStr += "," + hostKey;
					}
					
					editor.putString("HOST_KEYS_CACHE_1", keyStr).apply();
					String[] keyArray = keyStr.split(",");
					// Once the deduplicated index passes 100 keys, keys whose entries are gone are
					// dropped and the 20 entries with the oldest update_at are deleted, so 101
					// keys whose entries are all present shrink to 81.
					Set<String> keysSet = new CopyOnWriteArraySet<String>(Arrays.asList(keyArray));
					// 缓存的key过多时，删除最早更新的20条
					if (keysSet.size() > 100)
					{
						List<Host> hosts = new ArrayList<Host>();
						List<String> lackKeys = new ArrayList<String>();
						for(Object keyObj : keysSet)
						{
							String key = keyObj.toString();
							String hostsStr = preferences.getString(key, "");
							if(!TextUtils.isEmpty(hostsStr))
							{
								Host cachedHost = ClientResourceUtils.stringToObj(hostsStr, Host.class);
								hosts.add(cachedHost);
							}
							else
							{
								lackKeys.add(key);
							}
							
						}
						
						for(int j = 0; j < lackKeys.size(); j++)
						{
							keysSet.remove(lackKeys.get(j).toString());
						}
						
						if(!hosts.isEmpty())
						{
							Collections.sort(hosts, new Comparator<Host>() 
							{
								public int compare(Host hostFirst, Host hostSecond) 
								{
									Long update_atFirst= Long.valueOf(hostFirst.getUpdate_at());
									Long update_atSecond = Long.valueOf(hostSecond.getUpdate_at());
									return update_atFirst.compareTo(update_atSecond);
								}});
						}
						for(int i = 0; i < hosts.size(); i++)
						{
							if(i < 20)
							{
								editor.remove(hosts.get(i).getHost_key()).apply();
								keysSet.remove(hosts.get(i).getHost_key());
							}
						}
						StringBuilder builder = new StringBuilder();
						Iterator it = keysSet.iterator();
						while(it.hasNext())
						{
							builder.append(it.next().toString());
							builder.append(",");
						}
						// Drops the comma left after the last key before the index is written
						// back.
						builder.deleteCharAt(builder.length() - 1);
						editor.putString("HOST_KEYS_CACHE_1", builder.toString()).apply();
					}
				}
				catch(Exception e)
				{
					// A failure while storing or trimming is only logged, and the fetched host is
					// still returned.
					Logger.e(TAG, Log.getStackTraceString(e));
				}
			}
		}
		
		return host;
	}
	
	/**
	 * Same lookup as getHost but without trimming the key index. It also tries to put the result
	 * into LRU_HOST_CACHE under the same key for getHostByServiceNameFromCache, and any error from
	 * that put is only logged.
	 */
	public final Host getHostByServiceName()
	{
		if (isWifi(AppContextUtils.getContext()) && (getBSSID(AppContextUtils.getContext()) == null))
		{
			Logger.i(TAG, "getHostByServiceName(),mBSSID == null");
			
			return getHostByHttp();
		}
		
		SharedPreferences preferences = AppContextUtils.getContext().getSharedPreferences(
				"CS_HOSTS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		Host host = null;
		long nowTime = System.currentTimeMillis();
		String hostKey = getCacheKey();
		Logger.i(TAG, "getHostByServiceName(), hostKey:" + hostKey);
		String mHostStr = preferences.getString(hostKey, "");
		if (mHostStr == null || mHostStr.equals(""))
		{
			Logger.i(TAG, "getHostByServiceName(), no cache, hostKey:" + hostKey);
		}
		else
		{
			Logger.i(TAG, "getHostByServiceName(), mHostStr:" + Base64.encode(mHostStr) + " , hostKey:" + hostKey);
			//解析对象
			try {
				host = ClientResourceUtils.stringToObj(mHostStr, Host.class);
			} catch (ResourceException e) {
				Logger.e(TAG, "解析成host对象异常:"  + Log.getStackTraceString(e));
			}
			
			if (host != null && host.getExpire_at() < nowTime )
			{
				Logger.i(TAG, "getHostByServiceName(), host expire, hostKey:" + hostKey);
				host = null;
			}
			else
			{
				Logger.i(TAG, "getHostByServiceName(), host not expire, hostKey:" + hostKey);
			}
		}
		
		if(null == host)
		{
			host = getHostByHttp();
			if (host != null && host.getData() != null)
			{
				try 
				{
					host.setHost_key(hostKey);
					long expireAt = host.getData().getExpires() * 1000L + nowTime;
					
					host.setExpire_at(expireAt);
					host.setUpdate_at(nowTime);
					editor.putString(hostKey, ClientResourceUtils.turnObjectToJsonParams(host)).apply();
					
					String keyStr = preferences.getString("HOST_KEYS_CACHE_1", "");
					if(keyStr.equals(""))
					{
						keyStr = hostKey;
					}
					else if(!keyStr.contains(hostKey))
					{
						keyStr += "," + hostKey;
					}
					editor.putString("HOST_KEYS_CACHE_1", keyStr).apply();
				}
				catch(Exception e)
				{
					Logger.e(TAG, Log.getStackTraceString(e));
				}
				
			}
		}
		
		try 
		{
			if (LRU_HOST_CACHE != null)
			{
				LRU_HOST_CACHE.put(hostKey, host);
			}
		}
		catch(Exception e)
		{
			Logger.e(TAG, Log.getStackTraceString(e));
		}
		
		
		return host;
	}
	/**
	 * Never blocks on the network. It returns an unexpired host from memory, or null at once while
	 * a refresh is queued if the device has a network, so a caller that gets null must ask again
	 * later to see the refreshed host.
	 */
	public final Host getHostByServiceNameFromCache()
	{
		Host host = null;
		final String mHashKey = getCacheKey();
		try
		{
			if (LRU_HOST_CACHE != null)
			{
				host = LRU_HOST_CACHE.get(mHashKey);
				// An expired memory entry is evicted here, so this call is treated as a miss and
				// queues a refresh.
				if (host != null && host.getExpire_at() < System.currentTimeMillis())
				{
					LRU_HOST_CACHE.remove(mHashKey);
					host = null;
				}
			}
			
			if(null == host)
			{
				Logger.i(TAG, "getHostByServiceNameFromCache(), LRU_HOST_CACHE no exist, hostKey:" + mHashKey);
				if (isNetworkConnected(AppContextUtils.getContext()))
				{
					GetDownHostExecutor.getInstance().initExecutorsIfNeed();
					GetDownHostExecutor.getInstance().taskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							// The per-key lock and the second cache check stop a queued task from
							// fetching again when an earlier task for the same key has already
							// filled the cache.
							ReentrantLock keyLock = GetDownHostExecutor.getInstance().getLockForKey(mHashKey);
							keyLock.lock();
							try
							{
								if(LRU_HOST_CACHE != null && LRU_HOST_CACHE.get(mHashKey) == null)
								{
									getHostByServiceName();
								}
							}
							catch (Exception e) 
							{
							}
							finally
							{
								keyLock.unlock();
							}
						}
					});
				}
			}
		}
		catch (Exception e) 
		{
			Logger.e(TAG, Log.getStackTraceString(e));
		}
		
		return host;	
	}
	
	/**
	 * Returns the parsed Host, or null when the request throws, the body is empty or Jackson
	 * cannot map it; the body is logged Base64-encoded.
	 */
	private final Host getHostByHttp()
	{
		String url = getResourceUri();
		String host = null;
		
		try 
		{
			host = get(url);
			Logger.i(TAG, "getHostByHttp(),result:" + Base64.encode(host));
		}
		catch(Exception e)
		{
			Logger.e(TAG, "getHostByHttp()出现异常,url:" 
					 + url + ",message:" + e.getMessage());
		}
		Host objHost = null;
		if(!TextUtils.isEmpty(host))
		{
			//解析对象
			try {
				objHost = Json2Std.getObectMapper().readValue(host, Host.class);
			} catch (IOException e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}

		}
		return objHost;
	}
	
	/**
	 * Builds ContentBaseUrl + hosts and appends ?serviceName= when a name is set; names listed in
	 * Utils.serviceNameSet go to ContentGlobalUrl instead, while getCacheKey uses ContentBaseUrl
	 * in both cases.
	 */
	private String getResourceUri()
	{
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(GlobalHttpConfig.getArgument("ContentBaseUrl")).append("hosts");
		if (!serviceName.equals(""))
		{
			if (Utils.serviceNameSet.contains(serviceName))
			{
				urlBuilder.delete(0, urlBuilder.length());
				urlBuilder.append(GlobalHttpConfig.getArgument("ContentGlobalUrl"))
				.append("hosts").append("?serviceName=").append(serviceName);
			}
			else
			{
				urlBuilder.append("?serviceName=").append(serviceName);
			}
		}
		
		return urlBuilder.toString();
	}
	
	/**
	 * Returns the connected access point's BSSID, or null when the Wi-Fi info cannot be read,
	 * because every Throwable is swallowed.
	 */
	private String getBSSID(Context context)
	{
		String bssid = null;
		try
		{
			WifiManager mWifiManager = null;
			mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			//连接的无线的基本服务集标识，无线基地台MAC的信息
			bssid = wifiInfo.getBSSID();
		}
		catch (Throwable e) 
		{
		}	
		
		return bssid;	
	}
	
	private boolean isWifi(Context context)
	{
		boolean wifi = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			wifi = true;
		}
		
		return wifi;
	}
	
	/**
	 * Builds the text to hash. For example, with serviceName x on Wi-Fi it is ContentBaseUrl +
	 * hosts?serviceName=x&bssid= followed by the BSSID, and with no name and no Wi-Fi it is just
	 * ContentBaseUrl + hosts?; a null BSSID is appended as the text null.
	 */
	private String getCacheKey()
	{
		StringBuffer sb = new StringBuffer(GlobalHttpConfig.getArgument("ContentBaseUrl").toString());
		if (serviceName.equals(""))
		{
			sb.append("hosts").append("?");
		}
		else
		{
			sb.append("hosts").append("?").append("serviceName=").append(serviceName);
		}
		
		if (isWifi(AppContextUtils.getContext()))
		{
			String bssid = getBSSID(AppContextUtils.getContext());
			sb.append("&").append("bssid=").append(bssid);
		}
		
		return encodeByMD5(sb.toString());
	}
	
	/**
	 * LRU CACHE.
	 * key: cache key; value: Host
	 */
	public static LruCache<String, Host> LRU_HOST_CACHE = null;
	/**
	 * Each Host counts as 10 KiB against the 5 MiB limit, so the cache holds at most 512 hosts
	 * before it evicts the least recently used.
	 */
	private static final int CACHE_SIZE = 5 * 1024 * 1024;

	static
	{
		LRU_HOST_CACHE = new LruCache<String, Host>(CACHE_SIZE)
		{
			@Override
			protected void entryRemoved(boolean evicted, String key,
					Host oldValue, Host newValue)
			{
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
			
			@Override
			protected int sizeOf(String key, Host value)
			{
				return 10 * 1024;
			}
		};
	}
	
	/**
	 * True only when a context is given and the active network reports itself available; this
	 * gates the background refresh in getHostByServiceNameFromCache.
	 */
	public boolean isNetworkConnected(Context context)
	{
		if (context != null)
		{
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectivity.getActiveNetworkInfo();
			if (mNetworkInfo != null)
			{
				return mNetworkInfo.isAvailable();
			}
		}
		
		return false;
	}
}
