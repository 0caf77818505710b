/*
 * Serves organisation, node and user lookups by calling an injected OrgApiRepository, while single
 * and batch reads of users, orgs and nodes go through a CacheRequester built over a memory cache
 * and a database cache. The constructor must run dependency injection before building the caches,
 * because the repository is also the fallback that the anonymous callbacks hand to the cache
 * requester. Many methods copy repository results into new lists typed by the public interfaces.
 * User lookups also hide cancelled accounts unless the with_canceled extra is true. The Degrade
 * variants reuse the normal lookups after setting allow_degrade in extras.
 */
package com.nd.uc.account.internal;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.nd.sdp.android.common.urlfactory.image.Utils;
import com.nd.smartcan.commons.util.language.CollectionUtils;
import com.nd.uc.account.NdUc;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.OtherParamsBuilder;
import com.nd.uc.account.bean.BizAttributeConfig;
import com.nd.uc.account.bean.Identity;
import com.nd.uc.account.bean.Institution;
import com.nd.uc.account.bean.Node;
import com.nd.uc.account.bean.Org;
import com.nd.uc.account.bean.User;
import com.nd.uc.account.interfaces.IConditionManager;
import com.nd.uc.account.interfaces.ICustomGroupManager;
import com.nd.uc.account.interfaces.IOrgManager;
import com.nd.uc.account.internal.bean.entity.CountWithNodeIdInternal;
import com.nd.uc.account.internal.bean.entity.CountWithOrgIdInternal;
import com.nd.uc.account.internal.bean.entity.Entity;
import com.nd.uc.account.internal.bean.entity.OrgInternal;
import com.nd.uc.account.internal.bean.entity.UserInternal;
import com.nd.uc.account.internal.bean.enums.CacheType;
import com.nd.uc.account.internal.bean.response.org.ResponseBizAttributeConfigList;
import com.nd.uc.account.internal.cache.CacheRequester;
import com.nd.uc.account.internal.cache.DatabaseCache;
import com.nd.uc.account.internal.cache.MemoryCache;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.di.cmp.DaggerOrgCmp;
import com.nd.uc.account.internal.net.OrgApiRepository;
import com.nd.uc.account.internal.util.CollectionsUtil;
import com.nd.uc.account.internal.util.ParamUtil;
import com.nd.uc.account.internal.util.UserUtil;

import dagger.Lazy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class OrgManager implements IOrgManager {

    private static final String TAG = OrgManager.class.getSimpleName();

    /**
     * Serves every network call in this class, including the callbacks the cache requester runs;
     * the injector sets it inside the constructor, so it is non-null once construction ends.
     */
    @Inject
    OrgApiRepository mOrgApiRepository;
    /**
     * The condition and custom-group managers are wrapped in Lazy, so each is only created on its
     * first get(), which clearInstitutionDataCache or one of the two getters triggers.
     */
    @Inject
    Lazy<ConditionManager> mConditionManagerLazy;
    @Inject
    Lazy<CustomGroupManager> mCustomGroupManagerLazy;

    /**
     * Both caches belong to this instance and are shared with mCacheRequester; clearInvalidCache
     * reaches the database cache directly rather than going through the requester.
     */
    private MemoryCache mMemoryCache;
    private DatabaseCache mDatabaseCache;
    private CacheRequester mCacheRequester;

    public OrgManager() {
        // Injection has to come first: it fills the @Inject fields from the shared repository
        // component, which every later call and cache callback relies on.
        DaggerOrgCmp.builder()
                .apiRepositoryCmp(NdUcDagger.instance.getApiRepositoryCmp())
                .build()
                .inject(this);

        mMemoryCache = new MemoryCache();
        mDatabaseCache = new DatabaseCache();
        mCacheRequester = new CacheRequester(mMemoryCache, mDatabaseCache);
    }

    /**
     * Each element is cast to T by an unchecked generic cast, so the element type is not checked
     * here. An empty input returns the immutable Collections.emptyList(), so callers cannot add to
     * it, while a non-empty input gets a new mutable list.
     */
    private <T> List<T> convert(List<? extends Entity<Long>> list) {
        if (list.isEmpty()) {
            return Collections.emptyList();
        }
        List<T> result = new ArrayList<>();
        for (Entity<Long> entity : list) {
            result.add((T) entity);
        }
        return result;
    }

    /**
     * Returns the configured default avatar URL plus a size parameter only for a user created
     * within the last minute who has no avatar data. It returns null when no default URL is set,
     * when the user falls outside that case, or when the lookup throws, which makes getAvatarUrl
     * build the server URL instead.
     */
    private String shouldReturnDefaultAvatarUrl(long uid, int size) {
        String defaultAvatarUrl = NdUc.getIOtherManager().getDefaultAvatarUrl();

        if (TextUtils.isEmpty(defaultAvatarUrl)) {
            return null;
        }

        try {
            // Reads with the from-memory option; getUserInfo throws for a cancelled user, which
            // lands in the catch below and yields null.
            User user = getUserInfo(uid, OtherParamsBuilder.create().withFromMemory(true).build());
            if (user instanceof Entity) {

                // The difference is taken as an absolute value, so a create time slightly in the
                // future also counts. For example, a user created 45,000 ms ago gives a delta of
                // 45000, which is inside the 60,000 ms window.
                long delta = Math.abs(((Entity) user).getCreateTime() - System.currentTimeMillis());

                if (delta <= 60 * 1000L) {
                    if (TextUtils.isEmpty(user.getAvatarData())) {

                        // Adds size as an extra query parameter when the URL already has a query
                        // string, and otherwise starts one; the size value comes from mapping the
                        // requested width.
                        if (defaultAvatarUrl.contains("?")) {
                            return defaultAvatarUrl + "&size=" + Utils.getSizeFromWidth(size).getSize();
                        } else {
                            return defaultAvatarUrl + "?size=" + Utils.getSizeFromWidth(size).getSize();
                        }
                    }
                }
            }

        } catch (NdUcSdkException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void clearInstitutionDataCache(Map<String, Object> extras) throws NdUcSdkException {
        // Clears in a fixed order: the repository first, then each lazy manager, which is created
        // if needed. An exception in an earlier step skips the later ones.
        mOrgApiRepository.clearInstitutionDataCache(extras);
        mConditionManagerLazy.get().clearInstitutionDataCache(extras);
        mCustomGroupManagerLazy.get().clearInstitutionDataCache(extras);
    }

    public void clearInvalidCache() {
        // Only the database cache is pruned; entries in the memory cache stay.
        mDatabaseCache.clearInvalidCache();
    }

    @Override
    public List<Long> getAncestorNodeIdsWithinOrg(long orgId, long nodeId, Map<String, Object> extras) throws NdUcSdkException {
        return mOrgApiRepository.getAncestorNodeIdsWithinOrg(orgId, nodeId, extras);
    }

    @Override
    public List<Node> getAncestorNodeInfosWithinOrg(long orgId, long nodeId, Map<String, Object> extras) throws NdUcSdkException {
        // The copy into a new ArrayList<Node> lets the repository's more specific element type fit
        // the interface's List<Node>; the other list getters here follow the same pattern.
        return new ArrayList<Node>(mOrgApiRepository.getAncestorNodeInfosWithinOrg(orgId, nodeId, extras));
    }

    @Override
    public List<Long> getAncestorOrgIds(long nodeId, Map<String, Object> extras) throws NdUcSdkException {
        return mOrgApiRepository.getAncestorOrgIds(nodeId, extras);
    }

    @Override
    public List<List<Org>> getAncestorOrgInfos(long nodeId, Map<String, Object> extras) throws NdUcSdkException {
        // Inner lists that CollectionsUtil.isEmpty reports as empty are dropped, so the outer
        // result can be shorter than what the repository returned.
        List<List<OrgInternal>> orgListList = mOrgApiRepository.getAncestorOrgInfos(nodeId, extras);
        List<List<Org>> result = new ArrayList<>();
        for (List<OrgInternal> orgInternalList : orgListList) {
            if (CollectionsUtil.isEmpty(orgInternalList)) {
                continue;
            }
            result.add(new ArrayList<Org>(orgInternalList));
        }
        return result;
    }

    @Override
    public String getAvatarUrl(long uid, int size) {

        // A newly created user without avatar data gets the default URL; everyone else gets the
        // server avatar endpoint.
        String url = shouldReturnDefaultAvatarUrl(uid, size);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }

        // Only builds a string and makes no request. For example, uid 42 gives the base URL +
        // /users/42/avatar_url?size=<mapped size>&ext=<Utils.ext()>.
        return NdUcDagger.instance.getCommonCmp().getConfigurationParams().getBaseUrl()
                + "/users/" + uid + "/avatar_url?size=" + Utils.getSizeFromWidth(size).getSize() + "&ext=" + Utils.ext();
    }

    @Override
    public List<Node> getChildNodeInfos(long orgId, long parentNodeId, int offset, int limit, Map<String, Object> extras) throws NdUcSdkException {
        return new ArrayList<Node>(mOrgApiRepository.getChildNodeInfos(orgId, parentNodeId, offset, limit, extras));
    }

    @Override
    public List<? extends Node> getChildNodePublicInfos(long orgId, long parentNodeId, int offset, int limit, Map<String, Object> extras) throws NdUcSdkException {
        return mOrgApiRepository.getChildNodePublicInfos(orgId, parentNodeId, offset, limit, extras);
    }

    @Override
    public List<Org> getChildOrgInfos(long parentOrgId, int offset, int limit, Map<String, Object> extras) throws NdUcSdkException {
        return new ArrayList<Org>(mOrgApiRepository.getChildOrgInfos(parentOrgId, offset, limit, extras));
    }

    @Override
    public List<Org> getChildOrgPublicInfos(long parentOrgId, int offset, int limit, Map<String, Object> extras) throws NdUcSdkException {
        return new ArrayList<Org>(mOrgApiRepository.getChildOrgPublicInfos(parentOrgId, offset, limit, extras));
    }

    @Override
    public int getCountOfNodesWithinInst(long instId, Map<String, Object> extras) throws NdUcSdkException {
        // The count queries go straight to the repository without any caching.
        return mOrgApiRepository.getCountOfNodesWithinInst(instId, extras);
    }

    @Override
    public int getCountOfNodesWithinOrg(long orgId, long nodeId, Map<String, Object> extras) throws NdUcSdkException {
        return mOrgApiRepository.getCountOfNodesWithinOrg(orgId, nodeId, extras);
    }

    @Override
    public int getCountOfUserWithinNode(long orgId, long nodeId, Map<String, Object> extras) throws NdUcSdkException {
        return mOrgApiRepository.getCountOfUserWithinNode(orgId, nodeId, extras);
    }

    @Override
    public int getCountOfUsersWithinOrg(long orgId, Map<String, Object> extras) throws NdUcSdkException {
        return mOrgApiRepository.getCountOfUsersWithinOrg(orgId, extras);
    }

    @Override
    public Map<Long, Integer> getCountsOfUserWithinNode(long orgId, List<Long> nodeIds, Map<String, Object> extras) throws NdUcSdkException {
        List<CountWithNodeIdInternal> countWithNodeIdList = mOrgApiRepository.getCountsOfUserWithinNode(orgId, nodeIds, extras);
        // Null entries are skipped. A repeated node id keeps the last count seen, and an id the
        // repository leaves out is absent from the map rather than mapped to zero.
        Map<Long, Integer> result = new HashMap<>();
        for (CountWithNodeIdInternal count : countWithNodeIdList) {
            if (count == null) {
                continue;
            }
            result.put(count.getNodeId(), count.getCount());
        }

        return result;
    }

    @Override
    public Map<Long, Integer> getCountsOfUserWithinOrg(List<Long> orgIds, Map<String, Object> extras) throws NdUcSdkException {
        List<CountWithOrgIdInternal> countWithOrgIdList = mOrgApiRepository.getCountsOfUserWithinOrg(orgIds, extras);
        // Follows the same rules as the node version: nulls are skipped, the last count wins for a
        // repeated id, and omitted ids are absent.
        Map<Long, Integer> result = new HashMap<>();
        for (CountWithOrgIdInternal count : countWithOrgIdList) {
            if (count == null) {
                continue;
            }
            result.put(count.getOrgId(), count.getCount());
        }

        return result;
    }
    @Override
    public IConditionManager getIConditionManager() {
        // The first call creates the manager; later calls get the same instance back from the
        // Lazy.
        return mConditionManagerLazy.get();
    }

    @Override
    public ICustomGroupManager getICustomGroupManager() {
        return mCustomGroupManagerLazy.get();
    }

    /**
     * This is not an interface override; it returns the institution id straight from the
     * repository.
     */
    public long getInstId() throws NdUcSdkException {
        return mOrgApiRepository.getInstId();
    }

    @Override
    public Institution getInstitutionInfo(String fields) throws NdUcSdkException {
        return mOrgApiRepository.getInstitutionInfo(fields);
    }

    @Override
    public Node getNodeInfo(final long orgId, final long nodeId, Map<String, Object> extras) throws NdUcSdkException {
        // The cache requester answers from its caches or runs the callback, which passes orgId and
        // nodeId to the repository. The returned entity is cast to Node.
        return (Node) mCacheRequester.request(nodeId, CacheType.NODE, extras, new CacheRequester.OnRequestFromNet<Entity<Long>>() {
            @Override
            public Entity<Long> request(long id, Map<String, Object> extras) throws NdUcSdkException {
                return mOrgApiRepository.getNodeInfo(orgId, nodeId, extras);
            }
        });
    }

    @Override
    public Node getNodeInfoDegrade(long orgId, long nodeId, Map<String, Object> extras) throws NdUcSdkException {

        // A new map is created when none is given. A caller's own map is changed in place, so
        // allow_degrade stays set in it after the call.
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put("allow_degrade", true);
        return getNodeInfo(orgId, nodeId, extras);
    }

    @Override
    public List<Node> getNodeInfos(final long orgId, final List<Long> nodeIds, Map<String, Object> extras) throws NdUcSdkException {
        // The cache requester gives the callback a key list for the network fetch; convert then
        // casts the entities it returns to Node.
        return convert(mCacheRequester.requestList(nodeIds, CacheType.NODE, extras, new CacheRequester.OnRequestListFromNet() {
            @NonNull
            @Override
            public List<? extends Entity<Long>> requestList(List<Long> keys, Map<String, Object> extras) throws NdUcSdkException {
                return mOrgApiRepository.getNodeInfos(orgId, keys, extras);
            }
        }));
    }

    @Override
    public List<? extends BizAttributeConfig> getOrgAttributeConfigs(final long nodeId, Map<String, Object> extras) throws NdUcSdkException {
        ResponseBizAttributeConfigList bizAttributeConfigList = mOrgApiRepository.getAttributeConfigs(nodeId, extras);
        // A null response yields null rather than an empty list, so callers have to handle both.
        if (bizAttributeConfigList == null) {
            return null;
        }
        return bizAttributeConfigList.getItems();
    }

    @Override
    public Org getOrgInfo(final long orgId, Map<String, Object> extras) throws NdUcSdkException {
        // Uses the same cache path as getNodeInfo, but with CacheType.ORG and a result cast to
        // Org.
        return (Org) mCacheRequester.request(orgId, CacheType.ORG, extras, new CacheRequester.OnRequestFromNet<Entity<Long>>() {
            @Override
            public Entity<Long> request(long id, Map<String, Object> extras) throws NdUcSdkException {
                return mOrgApiRepository.getOrgInfo(orgId, extras);
            }
        });
    }

    @Override
    public Org getOrgInfoDegrade(long id, Map<String, Object> extras) throws NdUcSdkException {
        // Like getNodeInfoDegrade, this sets allow_degrade in a caller-supplied map in place.
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put("allow_degrade", true);
        return getOrgInfo(id, extras);
    }

    @Override
    public List<Org> getOrgInfos(final List<Long> orgIds, Map<String, Object> extras) throws NdUcSdkException {
        return convert(mCacheRequester.requestList(orgIds, CacheType.ORG, extras, new CacheRequester.OnRequestListFromNet() {
            @NonNull
            @Override
            public List<? extends Entity<Long>> requestList(List<Long> keys, Map<String, Object> extras) throws NdUcSdkException {
                return mOrgApiRepository.getOrgInfos(keys, extras);
            }
        }));
    }

    @Override
    public Pair<List<Org>, List<Node>> getOrgInfosAndNodeInfos(final List<Long> nodeIds, Map<String, Object> extras) throws NdUcSdkException {
        // Uses CacheType.UNSPECIAL because the results mix orgs and nodes. The callback flattens
        // the repository's pair into one entity list, orgs first, and a null pair gives an empty
        // list.
        List<? extends Entity<Long>> requestList = mCacheRequester.requestList(nodeIds, CacheType.UNSPECIAL, extras, new CacheRequester.OnRequestListFromNet() {
            @NonNull
            @Override
            public List<? extends Entity<Long>> requestList(List<Long> keys, Map<String, Object> extras) throws NdUcSdkException {
                Pair orgInfosAndNodeInfos = mOrgApiRepository.getOrgInfosAndNodeInfos(nodeIds, extras);
                List entities = new ArrayList<>();
                if (orgInfosAndNodeInfos == null) {
                    return Collections.emptyList();
                }
                if (!CollectionUtils.isEmpty((Collection) orgInfosAndNodeInfos.first)) {
                    entities.addAll((Collection) orgInfosAndNodeInfos.first);
                }
                if (!CollectionUtils.isEmpty((Collection) orgInfosAndNodeInfos.second)) {
                    entities.addAll((Collection) orgInfosAndNodeInfos.second);
                }
                return entities;
            }
        });
        // Both lists are always created, so the caller gets a pair of empty lists rather than null
        // when nothing comes back.
        Pair<List<Org>, List<Node>> result = new Pair<>(new ArrayList<Org>(), new ArrayList<Node>());
        if (CollectionUtils.isEmpty(requestList)) {
            return result;
        }
        // Splits the entities by runtime type. Org is tested first, so an entity that is both goes
        // to the org list, and an entity that is neither is dropped.
        for (Entity<Long> entity : requestList) {
            if (entity instanceof Org) {
                result.first.add((Org) entity);
            } else if (entity instanceof Node) {
                result.second.add((Node) entity);
            }
        }
        return result;
    }

    @Override
    public List<Org> getOrgInfosByInstitution() throws NdUcSdkException {
        // Returns a fresh mutable copy of the repository's list.
        return new ArrayList<>(mOrgApiRepository.getOrgInfosByInstitution());
    }

    @Override
    public List<? extends Org> getOrgInfosWithinInstitution(Map<String, Object> extras) throws NdUcSdkException {
        return mOrgApiRepository.getOrgInfosWithinInstitution(extras);
    }

    @Override
    public List<Org> getOrgPublicInfos(String instId, List<String> orgIds) throws NdUcSdkException {
        return new ArrayList<Org>(mOrgApiRepository.getOrgPublicInfos(instId, orgIds));
    }

    @Override
    public List<? extends Identity> getUserIdentities(long uid, Map<String, Object> extras) throws NdUcSdkException {
        return mOrgApiRepository.getUserIdentities(uid, extras);
    }

    @Override
    public User getUserInfo(final long userId, Map<String, Object> extras) throws NdUcSdkException {
        // A null from the requester is returned as null, without the cancelled check below.
        User user = (User) mCacheRequester.request(userId, CacheType.USER, extras, new CacheRequester.OnRequestFromNet<Entity<Long>>() {
            @Override
            public Entity<Long> request(long id, Map<String, Object> extras) throws NdUcSdkException {
                return mOrgApiRepository.getUserInfo(userId, extras);
            }
        });

        if (user == null) {
            return null;
        }

        // Unless extras set with_canceled to true, a user whose isCanceled() equals 1 raises
        // UC/USER_NOT_FOUND instead of being returned; any other value is returned.
        boolean withCanceled = ParamUtil.getBoolean(extras, "with_canceled", false);
        if (!withCanceled && user.isCanceled() == 1) {
            throw new NdUcSdkException(
                    "UC/USER_NOT_FOUND",
                    "User Unregistered!"
            );
        } else {
            return user;
        }
    }

    @Override
    public User getUserInfoDegrade(long userId, Map<String, Object> extras) throws NdUcSdkException {
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put("allow_degrade", true);
        return getUserInfo(userId, extras);
    }

    @Override
    public List<User> getUserInfos(List<Long> userIds) throws NdUcSdkException {
        // Passing null extras means with_canceled reads as false, so cancelled users are filtered
        // out.
        return getUserInfos(userIds, null);
    }

    @Override
    public List<User> getUserInfosWithinNode(long orgId, long nodeId, int offset, int limit, Map<String, Object> extras) throws NdUcSdkException {
        return new ArrayList<User>(mOrgApiRepository.getUserInfosWithinNode(orgId, nodeId, offset, limit, extras));
    }

    @Override
    public Pair<List<Org>, List<Node>> searchNodeWithinInst(String keyword, int offset, int limit, Map<String, Object> extras) throws NdUcSdkException {
        // The raw pair is copied into fresh typed lists. A null half is skipped, and a null pair
        // gives two empty lists.
        Pair returnValue = mOrgApiRepository.searchNodeWithinInst(keyword, offset, limit, extras);
        Pair<List<Org>, List<Node>> result = new Pair<>(new ArrayList<Org>(), new ArrayList<Node>());
        if (returnValue == null) {
            return result;
        }
        if (returnValue.first != null) {
            result.first.addAll((Collection) returnValue.first);
        }
        if (returnValue.second != null) {
            result.second.addAll((Collection) returnValue.second);
        }
        return result;
    }

    @Override
    public List<Node> searchNodeWithinOrg(long orgId, long nodeId, String keyword, Map<String, Object> extras) throws NdUcSdkException {
        return new ArrayList<Node>(mOrgApiRepository.searchNodeWithinOrg(orgId, nodeId, keyword, extras));
    }

    @Override
    public List<Org> searchOrgWithinInst(String keyword, String keyFields, Map<String, Object> extras) throws NdUcSdkException {
        return new ArrayList<Org>(mOrgApiRepository.searchOrgWithinInst(keyword, keyFields, extras));
    }

    @Override
    public List<User> searchUserWithinInst(String keyword, int isVisible, int limit, Map<String, Object> extras) throws NdUcSdkException {
        // The results are copied and then ordered by UserUtil.sort against the keyword; the node
        // and org user searches below do the same.
        return UserUtil.sort(new ArrayList<User>(mOrgApiRepository.searchUserWithinInst(keyword, isVisible, limit, extras)), keyword);
    }

    @Override
    public List<User> searchUserWithinNode(long orgId, long nodeId, String keyword, int offset, int limit, Map<String, Object> extras) throws NdUcSdkException {
        return UserUtil.sort(new ArrayList<User>(mOrgApiRepository.searchUserWithinNode(orgId, nodeId, keyword, offset, limit, extras)), keyword);
    }

    @Override
    public List<User> searchUserWithinOrg(String keyword, long orgId, long nodeId, int offset, int limit, Map<String, Object> extras) throws NdUcSdkException {
        return UserUtil.sort(new ArrayList<User>(mOrgApiRepository.searchUserWithinOrg(keyword, orgId, nodeId, offset, limit, extras)), keyword);
    }

    @Override
    public User updateUserInfo(final long userId, Map<String, Object> extras) throws NdUcSdkException {
        // The server result goes to mCacheRequester.update before it is returned; if the
        // repository call throws, the cache is never touched.
        UserInternal userInfo = mOrgApiRepository.updateUserInfo(userId, extras);
        mCacheRequester.update(userInfo);
        return userInfo;
    }

    /**
     * 返回结果过滤已销户账号
     */
    @Override
    public List<User> getUserInfos(final List<Long> list, Map<String, Object> extras) throws NdUcSdkException {
        // The callback fetches the users for the key list the cache requester supplies. An empty
        // combined result returns the immutable empty list.
        List<? extends Entity<Long>> requestList = mCacheRequester.requestList(list, CacheType.USER, extras, new CacheRequester.OnRequestListFromNet() {
            @NonNull
            @Override
            public List<? extends Entity<Long>> requestList(List<Long> keys, Map<String, Object> extras) throws NdUcSdkException {
                return mOrgApiRepository.getUserInfos(keys, extras);
            }
        });
        if (CollectionUtils.isEmpty(requestList)) {
            return Collections.emptyList();
        }

        List<User> filterList = new ArrayList<User>();
        //默认过滤已销户账号
        boolean withCanceled = ParamUtil.getBoolean(extras, "with_canceled", false);

        // Entities that are not User are dropped. With with_canceled false, only isCanceled() == 0
        // passes, so cancelled users are left out silently, unlike getUserInfo, which throws. For
        // example, ids [1,2,3] with user 2 cancelled return users 1 and 3.
        for (Entity<Long> entity : requestList) {
            if (entity instanceof User) {
                final User user = (User) entity;
                if (withCanceled) {
                    filterList.add(user);
                } else {
                    if (user.isCanceled() == 0) {
                        filterList.add(user);
                    }
                }
            }
        }
        return filterList;
    }
}
