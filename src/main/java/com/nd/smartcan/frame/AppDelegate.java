/*
 * Boots the framework when constructed with an Application. It registers concrete implementations
 * through a MafAssembleConfig builder, stores the app context, and can load global HTTP and option
 * config. It then wires the user agent, data layer, ORM context and download service, and starts a
 * background thread for ORM and cache setup. Static methods forward send-interceptor registration
 * to the SecurityDelegate singleton. release() tears down the data layer and ORM resources.
 */
package com.nd.smartcan.frame;

import android.app.Application;

import com.nd.android.smartcan.networkimp.JacksonConverterImpFactory;
import com.nd.android.smartcan.networkimp.NetworkClientOkImpFactory;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.utilsimp.helper.MafFileUtilImp;
import com.nd.smartcan.commons.utilsimp.jackson.ObjectMapperHelperImp;
import com.nd.smartcan.commons.utilsimp.language.JsTempFileManagerImp;
import com.nd.smartcan.commons.utilsimp.language.Json2StdImpFactory;
import com.nd.smartcan.commons.utilsimp.language.JsonUtilsImp;
import com.nd.smartcan.core.restful.ClientResource;
import com.nd.smartcan.core.restful.ClientResourceOption;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.core.security.SecurityDelegate;
import com.nd.smartcan.core.security.SendInterceptor;
import com.nd.smartcan.coreimp.restful.ClientResourceUtilsImp;
import com.nd.smartcan.coreimp.restful.RequestDelegateImplImp;
import com.nd.smartcan.datalayer.cache.CacheProxyDb;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.downservice.CommonDownServiceHelper;
import com.nd.smartcan.frame.orm.OrmHandler;
import com.nd.smartcan.frame.util.AppContextUtils;
import com.nd.smartcan.frame.util.DataLayerAdapter;
import com.nd.smartcan.frame.util.GlobalOptions;
import com.nd.smartcan.frameimp.dao.DataRetrieveUtilsImp;
import com.nd.smartcan.frameimp.view.PageDelegateImpFactory;

/**
 * 创建应用如果需要使用MAF 的时候
 */
public final class AppDelegate {

    private void initialzie(final Application app, boolean isInitNetworkClient) {

        long startTime = System.currentTimeMillis();
        Logger.i(AppDelegate.class, "初始化AppDelegate ------------------begin-----------------------");
        // All implementations are registered before any other step in this method, and the built
        // config object is not kept here.
        new MafAssembleConfig.Builder()
                .mafFileUtil(new MafFileUtilImp())
                .clientResourceUtils(new ClientResourceUtilsImp())
                .dataRetrieveUtils(new DataRetrieveUtilsImp())
                .jacksonConverterFactory(new JacksonConverterImpFactory())
                .json2StdFactory(new Json2StdImpFactory())
                .jsTempFileManager(new JsTempFileManagerImp())
                .networkClientOkImplFactory(new NetworkClientOkImpFactory())
                .pageDelegateFactory(new PageDelegateImpFactory())
                .requestDelegate(new RequestDelegateImplImp())
                .jsonUtils(new JsonUtilsImp())
                .objectMapperHelper(new ObjectMapperHelperImp())
                .build();

        AppContextUtils.init(app);

        // When false, global HTTP config and options are not loaded and the DNS converter is left
        // untouched, but every later step still runs.
        if (isInitNetworkClient){

            GlobalHttpConfig.loadGlobalConfig();
            // 初始化底层全局config字串
            GlobalOptions.loadGlobalConfig();

            // 是否开启DNS转换
            String enableDns = GlobalOptions.getConfig("enable_dns_converter");
            // Only a case-insensitive "true" enables the converter; a missing key or any other
            // value leaves it unchanged.
            if (null != enableDns && enableDns.equalsIgnoreCase("true")) {
                ClientResourceOption.enableNetworkConverter(true);
            }
        }
        // 统一修改UA
        ClientResource.setDefaultUserAgent(ClientResourceUtils.getMafUserAgent(app));
        // UI层支持代码
        DataLayerAdapter.init(app);
        // for framework orm
        OrmHandler.setAppContext(app);
        // 数据传输：内容服务的异步上传、下载
        CommonDownServiceHelper.initializeDown(app);

        // do initialize
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a separate thread, so the constructor can return before ORM
                // initialization and the cache database instance are ready.
                OrmHandler.initialize(app);
                CacheProxyDb.instance();
            }
        }).start();

        long endTime = System.currentTimeMillis();

        // The logged duration covers only the synchronous steps, not the background thread's work.
        Logger.i(AppDelegate.class, "结束初始化，初始化AppDelegate 用{" + (endTime - startTime) + "}毫秒");
    }

    /**
     * 注册发送拦截器
     *
     * @param url request site
     */
    public static void registerSendInterceptor(String url,
                                               SendInterceptor sendInterceptor) {
        // Interceptors are keyed by url in the SecurityDelegate singleton, so these static methods
        // work without an AppDelegate instance.
        SecurityDelegate.getInstance().registerSendInterceptor(url,
                sendInterceptor);
    }

    /**
     * Switches the interceptor for url on or off through the same singleton.
     */
    public static void registerSendInterceptorStatus(String url, boolean enable) {
        SecurityDelegate.getInstance().registerSendInterceptorStatus(url,
                enable);
    }

    /**
     * 去注册安全调用
     *
     * @param url request site
     */
    public static void unregisterSendInterceptor(String url) {
        SecurityDelegate.getInstance().unregisterSendInterceptor(url);
    }

    public static void unregisterSendInterceptorStatus(String url) {
        SecurityDelegate.getInstance().unregisterSendInterceptorStatus(url);
    }

    /**
     * Forwards to the static OrmHandler call, because AppDelegate holds no fields of its own.
     */
    public void registerOrmClass(Class<?> clazz) {
        OrmHandler.registerOrmClass(clazz);
    }

    public AppDelegate(Application app) {
        // Defaults to loading the network configuration.
        this(app, true);
    }

    public AppDelegate(Application app, boolean isInitNetworkClient) {
        long startTime = System.currentTimeMillis();
        // Times the whole initialzie call, including config building, and records the elapsed
        // milliseconds in AppContextUtils.
        initialzie(app, isInitNetworkClient);

        long endTime = System.currentTimeMillis();
        AppContextUtils.setMafInitMilTime(endTime - startTime);
    }

    public void release() {
        // The data layer is released before ORM resources, and any Exception is logged as a
        // warning and swallowed, so shutdown does not throw one.
        try {
            DataLayerAdapter.release();
            OrmHandler.releaseResource();
            OrmHandler.releaseResourceAll();
        } catch (Exception e) {
            LogHandler.w("AppDelegate", "退出的时候异常，不影响使用 " + e.getMessage());
        }
    }
}
