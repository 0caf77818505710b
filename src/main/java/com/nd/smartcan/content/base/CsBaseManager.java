/*
 * Holds the process-wide content-service host settings and binds them into GlobalHttpConfig under
 * the content, upload and download base-URL keys. The setters bind URLs supplied by the caller and
 * keep them as fallbacks. initialize runs a host refresh on the network executor and runs it again
 * whenever the network returns; the refresh rebinds the keys to the first fetched hosts, while a
 * lost network or a failed refresh rebinds the stored fallbacks. The per-service lookups fetch
 * host lists directly and pick SSL or plain hosts from the flag that setContentBaseUrl sets, and
 * onDestroy unregisters the listener and empties the host cache.
 */
package com.nd.smartcan.content.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.nd.smartcan.commons.util.helper.ExecutorsHelper;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.base.bean.Data;
import com.nd.smartcan.content.base.bean.DataHosts;
import com.nd.smartcan.content.base.bean.DownloadHost;
import com.nd.smartcan.content.base.bean.Host;
import com.nd.smartcan.content.base.dao.GetDownHostDao;
import com.nd.smartcan.content.base.event.IUploadCsLog;
import com.nd.smartcan.core.restful.LogHandler;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;
import com.nd.smartcan.frame.util.NetWorkMonitor;

import java.util.ArrayList;
import java.util.List;

public final class CsBaseManager {


    public static final String CONTENT_BASEURL_KEY = "ContentBaseUrl";
    public static final String CONTENT_BASEURL_REPLACE = "${ContentBaseUrl}";

    public static final String UPLOAD_BASEURL_KEY = "ContentUploadBaseUrl";
    public static final String UPLOAD_BASEURL_REPLACE = "${ContentUploadBaseUrl}";

    public static final String DOWNLOAD_BASEURL_KEY = "ContentDownBaseUrl";
    public static final String DOWNLOAD_BASEURL_REPLACE = "${ContentDownBaseUrl}";

    public static final String CONTENT_GLOBAL_KEY = "ContentGlobalUrl";

    public static final String CS_HOST_VERSION = "v0.1";
    private static final String TAG = CsBaseManager.class.getSimpleName();


    /**
     * Non-null exactly while a listener is registered; initialize and onDestroy use it as the
     * registration flag.
     */
    private static NetWorkMonitor.INetWorkStatusChangeListener listener = null;

    /**
     * The last host set stored by a successful refresh. It is written on the network executor and
     * read by getDownloadHost, and stays null until a refresh succeeds.
     */
    private static DataHosts mDataHosts;

    //首个设置进来的content host
    private static String FIRST_CONTENT_HOST = "";

    //首个设置进来的download host
    private static String FIRST_DOWNLOAD_HOST = "";

    /**
     * Set only by setContentBaseUrl, and false until then. It decides the scheme that toPreHost
     * adds and whether the lookups read the SSL or plain host set, so a download URL set before
     * the content URL takes its scheme from the earlier value.
     */
    private static boolean isSSL;


    private CsBaseManager() {
    }

    public static void initialize(IUploadCsLog iUploadCsLog) {
        // Registers at most once until onDestroy clears the listener. The immediate
        // dealNetChange(true) starts a refresh without waiting for a network event.
        if (listener == null) {
            //注册网络监听变化

            dealNetChange(true);

            listener = new NetWorkMonitor.INetWorkStatusChangeListener() {
                @Override
                public void onNetWorkChange(final boolean isNetWorkAvaliable) {
                    // Exceptions from the handler are logged here, so they do not reach
                    // NetWorkMonitor.
                    try {
                        LogHandler.w(TAG, "触发网络变化 当前网络是" + isNetWorkAvaliable);
                        dealNetChange(isNetWorkAvaliable);
                    } catch (Exception e) {
                        Logger.w(TAG, "网络变化处理异常 " + e.getMessage());
                    }
                }
            };

            NetWorkMonitor.instance().registerNetWorkStatusChangeInform(listener);
        }
    }

    /**
     * 释放资源
     */
    public static void onDestroy() {
        if (null != listener) {
            NetWorkMonitor.instance().unRegisterNetWorkStatusChangeInform(listener);
            //释放监听
            listener = null;
        }

        //清除缓存
        if (GetDownHostDao.LRU_HOST_CACHE != null) {
            // Empties the shared host cache kept by GetDownHostDao.
            GetDownHostDao.LRU_HOST_CACHE.evictAll();
        }
    }

    private static void dealNetChange(boolean isNetWorkAvaliable) {

        if (isNetWorkAvaliable) {
            // The host request runs on the network executor, so the bindings change after this
            // method has returned.
            ExecutorsHelper.instance().getNetworkExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        //更新host
                        Host host = new GetDownHostDao().getHost();
                        if (host != null && host.getData() != null) {
                            DataHosts dataHosts = getDataHosts(host.getData());
                            if (dataHosts != null) {
                                // Only the first entry of each list is bound, after passing
                                // through toPreHost. An empty list leaves that key's earlier
                                // binding in place, and the download key uses the private list.
                                mDataHosts = dataHosts;
                                List<String> apis = mDataHosts.getApi();
                                if (!apis.isEmpty()) {
                                    GlobalHttpConfig.bindArgument(CONTENT_BASEURL_KEY, toPreHost(apis.get(0).toString()));
                                }

                                List<String> uploads = mDataHosts.getUpload();
                                if (!uploads.isEmpty()) {
                                    GlobalHttpConfig.bindArgument(UPLOAD_BASEURL_KEY, toPreHost(uploads.get(0).toString()));
                                }

                                DownloadHost downloadHost = mDataHosts.getDownload();
                                if (downloadHost != null && downloadHost.getPrivate() != null && !downloadHost.getPrivate().isEmpty()) {
                                    GlobalHttpConfig.bindArgument(DOWNLOAD_BASEURL_KEY,
                                            toPreHost(downloadHost.getPrivate().get(0)));
                                }
                            }
                        } else {
                            // No usable host response, so the URLs kept by the setters are bound
                            // again. Only the download and content keys are rebound; the upload
                            // key keeps its current value.
                            LogHandler.e(TAG, "HOST获取异常，绑定原始下载地址：" + FIRST_DOWNLOAD_HOST);
                            GlobalHttpConfig.bindArgument(DOWNLOAD_BASEURL_KEY, FIRST_DOWNLOAD_HOST);
                            LogHandler.e(TAG, "HOST获取异常，绑定原始上传地址：" + FIRST_CONTENT_HOST);
                            GlobalHttpConfig.bindArgument(CONTENT_BASEURL_KEY, FIRST_CONTENT_HOST);
                        }
                    } catch (Exception e) {
                        // Any exception during the refresh ends in the same fallback binding as a
                        // missing host response.
                        LogHandler.e(TAG, "initialize() 注册网络监听变化 exception" + e.toString());
                        LogHandler.e(TAG, "initialize() 注册网络监听变化异常，绑定原始下载地址：" + FIRST_DOWNLOAD_HOST);
                        //异常绑定原始下载地址（用户应该不会传入null）
                        GlobalHttpConfig.bindArgument(DOWNLOAD_BASEURL_KEY, FIRST_DOWNLOAD_HOST);
                        LogHandler.e(TAG, "initialize() 注册网络监听变化异常，绑定原始上传地址：" + FIRST_CONTENT_HOST);
                        //异常绑定原始上传地址（用户应该不会传入null）
                        GlobalHttpConfig.bindArgument(CONTENT_BASEURL_KEY, FIRST_CONTENT_HOST);
                    }
                }
            });
        } else {
            //network not avaliable,bind the original download url again
            LogHandler.e(TAG, "网络监听返回网络不可用，绑定原始下载地址：" + FIRST_DOWNLOAD_HOST);
            // Without a network the fallback URLs are bound at once, on the calling thread.
            GlobalHttpConfig.bindArgument(DOWNLOAD_BASEURL_KEY, FIRST_DOWNLOAD_HOST);
            //network not avaliable,bind the original upload url again
            LogHandler.e(TAG, "网络监听返回网络不可用，绑定原始上传地址：" + FIRST_CONTENT_HOST);
            GlobalHttpConfig.bindArgument(CONTENT_BASEURL_KEY, FIRST_CONTENT_HOST);
        }
    }


    public static boolean setContentBaseUrl(String baseUrl) {

        if (baseUrl == null) {
            return false;
        }

        String newBaseUrl = baseUrl.trim();

        if (TextUtils.isEmpty(newBaseUrl)) {
            return false;
        }

        if (newBaseUrl.contains("https://")) {
            isSSL = true;
        } else {
            isSSL = false;
        }

        try {
            // One normalised URL serves as both the content and the upload base and is kept as the
            // content fallback. If a bind throws, the method returns false and the fallback is not
            // updated.
            GlobalHttpConfig.bindArgument(CONTENT_BASEURL_KEY, toPreHost(newBaseUrl));
            GlobalHttpConfig.bindArgument(UPLOAD_BASEURL_KEY, toPreHost(newBaseUrl));

            FIRST_CONTENT_HOST = toPreHost(newBaseUrl);
        } catch (Exception e) {
            Logger.e(TAG, "setContentBaseUrl error " + e.getMessage());
            return false;
        }

        Logger.i(TAG, "绑定内容服务SDK基本地址 " + toPreHost(newBaseUrl));
        return true;
    }

    public static boolean setDownloadBaseUrl(String baseUrl) {

        if (baseUrl == null) {
            return false;
        }

        String newBaseUrl = baseUrl.trim();

        if (TextUtils.isEmpty(newBaseUrl)) {
            return false;
        }

        try {
            GlobalHttpConfig.bindArgument(DOWNLOAD_BASEURL_KEY, toPreHost(newBaseUrl));

            FIRST_DOWNLOAD_HOST = toPreHost(newBaseUrl);
        } catch (Exception e) {
            Logger.e(TAG, "setDownloadBaseUrl error：" + e.getMessage());
            return false;
        }

        Logger.i(TAG, "绑定原始下载地址：" + toPreHost(newBaseUrl));
        return true;

    }

    /**
     * 获取所有 API 接口
     *
     * @param serviceName
     * @return
     */
    public static List<String> getApiHostsByServiceName(String serviceName) {
        // Each call builds a DAO for the service and asks it for the host data. A missing response
        // or host set gives a new empty list.
        GetDownHostDao getDownHostDao = new GetDownHostDao(serviceName);
        Host host = getDownHostDao.getHostByServiceName();
        if (host != null && host.getData() != null) {
            DataHosts dataHosts = getDataHosts(host.getData());

            if (dataHosts != null) {
                return getDataHosts(host.getData()).getApi();
            }
        }
        return new ArrayList<String>();
    }

    public static List<String> getApiHostsByServiceNameFromCache(String serviceName) {
        GetDownHostDao getDownHostDao = new GetDownHostDao(serviceName);
        // Works like the non-cached lookup but uses the DAO's cached host data.
        Host host = getDownHostDao.getHostByServiceNameFromCache();
        if (host != null && host.getData() != null) {
            DataHosts dataHosts = getDataHosts(host.getData());

            if (dataHosts != null) {
                return dataHosts.getApi();
            }
        }
        return new ArrayList<String>();
    }

    /**
     * 获取存储器文件 URL
     *
     * @param serviceName
     * @return
     */
    public static List<String> getProtectionDownloadHostsByServiceName(String serviceName) {
        GetDownHostDao getDownHostDao = new GetDownHostDao(serviceName);
        Host host = getDownHostDao.getHostByServiceName();
        if (host != null && host.getData() != null) {
            DataHosts dataHosts = getDataHosts(host.getData());

            if (dataHosts != null) {
                return getDataHosts(host.getData()).getProtectionDownload();
            }
        }
        return new ArrayList<String>();
    }

    /**
     * 获取防盗链存储器 URL
     *
     * @param serviceName
     * @return
     */
    public static List<String> getProtectionApiHostsByServiceName(String serviceName) {
        GetDownHostDao getDownHostDao = new GetDownHostDao(serviceName);
        Host host = getDownHostDao.getHostByServiceName();
        if (host != null && host.getData() != null) {
            DataHosts dataHosts = getDataHosts(host.getData());

            if (dataHosts != null) {
                return getDataHosts(host.getData()).getProtectionApi();
            }
        }
        return new ArrayList<String>();
    }

    /**
     * 获取 iCan 上传路径
     *
     * @param serviceName
     * @return
     */
    public static List<String> getUploadHostsByServiceName(String serviceName) {
        GetDownHostDao getDownHostDao = new GetDownHostDao(serviceName);
        Host host = getDownHostDao.getHostByServiceName();
        if (host != null && host.getData() != null) {
            DataHosts dataHosts = getDataHosts(host.getData());

            if (dataHosts != null) {
                return getDataHosts(host.getData()).getUpload();
            }
        }
        return new ArrayList<String>();
    }

    /**
     * 获取下载地址
     *
     * @param serviceName
     * @return
     */
    public static List<String> getDownloadHostsByServiceName(String serviceName, boolean isPrivate) {
        GetDownHostDao getDownHostDao = new GetDownHostDao(serviceName);
        Host host = getDownHostDao.getHostByServiceName();
        if (host != null && host.getData() != null) {
            DataHosts dataHosts = getDataHosts(host.getData());
            //如果直接调返回null再取下载地址会崩溃
            if (dataHosts == null) {
                return new ArrayList<String>();
            }

            if (dataHosts != null && dataHosts.getDownload() != null) {
                DownloadHost downloadHost = getDataHosts(host.getData()).getDownload();
                return isPrivate ? downloadHost.getPrivate() : downloadHost.getPublic();
            }
        }
        return new ArrayList<String>();
    }

    public static List<String> getDownloadHostsByServiceNameFromCache(String serviceName, boolean isPrivate) {
        GetDownHostDao getDownHostDao = new GetDownHostDao(serviceName);
        Host host = getDownHostDao.getHostByServiceNameFromCache();
        if (host != null && host.getData() != null) {
            DataHosts dataHosts = getDataHosts(host.getData());

            if (dataHosts != null && dataHosts.getDownload() != null) {
                return isPrivate ? getDataHosts(host.getData()).getDownload().getPrivate() : getDataHosts(host.getData())
                        .getDownload().getPublic();
            }
        }
        return new ArrayList<String>();
    }

    private static DataHosts getDataHosts(@NonNull Data data) {
        // An https content base URL makes every lookup read the SSL host set.
        if (isSSL) {
            return data.getSslHosts();
        }
        return data.getHosts();
    }

    /**
     * 获取下载的host
     *
     * @param isPrivate
     * @return
     */
    public static List<String> getDownloadHost(boolean isPrivate) {
        // Unlike the per-service lookups, this returns null instead of an empty list when no
        // refresh has stored hosts yet or they have no download entry.
        if (mDataHosts != null && mDataHosts.getDownload() != null) {
            return isPrivate ? mDataHosts.getDownload().getPrivate() : mDataHosts.getDownload().getPublic();
        }
        return null;
    }

    public static String toPreHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            // A string that starts with http, https included, keeps its scheme.
            if (!host.startsWith("http")) {
                if (isSSL) {
                    host = "https://" + host;
                } else {
                    host = "http://" + host;
                }
            }

            if (!host.endsWith("/" + CS_HOST_VERSION + "/")) {
                host = host + "/" + CS_HOST_VERSION + "/";
            }
            // 设置 goots.server 时改指向它：scheme://HOST/PATH 变为 ${goots.server}/HOST/PATH
            String standIn = System.getProperty("goots.server");
            if (standIn != null && !host.startsWith(standIn)) {
                host = host.replaceFirst("^https?://", standIn + "/");
            }

            return host;
        }
        return host;
    }
}
