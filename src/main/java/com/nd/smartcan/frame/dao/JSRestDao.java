package com.nd.smartcan.frame.dao;

import android.net.Uri;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RestDao的javascript接口绑定类。负责接收JS的RestDao操作。并返回分发的执行结果
 *
 */
public class JSRestDao implements IJSHttpBaseDao {
    private static final String TAG = "JSRestDao";
    private static final String BACK_SLAH = "/";
    /**
     * This single handler serves every request, and getTraceId reports its trace id.
     */
    private RestDaoByUri<String> daoHandler = null;

    /**
     * 构造函数
     */
    public JSRestDao(){
        // The base resource URI is left empty because every call below passes a complete URI to
        // the ...ByUri methods.
        daoHandler = new RestDaoByUri<String>(){
			@Override
			protected String getResourceUri() {
				return "";
			}
		};
    }

    /**
     * 删除指定资源
     * @param resourcesName 资源名称
     * @param id 资源ID
     * @param urlParams 请求参数
     * @return 返回结果
     * @throws DaoException
     */
    @Override
    public String delete(String resourcesName, String id, String urlParams) throws DaoException{
        return delete(resourcesName, id, urlParams, null);
    }
    
    /**
     * Turns a JSON object string into one whose values are all percent-encoded strings. For
     * example, {"q":"a b","n":1} becomes {"q":"a%20b","n":"1"}. Keys stay as they are. Blank text
     * or text that is not a JSON object returns null.
     */
    public String encodeParam(String jsonText){
    	if(!TextUtils.isEmpty(jsonText.trim())){

			try {
				JSONObject sorceJson = new JSONObject(jsonText);
				JSONObject targetJson = new JSONObject();

				Iterator iterator = sorceJson.keys();

				while (iterator.hasNext()){
					String key = iterator.next().toString();
					// A nested object or array becomes its JSON text before it is encoded.
					String value = sorceJson.get(key).toString();
					targetJson.put(key, Uri.encode(value));
				}

				return targetJson.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}

		return null;
	}



	/**
	 * Percent-encodes each key and value after the first "?". For example, the pair "name=a b"
	 * becomes "name=a%20b". Each pair is split at its first "=", so any later "=" is encoded as
	 * part of the value. Pairs without "=" are copied unchanged, and null input returns null.
	 */
	public String encodeUri(String rowUri){
		if(rowUri == null){
			return null;
		}

		int startIndex = rowUri.indexOf("?");

		if(startIndex != -1){

			String param =  rowUri.substring(startIndex + 1);
			String[] paramArray = param.split("&");
			String encodeParam = "";

			for(int i = 0; i < paramArray.length; i++){

				String p = paramArray[i];
				int index = p.indexOf("=");

				if(index != -1){
					String key = p.substring(0,index);
					String value = p.substring(index + 1, p.length());
					// A ${...} value is kept unencoded and only its key is encoded.
					if(value.startsWith("${") && value.endsWith("}")) {
						p = Uri.encode(key) + "=" + value;
					} else{
						p =  Uri.encode(key) + "=" + Uri.encode(value);
					}
				}

				encodeParam = encodeParam + p + "&";
			}

			// Every pair was followed by "&", so the last one is dropped.
			if(encodeParam.endsWith("&")){
				encodeParam = encodeParam.substring(0,encodeParam.length() - 1);
			}

			rowUri = rowUri.substring(0,startIndex + 1) + encodeParam;
		}
		return rowUri;
	}

    /**
     * 获取指定资源
     * @param resourcesName 资源名称
     * @param id 资源ID
     * @param urlParams 请求参数
     * @return 返回结果
     * @throws DaoException
     */
    @Override
    public String get(String resourcesName, String id, String urlParams) throws DaoException{
        return get(resourcesName, id, urlParams, null);
    }

    @Override
    public String getTraceId(){
        return  daoHandler.getTraceId();
    }

    /**
     * Encoding is on by default. The caller can turn it off with "_maf_js_uri_encode" in params,
     * as a Boolean or a string. After trimming, any string other than "true" (in any case)
     * disables it. A value of any other type leaves encoding on.
     */
    String getUri(String resourcesName, Map<String, Object> params){
    	boolean isEncode = true;
    	try {
    		if(null != params && params.containsKey("_maf_js_uri_encode")){
				Object obj = params.get("_maf_js_uri_encode");
				if(obj instanceof Boolean){
					isEncode = (boolean) obj;
				}else if(obj instanceof String){
					isEncode = Boolean.valueOf(((String)obj).trim());
				}
			}
		}catch (Exception e){
    		// A failure while reading the flag is only logged, and the setting reached so far is
    		// kept.
    		Logger.w(TAG,e.getMessage());
		}


    	return (isEncode)?encodeUri(resourcesName):resourcesName;
	}



    /**
     * 部分更新指定资源
     * @param resourcesName 资源名称
     * @param id 资源ID
     * @param urlParams 请求参数
     * @param sourceBody 需要更新的属性。
     * @return 返回结果
     * @throws DaoException
     */
    @Override
    public String patch(String resourcesName, String id,
            String urlParams, String sourceBody) throws DaoException{
        return patch(resourcesName, id, urlParams, sourceBody, null);
    }

    /**
     * 新增资源
     * @param resourcesName 资源名称
     * @param urlParams 请求参数
     * @param sourceBody 新增的属性。
     * @return 返回结果
     * @throws DaoException
     */
    @Override
    public String post(String resourcesName, String urlParams,
            String sourceBody) throws DaoException{
        return post(resourcesName, urlParams, sourceBody, null);
    }

    /**
     * 更新指定资源
     * @param resourcesName 资源名称
     * @param id 资源ID
     * @param urlParams 请求参数
     * @param sourceBody 更新属性
     * @return 返回结果
     * @throws DaoException
     */
    @Override
    public String put(String resourcesName, String id,
            String urlParams, String sourceBody) throws DaoException{
        return put(resourcesName, id, urlParams, sourceBody, null);
    }

    /**
     * 删除指定资源
     * @param resourcesName 资源名称
     * @param id 资源ID
     * @param urlParams 请求参数
     * @param params js端传递过来的自定义请求头
     * @return 返回结果
     * @throws DaoException
     */
    @SuppressWarnings("deprecation")
    public String delete(String resourcesName, String id,
            String urlParams, Map<String, Object> params) throws DaoException{
    	// The URI is encoded before the id is appended, so the id is added exactly as given. A
    	// null or empty id addresses the collection itself.
    	resourcesName = getUri(resourcesName, params);
        if(null !=id && 0 != id.length()){
            resourcesName       = resourcesName + BACK_SLAH + id;
        }

        // The same params map is handed on with the request, so the encode flag goes along with
        // it.
        return daoHandler.deleteByUri(resourcesName,
        		ClientResourceUtils.turnJsonStringToMapByJson2Std(encodeParam(urlParams)), String.class, params);
    }

    /**
     * 获取指定资源
     * @param resourcesName 资源名称
     * @param id 资源ID
     * @param urlParams 请求参数
     * @param params js端传递过来的自定义请求头
     * @return 返回结果
     * @throws DaoException
     */
    @SuppressWarnings("deprecation")
    public String get(String resourcesName, String id, String urlParams,
            Map<String, Object> params) throws DaoException {

        // 根据id来区分是单个资源还是资源集合
    	resourcesName = getUri(resourcesName, params);
        if(null !=id && 0 != id.length()){
            resourcesName       = resourcesName + BACK_SLAH + id;
        }
        return daoHandler.getByUri(resourcesName,
        		ClientResourceUtils.turnJsonStringToMapByJson2Std(encodeParam(urlParams)), String.class, params);
    }

    /**
     * 部分更新资源
     * @param resourcesName 资源名称
     * @param id 资源ID
     * @param urlParams 请求参数
     * @param sourceBody 需要更新的属性。
     * @param params js端传递过来的自定义请求头
     * @return 返回结果
     * @throws DaoException
     */
    @SuppressWarnings("deprecation")
    public String patch(String resourcesName, String id, String urlParams,
            String sourceBody, Map<String, Object> params) throws DaoException{
    	resourcesName = getUri(resourcesName, params);
        if(null !=id && 0 != id.length()){
            resourcesName = resourcesName + BACK_SLAH + id;
        }
        // Unlike put and post, patch converts its body from JSON text to a map before sending it.
        return daoHandler.patchByUri(
                resourcesName,
                ClientResourceUtils.turnJsonStringToMapByJson2Std(sourceBody),
                ClientResourceUtils.turnJsonStringToMapByJson2Std(encodeParam(urlParams)),
                String.class, params);
    }

    /**
     * 新增资源
     * @param resourcesName 资源名称
     * @param urlParams 请求参数
     * @param sourceBody 新增的属性。
     * @param params js端传递过来的自定义请求头
     * @return 返回结果
     * @throws DaoException
     */
    @SuppressWarnings("deprecation")
    public String post(String resourcesName, String urlParams,
            String sourceBody, Map<String, Object> params) throws DaoException{
    	// post takes no id, and its body is sent as the raw string.
    	resourcesName = getUri(resourcesName, params);
        return daoHandler.postByUri(
                resourcesName,
                sourceBody,
                ClientResourceUtils.turnJsonStringToMapByJson2Std(encodeParam(urlParams)),
                String.class, params);
    }

    /**
     * 更新指定资源
     * @param resourcesName 资源名称
     * @param id 资源ID
     * @param urlParams 请求参数
     * @param sourceBody 需要更新的属性。
     * @param params js端传递过来的自定义请求头
     * @return 返回结果
     * @throws DaoException
     */
    @SuppressWarnings("deprecation")
    public String put(String resourcesName, String id, String urlParams,
            String sourceBody, Map<String, Object> params) throws DaoException{
		resourcesName = getUri(resourcesName, params);
        if(null !=id && 0 != id.length()){
            resourcesName = resourcesName + BACK_SLAH + id;
        }
        return daoHandler.putByUri(
                resourcesName,
                sourceBody,
                ClientResourceUtils.turnJsonStringToMapByJson2Std(encodeParam(urlParams)),
                String.class, params);
    }
}
