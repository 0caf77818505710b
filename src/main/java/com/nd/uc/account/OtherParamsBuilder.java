/*
 * Collects optional request parameters into a string-keyed map that is handed to account-system
 * calls. create() starts an empty builder, each with* method puts one fixed key and returns the
 * same builder for chaining, and build() returns the map. Several methods write the same key:
 * with_tag, person_join_type, area_code_level2, area_code_level3, area_code_level4 and from_cache.
 * Whichever of them is called last wins.
 */
package com.nd.uc.account;

import androidx.annotation.NonNull;

import com.nd.uc.account.bean.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 构建接口的其他参数
 */
public class OtherParamsBuilder {

    /**
     * A HashMap, so a repeated key keeps only the last value, and null values are allowed.
     */
    private Map<String, Object> otherParams;

    /**
     * Private, so create() is the only way to get a builder, and each one starts with an empty
     * map.
     */
    private OtherParamsBuilder() {
        otherParams = new HashMap<>();
    }

    public static OtherParamsBuilder create() {
        return new OtherParamsBuilder();
    }

    public Map<String, Object> build() {
        // Returns the builder's own map, not a copy. Later with* calls on the same builder, or
        // changes made by the receiver, show up in both.
        return otherParams;
    }

    /**
     * @deprecated 不再生效
     */
    @Deprecated
    public OtherParamsBuilder withAllowDegrade(boolean allowDegrade) {
        // Ignores its argument and puts nothing, so it has no effect on the built map.
        return this;
    }

    /**
     * 是否需要获取该节点上标签信息
     *
     * @param withTag true 需要 false 不需要
     */
    public OtherParamsBuilder withTag(boolean withTag) {
        // Shares the with_tag key with withTags. This stores a Boolean, and a later withTags call
        // replaces it with a String, or the reverse.
        otherParams.put("with_tag", withTag);
        return this;
    }

    /**
     * 是否需要获取该节点上标签信息
     *
     * @param withTag 标签信息
     */
    public OtherParamsBuilder withTags(String withTag) {
        // Same with_tag key as withTag but with a String value. The last call decides the value's
        // type as well as its content.
        otherParams.put("with_tag", withTag);
        return this;
    }

    /**
     * 是否需要获取该节点下所有子节点信息
     *
     * @param childExist
     *            <p>
     *            是否需要获取该节点下所有子节点信息
     *            <p>
     *            true 需要 false 不需要,只是获取下一层节点
     *            <p>
     */
    public OtherParamsBuilder withDescendant(boolean childExist) {
        // true asks for all descendants, false only the next level down, per the parameter's own
        // doc.
        otherParams.put("descendant", childExist);
        return this;
    }


    /**
     * 是否需要返回总用户数量
     *
     * @param userAmount
     *            <p>
     *            true 需要返回总用户数量 false 不需要
     */
    public OtherParamsBuilder withTotal(boolean userAmount) {
        // with_total and user_amount (below) are separate keys, so both can be set at once.
        otherParams.put("with_total", userAmount);
        return this;
    }

    /**
     * 是否需要返回用户数量
     *
     * @param userAmount
     *            <p>
     *            true 需要返回总用户数量 false 不需要
     */
    public OtherParamsBuilder withUserAmount(boolean userAmount) {
        otherParams.put("user_amount", userAmount);
        return this;
    }

    /**
     * 最多返回的数据条数
     *
     * @param limit 条数
     */
    public OtherParamsBuilder withLimit(int limit) {
        // Stored as an Integer with no range check. Zero or negative values pass through
        // unchanged.
        otherParams.put("limit", limit);
        return this;
    }

    /**
     * 开始位置
     */
    public OtherParamsBuilder withOffset(int offset) {
        otherParams.put("offset", offset);
        return this;
    }

    public OtherParamsBuilder withOrgIds(List<Long> orgIds) {
        // Stores the list reference itself. Changing the list after this call changes what the
        // built map holds.
        otherParams.put("org_ids", orgIds);
        return this;
    }

    /**
     * 设置账号类型
     */
    public OtherParamsBuilder withAccountType(String accountType) {
        otherParams.put("account_type", accountType);
        return this;
    }

    /**
     * 新注册用户是否自动激活
     *
     * @param autoRegister 是否自动注册
     */
    public OtherParamsBuilder withAutoRegister(boolean autoRegister) {
        otherParams.put("auto_register", autoRegister);
        return this;
    }

    /**
     * 设置登录方式
     *
     * @param loginNameType 登录方式
     */
    public OtherParamsBuilder withLoginNameType(String loginNameType) {
        otherParams.put("login_name_type", loginNameType);
        return this;
    }

    /**
     * 是否返回关联信息
     */
    public OtherParamsBuilder withRelation(boolean withRelation) {
        otherParams.put("with_relation", withRelation);
        return this;
    }

    /**
     * 是否从缓存中获取
     */
    public OtherParamsBuilder withFromMemory(boolean isFromMemory) {
        // Writes from_cache, the same key as withFromCache. Calling both leaves whichever came
        // last.
        otherParams.put("from_cache", isFromMemory);
        return this;
    }

    /**
     * 是否兼容
     *
     * @param canFromCache 兼容标志
     */
    public OtherParamsBuilder withCompatibility(boolean canFromCache) {
        // The parameter name suggests caching, but the value goes under the key compatibility.
        otherParams.put("compatibility", canFromCache);
        return this;
    }

    /**
     * 是否强制走网络
     *
     * @param forceNet 是否强制走网络
     */
    public OtherParamsBuilder withForceNet(boolean forceNet) {
        otherParams.put("force_net", forceNet);
        return this;
    }

    public OtherParamsBuilder withRefreshCache(boolean refreshFlag) {
        otherParams.put("refresh_cache", refreshFlag);
        return this;
    }

    public OtherParamsBuilder withUseGuestToken(boolean useGuestToken) {
        otherParams.put("use_guest_token", useGuestToken);
        return this;
    }

    /**
     * 确保返回结果中的org中有ext
     *
     * @param withExt 是否返回org的ext
     */
    public OtherParamsBuilder withExt(boolean withExt) {
        otherParams.put("with_ext", withExt);
        return this;
    }

    public OtherParamsBuilder withRealName(String realName) {
        otherParams.put("real_name", realName);
        return this;
    }

    public OtherParamsBuilder withNickName(String nickName) {
        otherParams.put("nick_name", nickName);
        return this;
    }

    public OtherParamsBuilder withCountryCode(String countryCode) {
        otherParams.put("country_code", countryCode);
        return this;
    }

    public OtherParamsBuilder withTimeZone(String timeZone) {
        otherParams.put("time_zone", timeZone);
        return this;
    }

    public OtherParamsBuilder withLanguage(String language) {
        otherParams.put("language", language);
        return this;
    }

    /**
     * Writes area_code_level4, the same key as withAreaCodeLevel4. The two are interchangeable,
     * and the later call wins.
     */
    public OtherParamsBuilder withArea(String areaCodeLevel4) {
        otherParams.put("area_code_level4", areaCodeLevel4);
        return this;
    }

    public OtherParamsBuilder withAreaCodeLevel1(String areaCodeLevel1) {
        otherParams.put("area_code_level1", areaCodeLevel1);
        return this;
    }

    /**
     * 省
     */
    public OtherParamsBuilder withAreaCodeLevel2(String areaCodeLevel2) {
        otherParams.put("area_code_level2", areaCodeLevel2);
        return this;
    }

    /**
     * 市
     */
    public OtherParamsBuilder withAreaCodeLevel3(String areaCodeLevel3) {
        otherParams.put("area_code_level3", areaCodeLevel3);
        return this;
    }

    /**
     * Same key as withArea. Either one overwrites the other.
     */
    public OtherParamsBuilder withAreaCodeLevel4(String areaCodeLevel4) {
        otherParams.put("area_code_level4", areaCodeLevel4);
        return this;
    }

    public OtherParamsBuilder withAreaCodeLevel5(String areaCodeLevel5) {
        otherParams.put("area_code_level5", areaCodeLevel5);
        return this;
    }

    /**
     * The int and String overloads share person_join_type. The stored value is an Integer or a
     * String depending on which overload ran last.
     */
    public OtherParamsBuilder withPersonJoinType(int personJoinType) {
        otherParams.put("person_join_type", personJoinType);
        return this;
    }

    public OtherParamsBuilder withPersonJoinType(String personJoinType) {
        otherParams.put("person_join_type", personJoinType);
        return this;
    }

    public OtherParamsBuilder withDefaultAvatarUrl(String defaultAvatarUrl) {
        otherParams.put("default_avatar_url", defaultAvatarUrl);
        return this;
    }

    public OtherParamsBuilder withNodeId(long nodeId) {
        // Stored as a Long through autoboxing.
        otherParams.put("node_id", nodeId);
        return this;
    }

    public OtherParamsBuilder withNodePath(String nodePath) {
        otherParams.put("node_path", nodePath);
        return this;
    }

    /**
     * 留空表示获取所有上级
     *
     * @param pathList 获取上级限定的组织类型的编码列表
     */
    public OtherParamsBuilder withPathList(List<String> pathList) {
        // Stores the list reference. Per the doc, an empty list means all ancestors are fetched.
        otherParams.put("path_list", pathList);
        return this;
    }

    public OtherParamsBuilder withExtInfoList(List<Map<String, String>> extInfoList) {
        // The key is ext_filter, not a name derived from the method. The list of maps is stored by
        // reference.
        otherParams.put("ext_filter", extInfoList);
        return this;
    }


    /**
     * 角色code筛选
     */
    public OtherParamsBuilder withIdentityFilter(@NonNull String roleCodeFilter) {
        // The key is role_code_filter. @NonNull is only an annotation; nothing here rejects null
        // at run time.
        otherParams.put("role_code_filter", roleCodeFilter);
        return this;
    }

    /**
     * 标签code筛选
     */
    public OtherParamsBuilder withTagFilter(String tagFilter) {
        otherParams.put("tag_filter", tagFilter);
        return this;
    }

    /**
     * 标准化获取
     *
     * @param isExtByStandard 标准化获取ext的参数
     */
    public OtherParamsBuilder withExtByStandard(Map<String, Object> isExtByStandard) {
        // The map is stored by reference under ext_by_standard.
        otherParams.put("ext_by_standard", isExtByStandard);
        return this;
    }

    /**
     * 是否只获取过滤的key
     *
     * @param isFilter 为true时，表示只获取筛选的ext key值，否则所有ext保留
     */
    public OtherParamsBuilder withIsFilter(boolean isFilter) {
        otherParams.put("is_filter", isFilter);
        return this;
    }

    public OtherParamsBuilder withHost(String host) {
        otherParams.put("host", host);
        return this;
    }

    /**
     * 获得指定ext的key
     *
     * @param extInfo 获取ext的key值
     */
    public OtherParamsBuilder withExtInfo(Map<String, Object> extInfo) {
        otherParams.put("ext_info", extInfo);
        return this;
    }

    /**
     * 是否包含已经删除的用户
     *
     * @param delete 若值为true时，表示包含
     */
    public OtherParamsBuilder withIsDelete(boolean delete) {
        otherParams.put("is_delete", delete);
        return this;
    }

    /**
     * 关键字匹配查询
     *
     * @param keyword 要匹配的关键字
     */
    public OtherParamsBuilder withKeyword(@NonNull String keyword) {
        // As with withIdentityFilter, @NonNull is not enforced by this method.
        otherParams.put("keyword", keyword);
        return this;
    }

    public OtherParamsBuilder withConfigServerHost(String host) {
        otherParams.put("config_server_host", host);
        return this;
    }

    public OtherParamsBuilder withConfigCallback(Action1<Config> configCallback) {
        // Stores a callback object rather than plain data, so the map holds an rx Action1 for the
        // receiver to invoke.
        otherParams.put("config_callback", configCallback);
        return this;
    }

    public OtherParamsBuilder withMethodPost(boolean post) {
        otherParams.put("method_post", post);
        return this;
    }

    public OtherParamsBuilder withOrgPathList(List<String> orgPathList) {
        otherParams.put("org_path_list", orgPathList);
        return this;
    }

    public OtherParamsBuilder withOrgCode(String orgCode) {
        otherParams.put("org_code", orgCode);
        return this;
    }

    public OtherParamsBuilder withOrgId(long orgId) {
        otherParams.put("org_id", orgId);
        return this;
    }

    public OtherParamsBuilder withOrgPath(String orgPath) {
        otherParams.put("org_path", orgPath);
        return this;
    }

    public OtherParamsBuilder withCanceled(boolean canceled) {
        otherParams.put("with_canceled", canceled);
        return this;
    }

    public OtherParamsBuilder withGetConfigUrlByDentryIdFunc(Func1<String, String> getConfigUrlByDentryIdFunc) {
        // Stores an rx Func1 that maps a String to a String, for the receiver to call.
        otherParams.put("get_config_url_by_dentry_id_func", getConfigUrlByDentryIdFunc);
        return this;
    }

    public OtherParamsBuilder withProvince(String province) {
        // Same key as withAreaCodeLevel2, so province and level-2 area code overwrite each other.
        otherParams.put("area_code_level2", province);
        return this;
    }

    public OtherParamsBuilder withCity(String city) {
        // Same key as withAreaCodeLevel3, so city and level-3 area code overwrite each other.
        otherParams.put("area_code_level3", city);
        return this;
    }

    /**
     * 图形验证码里带的状态信息
     *
     * @param tempCode 状态信息
     */
    public OtherParamsBuilder withIdentifyCode(String tempCode) {
        otherParams.put("identify_code", tempCode);
        return this;
    }

    /**
     * 注册账号信息
     *
     * @param authInfo 账号信息
     */
    public OtherParamsBuilder withAuthInfo(Map<String, Object> authInfo) {
        otherParams.put("auth_info", authInfo);
        return this;
    }

    /**
     * @param isAck  是否应答
     */
    public OtherParamsBuilder withIsAck(int isAck) {
        // An int flag stored as an Integer, not a Boolean.
        otherParams.put("is_ack", isAck);
        return this;
    }

    /**
     * 设置邮箱认证回调链接的类型
     *
     * @param emailVerificationMode 邮箱认证回调类型
     */
    public OtherParamsBuilder withEmailVerificationMode(int emailVerificationMode) {
        otherParams.put("email_verification_mode", emailVerificationMode);
        return this;
    }

    /**
     * 设置是否使用直通模式
     *
     * @param directBoot 是否使用直通模式
     * @return OtherParamsBuilder
     */
    public OtherParamsBuilder withDirectBoot(boolean directBoot) {
        otherParams.put("direct_boot", directBoot);
        return this;
    }

    /**
     * 开启测试环境
     *
     * @param enableTestEnvironment 是否开启测试环境
     */
    public OtherParamsBuilder withEnableTextEnvironment(boolean enableTestEnvironment){
        // The method name reads Text, but the key written is enable_test_environment.
        otherParams.put("enable_test_environment", enableTestEnvironment);
        return this;
    }

    /**
     * @param fromCache 是否从缓存中获取数据
     */
    public OtherParamsBuilder withFromCache(boolean fromCache){
        // Same from_cache key as withFromMemory. Whichever of the two is called last decides the
        // value.
        otherParams.put("from_cache",fromCache);
        return this;
    }

}
