/*
 * Declares string constants, implicitly public static final because they are interface fields,
 * meant as keys in the Map<String, Object> option maps that the SDK's manager methods accept. The
 * interface has no methods and no state, and the constants depend on no call order. Some constants
 * share one value, and some values differ in spelling or case from their names, so a map key is
 * matched by its string value, not by the constant's name.
 */
package com.nd.uc.account;

/**
 * 主要定义参数的key
 */
public interface ParamKeyConst {

    String PARAM_KEY_COUNTRY_CODE           = "country_code";
    String PARAM_IDENTIFY_CODE              = "identify_code";
    String PARAM_HOST                       = "host";
    /**
     * PARAM_FROM_MEMORY holds "from_cache", the same string as PARAM_KEY_FROM_CACHE, so an entry
     * put under either constant is read back under the other. If both are put, the map keeps a
     * single entry with the later value.
     */
    String PARAM_FROM_MEMORY                = "from_cache";
    String PARAM_DIRECT_BOOT                = "direct_boot";
    String PARAM_DEFAULT_AVATAR_URL         = "default_avatar_url";
    /**
     * The key string is "ext_filter", so code that reads the map with a literal must use that
     * value.
     */
    String PARAM_EXT_INFO_LIST              = "ext_filter";

    String PARAM_KEY_IS_ORG_LOGIN           = "is_org_login";
    String PARAM_KEY_USE_GUEST_TOKEN        = "use_guest_token";

    String PARAM_KEY_FROM_CACHE             = "from_cache";
    String PARAM_KEY_NICK_NAME              = "nick_name";

    String PARAM_KEY_AREA_CODE_LEVEL_1      = "area_code_level1";
    String PARAM_KEY_AREA_CODE_LEVEL_2      = "area_code_level2";
    String PARAM_KEY_AREA_CODE_LEVEL_3      = "area_code_level3";
    String PARAM_KEY_AREA_CODE_LEVEL_4      = "area_code_level4";
    String PARAM_KEY_AREA_CODE_LEVEL_5      = "area_code_level5";
    /**
     * The province, city and area constants reuse the level 2, 3 and 4 strings.
     * KEY_AREA_CODE_LEVEL_CITY and PARAM_KEY_AREA_CODE_LEVEL_3 therefore address the same entry,
     * while levels 1 and 5 have no alias.
     */
    String KEY_AREA_CODE_LEVEL_PROVINCE     = "area_code_level2";
    String KEY_AREA_CODE_LEVEL_CITY         = "area_code_level3";
    String KEY_AREA_CODE_LEVEL_AREA         = "area_code_level4";


    String PARAM_KEY_AUTH_INFO             = "auth_info";
    String PARAM_KEY_REAL_NAME             = "real_name";

    String PARAM_KEY_REFRESH_CACHE         = "refresh_cache";

    String PARAM_KEY_NODE_ID               = "node_id";
    String PARAM_KEY_DESCENDANT            = "descendant";
    String PARAM_KEY_EXT_INFO              = "ext_info";
    String PARAM_KEY_WITH_EXT              = "with_ext";
    String PARAM_KEY_WITH_TAG              = "with_tag";
    String PARAM_KEY_WITH_RELATION         = "with_relation";

    String PARAM_KEY_ORG_CODE               = "org_code";

    String PARAM_KEY_IS_DELETE              = "is_delete";
    /**
     * These four values are uppercase, unlike the lowercase snake_case keys around them. String
     * map keys are case-sensitive, so "tag_type" would not find an entry stored under this key.
     */
    String PARAM_KEY_TAG_TYPE              = "TAG_TYPE";
    String PARAM_KEY_TAG_DIMENSION_ID              = "TAG_DIMENSION_ID";
    String PARAM_KEY_VISIBLE_STATUS              = "VISIBLE_STATUS";
    String PARAM_KEY_QUERY_STATUS              = "QUERY_STATUS";

    /**
     * "language" and "lang" are different strings, so they address two separate entries, and
     * setting one does not set the other.
     */
    String PARAM_KEY_LANGUAGE               = "language";
    String PARAM_KEY_LANG                   = "lang";

    String PARAM_KEY_TIME_ZONE              = "time_zone";

    String PARAM_KEY_TAGS                   = "tags";

    String PARAM_KEY_PERSON_JOIN_TYPE       = "person_join_type";

    String PARAM_KEY_USER_AMOUNT            = "user_amount";

    String PARAM_KEY_FORCE_NET              = "force_net";

    String PARAM_KEY_IS_FILTER              = "is_filter";

    String PARAM_KEY_EXT_BY_STANDARD        = "ext_by_standard";

    String PARAM_KEY_TAG_FILTER             = "tag_filter";

    String PARAM_KEY_AUTO_REGISTER          = "auto_register";

    String PARAM_KEY_LOGIN_NAME_TYPE        = "login_name_type";

    String PARAM_NODE_PATH                  = "node_path";

    String PARAM_CONDITION_TYPE             = "condition_type";

    String PARAM_PATH_LIST                  = "path_list";

    String PARAM_WITH_TOTAL                 = "with_total";

    String PARAM_LIMIT                      = "limit";

    String PARAM_OFFSET                     = "offset";

    String PARAM_KEYWORD                    = "keyword";

    /**
     * The stored key is "role_code_filter", so a lookup by literal must use that string.
     */
    String PARAM_IDENTITY_FILTER            = "role_code_filter";

    String PARAM_WITH_CANCELED              = "with_canceled";

    String PARAM_ORG_IDS                    = "org_ids";

    String PARAM_ORG_ID                     = "org_id";

    String PARAM_METHOD_POST                = "method_post";

    String PARAM_IS_ACK                     = "is_ack";

    String PARAM_KEY_AUTO_LOGIN             = "auto_login";

    String PARAM_ORG_PATH_LIST              = "org_path_list";

    String PARAM_ORG_PATH                   = "org_path";

    String PARAM_CONFIG_CALLBACK            = "config_callback";

    String PARAM_COMPATIBILITY              = "compatibility";

    String PARAM_KEY_ACCOUNT_TYPE = "account_type";

    String PARAM_KEY_ALLOW_DEGRADE          = "allow_degrade";

    String PARAM_CONFIG_SERVER_HOST         = "config_server_host";

    String PARAM_ENABLE_TEST_ENVIRONMENT    = "enable_test_environment";

    String PARAM_GET_CONFIG_URL_BY_DENTRY_ID_FUNC  = "get_config_url_by_dentry_id_func";

    String PARAM_KEY_EMAIL_VERIFICATION_MODE = "email_verification_mode";
}
