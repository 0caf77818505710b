/*
 * Default CacheProxy that reads each response field from the HTTP response. The deleted items,
 * error message and update time come from keys in mResponseJson, and the detail is the raw
 * response string. List data is either the whole top-level array or the first list value of a
 * top-level map. Globals are every top-level value that is not a list.
 */
package com.nd.smartcan.datalayer.cache;

import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.MapHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * CacheProxy真实实现，具体解析json
 */
public class CacheProxyImpl extends CacheProxy
{
	private static final String TAG = "CacheProxyImpl";

	@Override
	protected String getDeletedFromResponse()
	{
		return MapHelper.getStringValueByKey(mResponseJson, "delete_items", "");
	}

	@Override
	protected String getDetailFromResponse()
	{
		return mHttpClient.getResponseString();
	}

	@Override
	protected String getErrorMsgFromResponse()
	{
		return MapHelper.getStringValueByKey(mResponseJson, "Msg", "");
	}

	@Override
	protected List<Object> getListDataFromResponse()
	{
		// An empty list is returned when there is no parsed JSON.
		List<Object> listData = new ArrayList<Object>();

		Json2Std json2std = httpClient().getJson2Std();

		if (json2std != null && json2std.isMap())
		{

			Map<String, Object> mapJson = json2std.getResultMap();
			Set<String> keySet = mapJson.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext())
			{
				String strKey = iterator.next();
				Object obj = mapJson.get(strKey);
				// Only the first list found in the map's iteration order is taken; later lists are
				// ignored.
				if (obj instanceof List)
				{
					listData.addAll((List<?>) obj);
					break;
				}
			}
		}
		else if (json2std != null)
		{
			// A non-map result is taken as the parser's whole array.
			listData = json2std.getResultArray();
		}

		return listData;
	}

	@Override
	protected Map<String, Object> getListGlobalFromResponse()
	{
		Map<String, Object> mapJson = new HashMap<String, Object>();
		Map<String, Object> listGlobal = httpClient().getRetrievedJson();

		if (listGlobal != null && listGlobal.size() > 0)
		{
			Set<String> keySet = listGlobal.keySet();
			Iterator<String> iterator = keySet.iterator();
			while (iterator.hasNext())
			{
				String strKey = iterator.next();
				Object obj = listGlobal.get(strKey);
				// List values are skipped so that only scalar and object globals remain; the map
				// is empty when nothing is retrieved.
				if (!(obj instanceof List))
				{
					mapJson.put(strKey, obj);
				}
			}
		}
		return mapJson;
	}

	@Override
	protected long getResponseTick()
	{
		// A missing "update_time" yields 0.
		return MapHelper.getLongValueByKey(mResponseJson, "update_time", 0L);
	}

}
