/*
 * Prunes and reads the institution cache table by id, cache type and the create_time column. Rows
 * 30 days old or older are deleted, list lookups return only rows from the last three days, and
 * single lookups apply no age limit. CacheType.UNSPECIAL drops the type condition so rows of any
 * type match.
 */
package com.nd.uc.account.internal.database.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.nd.uc.account.internal.bean.db.InstitutionDataCache;
import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.database.base.BaseDao;

import java.sql.SQLException;
import java.util.List;

public class InstitutionDataCacheDao extends BaseDao<InstitutionDataCache, Long> {

    public InstitutionDataCacheDao(RuntimeExceptionDao<InstitutionDataCache, Long> dao) {
        super(dao);
    }

    /**
     * 清除过期的缓存数据
     */
    public void clearInvalidCache() throws SQLException {
        // 30天前的数据
        long lastUpdateTime = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;

        // 30L keeps the arithmetic in long: 30 days is 2,592,000,000 ms, above Integer.MAX_VALUE
        // (2,147,483,647), and would overflow in int.
        DeleteBuilder<InstitutionDataCache, Long> builder = mDao.deleteBuilder();
        builder.where().le("create_time", lastUpdateTime);
        builder.delete();
    }

    /**
     * @param id   机构id
     * @param type 缓存类型
     * @return 1条缓存数据
     */
    public InstitutionDataCache queryCache(long id, CacheType type) throws SQLException {
        if (type == CacheType.UNSPECIAL) {
            // queryForFirst gives null when nothing matches; with several matches no order is set,
            // so which row comes back is not fixed here.
            return mDao.queryBuilder().where().eq("id", id).queryForFirst();
        } else {
            return mDao.queryBuilder().where().eq("id", id).and()
                    .eq("type", type.getValue()).queryForFirst();
        }
    }

    /**
     * @param ids  机构id列表
     * @param type 缓存类型
     * @return 多条缓存数据
     */
    public List<InstitutionDataCache> queryValidCacheList(List<Long> ids, CacheType type) throws SQLException {
        // 3天前的数据
        long lastUpdateTime = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000;
        // Three days is 259,200,000 ms, which fits in int and is widened for the subtraction; a
        // row must have create_time at or after the cutoff and an id in the given list.
        if (type == CacheType.UNSPECIAL) {
            return mDao.queryBuilder().where().ge("create_time", lastUpdateTime)
                    .and().in("id", ids)
                    .query();
        } else {
            return mDao.queryBuilder().where().ge("create_time", lastUpdateTime)
                    .and().in("id", ids).and()
                    .eq("type", type.getValue())
                    .query();
        }
    }
}
