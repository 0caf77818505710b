/*
 * Runs a configured SQL statement against an ISQLiteDb and returns its rows one page at a time as
 * ListMapResult objects. Before each query, replaceArgument substitutes the bind parameters into
 * the SQL text and resolves delif tags. getTotalCount derives a count(*) query from that same
 * text, and nextPage(int) appends limit and offset for the requested page. retrieveData,
 * retrieveDataAsync and nextPageWithCompletion each advance the shared page counter, fill in the
 * result's paging fields and decide whether more rows remain; the boolean nextPage, nextPageAsync
 * and haveNextPage overrides do no work.
 */
package com.nd.smartcan.datalayer.db;

import android.database.Cursor;

import com.nd.smartcan.commons.util.database.ISQLiteDb;
import com.nd.smartcan.commons.util.language.JsonUtils;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.datalayer.DataSourceBase;
import com.nd.smartcan.datalayer.ListMapResult;
import com.nd.smartcan.datalayer.exception.SdkException;
import com.nd.smartcan.datalayer.interfaces.IDataResult;
import com.nd.smartcan.datalayer.interfaces.IDataSource;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DbDataSource 用于Db相关的数据请求
 * 
 */
public class DbDataSource extends DataSourceBase {

	/**
	 * 初始化DataSource的Sql语句
	 */
	private String mSql;
	/**
	 * 数据库实例
	 */
	private ISQLiteDb mDb;
	/**
	 * 键字段名
	 */
	private String mKeyField = "key";

    /**
     * TAG
     */
    private static final String TAG = "DbDataSource";

    /**
     * 创建DbDataSource
     * @param sql    初始化DataSource的Sql语句
     */
	public DbDataSource(String sql) {
		mSql = sql;
		mDb = DbManager.instance().getDb();
	}

    /**
     * 创建DbDataSource
     * @param sql    初始化DataSource的Sql语句
     * @param db     数据库实例
     */
    public DbDataSource(String sql, ISQLiteDb db) {
        mSql = sql;
        mDb = db;
    }


	@Override
	public boolean haveNextPage() {
		return false;
	}

	@Override
	public void nextPageAsync(final IDataSource.IDataSourceRetrieveListener listener) {
	}

	@Override
	public IDataResult nextPage(boolean refresh) throws SdkException {
		return null;
	}

	/**
	 * 获取满足条件的内容总数量
	 *
	 * @return 内容的总数量
	 */
	private int getTotalCount() {
		// Builds the count query by keeping only the text from the first " from " up to the last
		// "order by"; for example "select a from t where b=1 order by a" becomes "select count(*)
		// from t where b=1 ". Searching the lower-cased text lets the keywords match in any case.
		String sql = replaceArgument(mBindParam, mSql);
		String lowerSql = sql.toLowerCase(Locale.ENGLISH);
		int fromIdx = lowerSql.indexOf(" from ");
		int lastOrderByIdx = lowerSql.lastIndexOf("order by");
		String countQuerySql = null;
		if (lastOrderByIdx == -1) {
			countQuerySql = "select count(*) " + sql.substring(fromIdx);
		} else {
			countQuerySql = "select count(*) " + sql.substring(fromIdx,
					lastOrderByIdx);
		}

		Cursor c = mDb.rawQuery(countQuerySql, null);
		// The count stays 0 when the cursor is null or has no row.
		int count = 0;
		if (c != null) {
			if (c.moveToNext()) {
				count = c.getInt(0);
			}
			c.close();
		}
		return count;
	}

	/**
	 * 根据填充参数填充sql语句
	 *
	 * @param arg
	 *            填充参数
	 * @param sql
	 *            待填充的sql语句
	 * @return 填充好的sql语句
	 */
	public static String replaceArgument(Map<String, Object> arg,
			String sql) {
		if (arg == null) {
			return sql;
		}
		Set<String> keySet = arg.keySet();
		// Each key is replaced as literal text wherever it occurs; for example key ":id" bound to
		// 5 turns "where id=:id" into "where id=5". Null values, unsupported types and failed JSON
		// conversions all substitute an empty string.
		for (String pre : keySet) {
			Object obj = arg.get(pre);
			String value = "";
			if (obj instanceof Number) {
				value = ((Number) obj).toString();
			} else if (obj instanceof String) {
				value = (String) obj;
			} else if (obj instanceof Map) {
				try {
					value = JsonUtils.map2jsonStr((Map) obj);
				} catch (Exception e) {
					Logger.w(DbDataSource.class,
							"convert bind map value to string failed "
									+ e.getMessage());
				}
			} else if (obj instanceof List) {
				try {
					value = JsonUtils.list2jsonStr((List) obj);
				} catch (Exception e) {
					Logger.w(DbDataSource.class,
							"convert bind list value to string failed "
									+ e.getMessage());
				}
			} else {
				Logger.w(DbDataSource.class, "unsupport bind value type");
			}
			sql = sql.replace(pre, value);
		}

		// A tag "<delif:A=B text/>" becomes " 1=1 " when A and B match ignoring case, and
		// otherwise becomes text; for example "<delif:a=b c=1/>" becomes "c=1". Binding runs
		// first, so A and B are usually substituted values. Tags whose first part has no "=" are
		// left in place.
		Pattern deifPattern = Pattern.compile("<delif:([^ \\/]*) +([^\\/]*)\\/>");
		Matcher deifMather = deifPattern.matcher(sql);
		while (deifMather.find()) {
			String deifTag = deifMather.group();
			String deifArg = deifMather.group(1);
			String deifValue = deifMather.group(2);
			int splitIndex = deifArg.indexOf("=");
			if (splitIndex != -1) {
				String arg1 = deifArg.substring(0, splitIndex);
				String arg2 = deifArg.substring(splitIndex + 1);
				if (arg1.equalsIgnoreCase(arg2)) {
					sql = sql.replace(deifTag, " 1=1 ");
				} else {
					sql = sql.replace(deifTag, deifValue);
				}
			}
		}
		return sql;
	}

	protected ListMapResult nextPage(int pgIdx) {

        String sql = replaceArgument(mBindParam, mSql);
        String finalSql = sql;
		if(mPageSize > 0)
		{
			// The page index is zero-based: a page size of 20 and index 2 give " limit 20 offset
			// 40". With a page size of 0 or less, all rows are returned.
			finalSql = sql + String.format(" limit %1$d offset %2$d", mPageSize,
                    mPageSize * pgIdx);
		}

		Cursor c = mDb.rawQuery(finalSql, null);

		return  SdkManager.sharedManager().DataSourceFactory().makeListResult(c);
	}

    /**
     * 设置 cacheKeyField
     * @param field   cacheKeyField
     */
	public void setKeyField(String field) {
		mKeyField = field;
	}

    @Override
    public boolean hasRefreshResult() {
        return false;
    }

    @Override
    public IDataResult retrieveData(boolean forceRetrieve) throws SdkException {
        // The incremented counter is used both as the page index and as the reported page. With
        // page size 10, page 1 and 25 rows in total, 25 > (1+1)*10, so more rows remain in this
        // source.
        int currentPage = ++mPage;
        int size = mPageSize;
        int total = getTotalCount();
        mResult = nextPage(mPage);
        mResult.setTotal(total);
        mResult.setPage(currentPage);
        mResult.setPageSize(size);
        mResult.setHasNextSource(false);
        mResult.setAlias(mAlias);
        mResult.setActionField(mActionField);
        if (size > 0 && total > (currentPage + 1) * size) {
            mResult.setCanLoadMoreInCurrentDs(true);
        } else {
            mResult.setCanLoadMoreInCurrentDs(false);
        }
        addToAllResult(mResult);
        return mResult;
    }

    @Override
    public void retrieveDataAsync(final IDataSource.IDataSourceRetrieveListener listener, boolean forceRetrieve) {
        // The page number and size are captured before the thread starts, so later changes to the
        // fields do not affect this request. The queries and both listener callbacks run on the
        // new thread.
        final int currentPage = ++mPage;
        final int currentPageSize = mPageSize;

        new Thread() {
            @Override
            public void run() {

                int total = getTotalCount();
                mResult = nextPage(currentPage);
                mResult.setTotal(total);
                mResult.setPage(currentPage);
                mResult.setPageSize(currentPageSize);
                mResult.setHasNextSource(false);
                mResult.setAlias(mAlias);
                mResult.setActionField(mActionField);

                if (currentPageSize > 0 && total > (currentPage + 1) * currentPageSize) {
                    mResult.setCanLoadMoreInCurrentDs(true);
                } else {
                    mResult.setCanLoadMoreInCurrentDs(false);
                }

                addToAllResult(mResult);
                listener.onCacheDataRetrieve(DbDataSource.this, mResult, false, null);
                listener.done(DbDataSource.this);
            }
        }.start();
    }

    @Override
    public void nextPageWithCompletion(IDataSource.IDataSourceComplete conpletion) {
        int currentPage = ++mPage;
        int size = mPageSize;
        int total = getTotalCount();
        mResult = nextPage(mPage);
        mResult.setTotal(total);
        mResult.setPage(currentPage);
        mResult.setPageSize(size);
        mResult.setHasNextSource(false);
        mResult.setAlias(mAlias);
        mResult.setActionField(mActionField);
        if (size > 0 && total > (currentPage + 1) * size) {
            mResult.setCanLoadMoreInCurrentDs(true);
        } else {
            mResult.setCanLoadMoreInCurrentDs(false);
        }

        addToAllResult(mResult);
        // The completion callback is optional; the result is already stored and added before it
        // runs.
        if(conpletion!=null){
            conpletion.completion(this);
        }
    }

}
