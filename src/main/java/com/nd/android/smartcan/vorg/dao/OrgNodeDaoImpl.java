/*
 * Reads organization nodes of the current virtual organization through the CacheDao framework. get
 * and list put the virtual organization id from VORGManager, the org and node ids and, for lists,
 * paging values into an argument map. The inherited cache then fills the URL templates of the
 * detail and list defines with them. Searches and counts go to an OrgNodeCacheDao held by each
 * instance, without passing the virtual organization id.
 */
package com.nd.android.smartcan.vorg.dao;

import com.nd.android.smartcan.vorg.VORGManager;
import com.nd.smartcan.accountclient.core.OrgNode;
import com.nd.smartcan.accountclient.dao.OrgNodeCacheDao;
import com.nd.smartcan.accountclient.dao.OrgNodeDao;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrgNodeDaoImpl extends CacheDao<OrgNode> implements OrgNodeDao {

    private OrgNodeCacheDao cacheDao = new OrgNodeCacheDao();

    public OrgNode get(long orgId, long nodeId) throws DaoException {
        Map<String, Object> args = new HashMap();
        // The id is read on every call, so once the virtual organization changes, later lookups
        // use the new one.
        args.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
        args.put("org_id", orgId);
        args.put("node_id", nodeId);
        // Keys match the detail template placeholders, so org 5 and node 9 fill ${org_id}=5 and
        // ${node_id}=9.
        return super.get(args);
    }

    protected DataSourceDefine getDefaultDetailDefine() {
        // Entries are keyed by node_id and expire after 86400 seconds, that is 24 hours.
        return super.getDefaultDetailDefine()
                .withApi("${UCVORGBaseUrl}virtual_organizations/${v_org_id}/organizations/${org_id}/orgnodes/${node_id}")
                .withKeyField("node_id")
                .withExpire(86400);
    }

    protected DataSourceDefine getDefaultListDefine() {
        return super.getDefaultListDefine()
                .withApi("${UCVORGBaseUrl}virtual_organizations/${v_org_id}/organizations/${org_id}/orgnodes/${node_id}/childnodes?user_id=${user_id}" + "&$offset=${__start}&$limit=${__count}")
                .withKeyField("node_id")
                .withSortField("node_id")
                .withExpire(86400);
    }

    public List<OrgNode> list(long orgId, long nodeId, int count, int page) throws DaoException {
        Map<String, Object> args = new HashMap();
        args.put("__count", count);
        args.put("__page", page);
        args.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
        // The caller's uid fills the user_id query parameter of the child-node template.
        args.put("user_id", VORGManager.getInstance().getCurrentUid());
        args.put("org_id", orgId);
        args.put("node_id", nodeId);
        // With forceRefresh false, a cached page still inside its expiry may be returned instead
        // of a new request.
        return super.list(args, false);
    }

    @Override
    public List<OrgNode> search(Map<String, Object> searchParam, boolean forceRefresh) {
        return cacheDao.search(searchParam, forceRefresh);
    }

    @Override
    public long getUserAmount(long orgId, long nodeId) {
        return cacheDao.getUserAmount(orgId, nodeId);
    }

    @Override
    public long getSubNodeAmount(long orgId, long nodeId) {
        return cacheDao.getSubNodeAmount(orgId, nodeId);
    }

    @Override
    public void triggerSynchronize(long l) {
        //NOT IMPLEMENT!
    }


    public List<OrgNode> search(String keywords, long orgId, long nodeId, int count, int page) {
        return cacheDao.search(keywords, orgId, nodeId, count, page);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }
}
