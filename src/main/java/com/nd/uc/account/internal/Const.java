/*
 * Holds shared constants: a sentinel id, a thread limit for data sync, request-type and encryption
 * flags, and server error codes for token failures. It also holds the keys and defaults used for
 * global HTTP configuration, shared-preferences storage, language and country code.
 */
package com.nd.uc.account.internal;

import java.util.Collections;
import java.util.List;

/**
 * <p>
 * <b>Description</b>:
 * 各种静态量.
 */

public interface Const {

    long INVALID_ID = -1;

    /**
     * 每次同步数据允许的最大线程数目
     */
    int MAX_THREAD_SYNC_DATA = 4;

    interface DegradeRequestType {
        /**
         * 用户信息
         */
        int USER_INFO = 0x01;

        /**
         * 资料信息
         */
        int PERSON_INFO = 0x01 << 1;

        /**
         * 机构信息
         */
        int ORG_INFO = 0x03;

        /**
         * 节点信息
         */
        int NODE_INFO = 0x04;
    }

    interface TokenErrorCode {

        /**
         * nonce无效
         */
        String NONCE_INVALID = "UC/NONCE_INVALID";

        /**
         * 时间戳无效
         */
        String AUTH_INVALID_TIMESTAMP = "UC/AUTH_INVALID_TIMESTAMP";

        /**
         * token无效
         */
        String AUTH_INVALID_TOKEN = "UC/AUTH_INVALID_TOKEN";

        /**
         * token不可用
         */
        String AUTH_UNAVAILABLE_TOKEN = "UC/AUTH_UNAVAILABLE_TOKEN";

        /**
         * token过期
         */
        String AUTH_TOKEN_EXPIRED = "UC/AUTH_TOKEN_EXPIRED";
    }

    /**
     * These are the argument names Configuration.configBaseUrl binds globally.
     * NdUcConfigServerHost is also the placeholder that the component config request template in
     * ComponentConfigManager expects.
     */
    String HTTP_CONFIG_KEY_BASE_URL = "BaseUrl";
    String HTTP_CONFIG_KEY_AGREEMENT_BASE_URL = "AgreementBaseUrl";
    String HTTP_CONFIG_KEY_OMS_SEARCH_URL = "NdUcOmsSearchUrl";
    String HTTP_CONFIG_KEY_CONFIG_SERVER_HOST = "NdUcConfigServerHost";

    String SHARED_PREFERENCES_NAME = "NDUC_SP_DATA";
    String DEFAULT_LANG = "zh_cn";
    String DEFAULT_COUNTRY_CODE = "+86";

    /**
     * Built with Collections.singletonList, so it holds exactly one entry and cannot be modified.
     */
    List<String> ENCRYPT_ITEMS = Collections.singletonList("items");

    /**
     * 敏感信息加密方案
     */
    interface EncryptType {
        /**
         * 不需要加密
         */
        int NONE = 0x00;

        /**
         * 只加密敏感信息
         */
        int SENSITIVE_FIELDS = 0x02;

        /**
         * 默认加密方式
         */
        int DEFAULT = 0x01;
    }
}
