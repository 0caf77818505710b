/*
 * Opens a download stream for an object through a service's protection download host, with
 * failover across that service's alternative protection hosts. The URL joins the protection host,
 * with "/v0.1/" removed, to objectPath. If the service's host list contains the URL's host, each
 * listed host is substituted in turn until getStreamFromNetwork returns a stream; otherwise a
 * single request is made. The first stream obtained is returned; if none is, the last captured
 * IOException is thrown.
 */
package com.nd.smartcan.content.obj.download;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.obj.log.LogUtil;
import com.nd.smartcan.content.obj.utils.HostUtils;
import com.nd.smartcan.datatransfer.SelfException.SelfIOException;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;
import com.nd.smartcan.frame.dao.GlobalHttpConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 保护壳下载
 */
public class FileDownLoaderByProtect extends BaseFileDownLoader {

    String serviceName;
    private static final String TAG = FileDownLoaderByProtect.class.getSimpleName();

    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";

    public FileDownLoaderByProtect(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Only IOException and its subclasses are caught per attempt, so any other exception from
     * getStreamFromNetwork escapes at once.
     */
    @Override
    public ContentLengthInputStream getStream(String objectPath, Object initData, Map<String, Object> headerData) throws Exception {
        //保护壳下载
        String host = HostUtils.getProtectionDownloadHost(serviceName, GlobalHttpConfig.getArgument("ContentBaseUrl") + "");
        // replace removes every occurrence of "/v0.1/", not only a trailing one.
        host = host.replace("/v0.1/", "");
        String url;
        // A slash is inserted only when neither side has one: host "a" and path "b" give "a/b".
        if (!host.endsWith("/") && !objectPath.startsWith("/")) {
            url = host + "/" + objectPath;
        } else {
            url = host + objectPath;
        }
        // This generic exception is thrown only if no attempt yields a stream and none captured a
        // more specific error.
        IOException ioE = new IOException(TAG + " Exception");
        ContentLengthInputStream getStream = null;//下载流
        if (!TextUtils.isEmpty(url)) {
            List<String> hostNames = new ArrayList<>();
            String defDownloadServiceProtectionHost = new URL(url).getHost();//默认获取的主机地址
            List<String> downloadServiceProtectionHosts = CsBaseManager.getProtectionDownloadHostsByServiceName(serviceName);
            // Failover runs only when the default host is itself in the list, so the hosts are
            // tried in list order, the default included.
            if (null != downloadServiceProtectionHosts && !downloadServiceProtectionHosts.isEmpty() && downloadServiceProtectionHosts.contains(defDownloadServiceProtectionHost)) {
                for (String protectionHost : downloadServiceProtectionHosts) {
                    String mUrl = url;
                    hostNames.add(protectionHost);
                    try {
                        // String replace swaps every occurrence of the default host name in the
                        // URL.
                        mUrl = url.replace(defDownloadServiceProtectionHost, protectionHost);//依次替换host
                        getStream = getStreamFromNetwork(mUrl, headerData);
                        break;
                    } catch (SelfIOException sio) {//内部http异常
                        ioE = sio;
                        // A 404 ends the loop at once, because the object is missing. Other hosts
                        // are not tried, and this error is thrown without an error log.
                        if (sio.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {//文件不存在不进行切换重试
                            break;
                        }
                        hostNames.add(new URL(mUrl).getHost());
                        LogUtil.sendErrorLog("", mUrl, initData, headerData, null, 0, null, FAILURE, Log.getStackTraceString(ioE));
                    } catch (IOException e) {//外部网络异常
                        ioE = e;
                        LogUtil.sendErrorLog("", mUrl, initData, headerData, null, hostNames.size(), null, FAILURE, Log.getStackTraceString(ioE));
                    }
                }
            } else {
                try {
                    getStream = getStreamFromNetwork(url, headerData);
                } catch (SelfIOException sio) {//内部http异常
                    ioE = sio;
                    LogUtil.sendErrorLog("", url, initData, headerData, null, 1, null, FAILURE, Log.getStackTraceString(ioE));
                } catch (IOException e) {//外部网络异常
                    ioE = e;
                    LogUtil.sendErrorLog("", url, initData, headerData, null, 1, null, FAILURE, Log.getStackTraceString(ioE));
                }
            }
        }
        if (null != getStream) {
            return getStream;
        }
        throw ioE;
    }
}
