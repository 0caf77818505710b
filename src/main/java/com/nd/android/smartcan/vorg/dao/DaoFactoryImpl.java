/*
 * Hands the account client DAOs aimed at virtual-organization endpoints; each call returns a new
 * instance and ignores its boolean argument.
 */
package com.nd.android.smartcan.vorg.dao;

import com.nd.smartcan.accountclient.dao.OrgNodeDao;
import com.nd.smartcan.accountclient.dao.UCDaoFactory;
import com.nd.smartcan.accountclient.dao.UserDao;

public class DaoFactoryImpl implements UCDaoFactory.NewDao {
    @Override
    public OrgNodeDao newOrgNodeDao(boolean b) {
        return new OrgNodeDaoImpl();
    }

    @Override
    public UserDao newUserDao(boolean b) {
        return new UserDaoImpl();
    }
}
