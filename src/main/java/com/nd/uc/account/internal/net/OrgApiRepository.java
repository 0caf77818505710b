/*
 * Wraps the SDK's institution, node, organization, tag, user and search API objects behind one
 * repository of blocking calls. Most public methods read optional flags from an otherParams map
 * through ParamUtil, each with its own default, make one API call and copy the returned items into
 * a fresh list with loadResult. Methods keyed by institution get the id from getInstId, which
 * looks it up once by the app id and caches it in mInstId for later calls on the same instance. Id
 * lists are split into PAGE_SIZE chunks by morePageRequestData or getOrgInfosAndNodeInfos, and the
 * chunk results are merged. The constructor must run Dagger injection before any API field is
 * used.
 */
package com.nd.uc.account.internal.net;

import android.util.Pair;

import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ResourceException;
import com.nd.smartcan.frame.exception.DaoException;
import com.nd.uc.account.NdUcSdkException;
import com.nd.uc.account.internal.bean.entity.CountWithNodeIdInternal;
import com.nd.uc.account.internal.bean.entity.CountWithOrgIdInternal;
import com.nd.uc.account.internal.bean.entity.IdentityInternal;
import com.nd.uc.account.internal.bean.entity.InstTagInternal;
import com.nd.uc.account.internal.bean.entity.InstitutionInternal;
import com.nd.uc.account.internal.bean.entity.NodeInternal;
import com.nd.uc.account.internal.bean.entity.OrgInternal;
import com.nd.uc.account.internal.bean.entity.UserInternal;
import com.nd.uc.account.internal.bean.response.org.IListResponse;
import com.nd.uc.account.internal.bean.response.org.ResponseBizAttributeConfigList;
import com.nd.uc.account.internal.bean.response.org.ResponseCount;
import com.nd.uc.account.internal.bean.response.org.ResponseIdentityList;
import com.nd.uc.account.internal.bean.response.org.ResponseIncreaseStrategy;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.di.cmp.DaggerOrgApiCmp;
import com.nd.uc.account.internal.net.request.institution.InstitutionApi;
import com.nd.uc.account.internal.net.request.node.NodeApi;
import com.nd.uc.account.internal.net.request.organization.OrganizationApi;
import com.nd.uc.account.internal.net.request.search.SearchApi;
import com.nd.uc.account.internal.net.request.tag.TagApi;
import com.nd.uc.account.internal.net.request.user.IdentityListDao;
import com.nd.uc.account.internal.net.request.user.UserApi;
import com.nd.uc.account.internal.util.CollectionsUtil;
import com.nd.uc.account.internal.util.ExceptionUtil;
import com.nd.uc.account.internal.util.Logger;
import com.nd.uc.account.internal.util.ParamUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Holds no state of its own beyond the injected API objects and the cached institution id, so
 * separate instances each repeat the institution lookup once.
 */
public class OrgApiRepository {
    private static final String TAG = OrgApiRepository.class.getSimpleName();
    @Inject
    InstitutionApi mInstitutionApi;

    @Inject
    NodeApi mNodeApi;

    @Inject
    OrganizationApi mOrganizationApi;

    @Inject
    TagApi mTagApi;

    @Inject
    UserApi mUserApi;

    @Inject
    SearchApi mSearchApi;

    /**
     * Public, static and not final, so a change here alters the chunk size for every instance and
     * every batched call; with 50, a list of 120 ids goes out as requests of 50, 50 and 20.
     */
    public static int PAGE_SIZE = 50;

    /**
     * Marks the institution id as unknown; getInstId treats any negative cached value as not yet
     * loaded.
     */
    private static final long ID_NONE = -1l;
    private static final String STRING_EMPTY = "";
    /**
     * Default for int options missing from otherParams, passed on to the API unchanged.
     */
    private static final int DEFAULT_VALUE_INT = -1;

    public OrgApiRepository() {
        // Injection must happen here, before any method runs, because every call goes through one
        // of the injected API fields.
        DaggerOrgApiCmp.create().inject(this);
    }

    /**
     * Appends into the caller's list rather than a new one, so morePageRequestData can gather
     * several pages into one list. A null response or an empty item list leaves the list
     * unchanged, which is why list methods built on it return an empty list instead of null. The
     * same list object is returned for convenience in one-line callers.
     */
    private <R> List<R> loadResult(List<R> aResultList, IListResponse<R> aListResponse) {
        if (aListResponse != null && !CollectionsUtil.isEmpty(aListResponse.getItems())) {
            aResultList.addAll(aListResponse.getItems());
        }

        return aResultList;
    }


    /**
     * 缓存实例信息
     **/
    private long mInstId = ID_NONE;

    /**
     * Clears the node, organization and search API caches only; the institution, tag and user APIs
     * and mInstId are left as they are.
     */
    public void clearInstitutionDataCache(Map<String, Object> otherParams) throws NdUcSdkException {
        mNodeApi.clearInstitutionDataCache(otherParams);
        mOrganizationApi.clearInstitutionDataCache(otherParams);
        mSearchApi.clearInstitutionDataCache(otherParams);
    }

    public List<Long> getAncestorNodeIdsWithinOrg(long orgId, long nodeId, Map<String, Object> otherParams) throws NdUcSdkException {
        // force_net defaults to false here and in most methods below; getTagInfos is the
        // exception.
        final boolean isForceNet = ParamUtil.getBoolean(otherParams, "force_net", false);
        return loadResult(new ArrayList<Long>(), mNodeApi.getAncestorNodeIdsWithinOrg(orgId, nodeId, isForceNet));
    }

    /**
     * 获取该节点向上的所有父。
     *
     * @param aOrgId       组织ID
     * @param aNodeId      节点ID
     * @param otherParams  其他参数
     * @return 该节点的祖先节点列表
     * @throws NdUcSdkException
     */
    public List<NodeInternal> getAncestorNodeInfosWithinOrg(long aOrgId, long aNodeId, Map<String, Object> otherParams) throws NdUcSdkException {
        final boolean withExt = ParamUtil.getBoolean(otherParams, "with_ext", false);
        final boolean isForceNet = ParamUtil.getBoolean(otherParams, "force_net", false);
        return loadResult(new ArrayList<NodeInternal>(), mNodeApi.getAncestorOrgNodeInfosWithinOrg(aOrgId, aNodeId, withExt, isForceNet));
    }

    public List<Long> getAncestorOrgIds(long aOrgId, Map<String, Object> otherParams) throws NdUcSdkException {
        final boolean isForceNet = ParamUtil.getBoolean(otherParams, "force_net", false);
        // getInstId may make a network lookup on the first call of this instance before the
        // ancestor request is sent.
        return loadResult(new ArrayList<Long>(), mOrganizationApi.getAncestorOrgIds(getInstId(), aOrgId, isForceNet));
    }

    public List<List<OrgInternal>> getAncestorOrgInfos(long aOrgId, Map<String, Object> otherParams) throws NdUcSdkException {
        final boolean hasExt = ParamUtil.getBoolean(otherParams, "with_ext", false);
        final boolean isForceNet = ParamUtil.getBoolean(otherParams, "force_net", false);
        // Each element is itself a list of organizations, as returned by the API's items.
        return loadResult(new ArrayList<List<OrgInternal>>(), mOrganizationApi.getAncestorOrgInfos(getInstId(), aOrgId, hasExt, isForceNet));
    }

    public ResponseBizAttributeConfigList getAttributeConfigs(long aTenantId, Map<String, Object> otherParams) throws NdUcSdkException {
        // Builds the request from a URL template; biz_code, tenant_type and tenant_id are bound
        // below, while ${BaseUrl} is not bound in this method.
        ClientResource cr = new ClientResource("${BaseUrl}/biz/${biz_code}/attributes?tenant_id=${tenant_id}&tenant_type=${tenant_type}");
        cr.bindArgument("biz_code", "join_org");
        cr.bindArgument("tenant_type", "1");
        cr.bindArgument("tenant_id", aTenantId);

        try {
            return cr.get(ResponseBizAttributeConfigList.class);
        } catch (ResourceException e) {
            // A ResourceException is logged and rethrown as NdUcSdkException, so callers only need
            // to handle the SDK exception type.
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }

    public List<NodeInternal> getChildNodeInfos(long aOrgId, long aNodeId, int aOffset,
        int aLimit, Map<String, Object> otherParams) throws NdUcSdkException {


        // Option defaults are all false except tags, which defaults to STRING_EMPTY; the seventh
        // argument is always passed as true and cannot be changed through otherParams.
        return loadResult(new ArrayList<NodeInternal>(), mNodeApi.getChildNodes(aOrgId, aNodeId,
            aOffset, aLimit,
            ParamUtil.getBoolean(otherParams, "user_amount", false),
            ParamUtil.getBoolean(otherParams, "with_tag", false),
            ParamUtil.getString(otherParams, "tags", STRING_EMPTY),
            ParamUtil.getBoolean(otherParams, "with_ext", false),
            true, ParamUtil.getBoolean(otherParams, "force_net", false)));
    }

    public List<NodeInternal> getChildNodePublicInfos(long aOrgId, long aNodeId, int aOffset, int aLimit,
        Map<String, Object> otherParams) throws NdUcSdkException{
        // Returns the response's own item list directly instead of copying it through loadResult,
        // and reads only force_net from otherParams.
        return mNodeApi.getChildNodePublicInfos(aOrgId, aNodeId, aOffset, aLimit,
            ParamUtil.getBoolean(otherParams, "force_net", false)
        ).getItems();
    }

    public List<OrgInternal> getChildOrgInfos(long aOrgId, int aOffset, int aLimit,
        Map<String, Object> otherParams) throws NdUcSdkException {
        boolean withTagInfos = ParamUtil.getBoolean(otherParams, "with_tag", false);
        boolean withRelation = ParamUtil.getBoolean(otherParams, "with_relation", false);
        // Fixed to true; there is no otherParams key that turns the user amount off.
        boolean withUserAmount = true;
        boolean withExt = ParamUtil.getBoolean(otherParams, "with_ext", false);
        boolean forceNet = ParamUtil.getBoolean(otherParams, "force_net", false);

        return loadResult(new ArrayList<OrgInternal>(), mOrganizationApi.getChildOrgInfos(getInstId(), aOrgId,
            aOffset, aLimit, withTagInfos, withRelation, withUserAmount, withExt, forceNet));
    }

    public List<OrgInternal> getChildOrgPublicInfos(long aOrgId, int aOffset, int aLimit,
        Map<String, Object> otherParams) throws NdUcSdkException {
        boolean withRelation = ParamUtil.getBoolean(otherParams, "with_relation", false);
        boolean withUserAmount = true;

        // Passes a literal 0 in the first position, where getChildOrgInfos passes getInstId(), so
        // this call never triggers the institution lookup.
        return loadResult(new ArrayList<OrgInternal>(), mOrganizationApi.getChildOrgPublicInfos(
            0, aOrgId, aOffset, aLimit, withRelation, withUserAmount,
            ParamUtil.getBoolean(otherParams, "force_net", false)));
    }

    public int getCountOfNodesWithinInst(long aOrgId, Map<String, Object> otherParams) throws NdUcSdkException {
        // The count methods default descendant to true, so counts include nested units unless the
        // caller passes false.
        boolean descendant = ParamUtil.getBoolean(otherParams, "descendant", true);
        boolean forceNet = ParamUtil.getBoolean(otherParams, "force_net", false);
        ResponseCount responseCount = mOrganizationApi.getCountOfNodesWithinInst(getInstId(), aOrgId, descendant, forceNet);

        // A null response is reported as 0, so callers cannot tell a missing answer from an empty
        // node set.
        return null == responseCount ? 0 : responseCount.getCount();
    }

    public int getCountOfNodesWithinOrg(long aOrgId, long aNodeId, Map<String, Object> otherParams) throws NdUcSdkException {
        boolean descendant = ParamUtil.getBoolean(otherParams, "descendant", true);
        boolean forceNet = ParamUtil.getBoolean(otherParams, "force_net", false);
        ResponseCount responseCount = mNodeApi.getCountOfNodesWithinOrg(aOrgId, aNodeId, descendant, forceNet);

        return null == responseCount ? 0 : responseCount.getCount();
    }

    public int getCountOfUserWithinNode(long aOrgId, long aNodeId, Map<String, Object> otherParams) throws NdUcSdkException {
        boolean descendant = ParamUtil.getBoolean(otherParams, "descendant", true);
        boolean forceNet = ParamUtil.getBoolean(otherParams, "force_net", false);
        ResponseCount responseCount = mNodeApi.GetCountOfUsersWithinNode(aOrgId, aNodeId, descendant, forceNet);

        return null == responseCount ? 0 : responseCount.getCount();
    }

    public int getCountOfUsersWithinOrg(long aOrgId, Map<String, Object> otherParams) throws NdUcSdkException {
        boolean descendant = ParamUtil.getBoolean(otherParams, "descendant", true);
        boolean forceNet = ParamUtil.getBoolean(otherParams, "force_net", false);
        ResponseCount responseCount = mOrganizationApi.getCountOfUsersWithinOrg(
            getInstId(), aOrgId, descendant, forceNet);

        return null == responseCount ? 0 : responseCount.getCount();
    }

    public List<CountWithNodeIdInternal> getCountsOfUserWithinNode(long aOrgId, List<Long> aNodeIds, Map<String, Object> otherParams) throws NdUcSdkException {
        // Here descendant defaults to false, unlike getCountsOfUserWithinOrg, and no force_net
        // option is read.
        final boolean descendant = ParamUtil.getBoolean(otherParams, "descendant", false);
        return loadResult(new ArrayList<CountWithNodeIdInternal>(), mNodeApi.getCountsOfUserWithinNode(aOrgId, aNodeIds, descendant));
    }

    public List<CountWithOrgIdInternal> getCountsOfUserWithinOrg(List<Long> aOrgIds, Map<String, Object> otherParams) throws NdUcSdkException {
        final boolean descendant = ParamUtil.getBoolean(otherParams, "descendant", true);
        return loadResult(new ArrayList<CountWithOrgIdInternal>(), mOrganizationApi.getCountsOfUserWithinOrg(getInstId(), aOrgIds, descendant));
    }

    public List<ResponseIncreaseStrategy> getIncreaseStrategy(List<Long> aUserId, long aTenantId) throws NdUcSdkException {
        // Sends the cached institution id along with the user ids and tenant id.
        return loadResult(new ArrayList<ResponseIncreaseStrategy>(),
            mTagApi.getIncreaseStrategy(getInstId(), aUserId, aTenantId));
    }

    /**
     * Returns the cached id when it is 0 or more. Otherwise it asks the institution API using the
     * app id from the common component. A null answer returns ID_NONE without caching, so the next
     * call tries again; a found institution is stored, so for example a fetched id of 7 is
     * returned by every later call without a request. The boxed Long is unboxed when callers pass
     * it to long parameters.
     */
    public Long getInstId() throws NdUcSdkException {
        if (mInstId >= 0) {
            return mInstId;
        }

        InstitutionInternal institutionInternal = getInstitutionInfo(
            NdUcDagger.instance.getCommonCmp().getAppId());

        if (institutionInternal == null) {
            return ID_NONE;
        }

        mInstId = institutionInternal.getInstId();

        return mInstId;
    }

    public InstitutionInternal getInstitutionInfo(String aAppId) throws NdUcSdkException {
        // Both extra arguments are STRING_EMPTY, so the lookup depends on the app id alone.
        return mInstitutionApi.getInstitutionInfo(aAppId, STRING_EMPTY, STRING_EMPTY);
    }

    /**
     * 获取节点信息
     *
     * @param aOrgId  组织ID
     * @param aNodeId 节点ID
     * @param otherParams 其他参数
     * @return 节点信息
     * @throws NdUcSdkException
     */
    public NodeInternal getNodeInfo(long aOrgId, long aNodeId, Map<String, Object> otherParams) throws NdUcSdkException {
        final boolean hasTag = ParamUtil.getBoolean(otherParams, "with_tag", false);
        final boolean forceNet = ParamUtil.getBoolean(otherParams, "force_net", false);
        // allow_degrade, like the other flags, defaults to false and is passed straight to the
        // node API.
        final boolean allowDegrade = ParamUtil.getBoolean(otherParams, "allow_degrade", false);

        return mNodeApi.getNodeInfo(aOrgId, aNodeId, hasTag, forceNet, allowDegrade);
    }

    /**
     * 获取节点信息列表
     *
     * @param aOrgId  组织ID
     * @param aNodeIds 节点ID
     * @param otherParams 其他参数
     * @return 节点信息列表
     * @throws NdUcSdkException
     */
    public List<NodeInternal> getNodeInfos(final long aOrgId, List<Long> aNodeIds, final Map<String, Object> otherParams) throws NdUcSdkException {
        // The anonymous request class captures aOrgId and otherParams, which is why they are
        // final; with_ext defaults to true for these batch lookups, unlike most single lookups.
        final List<NodeInternal> resultList = new ArrayList<>();

        // Chunking keeps each request at no more than PAGE_SIZE ids; results arrive in chunk
        // order.
        morePageRequestData(resultList, aNodeIds, new OnePageRequest<NodeInternal>() {
            @Override
            public IListResponse<NodeInternal> request(List<Long> aPartNodeIds) throws NdUcSdkException {
                return mNodeApi.getNodeInfos(aOrgId,
                    aPartNodeIds,
                    ParamUtil.getBoolean(otherParams, "with_ext", true));
            }
        });

        return resultList;
    }

    /**
     * 获取组织信息
     *
     * @param aOrgId  组织ID
     * @param otherParams 其他参数
     * @throws NdUcSdkException
     */
    public OrgInternal getOrgInfo(long aOrgId, Map<String, Object> otherParams) throws NdUcSdkException {
        final boolean hasRelation = ParamUtil.getBoolean(otherParams, "with_relation", false);
        final boolean hasTag = ParamUtil.getBoolean(otherParams, "with_tag", false);
        final boolean forceNet = ParamUtil.getBoolean(otherParams, "force_net", false);
        final boolean allowDegrade = ParamUtil.getBoolean(otherParams, "allow_degrade", false);

        // The two relation and tag flags plus force_net and allow_degrade all default to false.
        return mOrganizationApi.getOrgInfo(aOrgId, hasRelation, hasTag, forceNet, allowDegrade);
    }

    /**
     * 获取组织信息列表
     *
     * @param aOrgIds  组织ID
     * @param otherParams 其他参数
     * @throws NdUcSdkException
     */
    public List<OrgInternal> getOrgInfos(List<Long> aOrgIds, final Map<String, Object> otherParams) throws NdUcSdkException {
        List<OrgInternal> resultList = new ArrayList<>();

        // Each chunk re-reads with_ext (default true) and with_relation (default false) from the
        // same map, so every page uses the same options.
        morePageRequestData(resultList, aOrgIds, new OnePageRequest<OrgInternal>() {
            @Override
            public IListResponse<OrgInternal> request(List<Long> aPartOrgIds) throws NdUcSdkException {
                return mOrganizationApi.getOrgInfos(aPartOrgIds,
                        ParamUtil.getBoolean(otherParams, "with_ext", true),
                        ParamUtil.getBoolean(otherParams, "with_relation", false));
            }
        });

        return resultList;
    }

    /**
     * 获取组织信息列表和节点信息列表
     *
     * @param aIds nodeId列表
     * @param otherParams 其他参数
     * @throws NdUcSdkException
     */
    public Pair<List<OrgInternal>, List<NodeInternal>> getOrgInfosAndNodeInfos(List<Long> aIds,  Map<String, Object> otherParams) throws NdUcSdkException {
        List<OrgInternal> orgList = new ArrayList<>();
        List<NodeInternal> nodeList = new ArrayList<>();
        // The pair holds the same list objects that addAll fills below, so returning it at any
        // point hands back everything gathered so far.
        Pair<List<OrgInternal>, List<NodeInternal>> results = new Pair<>(orgList, nodeList);

        int start = 0;
        int count = aIds.size();
        // The strict less-than leaves the last chunk, of 1 to PAGE_SIZE ids, for the request after
        // the loop. With 100 ids and a size of 50 the loop sends ids 0 to 49, then stops because
        // 50 plus 50 is not below 100, and the final request sends ids 50 to 99. An empty list
        // skips the loop and sends one request with an empty sublist.
        while (start + PAGE_SIZE < count) {
            // getInstId is called on every page but hits the network only until an id has been
            // cached.
            Pair<List<OrgInternal>, List<NodeInternal>> pair = mNodeApi.getOrgInfosAndNodeInfos(getInstId(),
                    aIds.subList(start, start + PAGE_SIZE), ParamUtil.getBoolean(otherParams, "with_ext", true));
            if (pair != null) {
                if (pair.first != null) {
                    orgList.addAll(pair.first);
                }
                if (pair.second != null) {
                    nodeList.addAll(pair.second);
                }
            } else {
                // a missing page ends the whole request with what was loaded so far
                return results;
            }
            // Only reached when the page returned a pair; null halves of a pair are skipped but do
            // not stop paging.
            start += PAGE_SIZE;
        }
        // The final chunk needs no early exit: a null pair here simply returns what earlier pages
        // loaded.
        Pair<List<OrgInternal>, List<NodeInternal>> pair = mNodeApi.getOrgInfosAndNodeInfos(getInstId(),
                aIds.subList(start, count), ParamUtil.getBoolean(otherParams, "with_ext", true));

        if (pair != null) {
            if (pair.first != null) {
                orgList.addAll(pair.first);
            }
            if (pair.second != null) {
                nodeList.addAll(pair.second);
            }
        }
        return results;
    }

    /**
     * 获取组织信息列表
     *
     * @return 组织信息列表
     * @throws NdUcSdkException
     */
    public List<OrgInternal> getOrgInfosByInstitution() throws NdUcSdkException {
        // Passes a literal 0 rather than the cached institution id.
        return loadResult(new ArrayList<OrgInternal>(), mInstitutionApi.getOrgInfosByInstitution(0));
    }

    /**
     * 获取组织信息列表
     *
     * @param otherParams 其他参数
     * @return 组织信息列表
     * @throws NdUcSdkException
     */
    public List<OrgInternal> getOrgInfosWithinInstitution(Map<String, Object> otherParams) throws NdUcSdkException {
        // person_join_type falls back to DEFAULT_VALUE_INT, and the last argument is fixed to
        // false.
        int personJoinType = ParamUtil.getInt(otherParams, "person_join_type", DEFAULT_VALUE_INT);

        return loadResult(new ArrayList<OrgInternal>(), mInstitutionApi.getOrgInfosWithinInstitution(
                0, personJoinType, false));
    }

    public List<OrgInternal> getOrgPublicInfos(String aOrgCode, List<String> aKeywordTypes) throws NdUcSdkException {
        return loadResult(new ArrayList<OrgInternal>(), mOrganizationApi.getOrgPublicInfos(aOrgCode, aKeywordTypes));
    }

    public List<InstTagInternal> getTagInfos(Map<String, Object> otherParams) throws NdUcSdkException {
        // These four option keys are upper-case, unlike the lower-case keys used elsewhere, and
        // each falls back to DEFAULT_VALUE_INT.
        final int TAG_DIMENSION_ID = ParamUtil.getInt(otherParams, "TAG_DIMENSION_ID", DEFAULT_VALUE_INT);
        final int TAG_TYPE = ParamUtil.getInt(otherParams, "TAG_TYPE", DEFAULT_VALUE_INT);
        final int QUERY_STATUS = ParamUtil.getInt(otherParams, "QUERY_STATUS", DEFAULT_VALUE_INT);
        final int VISIBLE_STATUS = ParamUtil.getInt(otherParams, "VISIBLE_STATUS", DEFAULT_VALUE_INT);
        // force_net defaults to true here, so tag lists go to the network unless the caller passes
        // false.
        boolean force_net = ParamUtil.getBoolean(otherParams, "force_net", true);

        return loadResult(new ArrayList<InstTagInternal>(), mTagApi.getTags(getInstId(), TAG_DIMENSION_ID, TAG_TYPE, QUERY_STATUS, VISIBLE_STATUS, force_net));
    }

    public List<IdentityInternal> getUserIdentities(long aUserId, Map<String, Object> other) throws NdUcSdkException{
        // Uses a new IdentityListDao per call rather than an injected API, and only force_net is
        // read from the map.
        IdentityListDao dao = new IdentityListDao();
        try {
            ResponseIdentityList responseIdentityList =
                dao.get(aUserId, ParamUtil.getBoolean(other, "force_net", false));
            if(responseIdentityList==null){
                // Unlike the loadResult-based methods, a null DAO result makes this method return
                // null, not an empty list.
                return null;
            }
            return responseIdentityList.getItems();
        } catch (DaoException e) {
            // A DaoException is printed and rethrown as NdUcSdkException so the caller sees the
            // SDK's own exception type.
            e.printStackTrace();
            throw ExceptionUtil.daoException2NdUcSdkException(e);
        }
    }

    /**
     * 获取用户所有信息
     *
     * @param aUserId     用户ID
     * @param otherParams 其他参数
     * @return 返回用户信息
     */
    public UserInternal getUserInfo(long aUserId, Map<String, Object> otherParams) throws NdUcSdkException {
        final boolean withTag = ParamUtil.getBoolean(otherParams, "with_tag", false);
        final boolean forceNet = ParamUtil.getBoolean(otherParams, "force_net", false);
        final boolean allowDegrade = ParamUtil.getBoolean(otherParams, "allow_degrade", false);

        // The whole otherParams map is also handed to the user API, in addition to the three flags
        // read from it here.
        return mUserApi.getUserInfo(aUserId, true, withTag, forceNet, allowDegrade, otherParams);
    }

    /**
     * 获取用户信息列表
     *
     * @param aUserIds  用户ID
     * @param otherParams 其他参数
     * @return 返回用户信息列表
     * @throws NdUcSdkException
     */
    public List<UserInternal> getUserInfos(List<Long> aUserIds, final Map<String, Object> otherParams) throws NdUcSdkException {
        final List<UserInternal> resultList = new ArrayList<>();

        morePageRequestData(resultList, aUserIds, new OnePageRequest<UserInternal>() {

            @Override
            public IListResponse<UserInternal> request(List<Long> aPartUserIds) throws NdUcSdkException {
                // Every chunk receives the same full otherParams map and the same fixed true
                // argument.
                return mUserApi.getUserInfos(aPartUserIds, true, otherParams);
            }
        });

        return resultList;
    }

    public List<UserInternal> getUserInfosWithinNode(long aOrgId, long aNodeId, int aOffset, int aLimit,
        Map<String, Object> otherParams) throws NdUcSdkException {
        // Argument order here is tags, with_ext, with_tag, which differs from getChildNodeInfos
        // where with_tag comes before tags; keep this in mind when editing either call.
        return loadResult(new ArrayList<UserInternal>(), mNodeApi.getUserInfosWithinNode(aOrgId, aNodeId,
            aOffset, aLimit,
            ParamUtil.getString(otherParams, "tags", STRING_EMPTY),
            ParamUtil.getBoolean(otherParams, "with_ext", false),
            ParamUtil.getBoolean(otherParams, "with_tag", false),
            true, ParamUtil.getBoolean(otherParams, "force_net", false)));
    }

    /**
     * 根据参数加载相关数据
     * @param allIds
     * @param request
     * @param <T>
     * @throws NdUcSdkException
     */
    private <T> void morePageRequestData(List<T> resultList, List<Long> allIds, OnePageRequest<T> request) throws NdUcSdkException{
        // Splits allIds into consecutive subList views and calls request once per chunk, appending
        // each result through loadResult. With 120 ids and a size of 50: 0+50<120 sends ids 0 to
        // 49, 50+50<120 sends 50 to 99, 100+50 is not below 120 so the last request sends 100 to
        // 119. Exactly 50 ids give a single request; an empty list still makes one request with an
        // empty sublist. Null or empty pages are skipped and paging continues, while an exception
        // from any page propagates and the partial list is not returned. A null allIds throws
        // NullPointerException at size().
        int start = 0;
        int count = allIds.size();
        while (start + PAGE_SIZE < count) {
            // The sublist is a view of the caller's list, so the caller must not change that list
            // while this call runs.
            IListResponse<T> iListResponse = request.request(allIds.subList(start, start + PAGE_SIZE));

            loadResult(resultList, iListResponse);

            start += PAGE_SIZE;
        }

        IListResponse<T> iListResponse = request.request(allIds.subList(start, count));

        loadResult(resultList, iListResponse);
    }

    /**
     * One-method callback that fetches a single chunk of ids; each batch method supplies it as an
     * anonymous class bound to its own API call.
     */
    private interface OnePageRequest<T> {
        IListResponse<T> request(List<Long> partIds) throws NdUcSdkException;
    }

    public Pair<List<OrgInternal>, List<NodeInternal>> searchNodeWithinInst(String aKeyword, int aOffset, int aLimit,
        Map<String, Object> otherParams) throws NdUcSdkException {
        // Returns the search API's pair as is, without copying; org_id defaults to 0 and the two
        // list options come from ParamUtil.getList with no default.
        return mSearchApi.searchNodeWithinInst(getInstId(), aKeyword,
            ParamUtil.getString(otherParams, "tag_filter", STRING_EMPTY),
            aOffset, aLimit,
            ParamUtil.getBoolean(otherParams, "with_ext", false),
            ParamUtil.getBoolean(otherParams, "force_net", false),
            ParamUtil.getString(otherParams, "org_path", STRING_EMPTY),
            ParamUtil.getLong(otherParams, "org_id", 0),
            ParamUtil.getString(otherParams, "node_path", STRING_EMPTY),
            ParamUtil.getBoolean(otherParams, "method_post", false),
            ParamUtil.getList(otherParams, "path_list"),
            ParamUtil.getList(otherParams, "ext_filter"));
    }

    public List<NodeInternal> searchNodeWithinOrg(long aOrgId, long aNodeId, String aKeyword,
        Map<String, Object> otherParams) throws NdUcSdkException {
        return loadResult(new ArrayList<NodeInternal>(),
            mSearchApi.searchNodeWithinOrg(aOrgId, aNodeId, aKeyword,
                ParamUtil.getBoolean(otherParams, "with_ext", false),
                ParamUtil.getBoolean(otherParams, "descendant", true),
                ParamUtil.getBoolean(otherParams, "force_net", false)));
    }

    public List<OrgInternal> searchOrgWithinInst(String aKeyword, String tagFilter,
        Map<String, Object> otherParams) throws NdUcSdkException {
        // Paging here comes from the offset and limit keys of otherParams, defaulting to 0 and 20,
        // and the tagFilter argument is sent alongside a separate tag_filter option read from the
        // map; the first argument is a literal 0.
        return loadResult(new ArrayList<OrgInternal>(), mSearchApi.searchOrgWithinInst(0,
            aKeyword, tagFilter,
            ParamUtil.getBoolean(otherParams, "with_ext", false),
            ParamUtil.getBoolean(otherParams, "force_net", false),
            ParamUtil.getString(otherParams, "org_path", STRING_EMPTY),
            ParamUtil.getLong(otherParams, "org_id", 0),
            ParamUtil.getInt(otherParams, "offset", 0), ParamUtil.getInt(otherParams, "limit", 20),
            ParamUtil.getString(otherParams, "tag_filter", STRING_EMPTY),
            ParamUtil.getBoolean(otherParams, "method_post", false),
            ParamUtil.getList(otherParams, "org_path_list"),
            ParamUtil.getList(otherParams, "ext_filter"),
            ParamUtil.getString(otherParams, "person_join_type", STRING_EMPTY),
            ParamUtil.getString(otherParams, "area_code_level2", STRING_EMPTY),
            ParamUtil.getString(otherParams, "area_code_level3", STRING_EMPTY),
            ParamUtil.getString(otherParams, "area_code_level4", STRING_EMPTY)));
    }

    public List<UserInternal> searchUserWithinInst(String aKeyword, int aOffset, int aLimit,
        Map<String, Object> otherParams) throws NdUcSdkException {
        // org_id and node_id default to 0 and the string filters to STRING_EMPTY; paging comes
        // from the method arguments, not from otherParams.
        return loadResult(new ArrayList<UserInternal>(), mSearchApi.searchUserWithinInst(getInstId(),
            ParamUtil.getLong(otherParams, "org_id", 0),
            ParamUtil.getLong(otherParams, "node_id", 0),
            aKeyword,
            ParamUtil.getString(otherParams, "org_code", STRING_EMPTY),
            ParamUtil.getString(otherParams, "tag_filter", STRING_EMPTY),
            aOffset, aLimit,
            ParamUtil.getBoolean(otherParams, "with_ext", false),
            ParamUtil.getBoolean(otherParams, "force_net", false),
            ParamUtil.getString(otherParams, "org_path", STRING_EMPTY),
            ParamUtil.getString(otherParams, "role_code_filter", STRING_EMPTY),
            ParamUtil.getString(otherParams, "node_path", STRING_EMPTY),
            ParamUtil.getBoolean(otherParams, "method_post", false),
            ParamUtil.getList(otherParams, "path_list"),
            ParamUtil.getList(otherParams, "ext_filter")));
    }

    public List<UserInternal> searchUserWithinNode(long aOrgId, long aNodeId, String aKeyword, int aOffset, int aLimit,
        Map<String, Object> otherParams) throws NdUcSdkException {
        // Reuses the institution-wide user search with explicit org and node ids; the org path and
        // node path are fixed to STRING_EMPTY, the POST flag to false and both list filters to
        // null, so those otherParams keys have no effect here.
        return loadResult(new ArrayList<UserInternal>(), mSearchApi.searchUserWithinInst(getInstId(), aOrgId,
            aNodeId, aKeyword,
            ParamUtil.getString(otherParams, "org_code", STRING_EMPTY),
            ParamUtil.getString(otherParams, "tag_filter", STRING_EMPTY),
            aOffset, aLimit,
            ParamUtil.getBoolean(otherParams, "with_ext", false),
            ParamUtil.getBoolean(otherParams, "force_net", false),
            STRING_EMPTY,
            ParamUtil.getString(otherParams, "role_code_filter", STRING_EMPTY),
            STRING_EMPTY,
            false,
            null,
            null));
    }

    public List<UserInternal> searchUserWithinOrg(String aUserName, long aOrgId, long aNodeId, int aOffset, int aLimit,
                                                  Map<String, Object> otherParams) throws NdUcSdkException {
        // Only with_ext and the two list options are read; there is no force_net option for this
        // search.
        return loadResult(new ArrayList<UserInternal>(), mSearchApi.searchUserWithinOrg(
                aUserName, aOrgId, aNodeId, aOffset, aLimit,
                ParamUtil.getBoolean(otherParams, "with_ext", false),
                ParamUtil.getList(otherParams, "path_list"),
                ParamUtil.getList(otherParams, "ext_filter")));
    }

    /**
     * 修改用户信息
     *
     * @param aUserId 用户ID
     * @param otherParams 用户需要修改的信息列表
     */
    public UserInternal updateUserInfo(long aUserId, Map<String, Object> otherParams) throws NdUcSdkException {
        // An empty parameter map ends the call before any check or request, returning null rather
        // than throwing.
        if (CollectionsUtil.isEmpty(otherParams)) {
            Logger.w(TAG, "params 是空的！");
            return null;
        }

        // The sensitive-word check runs before the network call; when it reports a hit the update
        // is refused with the NDUC/CONTAIN_SENSITIVE_WORD code and nothing is sent.
        boolean isContainSensitive = NdUcDagger.instance.getCommonCmp().getSensitiveLooker().checkNickName(otherParams);
        if (isContainSensitive) {
            throw new NdUcSdkException("NDUC/CONTAIN_SENSITIVE_WORD",
                    "contains sensitive word!");
        }

        ClientResource cr = new ClientResource("${BaseUrl}/users/${user_id}");
        cr.bindArgument("user_id", aUserId);
        // Every entry of otherParams becomes a field of the PATCH body, so the same map that
        // passed the nickname check is what the server receives.
        cr.addField(otherParams);
        try {
            // The server's reply is parsed as the updated user; request failures are logged and
            // converted to NdUcSdkException as in getAttributeConfigs.
            return cr.patch(UserInternal.class);
        } catch (ResourceException e) {
            Logger.w(TAG, e.getMessage());
            throw ExceptionUtil.resourceException2NdUcSdkException(e);
        }
    }
}
