/*
 * Wraps one HTTP API call in a local cache that is kept in CacheProxyDb, in either list mode
 * (paged) or detail mode (single record). generateUniqueKey must run before any cache lookup or
 * request. It fills in the paging query fields, derives mUniqueKey from the request without the
 * per-page values, and then binds the page, lastseq, start and timestamp arguments. The public
 * send methods check the cache with queryCache, send through mHttpClient, and pass the response to
 * cacheResult. cacheResult maps the HTTP status to a RequestStat and writes successful data back
 * with saveListCache or saveDetailCache. In increment mode a request loops page by page until the
 * server reports no further page.
 */
package com.nd.smartcan.datalayer.cache;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.Json2Std;
import com.nd.smartcan.commons.util.language.StringUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.thread.MafThreadManager;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.core.restful.Status;
import com.nd.smartcan.datalayer.cache.CacheProxyResult.RequestStat;
import com.nd.smartcan.datalayer.network.HttpWrapper;
import com.nd.smartcan.datalayer.tools.SdkEnvironment;
import com.nd.smartcan.datalayer.tools.WorkerThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Subclasses parse the response through the abstract getters; per-request state (page, lastseq,
 * unique key, response JSON) lives in fields, so one instance handles one request at a time.
 */
public abstract class CacheProxy {

    /**
     * Receives results from the asynchronous send methods; it is invoked on a MafThreadManager
     * worker thread, not the caller's thread.
     */
    public static interface CacheProxyCallBackResult {
        void CallBackResult(CacheProxyResult result);
    }

    public static interface VoidBlock {
        boolean block();
    }

    // 返回值
    protected static final int STAT_OK = 200;
    /**
     * Compared against getReturnStatus, which folds every 2xx code into STAT_OK; any status not
     * listed here ends as serverFailed.
     */
    protected static final int STAT_NO_CHANGE = 304;
    protected static final int STAT_NEED_LOGIN = 401;
    protected static final int STAT_UNAUTHORIZE = 403;
    protected static final int STAT_ERROR = 406;
    protected static final int STAT_KICKOUT = 409;

    /**
     * These pager names are bound as arguments on mHttpClient, unlike the mApiParamNameFor* names,
     * which are sent as GET fields.
     */
    protected static final String kPagerFieldStart = "__start"; // start的访问字段
    protected static final String kPagerFieldCount = "__count"; // count的访问字段
    protected static final String kPagerFieldListTick = "__timestamp"; // timestamp的访问字段
    protected static final String kPagerFieldPage = "__page"; // page的访问字段
    protected static final String kPagerFieldLastSeq = "__lastseq"; // lastSeq的访问字段

    // 细节
    protected static final String kHeaderFieldTick = "tick";
    /**
     * Keys of the info map that saveListCache passes to CacheProxyDb along with each list page.
     */
    protected static final String kInfoFieldTick = "tick";
    protected static final String kInfoFieldExpire = "expire";
    protected static final String kInfoFieldPage = "page";
    protected static final String kInfoFieldKeyField = "keyField";
    protected static final String kInfoFieldSortField = "sortField";
    protected static final String kInfoFieldIncrementTick = "incrementTick";
    protected static final String kInfoFieldIncrementMode = "incrementMode";
    protected static final String kInfoFieldLastSeq = "lastSeq";
    protected static final String kInfoFieldEncrypt = "encrypt";

    /**
     * Header key read by cacheResult; a larger value than the stored server inform tick triggers
     * notifyExpireInform.
     */
    protected static final String kHeaderFieldInformTick = "inform_tick";

    /**
     * When any of these four is null or empty, generateUniqueKey skips the matching GET field.
     */
    protected String mApiParamNameForStart; // api参数，分页开始
    protected String mApiParamNameForPage; // api参数，第几页或非count
    protected String mApiParamNameForPageSize; // api参数，页大小
    protected String mApiParamNameForLastSeq; // lastseq

    protected int mLastPageCondition; // 判断最后一页的条件，0即是返回数量为0，1是返回数量<页大小
    protected boolean mForceRequest = false; // 强制请求数据
    protected Api mApi;
    protected HttpWrapper mHttpClient;
    protected String mWc; // 微筐id

    /**
     * Cache key for the current request; it stays null until generateUniqueKey runs and changes on
     * every call to it.
     */
    protected String mUniqueKey;
    /**
     * Used as the lastseq GET field and binding; set by setNextPageWithLastSeq.
     */
    protected String mLastSeq = "";
    /**
     * Zero-based; the start offset is mPage * mPageSize, so page 2 with size 100 sends start 200.
     */
    protected int mPage = 0;

    protected boolean mIncrementMode = false; // 增量模式
    /**
     * Set by generateUniqueKey when the stored list tick is empty or "0" in increment mode;
     * saveListCache then holds back the tick until the last page.
     */
    protected boolean mIncrementInit = false; // 是否从0开始增量更新
    protected CacheMode mCacheMode;
    protected List<String> mEncrypt;
    protected int mPageSize = 100; // 页大小
    protected String mKeyField = ""; // 主键字段
    protected String mSortField = ""; // 次序字段
    protected boolean mLoginRequired = false;
    /**
     * Passed to CacheProxyDb on each save; cacheResult caps it at 99999999, the same value that
     * setNeverExpire uses.
     */
    protected long mExpire = 0;

    protected CacheProxyDb mCacheDb;
    /**
     * Only stored and read through setOptionalParam/getOptionalParam; nothing in this class sends
     * it.
     */
    protected Map<String, String> mOtherParam = new HashMap<String, String>();

    /****************
     * protected
     *************************/
    protected abstract List<Object> getListDataFromResponse();

    protected abstract Map<String, Object> getListGlobalFromResponse();

    protected abstract String getDetailFromResponse();

    /**
     * 获取被删除的id列表
     *
     * @return
     */
    protected abstract String getDeletedFromResponse();

    /**
     * 从回報取得錯誤訊息
     *
     * @return
     */
    protected abstract String getErrorMsgFromResponse();

    /**
     * 从回包取得tick
     *
     * @return
     */
    protected abstract long getResponseTick();

    /**
     * Order matters: the per-page values are unbound and __count is bound before uniqueIdentifier
     * is called, so every page of one list shares a key. Only after that are the page, lastseq,
     * start and timestamp bound for the actual request. Errors while adding GET fields are logged
     * and do not stop key generation.
     */
    private void generateUniqueKey() {
        // 列表模式
        if (mCacheMode == CacheMode.listCache) {
            try {
                if (!StringUtils.isEmpty(mApiParamNameForStart))
                    mHttpClient.addGetField(mApiParamNameForStart, String.valueOf(mPage * mPageSize));

                if (!StringUtils.isEmpty(mApiParamNameForLastSeq))
                    mHttpClient.addGetField(mApiParamNameForLastSeq, mLastSeq);

                if (!StringUtils.isEmpty(mApiParamNameForPage))
                    mHttpClient.addGetField(mApiParamNameForPage, String.valueOf(mPage));

                if (!StringUtils.isEmpty(mApiParamNameForPageSize))
                    mHttpClient.addGetField(mApiParamNameForPageSize, String.valueOf(mPageSize));
            } catch (Exception e) {
                Logger.w(getClass(), e.getMessage() + "");
            }
        }

        // 从uniquekey中剔除项
        List<String> filterArray = new Vector<String>();
        // Lastseq, page and start always vary between pages, so they are kept out of the key; in
        // increment mode the page size is excluded too.
        filterArray.add(mApiParamNameForLastSeq);
        filterArray.add(mApiParamNameForPage);
        filterArray.add(mApiParamNameForStart);

        // 自定义需要剔除的项
        List<String> additionalArray = getIdentifierExceptKeys();
        // getIdentifierExceptKeys returns null here, which adds nothing; subclasses may return
        // more names to exclude.
        if (additionalArray != null)
            filterArray.addAll(additionalArray);

        // 增量
        if (mIncrementMode) {
            filterArray.add(mApiParamNameForPageSize);
        }

        // 简单起见，不以bind的参数来生成uniqueKey
        String pagesizeStr = String.valueOf(mPageSize);
        if (mCacheMode == CacheMode.listCache) {
            mHttpClient.bindArgument(kPagerFieldCount, pagesizeStr);
            mHttpClient.delBindArgument(kPagerFieldPage);
            mHttpClient.delBindArgument(kPagerFieldLastSeq);
            mHttpClient.delBindArgument(kPagerFieldStart);

            mHttpClient.delBindArgument(kPagerFieldListTick);
        }

        // 排除语言
        Map<String, String> idGeneratorConfig = null;
        // Language-sensitive APIs mix the app's Accept-Language into the key, so each language
        // gets its own cache entry.
        if (mApi.languageSensitive) {
            idGeneratorConfig = new HashMap<String, String>();
            String acceptLanguageInfo = ClientResourceUtils.getAppMafAcceptLanguage();
            idGeneratorConfig.put("AcceptLang", acceptLanguageInfo);
        }

        mUniqueKey = mHttpClient.uniqueIdentifier(filterArray, idGeneratorConfig);

        if (mCacheMode == CacheMode.listCache) {
            // 绑定参数
            mHttpClient.bindArgument(kPagerFieldPage, String.valueOf(mPage));
            mHttpClient.bindArgument(kPagerFieldLastSeq, mLastSeq);
            mHttpClient.bindArgument(kPagerFieldStart, String.valueOf(mPage * mPageSize));

            // The stored list tick becomes the __timestamp argument. A missing tick or "0" sends
            // "0", and in increment mode this marks a fresh increment that starts from zero.
            String timetamp = mCacheDb.tickForListRequest(mUniqueKey, mApi);
            if (!TextUtils.isEmpty(timetamp) && !TextUtils.equals(timetamp, "0")) {
                mHttpClient.bindArgument(kPagerFieldListTick, timetamp);
            } else {
                if (mIncrementMode) {
                    mIncrementInit = true;
                }
                mHttpClient.bindArgument(kPagerFieldListTick, "0");
            }
        }
    }

    /**
     * Reads mKeyField from the detail. An empty key field, a missing value or any exception
     * yields "0".
     */
    protected String getDetailKeyFromResponse() {
        if (StringUtils.isEmpty(mKeyField))
            return "0";

        try {
            String json = getDetailFromResponse();
            Json2Std j2s = new Json2Std(json);
            Map<String, Object> global = j2s.getResultMap();
            return global.get(mKeyField).toString();
        } catch (Exception e) {
        }
        return "0";
    }

    /**
     * Condition 0 means only an empty page ends the list; any other value ends it on a short page.
     * With page size 100, 100 rows means another page under both rules, and 37 rows means another
     * page only under condition 0.
     */
    private boolean haveNextPage(int readCount) {
        boolean have;
        if (mLastPageCondition == 0) {
            have = readCount > 0;
        } else {
            have = !(readCount < mPageSize);
        }
        return have;
    }

    /**
     * Hashes "serverInformTick:" plus the request URL with MD5, giving a per-URL key for the
     * inform tick row stored under Api("cache", "inform").
     */
    private String informRequestKey() {
        String tag = "serverInformTick:%1$s";
        tag = String.format(tag, mHttpClient.getUrl());
        tag = StringUtils.getMD5(tag.getBytes());
        return tag;
    }

    /**
     * Returns null when nothing is cached. In list mode only page 0 is checked for expiry, so a
     * later cached page is always served as useCache, even when page 0 has expired.
     */
    protected CacheProxyResult queryCache() {
        CacheProxyResult cacheResult = null;
        if (mCacheMode == CacheMode.listCache) {
            if (mCacheDb.existListRequestUnLock(mUniqueKey, mLastSeq, mPage, mApi)) {
                cacheResult = CacheProxyResult.listResultWithRequestUnLock(mUniqueKey, mApi, mLastSeq, mPage, mCacheDb);
                // 第一页需要发起请求，读取缓存时间戳
                if (mPage == 0 && mCacheDb.listRequestExpiredUnLock(mUniqueKey, mApi)) {
                    cacheResult.mRequestStat = RequestStat.useCacheNeedRefresh;
                    Log.d(getClass().getSimpleName(), "use cache need refresh");
                } else {
                    cacheResult.mRequestStat = RequestStat.useCache;
                    Log.d(getClass().getSimpleName(), "use cache ");
                }
            }
        } else {
            if (mCacheDb.existDetailRequestUnLock(mUniqueKey, mApi)) {
                cacheResult = CacheProxyResult.detailResultWithRequestUnLock(mUniqueKey, mApi, mCacheDb);
                if (mCacheDb.detailRequestExpiredUnLock(mUniqueKey, mApi)) {
                    cacheResult.mRequestStat = RequestStat.useCacheNeedRefresh;
                    Log.d(getClass().getSimpleName(), "use cache need refresh");
                } else {
                    cacheResult.mRequestStat = RequestStat.useCache;
                    Log.d(getClass().getSimpleName(), "use cache ");
                }
            }
        }
        if (null == cacheResult) {
            Log.d(getClass().getSimpleName(), "no cache found");
        }
        return cacheResult;
    }

    /**
     * Takes page and lastseq as arguments, not from fields, so the data is stored under the values
     * the request was sent with.
     */
    protected CacheProxyResult saveListCache(long responseTick, int page, String lastseq) {
        Logger.d(getClass(), "saveListCache start");
        long start = System.currentTimeMillis();
        CacheProxyResult result = null;
        List<Object> request = getListDataFromResponse();

        long getListDataFromResponseTime = System.currentTimeMillis() - start;
        Logger.d(getClass(), "time for saveListCache : getListDataFromResponse, " + getListDataFromResponseTime + " ms");

        start = System.currentTimeMillis();
        Map<String, Object> g = getListGlobalFromResponse();
        long getListGlobalTime = System.currentTimeMillis() - start;
        Logger.d(getClass(), "time for saveListCache : getListGlobalFromResponse, " + getListGlobalTime + " ms");

        // A null global map is replaced with an empty one so the cache write always gets a map.
        if (g == null)
            g = new HashMap<String, Object>();

        Map<String, Object> info = new HashMap<String, Object>();
        info.put(kInfoFieldKeyField, mKeyField);
        info.put(kInfoFieldSortField, mSortField);
        info.put(kInfoFieldTick, responseTick);
        info.put(kInfoFieldExpire, mExpire);
        info.put(kInfoFieldPage, page);
        info.put(kInfoFieldIncrementMode, mIncrementMode);
        info.put(kInfoFieldLastSeq, lastseq);
        info.put(kInfoFieldEncrypt, mEncrypt);

        // Increment mode returns no data, only a finished or not-finished status; it removes the
        // ids the server listed as deleted and then merges the new rows.
        if (mIncrementMode) {
            // 删除对应id的数据
            String delId = getDeletedFromResponse();
            if (!StringUtils.isEmpty(delId)) {
                mCacheDb.deleteListCache(delId, mUniqueKey, mApi);
            }

            // 存储新增
            start = System.currentTimeMillis();
            mCacheDb.updateListCache(mUniqueKey, mApi, request, g, info);

            long time = System.currentTimeMillis() - start;
            Logger.d(getClass(), "time for saveListCache : updateListCache, " + time + " ms");

            // 从0开始的增量只在取完最后一页时更新tick
            if (responseTick > 0 && (!mIncrementInit || !haveNextPage(request.size()))) {
                mCacheDb.updateTickforListRequest(responseTick, mUniqueKey, mApi);
            }
            // The expiry is refreshed only once the last page has arrived, so an unfinished
            // increment leaves the list marked as expired.
            if (!haveNextPage(request.size())) {
                // 结束此次增量
                mCacheDb.updateExpireforListRequest(mExpire, mUniqueKey, mApi);
                result = CacheProxyResult.resultWithStat(RequestStat.incrementFinish, null);
            } else {
                result = CacheProxyResult.resultWithStat(RequestStat.incrementNotFinish, null);
            }
        } else {
            // The caller gets a Jackson-converted copy of the rows, and the async writer gets a
            // deep copy. If deep copying fails, the original list is written instead.
            result = CacheProxyResult.listResultWithData(Json2Std.getObectMapper().convertValue(request, List.class), g, page);
            List<Object> back = null;
            try {
                back = Tools.deepCopy(request);
            } catch (IOException e) {
                Logger.w(getClass(), "catch IOException : " + e.getMessage());
            } catch (ClassNotFoundException e) {
                Logger.w(getClass(), "catch ClassNotFoundException : " + e.getMessage());
            }
            mCacheDb.updateListCacheAsync(mUniqueKey, mApi, null != back ? back : request, g, info);

            result.mRequestStat = RequestStat.requestSuccess;
        }

        Logger.d(getClass(), "saveListCache end");
        return result;
    }

    /**
     * The detail key comes from mKeyField and falls back to "0". The caller gets the data at once
     * while the database write runs asynchronously.
     */
    protected CacheProxyResult saveDetailCache(long responseTick) {
        CacheProxyResult result = null;
        String key = getDetailKeyFromResponse();
        String detail = getDetailFromResponse();
        result = CacheProxyResult.detailResultWithData(detail);
        result.mRequestStat = RequestStat.requestSuccess;

        mCacheDb.updateDetailCacheAsync(mUniqueKey, mApi, key, detail, mExpire, responseTick);
        return result;
    }

    /**
     * Each pass regenerates the key so the next page's arguments are bound, then stops on a send
     * or HTTP error, or on any status other than incrementNotFinish. mPage is left on the last
     * page sent.
     */
    protected CacheProxyResult incrementRequest() {
        CacheProxyResult result; // 等待服务器增量完成
        while (true) {
            generateUniqueKey();
            Logger.d(getClass(), "increment:send increment request with page=" + mPage);
            // 检查网络
            if (!mHttpClient.sendRequest()) {
                return CacheProxyResult.resultWithStat(RequestStat.connectFailed, "",
                        mHttpClient.getLastException());
            }
            if (mHttpClient.isError()) {
                return CacheProxyResult.resultWithStat(RequestStat.connectFailed, "",
                        mHttpClient.getLastException());
            }
            result = cacheResult(mPage, mLastSeq);
            if (result.getRequestStat() != RequestStat.incrementNotFinish)
                break;
            Logger.d(getClass(), "increment: send increment request next page");
            nextPage();
        }

        return result;
    }

    /**
     * Both are filled at the start of cacheResult, before getResponseTick and the save methods, so
     * the response readers that run during that call can use them.
     */
    protected Map<String, Object> mResponseJson;
    protected List<Object> lResponseJson;

    protected int getReturnCode() {
        return mHttpClient.getHttpStatus();
    }

    /**
     * Example: 204 maps to 200 (STAT_OK), while 304 and 409 pass through unchanged.
     */
    protected int getReturnStatus() {
        int ret = getReturnCode();
        if (ret >= 200 && ret < 300)
            return STAT_OK;

        return ret;
    }

    /**
     * 处理服务响应得到Response数据，以及cache数据库并返回Response的Data数据
     *
     * @param page    请求时的页码
     * @param lastSeq 请求时的lastSeq
     * @return
     */
    public CacheProxyResult cacheResult(int page, String lastSeq) {
        Logger.d(getClass(), "cacheResult start");

        long start = System.currentTimeMillis();
        // Both shapes are read: mResponseJson holds an object body and lResponseJson a list body.
        mResponseJson = mHttpClient.getRetrievedJson();
        long getRetrievedJsonTime = System.currentTimeMillis() - start;
        Logger.d(getClass(), "time for cacheResult : getRetrievedJson, " + getRetrievedJsonTime + " ms");

        start = System.currentTimeMillis();
        lResponseJson = mHttpClient.getlRetrievedJson();
        long getlRetrievedJsonTime = System.currentTimeMillis() - start;
        Logger.d(getClass(), "time for cacheResult : getlRetrievedJson, " + getlRetrievedJsonTime + " ms");
        // 处理Response
        Map<String, Object> responseHeader = getHeader();
        // getHeader returns null in this class, so informTick stays 0 unless a subclass supplies a
        // header. A header value must be a Long for the cast.
        long informTick = 0L;
        if (null != responseHeader) {
            if (responseHeader.containsKey(kHeaderFieldInformTick)) {
                informTick = (Long) responseHeader.get(kHeaderFieldInformTick);
            }
        }

        long responseTick = getResponseTick();

        // 大Tick通知
        if (mExpire > 99999999L)
            mExpire = 99999999L;
        // The inform check runs before the status is examined, so it happens on error responses
        // too.
        if (informTick > serverInformTick()) {
            notifyExpireInform(mHttpClient.getUrl());
        }

        // 各种返回码
        switch (getReturnStatus()) {
            case STAT_OK:
                if (this.mCacheMode == CacheMode.listCache) {
                    return saveListCache(responseTick, page, lastSeq);

                } else {
                    return saveDetailCache(responseTick);
                }

            case STAT_NEED_LOGIN:
                return CacheProxyResult.resultWithStat(RequestStat.needLogin, null,
                        mHttpClient.getLastException());

            case STAT_UNAUTHORIZE:
                return CacheProxyResult.resultWithStat(RequestStat.permissionDeny, null,
                        mHttpClient.getLastException());

            case STAT_ERROR:
                CacheProxyResult result = CacheProxyResult.resultWithStat(RequestStat.requestFailed, getErrorMsgFromResponse(),
                        mHttpClient.getLastException());

                return result;

            case STAT_KICKOUT:
                CacheProxyResult kickOut = CacheProxyResult.resultWithStat(RequestStat.kickOut, null,
                        mHttpClient.getLastException());
                return kickOut;

            // 304 means the cached data is still valid; the expiry is renewed so later lookups see
            // it as fresh, and the caller is told to keep the local copy.
            case STAT_NO_CHANGE:

                if (mCacheMode == CacheMode.listCache) {
                    mCacheDb.updateExpireforListRequest(mExpire, mUniqueKey, mApi);
                } else if (mCacheMode == CacheMode.detailCache) {
                    mCacheDb.updateExpireforDetailRequest(mExpire, mUniqueKey, mApi);
                }

                return CacheProxyResult.resultWithStat(RequestStat.keepLocalCache, null,
                        mHttpClient.getLastException());

            default:
                // 其它错误 可能是 网络错误, 解析错误等
                break;
        }

        // Reached for every status without its own case, such as 500 or 404.
        return CacheProxyResult.resultWithStat(RequestStat.serverFailed, null, mHttpClient.getLastException());
    }

    /*****************
     * Public
     ***********************************/
    public void bindArgument(String name, Object value) {
        mHttpClient.bindArgument(name, value);
    }

    public void clearOptions() {
        mHttpClient.clearOptions();
    }

    public Api getApi() {
        return mApi;
    }

    public String getApiName() {
        return mApi.name;
    }

    public String getApiNs() {
        return mApi.ns;
    }

    public CacheMode getCacheMode() {
        return mCacheMode;
    }

    /**
     * Cache only, with no network. It returns null when nothing is cached.
     */
    public CacheProxyResult getCacheResult() {
        generateUniqueKey();
        return queryCache();
    }

    public List<String> getEncrypt() {
        return mEncrypt;
    }

    public long getExpire() {
        return mExpire;
    }

    public int getLastPageCondition() {
        return mLastPageCondition;
    }

    public String getOptionalParam(String key) {
        return mOtherParam.get(key);
    }

    public Map<String, Object> getOptions() {
        return mHttpClient.getOptions();
    }

    public int getPage() {
        return mPage;
    }

    public int getPageSize() {
        return mPageSize;
    }

    /**
     * The page and lastseq are captured before sending so cacheResult saves under the values the
     * request used. The return value of sendRequest is ignored; failure is detected through
     * isError.
     */
    public CacheProxyResult getServerResult() {
        if (mIncrementMode) {
            return sendIncrementRequest();
        }
        int pageNow = mPage;
        String lastseqNow = mLastSeq;
        generateUniqueKey();

        CacheProxyResult ret;

        // 检查网络
        if (!SdkEnvironment.isNetworkAvailable()) {
            ResourceException e = new ResourceException(Status.CONNECTOR_ERROR_NETWORK_CONNECTION_FAILED);
            ret = CacheProxyResult.resultWithStat(RequestStat.connectFailed, null, e);
            return ret;
        }

        mHttpClient.sendRequest();
        if (mHttpClient.isError()) {
            ret = CacheProxyResult.resultWithStat(RequestStat.connectFailed, null, mHttpClient.getLastException());
            return ret;
        }

        ret = cacheResult(pageNow, lastseqNow);
        return ret;
    }

    public String getUniqueKey() {
        return mUniqueKey;
    }

    public String getWC() {
        return mWc;
    }

    /**
     * Hook for cacheResult's inform tick check; returning null disables it.
     */
    public Map<String, Object> getHeader() {
        return null;
    }

    /**
     * Hook for generateUniqueKey; returning null adds no extra excluded keys.
     */
    public List<String> getIdentifierExceptKeys() {
        return null;
    }

    public HttpWrapper httpClient() {
        return mHttpClient;
    }

    /**
     * Must run before any other method that uses mHttpClient, mApi or mCacheDb; it also turns
     * increment mode off.
     */
    public void init(HttpWrapper httpClient, Api api) {
        mHttpClient = httpClient;
        mApi = api;
        mCacheDb = CacheProxyDb.instance();
        mIncrementMode = false;
    }

    public boolean isIncrement() {
        return mIncrementMode;
    }

    public boolean isLoginRequired() {
        return mLoginRequired;
    }

    /**
     * Only advances the counter; the new page takes effect at the next generateUniqueKey.
     */
    public void nextPage() {
        setPage(mPage + 1);
    }

    /**
     * Hands the URL to the worker thread named CacheProxyInformChecker.kExpireInformThreadName as
     * a new job.
     */
    public void notifyExpireInform(String url) {
        WorkerThread w = WorkerThread.workerWithName(CacheProxyInformChecker.kExpireInformThreadName);
        Map<String, Object> jobArguments = new HashMap<String, Object>();
        jobArguments.put("url", url);
        w.notifyNewJob(jobArguments);
    }

    /**
     * Stores the tick as the tick field of a detail row keyed by the URL hash, with key "0", empty
     * detail and expire 0; serverInformTick reads it back.
     */
    public void saveServerInformTick(long serverInformTick) {
        mCacheDb.updateDetailCache(informRequestKey(), new Api("cache", "inform"), "0", "", 0,
                serverInformTick);
    }

    /**
     * The key is generated before increment mode is forced on, so it follows the mode that was set
     * before the call. An unexpired list that is not forced returns incrementFinish without any
     * network use.
     */
    public CacheProxyResult sendIncrementRequest() {
        generateUniqueKey();
        mIncrementMode = true;

        boolean isNetWorkAvailable = SdkEnvironment.isNetworkAvailable();

        // 有缓存且不用过期，设置增量为完成
        if (!mCacheDb.listRequestExpired(mUniqueKey, mApi) && !mForceRequest) {
            Logger.d(getClass(), "increment , use cache");
            return CacheProxyResult.resultWithStat(RequestStat.incrementFinish, null);
        }

        // 没有网络
        if (!isNetWorkAvailable) {
            return CacheProxyResult.resultWithStat(RequestStat.connectFailed, null);
        }

        Logger.d(getClass(), "increment:send increment request");

        return incrementRequest();
    }

    /**
     * When there is a cache and mForceRequest is false, the cache is delivered first. If it was
     * useCacheNeedRefresh, the server result follows, so the callback can run twice. On a send
     * error with no cache, connectFailed is delivered. On a send error with a non-forced cache,
     * nothing more is delivered.
     */
    public void sendRequestWithCompletion(final CacheProxyCallBackResult callback) {
        // Captured before the task is submitted, so a later setPage or setNextPageWithLastSeq by
        // the caller does not change where this result is saved.
        final int pageNow = mPage;
        final String lastseqNow = mLastSeq;
        generateUniqueKey();

        MafThreadManager.instance().submit(new Runnable() {
            @Override
            public void run() {
                if (mIncrementMode) {
                    callback.CallBackResult(sendIncrementRequest());
                    return;
                }

                CacheProxyResult ret;
                ret = queryCache();
                if (ret != null && !mForceRequest) {
                    callback.CallBackResult(ret);
                }

                // 有cache且无需强制请求，直接返回cache
                if (ret != null && ret.mRequestStat == RequestStat.useCache && !mForceRequest) {
                    return;
                }

                // 发起请求
                mHttpClient.sendRequest();
                // 请求失败
                if (mHttpClient.isError()) {
                    // 强制请求且有之前有cache了，不返回请求失败
                    if (mForceRequest && ret != null) {
                        callback.CallBackResult(ret);
                        return;
                    }
                    // 无cache，返回请求失败
                    if (ret == null) {
                        ret = CacheProxyResult.resultWithStat(RequestStat.connectFailed, null,
                                mHttpClient.getLastException());
                        callback.CallBackResult(ret);
                    }
                    return;
                }

                ret = cacheResult(pageNow, lastseqNow);
                callback.CallBackResult(ret);
            }
        });

    }

    /**
     * Returns synchronously whenever possible. Only when a cache needs refreshing and a callback
     * is given does it return the stale cache at once and run the request in the background. The
     * callback then runs only if that request succeeds.
     */
    public CacheProxyResult sendRequestWithRefreshCallBack(final CacheProxyCallBackResult callback) {
        if (mIncrementMode) {
            return sendIncrementRequest();
        }

        final int pageNow = mPage;
        final String lastseqNow = mLastSeq;
        generateUniqueKey();

        boolean netWorkAvailable = SdkEnvironment.isNetworkAvailable();

        CacheProxyResult ret;

        // 走服务器
        if (mForceRequest) {
            // A forced request skips the cache entirely and reports connectFailed when offline.
            if (!netWorkAvailable) {
                return CacheProxyResult.resultWithStat(RequestStat.connectFailed, null,
                        mHttpClient.getLastException());
            }
            mHttpClient.sendRequest();
            if (mHttpClient.isError()) {
                return CacheProxyResult.resultWithStat(RequestStat.connectFailed, null,
                        mHttpClient.getLastException());
            }
            ret = cacheResult(pageNow, lastseqNow);
            return ret;
        }

        ret = queryCache();
        // 有缓存且不需要刷新
        if (ret != null && ret.mRequestStat == RequestStat.useCache) {
            return ret;
        }

        // 有缓存但需要刷新,没有网络
        if (ret != null && ret.mRequestStat == RequestStat.useCacheNeedRefresh && !netWorkAvailable) {
            return ret;
        }

        if (!netWorkAvailable) {
            return CacheProxyResult.resultWithStat(RequestStat.connectFailed, null,
                    mHttpClient.getLastException());
        }

        // 有网络但无缓存
        if (callback == null || ret == null) {

            mHttpClient.sendRequest();
            if (mHttpClient.isError()) {
                return CacheProxyResult.resultWithStat(RequestStat.connectFailed, null,
                        mHttpClient.getLastException());
            }
            ret = cacheResult(pageNow, lastseqNow);
            return ret;
        }

        // queryCache only yields useCache or useCacheNeedRefresh, and useCache has already
        // returned, so this branch always holds here.
        if (ret.mRequestStat == RequestStat.useCacheNeedRefresh) {
            MafThreadManager.instance().submit(new Runnable() {

                @Override
                public void run() {
                    mHttpClient.sendRequest();
                    if (mHttpClient.isError()) {
                        return;
                    }

                    CacheProxyResult ret;
                    ret = cacheResult(pageNow, lastseqNow);
                    callback.CallBackResult(ret);
                }
            });// 向线程池提交任务
        }
        return ret;
    }

    /**
     * Any failure, or a missing row, gives 0, so the first inform tick above 0 always triggers a
     * notification.
     */
    public long serverInformTick() {
        long lRet = 0;
        try {
            String key = informRequestKey();
            String field = CacheProxyDb.kNdCacheFieldTick;
            String sRet = mCacheDb.detailCacheFieldUnLock(field, key, new Api("cache", "inform"), "0");
            sRet = sRet != null ? sRet : "0";
            lRet = Long.valueOf(sRet);
        } catch (Exception ignored) {
        }
        return lRet;
    }

    /**
     * 调用API与本地缓存返回同样的结果
     *
     * @param success Cache数据返回回调
     * @param failed  Request返回回调
     */
    public void sendRequestWithCompletion(final CacheProxyCallBackResult success, final CacheProxyCallBackResult failed) {
        final int pageNow = mPage;
        final String lastseqNow = mLastSeq;
        generateUniqueKey();

        MafThreadManager.instance().submit(new Runnable() {

            @Override
            public void run() {

                if (mIncrementMode) {
                    CacheProxyResult ret = sendIncrementRequest();
                    if (ret.mRequestStat == RequestStat.incrementFinish) {
                        success.CallBackResult(ret);
                    } else {
                        failed.CallBackResult(ret);
                    }

                    return;
                }

                CacheProxyResult ret;
                ret = queryCache();
                if (ret != null && !mForceRequest) {
                    success.CallBackResult(ret);
                }

                // 有cache且无需强制请求，直接返回cache
                if (ret != null && ret.mRequestStat == RequestStat.useCache && !mForceRequest) {
                    return;
                }

                // 发起请求
                mHttpClient.sendRequest();
                // 请求失败
                if (mHttpClient.isError()) {
                    // 强制请求且有之前有cache了，不返回请求失败
                    if (mForceRequest && ret != null) {
                        success.CallBackResult(ret);
                        return;
                    }
                    // 无cache，返回请求失败
                    if (ret == null) {

                        failed.CallBackResult(CacheProxyResult.resultWithStat(RequestStat.connectFailed, null,
                                mHttpClient.getLastException()));
                    }
                    return;
                }

                ret = cacheResult(pageNow, lastseqNow);
                success.CallBackResult(ret);
            }
        });
    }

    /**
     * 设置每一页中的最后seq
     *
     * @param seq seq
     */
    public void setNextPageWithLastSeq(String seq) {
        mLastSeq = seq;
    }

    public void setOptionalParam(String key, String value) {
        mOtherParam.put(key, value);
    }

    public void setOptions(Map<String, Object> options) {
        mHttpClient.setOptions(options);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setWC(String wc) {
        mWc = wc;
    }

    /**
     * 更新uniqueKey列表缓存时间戳无效
     */
    public void updateExpireByUniqueKeyforList() {
        // mCacheDb is created lazily here because these methods may be called before init.
        if (mCacheDb == null) {
            mCacheDb = CacheProxyDb.instance();
        }
        mCacheDb.updateExpireforListRequest(0, getUniqueKey(), mApi);
    }

    /**
     * 更新uniqueKey详情缓存时间戳无效
     */
    public void updateExpireByUniqueKeyforDetail() {
        if (mCacheDb == null) {
            mCacheDb = CacheProxyDb.instance();
        }
        mCacheDb.updateExpireforDetailRequest(0, getUniqueKey(), mApi);
    }

    /**
     * Applies the expiry to every cached list of the given api, not only to the current unique
     * key.
     */
    protected void updateExpireforList(long expire, Api api) {
        if (mCacheDb == null) {
            mCacheDb = CacheProxyDb.instance();
        }
        mCacheDb.updateExpireforList(expire, api);
    }

    protected void updateExpireforDetail(long expire, Api api) {
        if (mCacheDb == null) {
            mCacheDb = CacheProxyDb.instance();
        }
        mCacheDb.updateExpireforDetail(expire, api);
    }

    public void setApiParamNameForStart(String mApiParamNameForStart) {
        this.mApiParamNameForStart = mApiParamNameForStart;
    }

    public void setApiParamNameForPage(String mApiParamNameForPage) {
        this.mApiParamNameForPage = mApiParamNameForPage;
    }

    public void setApiParamNameForPageSize(String mApiParamNameForPageSize) {
        this.mApiParamNameForPageSize = mApiParamNameForPageSize;
    }

    public void setApiParamNameForLastSeq(String mApiParamNameForLastSeq) {
        this.mApiParamNameForLastSeq = mApiParamNameForLastSeq;
    }

    public void setCacheMode(CacheMode cacheMode) {
        mCacheMode = cacheMode;
    }

    public void setEncrypt(List<String> encrypt) {
        mEncrypt = encrypt;
    }

    public void setExpire(long expire) {
        mExpire = expire;
    }

    public void setForceRequest(boolean b) {
        mForceRequest = b;
    }

    public void setIncrementMode(boolean b) {
        mIncrementMode = b;
    }

    public void setKeyField(String keyField) {
        mKeyField = keyField;
    }

    /**
     * Selects the rule used by haveNextPage.
     */
    public void setLastPageCondition(int condition) {
        mLastPageCondition = condition;
    }

    public void setNeverExpire() {
        mExpire = 99999999L;
    }

    /**
     * Also changes the start offset (mPage * size) and __count, so a list cached with another size
     * is stored under a different unique key.
     */
    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public void setSortField(String sortField) {
        mSortField = sortField;
    }

}
