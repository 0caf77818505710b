package com.nd.uc.account.internal.database.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.nd.uc.account.internal.bean.db.LoginAccountDb;
import com.nd.uc.account.internal.database.base.BaseDao;

import java.sql.SQLException;

/**
 * Rows of signed-in accounts, one per account type (the row id).
 */
public class LoginAccountDao extends BaseDao<LoginAccountDb, String> {

    public LoginAccountDao(RuntimeExceptionDao<LoginAccountDb, String> dao) {
        super(dao);
    }

    /**
     * Sets the server time and the client login time of the account of this type.
     */
    public void updateTime(String accountType, long serverTime, long clientTime) throws SQLException {
        UpdateBuilder<LoginAccountDb, String> builder = mDao.updateBuilder();
        builder.updateColumnValue("server_time", serverTime);
        builder.updateColumnValue("login_time", clientTime);
        builder.where().eq("account_type", accountType);
        builder.update();
    }
}
