/*
 * Declares the row operations on one table, keyed by an ID type; each one can throw SQLException.
 */
package com.nd.uc.account.internal.database.base;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Row operations of one table.
 */
public interface IDao<T, ID> {

    /**
     * Returns ORMLite's status, which tells whether a row was created or updated and how many rows
     * changed.
     */
    Dao.CreateOrUpdateStatus createOrUpdate(T data) throws SQLException;

    boolean createOrUpdate(List<T> dataList) throws SQLException;

    int delete(T data) throws SQLException;

    void deleteAll() throws SQLException;

    void deleteByColumn(String column, Object value) throws SQLException;

    int deleteById(ID id) throws SQLException;

    T queryForId(ID id) throws SQLException;
}
