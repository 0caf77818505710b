/*
 * Holds the outcome of a data-access call: status code, source, success flag, message, response
 * headers and the parsed JSON wrapped in Json2Std. It also carries any list and global data taken
 * from a cache, and whether that cache has expired. Most accessors read the parsed JSON on each
 * call: getListResult pulls the row maps, getGlobal the non-list top-level fields, and
 * getResponseTick and getWantDeletes single entries. The cache accessors instead return what the
 * Builder was given. Instances are created through the nested Builder, because the DaoResponse
 * constructor is package-private.
 */
package com.nd.smartcan.frame.smtDao;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DaoResponse {

    /**
     * 列表字段类
     */
    public static final String LIST_ITEM_KEY = "list_item_key";

    /**
     * getListResult looks under this key when no key, or an empty one, is passed.
     */
    public static final String DEFAULT_LIST_KEY="items";

    private final int code;
    private final String source;
    private final Json2Std json;
    private final boolean isSuccess;
    private final String otherMessage;
    private final boolean isCacheExpire;
    private final List<Map<String, Object>> cacheListData;
    private final Map<String, Object> cacheGlobalData;
    private final HashMap<String, String> header;

    DaoResponse(Builder builder) {
        this.source = builder.source;
        this.json = builder.json;
        this.code = builder.code;
        this.isSuccess = builder.isSuccess;
        this.otherMessage = builder.otherMessage;
        this.isCacheExpire = builder.isCacheExpire;
        this.cacheListData = builder.cacheListData;
        this.cacheGlobalData = builder.cacheGlobalData;
        this.header = builder.header;
    }

    public int code() {
        return this.code;
    }

    /**
     * 获取缓存的全局字段
     *
     * @return 全局字段，返回值为null时，说明无缓存
     */
    public Map<String, Object> getCacheGlobal() {
        return getCacheGlobal(true);
    }

    /**
     * 获取缓存的全局字段
     *
     * @param needCopy 需要复制
     * @return 全局字段，返回值为null时，说明无缓存
     */
    public Map<String, Object> getCacheGlobal(boolean needCopy) {
        // An empty cached map is treated like no cache and gives null.
        if (cacheGlobalData == null || cacheGlobalData.size() == 0) {
            return null;
        }
        Map<String, Object> tMap=null;
        // The copy is a shallow HashMap without _last_seq; without copying, the internal map is
        // returned with _last_seq still in it.
        if(needCopy){
            tMap=new HashMap<String, Object>();
            tMap.putAll(cacheGlobalData);
            tMap.remove("_last_seq");
        }else{
            tMap=cacheGlobalData;
        }
        return tMap;
    }

    /**
     * 获取缓存的列表数据
     */
    public List<Map<String, Object>> getCacheListResult() {
        return cacheListData;
    }

    /**
     * 获取全局字段
     *
     * @return 全局字段
     */
    public Map<String, Object> getGlobal() {
        // Unlike getCacheGlobal(), this form does not deep-copy: the map returned is new, but its
        // values are the objects held in the parsed JSON.
        return getGlobal(false);
    }

    /**
     * 获取全局字段
     *
     * @param needCopy true-复制一份数据返回，false-直接返回内部结果
     */
    public Map<String, Object> getGlobal(boolean needCopy) {
        // Keeps every top-level entry whose value is not a List; for example,
        // {"total":5,"items":[...]} gives {total=5}. An array result or a null json gives an empty
        // map.
        Map<String, Object> tPojo=new HashMap<String, Object>();
        if(json!=null && json.isMap()){
            Map<String, Object> pojo = json.getResultMap();
            if(pojo!=null && pojo.size()>0){
                for(String tmpKey: pojo.keySet()){
                    if(!(pojo.get(tmpKey) instanceof List)){
                        tPojo.put(tmpKey, pojo.get(tmpKey));
                        Log.d("DaoResponse","getGlobal, add Key ="+tmpKey);
                    }
                }
            }
        }

        // The map is wrapped in a one-element list so that Tools.deepCopy can copy it. If copying
        // fails, the method returns null rather than the uncopied map, because tPojo was already
        // cleared.
        if(needCopy){
            List<Map<String, Object>> tmpListResult=new ArrayList<Map<String, Object>>();
            tmpListResult.add(tPojo);
            tPojo=null;

            try {
                tmpListResult = Tools.deepCopy(tmpListResult);
            } catch (IOException e) {
                Logger.w(DaoResponse.class.getSimpleName(), "catch IOException : " + e.getMessage());
                tmpListResult = null;
            } catch (ClassNotFoundException e) {
                Logger.w(DaoResponse.class.getSimpleName(),"catch ClassNotFoundException : " + e.getMessage());
                tmpListResult = null;
            }

            if(tmpListResult!=null && tmpListResult.size()==1){
                tPojo=tmpListResult.get(0);
            }
        }
        return tPojo;
    }

    public long getResponseTick() {
        if (json != null && json.isMap()) {
            Map<String, Object> tmpMap = json.getResultMap();
            if (tmpMap != null) {
                Object tmpTime = tmpMap.get("update_time");
                if (tmpTime != null) {
                    // update_time is parsed as a long with 0 as the fallback passed in; a non-map
                    // result or a missing update_time also gives 0.
                    return StringUtils.parseStringToLong(tmpTime.toString(), 0L);
                }
            }
        }
        return 0;
    }

    public String getWantDeletes() {
        if (json != null && json.isMap()) {
            Map<String, Object> tmpMap = json.getResultMap();
            if (tmpMap != null) {
                // Returns the delete_items value as text through toString, whatever its type, or
                // null when it is absent.
                Object tmpStr = tmpMap.get("delete_items");
                if (tmpStr != null) {
                    return tmpStr.toString();
                }
            }
        }
        return null;
    }

    public HashMap<String, String> header() {
        return header;
    }

    public boolean isCacheExpire() {
        return isCacheExpire;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public String otherMessage() {
        return otherMessage;
    }

    @Nullable
    public String source() {
        return source;
    }

    /**
     * 获取列表数据
     */
    @Nullable
    public List<Map<String, Object>> getListResult() {
        return getListResult(false);
    }

    /**
     * 获取列表数据
     */
    @Nullable
    public List<Map<String, Object>> getListResult(boolean needCopy) {
        return getListResult(needCopy, DEFAULT_LIST_KEY);
    }

    /**
     * 获取列表数据
     */
    @Nullable
    public List<Map<String, Object>> getListResult(boolean needCopy, String pListKey) {
        List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();

        if (TextUtils.isEmpty(pListKey)) {
            pListKey = DEFAULT_LIST_KEY;
        }

        // Items are gathered first. For a map result, this is the List stored under pListKey,
        // nothing if that value is some other type, or the whole map as one item when the key is
        // absent. For an array result, it is every element.
        List<Object> items = new ArrayList<Object>();
        {
            if (json != null && json.isValidJson()) {
                if (json.isMap()) {
                    Map<String, Object> pojo = json.getResultMap();
                    if (pojo != null && pojo.size() > 0) {
                        if (pojo.containsKey(pListKey)) {
                            Object itemsNode = pojo.get(pListKey);

                            if (itemsNode instanceof List) {
                                items.addAll((List) itemsNode);
                                Log.d("DaoResponse", "getListResult, add Key =" + pListKey);
                            }
                        } else {
                            items.add(pojo);
                        }
                    }
                } else {
                    items.addAll(json.getResultArray());
                }
            }
        }

        // Null entries and entries that are not maps are logged and skipped; for example,
        // [{"id":1}, null, "x"] leaves one map.
        if (items.size() > 0) {
            for (Object item : items) {
                if (item == null) {
                    Logger.w("DaoResponse", "element is null");
                    continue;
                }

                if (!(item instanceof Map)) {
                    Logger.w("DaoResponse", "list 里面存储的不是 Map<String, Object> 类型 " + item.toString());
                    continue;
                }

                ret.add((Map<String, Object>) item);
            }
        }


        // The null return depends on the raw item count. A result whose items were all skipped
        // gives an empty list, while no items at all gives null; a failed deep copy also gives
        // null.
        if (items.size() > 0) {
            if (needCopy) {
                try {
                    ret = Tools.deepCopy(ret);
                } catch (IOException e) {
                    Logger.w(DaoResponse.class.getSimpleName(), "catch IOException : " + e.getMessage());
                    ret = null;
                } catch (ClassNotFoundException e) {
                    Logger.w(DaoResponse.class.getSimpleName(),"catch ClassNotFoundException : " + e.getMessage());
                    ret = null;
                }
                return ret;
            }

            return ret;
        }
        return null;
    }

    /**
     * Fields left unset keep Java defaults: code 0, isSuccess false and objects null.
     */
    public static class Builder {

        String source;
        Json2Std json;
        boolean isSuccess;
        String otherMessage;
        boolean isCacheExpire = false;
        int code;
        List<Map<String, Object>> cacheListData;
        Map<String, Object> cacheGlobalData;
        HashMap<String, String> header;

        public DaoResponse build() {
            return new DaoResponse(this);
        }

        public Builder cacheGlobalData(Map<String, Object> cacheGlobalData) {
            this.cacheGlobalData = cacheGlobalData;
            return this;
        }

        public Builder cacheListData(List<Map<String, Object>> cacheListData) {
            this.cacheListData = cacheListData;
            return this;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder header(HashMap<String, String> header) {
            this.header = header;
            return this;
        }

        public Builder isCacheExpire(boolean isExpire) {
            this.isCacheExpire = isExpire;
            return this;
        }

        public Builder isSuccess(boolean isSuccess) {
            this.isSuccess = isSuccess;
            return this;
        }

        public Builder json(Json2Std json) {
            this.json = json;
            return this;
        }

        public Builder otherMessage(String msg) {
            this.otherMessage = msg;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        /**
         * Copies only the source, json, success flag, message, code and headers; isCacheExpire
         * falls back to false, and the cached list and global data to null.
         */
        public Builder(DaoResponse response) {
            this.source = response.source;
            this.json = response.json;
            this.isSuccess = response.isSuccess;
            this.otherMessage = response.otherMessage;
            this.code = response.code;
            this.header = response.header;
        }

        public Builder() {

        }
    }

}
