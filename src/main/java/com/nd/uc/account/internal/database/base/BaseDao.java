/*
 * Wraps an ORMLite RuntimeExceptionDao so subclasses share create, update, delete and lookup
 * through one protected field. It also adds a batch upsert that writes a whole list on one
 * read-write connection inside a savepoint. The single-row methods delegate straight to the
 * wrapped DAO. The batch method calls the single-row createOrUpdate for each element, so a
 * subclass override of it also applies to batches.
 */
package com.nd.uc.account.internal.database.base;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.DatabaseConnection;
import com.nd.uc.account.internal.util.CollectionsUtil;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

public abstract class BaseDao<T, ID> implements IDao<T, ID> {
    private static final String TAG = "BaseDao";

    protected final RuntimeExceptionDao<T, ID> mDao;

    public BaseDao(@NonNull RuntimeExceptionDao<T, ID> dao) {
        mDao = dao;
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
        return mDao.createOrUpdate(data);
    }

    @Override
    public int delete(T data) throws SQLException {
        return mDao.delete(data);
    }

    @Override
    public void deleteAll() throws SQLException {
        // No where clause is added, so every row of the table is deleted.
        mDao.deleteBuilder().delete();
    }

    @Override
    public void deleteByColumn(String column, Object value) throws SQLException {
        DeleteBuilder<T, ID> builder = mDao.deleteBuilder();
        // The column argument is a database column name; every row whose value in it equals value
        // is deleted.
        builder.where().eq(column, value);
        builder.delete();
    }

    @Override
    public int deleteById(ID id) throws SQLException {
        return mDao.deleteById(id);
    }

    public RuntimeExceptionDao<T, ID> getDao() {
        return mDao;
    }

    @Override
    public T queryForId(ID id) throws SQLException {
        return mDao.queryForId(id);
    }

    @Override
    public boolean createOrUpdate(List<T> dataList) throws SQLException {
        // An empty list returns false before any connection is taken, so false means nothing was
        // written.
        if (CollectionsUtil.isEmpty(dataList)) {
            return false;
        }
        DatabaseConnection cn = mDao.getConnectionSource().getReadWriteConnection(mDao.getTableName());
        Savepoint savepoint = null;
        try {
            savepoint = cn.setSavePoint("create_or_update_" + dataList.hashCode());
            mDao.setAutoCommit(cn, false);
            for (T data : dataList) {
                createOrUpdate(data);
            }

            cn.commit(savepoint);
            return true;
        } catch (SQLException | RuntimeException e) {
            // The savepoint is still null if setSavePoint itself threw, leaving nothing to roll
            // back; the exception is rethrown either way and the finally block releases the
            // connection.
            if (savepoint != null) {
                cn.rollback(savepoint);
            }
            throw e;
        } finally {
            mDao.getConnectionSource().releaseConnection(cn);
        }
    }
}
