/*
 * Collects SDK settings through a builder, validates the required ones, and on init wires them
 * into global state. The builder normalizes URLs as they arrive, rewriting the host through local
 * and dropping one trailing slash. build rejects a missing context, base URL or account type. init
 * then binds the URLs as global HTTP arguments, creates the dependency component from the params,
 * registers the token listener, restores the current user, installs the member adapter and HTTP
 * security, and clears invalid org cache, in that order.
 */
package com.nd.uc.account.internal;

import android.content.Context;
import android.text.TextUtils;

import com.nd.smartcan.datalayer.interfaces.IMember;
import com.nd.smartcan.datalayer.tools.MemberWrapper;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.uc.account.interfaces.IConfiguration;
import com.nd.uc.account.interfaces.ICurrentUser;
import com.nd.uc.account.interfaces.ITokenAdapter;
import com.nd.uc.account.internal.bean.entity.ConfigurationParams;
import com.nd.uc.account.internal.di.NdUcDagger;
import com.nd.uc.account.internal.util.ParamUtil;

import java.util.Map;

import rx.functions.Func1;
import rx.functions.Func2;

/**
 * <p>
 * <b>Description</b>:
 * 请求公共参数.
 */

public class Configuration implements IConfiguration {
    /**
     * Held until init. The same params object fills both the global HTTP arguments and the
     * component created there.
     */
    private ConfigurationParams mParams;

    private Configuration(ConfigurationParams params) {
        mParams = params;
    }

    public static ConfigurationBuilder builder() {
        return new ConfigurationBuilder();
    }

    /**
     * Binds each URL under the key that request templates reference, such as NdUcConfigServerHost
     * used by the component config lookup. Values that were never set are passed through
     * unchanged.
     */
    private void configBaseUrl(ConfigurationParams params) {
        GlobalHttpConfig.bindArgument(Const.HTTP_CONFIG_KEY_BASE_URL, params.getBaseUrl());
        GlobalHttpConfig.bindArgument(Const.HTTP_CONFIG_KEY_AGREEMENT_BASE_URL, params.getAgreementUrl());
        GlobalHttpConfig.bindArgument(Const.HTTP_CONFIG_KEY_OMS_SEARCH_URL, params.getOmsSearchUrl());
        GlobalHttpConfig.bindArgument(Const.HTTP_CONFIG_KEY_CONFIG_SERVER_HOST, params.getConfigServerHost());
    }

    private void initHttpSecurity() {
        NdUcDagger.instance.getCommonCmp().getHttpSecurityHelper().initHttpSecurity();
    }

    /**
     * Adapts the signed-in state for the data layer. A user counts as logged in whenever
     * getCurrentUser is non-null. getId reuses memberSeq, which gives the user id as text, or an
     * empty string when nobody is signed in.
     */
    private void initIMember() {
        MemberWrapper.instance()
                .setImplement(new IMember() {
                    @Override
                    public String getId() {
                        return memberSeq();
                    }

                    @Override
                    public boolean isLogin() {
                        return NdUcDagger.instance.getIAuthenticationManager().getCurrentUser() != null;
                    }

                    @Override
                    public String memberSeq() {
                        ICurrentUser currentUser = NdUcDagger.instance.getIAuthenticationManager().getCurrentUser();
                        return currentUser != null ? String.valueOf(currentUser.getCurrentUserId()) : "";
                    }
                });
    }

    @Override
    public void init() {
        // Runs first so URL placeholders resolve. createCmp must precede every getNdUcCmp call
        // below, since they read the component it builds.
        configBaseUrl(mParams);

        final NdUcDagger component = NdUcDagger.instance;
        component.createCmp(mParams);

        // The listener is optional; when given, it is added before the current user is restored.
        if (mParams.getOnTokenInfoChangedListener() != null) {
            component.getNdUcCmp()
                    .getAuthenticationManager()
                    .getTokenAdapter()
                    .addOnTokenInfoChangedListener(mParams.getOnTokenInfoChangedListener());
        }

        component.getNdUcCmp()
                .getAuthenticationManager()
                .initCurrentUser();
        initIMember();
        initHttpSecurity();

        // Runs last, after the current user, member adapter and HTTP security are in place.
        component.getNdUcCmp().getOrgManager().clearInvalidCache();
    }

    public static class ConfigurationBuilder implements IConfigurationBuilder {

        /**
         * Filled by every setter. build hands this same object to the Configuration, so setter
         * calls made on the builder after build still change it.
         */
        ConfigurationParams mParams = new ConfigurationParams();

        private ConfigurationBuilder() {
        }

        @Override
        public IConfigurationBuilder configDegradeStrategy(int allowErrorCount, long intervalTime) {
            mParams.setAllowErrorCount(allowErrorCount);
            mParams.setIntervalTime(intervalTime);
            return this;
        }

        @Override
        public IConfigurationBuilder setOnCheckSensitiveWordFunc2(Func2<String, String, Boolean> func) {
            mParams.setOnCheckSensitiveWordFunc2(func);
            return this;
        }

        @Override
        public IConfigurationBuilder setOnTokenChangedListener(ITokenAdapter.OnTokenInfoChangedListener listener) {
            mParams.setOnTokenInfoChangedListener(listener);
            return this;
        }

        @Override
        public IConfigurationBuilder withAccountType(String accountType) {
            mParams.setAccountType(accountType);
            return this;
        }

        @Override
        public IConfigurationBuilder withAgreementBaseUrl(String url) {
            mParams.setAgreementUrl(local(url));
            return this;
        }

        @Override
        public IConfigurationBuilder withAppId(String appId) {
            mParams.setAppId(appId);
            return this;
        }

        @Override
        public IConfigurationBuilder withBaseUrl(String url) {
            // The URL goes through local and then loses one trailing slash, so a/b/ becomes a/b,
            // while a/b// becomes a/b/.
            mParams.setBaseUrl(subEnd(local(url)));
            return this;
        }

        @Override
        public IConfigurationBuilder withContext(Context context) {
            mParams.setContext(context);
            return this;
        }

        @Override
        public IConfigurationBuilder withOmsSearchUrl(String url) {
            // Here the slash is stripped before local runs, the reverse of withBaseUrl's order.
            // For a single trailing slash the result matches, because local keeps the path as
            // given.
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }

            mParams.setOmsSearchUrl(local(url));
            return this;
        }

        @Override
        public IConfigurationBuilder withParamsMap(Map<String, Object> params) {
            // Each flag falls back to a default when its key is missing. config_server_host is
            // normalized like the base URL, and its empty default stays empty because local and
            // subEnd leave empty strings alone.
            mParams.setDirectBoot(ParamUtil.getBoolean(params, "direct_boot", false));
            mParams.setDefaultAvatarUrl(ParamUtil.getString(params, "default_avatar_url", ""));
            mParams.setEnableTestEnvironment(ParamUtil.getBoolean(params, "enable_test_environment", false));
            mParams.setConfigServerHost(subEnd(local(ParamUtil.getString(params, "config_server_host", ""))));

            // Set only when present, so a later call without the key keeps the earlier function.
            // The cast checks only that the value is a Func1, not its type arguments.
            Object func = params.get("get_config_url_by_dentry_id_func");
            if (func != null) {
                mParams.setGetConfigUrlByDentryIdFunc((Func1<String, String>) func);
            }

            return this;
        }

        @Override
        public IConfiguration build() {
            // Only these three are required here. The config server settings are checked later, by
            // ComponentConfigManager.checkInitParams.
            if (mParams.getContext() == null) {
                throw new IllegalArgumentException("Context must be set!");
            }

            if (TextUtils.isEmpty(mParams.getBaseUrl())) {
                throw new IllegalArgumentException("BaseUrl must be set!");
            }

            if (TextUtils.isEmpty(mParams.getAccountType())) {
                throw new IllegalArgumentException("AccountType must be set!");
            }

            return new Configuration(mParams);
        }

        /**
         * With the setting goots.server set (a stand-in server on this machine), scheme://HOST[:port]/PATH
         * becomes ${goots.server}/HOST/PATH.
         */
        private static String local(String url) {
            // Returns the URL untouched when the property is unset, the URL is empty or lacks a
            // scheme separator, or it already starts with the server; that last case keeps a
            // second call from nesting the prefix. Without a path the result is just server/HOST.
            // Any port is dropped, so HOST:8080 becomes HOST.
            String server = System.getProperty("goots.server");
            if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url) || !url.contains("://") || url.startsWith(server)) {
                return url;
            }
            String rest = url.substring(url.indexOf("://") + 3);
            int slash = rest.indexOf('/');
            String host = slash < 0 ? rest : rest.substring(0, slash);
            int colon = host.indexOf(':');
            return server + "/" + (colon < 0 ? host : host.substring(0, colon)) + (slash < 0 ? "" : rest.substring(slash));
        }

        /**
         * Removes at most one trailing slash and passes null or empty input through unchanged.
         */
        private String subEnd(String url) {
            if (!TextUtils.isEmpty(url) && url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            return url;
        }
    }
}
