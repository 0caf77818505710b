/*
 * Loads users of the current virtual organization. Single users and org-node user lists and
 * searches go through CacheDao data layers, whose URL templates are filled from argument maps. Id
 * batches and current-node changes are sent as direct requests. Every argument map built here
 * carries the virtual organization id from VORGManager, read at call time. listAll and the
 * keyword-only search are handed to a UserCacheDao instead. The two org-node list layers are built
 * on first use and reused afterwards.
 */
package com.nd.android.smartcan.vorg.dao;

import android.text.TextUtils;

import com.nd.android.smartcan.vorg.VORGManager;
import com.nd.smartcan.accountclient.core.User;
import com.nd.smartcan.accountclient.dao.UserCacheDao;
import com.nd.smartcan.accountclient.dao.UserDao;
import com.nd.smartcan.accountclient.model.UserList;
import com.nd.smartcan.accountclient.model.UserRealm;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.dao.CacheDao;
import com.nd.smartcan.frame.dao.CacheDefine.ListDataLayer;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.smartcan.frame.model.DataSourceDefine;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserDaoImpl extends CacheDao<User> implements UserDao {

    /**
     * Target of listAll and the keyword-only search; one per UserDaoImpl.
     */
    UserCacheDao userCacheDao = new UserCacheDao();

    /**
     * Created lazily by getOrgNodeUserListDataLayer; null until the first org-node user list
     * request.
     */
    private ListDataLayer orgNodeUserListLayer;

    /**
     * Created lazily by getOrgNodeUserSearchListDataLayer; null until the first org-node user
     * search.
     */
    private ListDataLayer orgNodeUserSearchListLayer;

    public UserDaoImpl(String managerName) {
        super(managerName);
    }

    public UserDaoImpl() {
        super();
    }

    /**
     * Same as the three-argument form with forceRefresh false.
     */
    public User get(long userId, String realm) throws DaoException {
        return get(userId, realm, false);
    }

    public User get(long userId, String realm, boolean forceRefresh) throws DaoException {
        Map<String, Object> args = new HashMap();
        args.put("user_id", userId);
        args.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
        // Only user_id and v_org_id are put into the map; the realm argument drives only the realm
        // lookup below.
        User user = get(getDefaultDetailDataLayer(), args, forceRefresh);
        if (null != user) {
            user.setHasDetail(true);
            // Realm data is fetched only for a found user and a non-empty realm; a null user is
            // returned as null without it.
            if (!TextUtils.isEmpty(realm)) {
                UserRealm userRealm = new UserRealmDaoImpl().get(userId, realm, forceRefresh);
                if (null != userRealm && null != userRealm.getRealmExInfo()) {
                    // putAll overwrites keys the user already has, so for a shared key the realm's
                    // value wins.
                    user.getRealmExInfo().putAll(userRealm.getRealmExInfo());
                }
            }
        }
        return user;
    }


    protected DataSourceDefine getDefaultListDefine() {
        return super.getDefaultListDefine();
    }

    protected DataSourceDefine getDefaultDetailDefine() {
        // Detail entries are keyed by user_id and kept for 86400 seconds.
        return super.getDefaultDetailDefine()
                .withApi("${UCVORGBaseUrl}virtual_organizations/${v_org_id}/users/${user_id}?realm=${realm}")
                .withKeyField("user_id")
                .withExpire(86400);//24h
    }

    @Override
    public List<User> getUserInfo(long[] userIds, String realm) throws DaoException {
        List<User> list = new ArrayList<>();
        if (null != userIds && userIds.length > 0) {
            User user = null;
            for (long userId : userIds) {
                user = new User(userId);
                list.add(user);
            }
            Map<String, Object> args = new HashMap();
            args.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
            args.put("realm", realm);
            UserList usersResult = this.post("${UCVORGBaseUrl}virtual_organizations/${v_org_id}/users/actions/query?realm=${realm}", list, args, UserList.class);
            list = usersResult == null ? new ArrayList<User>() : usersResult.getItems();
        }
        return list;
    }

    @Override
    public List<User> list(long orgId, long nodeId, int count, int page) throws DaoException {
        Map<String, Object> args = new HashMap();
        args.put("__count", count);
        args.put("__page", page);
        args.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
        args.put("org_id", orgId);
        args.put("node_id", nodeId);
        args.put("user_id", VORGManager.getInstance().getCurrentUid());
        // Not forced, so a cached page within expiry can be served.
        return listOrgNodeUser(args, false);
    }

    @Override
    public List<User> listAll(long orgId, int count, int page, boolean forceRefresh) {
        return userCacheDao.listAll(orgId, count, page, forceRefresh);
    }

    @Override
    public List<User> listOrgNodeUser(Map<String, Object> args, boolean forceRefresh) throws DaoException {
        // The map supplies the placeholders of the org-node user template; list above builds such
        // a map from typed parameters.
        return list(getOrgNodeUserListDataLayer(), args, forceRefresh);
    }

    @Override
    public List<User> search(String keyword, int count, int page) {
        return userCacheDao.search(keyword, count, page);
    }

    @Override
    public List<User> search(String userName, long orgId, long nodeId, int count, int page) throws DaoException {
        // Delegates to the six-argument search with microDomain empty.
        return this.search(userName, "", orgId, nodeId, count, page);
    }

    @Override
    public User setCurrentNode(long userId, long orgId, long nodeId) throws DaoException {
        // Sends a PATCH with node_id as a field and returns the User parsed from the response.
        ClientResource mClientResource = new ClientResource("${UCVORGBaseUrl}" +
                "virtual_organizations/${v_org_id}/organizations/${org_id}/users/${user_id}/current_node");
        try {
            mClientResource.bindArgument("v_org_id", VORGManager.getInstance().getVOrganizationId());
            mClientResource.bindArgument("org_id", orgId);
            mClientResource.bindArgument("user_id", userId);
            mClientResource.addField("node_id", String.valueOf(nodeId));
            return mClientResource.patch(User.class);
        } catch (ResourceException e) {
            // Wrapped so callers see the same DaoException type as on the cached paths.
            throw new DaoException(e);
        }
    }

    @Override
    public void triggerSynchronize(long l) {
        //NOT-IMPLEMENT!
    }

    public ListDataLayer getOrgNodeUserListDataLayer() {
        // Built once per instance on the first call; later calls get the same layer and its cache
        // settings.
        if (null == orgNodeUserListLayer) {
            orgNodeUserListLayer = newListDataLayer(newListDefine().withApi("${UCVORGBaseUrl}virtual_organizations/${v_org_id}/organizations/${org_id}/orgnodes/${node_id}/users?user_id=${user_id}" + "&$offset=${__start}&$limit=${__count}")
                    .withKeyField("user_id")
                    .withSortField("user_id")
                    .withExpire(86400));
        }
        return orgNodeUserListLayer;
    }

    public ListDataLayer getOrgNodeUserSearchListDataLayer() {
        if (null == orgNodeUserSearchListLayer) {
            // Adds the name and filter query parameters to the same paging scheme as the list
            // layer.
            orgNodeUserSearchListLayer = newListDataLayer(newListDefine().withApi("${UCVORGBaseUrl}virtual_organizations/${v_org_id}/organizations/${org_id}/orgnodes/${node_id}/users/actions/search?user_id=${user_id}&name=${user_name}&filter=${filter}" + "&$offset=${__start}&$limit=${__count}")
                    .withKeyField("user_id")
                    .withSortField("user_id")
                    .withExpire(86400));
        }
        return orgNodeUserSearchListLayer;
    }

    public List<User> searchOrgNodeUser(Map<String, Object> args, boolean forceRefresh) throws DaoException {
        // Like listOrgNodeUser but through the search layer, so args also need user_name and
        // filter.
        return list(getOrgNodeUserSearchListDataLayer(), args, forceRefresh);
    }

    public List<User> search(String userName, String microDomain, long orgId, long nodeId, int count, int page) throws DaoException {
        Map<String, Object> args = new HashMap();
        args.put("__count", count);
        args.put("__page", page);
        args.put("v_org_id", VORGManager.getInstance().getVOrganizationId());
        args.put("org_id", orgId);
        args.put("node_id", nodeId);
        // Encoded because the values go into the query string, e.g. "Ann Lee" becomes "Ann+Lee".
        // The one-argument encode uses the platform default charset, and a null name or
        // microDomain throws NullPointerException.
        args.put("user_name", URLEncoder.encode(userName));
        args.put("filter", URLEncoder.encode(microDomain));
        args.put("user_id", VORGManager.getInstance().getCurrentUid());
        return searchOrgNodeUser(args, false);
    }

    @Override
    protected String getResourceUri() {
        return null;
    }
}
