/*
 * Holds a list of IDataObject records with a cursor-style pointer, so callers read fields of the
 * current record by name, optionally through an alias map. Records come from a ready list, from
 * Map rows, or from a database Cursor read to its end. The pointer starts at -1 and moves by next
 * or moveTo. The typed readers (string, int, long) go through objectForField, and getPojo reads
 * through itemAtIndex. The page, page-size and source flags feed canLoadMore. A single record can
 * be split off into its own ListMapDataSource and DataLayerBase, which carry over the JS convert
 * file and context.
 */
package com.nd.smartcan.datalayer;

import android.database.Cursor;

import com.nd.smartcan.commons.util.database.DbHelper;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.core.restful.DataItemImp;
import com.nd.smartcan.core.restful.IDataItem;
import com.nd.smartcan.datalayer.interfaces.IActionInterface;
import com.nd.smartcan.datalayer.interfaces.IDataObject;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.tools.PojoConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restful返回结果
 *
 */
public class ListMapResult implements IDataResult {

    private static final String TAG = ListMapResult.class.getSimpleName();
    /**
     * getPojo compares the requested class name with this to return the record as JSON text
     * instead of a converted object.
     */
    private static final String STRING_TYPE = "java.lang.String";

    /**
     *  结果集
     */
    protected List<IDataObject> mAllItems;
    /**
     * 全局变量
     */
    protected Map<String,Object> mGlobal;
    /**
     * 别名
     */
    protected Map<String,String> mAlias;
    /**
     * 动作字段
     */
    protected Map<String,String> mActionField;
    /**
     * 每一页对应的记录条数
     */
    protected int mPageSize = 20;
    /**
     * 当前页下标
     */
    protected int mPage = -1;
    /**
     * 符合条件的总记录数
     */
    protected int mTotal = 0;
    /**
     * 当前记录所在的下标
     */
    protected int mPointer = -1;
    /**
     * 是否拥有下一级dataSource
     */
    protected boolean mHasNextSource = false;
    /**
     * <p>可以判断当前dataSource是否还能继续next,可以先不调用super,自己实现</p>
     * <p>bigdata处理时，使用此标记，在ListMapResult中该标记值为flase</p>
     */
    private boolean mCanLoadMoreInCurrentDs = false;

    /**
     * 转换层脚本文件
     */
    protected String mJsConvertFile = null;

    /**
     * JS执行环境
     */
    protected Object mJsContext = null;

    public ListMapResult() {
        mAllItems = new ArrayList<IDataObject>();
    }
    /**
     * Keeps the given list itself, so later addItem or addResult calls also change the caller's
     * list.
     */
    public ListMapResult(List<IDataObject> aList) {
        mAllItems = aList;
        mPointer = -1;
    }
    /**
     * 由Map集合构建结果集
     * @param aList 数据集合
     * @param aIsFromProxy 未使用
     */
    public ListMapResult(List<Map<String,Object>> aList,boolean aIsFromProxy){
        // Each map is wrapped as it is; an empty list gives an empty result.
        mAllItems = new ArrayList<IDataObject>();
        for(Map<String,Object> aMap : aList){
            IDataObject aObj = new MapObject(aMap);
            mAllItems.add(aObj);
        }
        mPointer = -1;
    }

    /**
     * 由查询游标构建结果集
     * @param aCursor
     */
    public ListMapResult(Cursor aCursor) {
        mAllItems = new ArrayList<IDataObject>();
        // Reads from the cursor's current position to its end, so rows already passed are skipped;
        // the cursor is left after its last row and is not closed here.
        while (aCursor.moveToNext()) {
            Map<String,Object> aMap = DbHelper.getResultDictionary(aCursor);
            MapObject aObj = new MapObject(aMap);
            mAllItems.add(aObj);
        }
        mPointer = -1;
    }

    @Override
    public Map<String, String> actionField() {
        return mActionField;
    }

    @Override
    public IActionInterface actionForField(String aKeyName, Object aKey) {
        return null;
    }

    @Override
    public void addItem(IDataObject aObj) {
        mAllItems.add(aObj);
    }

    @Override
    public void addResult(List<IDataObject> aList) {
        mAllItems.addAll(aList);
    }

    @Override
    public Map<String, String> alias() {
        return mAlias;
    }

    @Override
    public List<IDataObject> allItems() {
        return mAllItems;
    }

    @Override
    public boolean canLoadMore() {
        // A further data source takes precedence over paging. Without one, page size 0 means
        // everything is loaded and gives false. Page -1, the default before any setPage, means
        // nothing has been fetched yet and gives true. Otherwise the flag from
        // setCanLoadMoreInCurrentDs decides. Example: page size 20, page 2 and flag false give
        // false.
        boolean aCanLoadMore = false;
        if (hasNextSource()){
            aCanLoadMore = true;
        } else {
            if (0 == mPageSize) {   //这里默认全部获取完成
                aCanLoadMore = false;
            } else if (-1 == mPage) {   //这里默认未获取过数据
                aCanLoadMore = true;
            } else {    //这里用当前数据源判断是否有更多数据
                aCanLoadMore = canLoadMoreInCurrentDs();
            }
        }
        return aCanLoadMore;
    }

    @Override
    public boolean canLoadMoreInCurrentDs() {
        return mCanLoadMoreInCurrentDs;
    }

    @Override
    public int count() {
        return mAllItems.size();
    }

    @Override
    public void fixPointer() {
        // Puts an unstarted pointer on the first record so getPojo and model can read without a
        // prior next; any other position is kept.
        if (mPointer==-1) {
            mPointer = 0;
        }
    }

    protected String getField(String aName) {
        // Maps a caller's name to the stored key; with a null alias map, or a name absent from it,
        // the name passes through. Example: alias {"title":"name"} turns "title" into "name".
        String aField  = aName;
        if (mAlias!=null) {
            String aRealField = mAlias.get(aName);
            if (aRealField!=null) {
                aField = aRealField;
            }
        }
        return aField;
    }

    @Override
    public Map<String, Object> getGlobal() {
        return mGlobal;
    }

    @Override
    public final int getPage() {
        return mPage;
    }

    @Override
    public <T> T getPojo(Class<T> aClazz) {
        T pojo = null;
        // Thanks to fixPointer a fresh result yields its first record; an empty list or a pointer
        // past the end yields null.
        fixPointer();
        IDataObject aObj = itemAtIndex(mPointer);
        if (aObj==null) {
            return null;
        }
        Map<String,Object> aDic = aObj.resultMap();
        // A String target gives the record as JSON text, an IDataItem target wraps it in a
        // DataItemImp, and any other class, null included, goes to PojoConverter.
        if (aClazz != null && aClazz.getName().equals(STRING_TYPE)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = JsonUtils.map2jsonObj(aDic);
            } catch (JSONException e) {
                Logger.w(TAG, "catch JSONException : " + e.getMessage());
            }
            // A failed conversion leaves jsonObj null, so null is returned rather than an empty
            // string.
            if (null == jsonObj) {
                return null;
            } else {
                return (T) jsonObj.toString();
            }
        } else if (aClazz != null && aClazz.equals(IDataItem.class)) {
            JSONObject jsonObj = null;
            DataItemImp dataItem = null;
            try {
                jsonObj = JsonUtils.map2jsonObj(aDic);
                dataItem = new DataItemImp(jsonObj);
            } catch (JSONException e) {
                Logger.w(TAG, "catch JSONException : " + e.getMessage());
            }
            // If the conversion or the DataItemImp constructor throws JSONException, dataItem
            // stays null and null is returned.
            pojo = (T)dataItem;
        } else {
            pojo = PojoConverter.map2pojo(aDic, aClazz);
        }

        if (null == pojo) {
            return null;
        } else {
            return pojo;
        }
    }

    @Override
    public boolean hasNextSource() {
        return mHasNextSource;
    }

    @Override
    public String i18nStringForField(String aFieldName, String aDefaultValue) {
        // No translation takes place; the field is read exactly as stringForField reads it.
        return stringForField(aFieldName,aDefaultValue);
    }

    @Override
    public int intForField(String aFieldName, int aDefaultValue) {
        Object aObj = objectForField(aFieldName);
        // A missing value or the empty string falls back to the default. Anything else is parsed
        // from its toString, so "abc" or "3.0" throws NumberFormatException.
        if (aObj==null || aObj.equals("") ) {
            return aDefaultValue;
        }
        return Integer.valueOf(aObj.toString());
    }

    @Override
    public boolean isPointerAtBegin() {
        return mPointer==-1;
    }

    @Override
    public IDataObject itemAtIndex(int aIndex) {
        List<IDataObject> aArray = allItems();
        // Out-of-range indices, including -1 from an unstarted pointer, give null instead of
        // throwing.
        if (aIndex>=0 && aIndex<aArray.size()) {
            return aArray.get(aIndex);
        }
        return null;
    }

    @Override
    public long longForField(String aFieldName, long aDefaultValue) {
        // Same fallback and parsing rule as intForField, parsed as a long.
        Object aObj = objectForField(aFieldName);
        if (aObj==null || aObj.equals("") ) {
            return aDefaultValue;
        }
        return Long.valueOf(aObj.toString());
    }

    @Override
    public String nameForField(String aFieldName) {
        return "";
    }

    @Override
    public DataLayerBase makeDataLayerWithCurrentRecord(String aSourceName) {
        // While the pointer is still -1, makeDataSourceWithIndex returns null and that null is
        // what is added under aSourceName.
        return makeDataLayerWithIndex(aSourceName, mPointer);
    }

    @Override
    public DataLayerBase makeDataLayerWithIndex(String aSourceName, int aIndex) {
        ListMapDataSource aSource = makeDataSourceWithIndex(aIndex);
        // 构建数据层。
        DataLayerBase aStartLayer = new DataLayerBase();
        aStartLayer.addDataSource(aSourceName, aSource);
        return aStartLayer;
    }

    protected ListMapDataSource makeDataSourceWithCurrentRecord() {
        return makeDataSourceWithIndex(mPointer);
    }

    protected ListMapDataSource makeDataSourceWithIndex(int aIndex) {
        // The record goes into a one-element list, so the new source holds just that row. The
        // source always gets the convert file, gets the JS context only when one is set, and has
        // its first page loaded before it is returned.
        IDataObject aObj = itemAtIndex(aIndex);
        if (aObj!=null) {
            List<IDataObject> aList = new ArrayList<IDataObject>();
            aList.add(aObj);
            // 构建数据源，并把抓取的数据转入数据源中。
            ListMapDataSource aSource = new ListMapDataSource(aList);
            // 设置转换脚本
            aSource.setJsConvertorFile(mJsConvertFile);
            // 设置JS上下文
            if (mJsContext!=null) {
                aSource.setJsContext(mJsContext);
            }
            // 导入数据
            aSource.nextPageWithCompletion(null);
            return aSource;
        } else {
            Logger.e(this.getClass(), "No valid record to make datasource");
            return null;
        }
    }
    public Map<String,Object> model() {
        // With an empty list the lookup finds no record, and null is returned.
        fixPointer();
        IDataObject aObj = itemAtIndex(mPointer);
        if (aObj==null) {
            return null;
        }
        return aObj.resultMap();
    }

    @Override
    public void moveTo(int aIndex) {
        // Clamps into range: an index past the end goes to the last record, a negative one goes to
        // 0. Example: with 5 records, moveTo(9) sets 4. On an empty list, count()-1 is -1, which
        // the second check raises to 0, a position with no record.
        if (aIndex>=count()) {
            aIndex = count()-1;
        }
        if (aIndex<0) {
            aIndex = 0;
        }
        mPointer = aIndex;
    }

    @Override
    public boolean next() {
        // Advances only when another record exists, so from -1 the first call lands on 0. Example:
        // with 3 records and pointer 2 it returns false and the pointer stays at 2.
        if ((mPointer+1)<mAllItems.size()) {
            mPointer++;
            return true;
        }
        return false;
    }

    @Override
    public Object objectForField(String aFieldName) {
        // The alias is resolved before the lookup, so callers use the public name while the record
        // is read with its stored key.
        String aField = getField(aFieldName);
        // The pointer must already be positioned. At -1 or past the end, null is returned.
        if(mPointer < 0 || mPointer >= mAllItems.size())
            return null;
        else if (mAllItems.get(mPointer).get(aField) == null)
            return null;
        else
            return mAllItems.get(mPointer).get(aField);
    }

    @Override
    public String rawData() {
        return "";
    }

    @Override
    public Map<String, Object> resultDictionary() {
        // As in objectForField, a pointer at -1 gives null here.
        if (mPointer >= 0 && mPointer < mAllItems.size() && !mAllItems.isEmpty()) {
            IDataObject aObj = mAllItems.get(mPointer);
            if (aObj==null) {
                return null;
            }
            return aObj.resultMap();
        } else {
            return null;
        }
    }

    @Override
    public void setActionField(Map<String, String> aDic) {
        mActionField = aDic;
    }

    @Override
    public void setAlias(Map<String, String> aDic) {
        mAlias = aDic;
    }

    @Override
    public void setCanLoadMoreInCurrentDs(boolean canLoadMoreInCurrentDs) {
        this.mCanLoadMoreInCurrentDs = canLoadMoreInCurrentDs;
    }

    @Override
    public void setGlobal(Map<String, Object> aDic) {
        mGlobal = aDic;
    }

    @Override
    public void setHasNextSource(boolean aHasNextSource) {
        mHasNextSource = aHasNextSource;
    }

    @Override
    public void setJsContext(Object aJsContext) {
        mJsContext = aJsContext;
    }

    @Override
    public void setJsConvertFile(String aFileName) {
        mJsConvertFile = aFileName;
    }

    @Override
    public final void setPage(int aPage) {
        // Any page other than -1 makes canLoadMore rely on the current-source flag, unless page
        // size is 0 or a next source exists.
        mPage = aPage;
    }

    @Override
    public final void setPageSize(int aPageSize) {
        mPageSize = aPageSize;
    }

    @Override
    public void setTotal(int aTotal) {
        this.mTotal = aTotal;
    }

    @Override
    public String stringForField(String aFieldName, String aDefaultValue) {
        Object aObj = objectForField(aFieldName);
        // Any non-null value is returned through toString, so numbers come back as text and an
        // empty string is kept; only a missing value uses the default.
        if (aObj!=null) {
            return aObj.toString();
        }
        return aDefaultValue;
    }

    @Override
    public int total() {
        return mTotal;
    }

}
