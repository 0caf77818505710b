/*
 * Downloads a remote file by trying a list of download hosts in turn through DownloadFailover.
 * Each public entry point (getStream, download, getDownloadFileLength) gets the hosts from
 * getHosts, whose list depends on the subclass's isPrivate. It then hands DownloadFailover the
 * service name, those hosts and an executor. Each executor turns a host into a full URL in
 * failOver and performs the request in execute, using the inherited getResponseFromNetwork.
 * OpenDownloadExecutor returns the response unread, so the caller can stream the body or read its
 * headers. DownloadExecutor reads the body itself and pushes it to a listener chunk by chunk.
 */
package com.nd.smartcan.content.obj.download;

import android.text.TextUtils;
import android.util.Log;

import com.nd.smartcan.content.base.CsBaseManager;
import com.nd.smartcan.content.obj.failover.DownloadFailover;
import com.nd.smartcan.content.obj.failover.IExecutor;
import com.nd.smartcan.content.obj.listener.IFileDownloaderListener;
import com.nd.smartcan.content.obj.utils.HostUtils;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * <p>Description: 使用DownloadFailover在多个下载域名间依次尝试进行下载<br/>
 * 重写父类的getStream方法，通过failover方式访问下载接口</p>
 *
 */
public abstract class BaseFailoverFileDownloader extends BaseFileDownLoader implements IFileDownload {
    private static final String TAG = BaseFailoverFileDownloader.class.getSimpleName();
    /**
     * Used both to look up the hosts and to build every DownloadFailover.
     */
    private String mServiceName;

    public BaseFailoverFileDownloader(String mServiceName) {
        this.mServiceName = mServiceName;
    }

    /**
     * Replaces the parent's scheme-based dispatch, so uri is a path that failOver appends to each
     * host. A missing response or entity makes convertToInputStream return null, and that is
     * thrown as an IOException instead of being returned. The returned stream is not closed here,
     * so the caller must close it.
     */
    @Override
    public ContentLengthInputStream getStream(String uri, Object extra, Map<String, Object> requestPropertyHashMap) throws Exception {
        List<String> hosts = getHosts();
        DownloadFailover failOver = new DownloadFailover(mServiceName, hosts, new OpenDownloadExecutor(uri, requestPropertyHashMap));
        HttpResponse response = (HttpResponse) failOver.execute();
        ContentLengthInputStream inputStream = convertToInputStream(response);
        if (inputStream != null) {
            return inputStream;
        } else {
            throw new IOException(TAG + " Exception");
        }
    }

    /**
     * The host list is looked up by service name and the subclass's isPrivate flag. The method is
     * protected, so a subclass can supply a different list.
     */
    protected List<String> getHosts() {
        return HostUtils.getHostsByDirect(mServiceName, isPrivate());
    }

    /**
     * 下载文件，读取到的数据通过listener回调
     *
     * @param uri          url路径
     * @param map          请求头参数
     * @param listener     下载回调
     * @throws Exception
     */
    @Override
    public void download(String uri, Map<String, Object> map, IFileDownloaderListener listener) throws Exception {
        // Unlike getStream, the body is consumed inside DownloadExecutor.execute and delivered
        // through the listener, so the result of execute is not used.
        List<String> hosts = getHosts();
        DownloadFailover failOver = new DownloadFailover(mServiceName, hosts, new DownloadExecutor(uri, map, listener));
        failOver.execute();
    }

    /**
     * Each concrete subclass decides which host list getHosts asks HostUtils for.
     */
    abstract boolean isPrivate();

    /**
     * 获取某个远程文件的长度。
     *
     * @param fileUrl         下载路径
     * @param requestProperty 请求头参数
     * @return 文件的长度
     * @throws Exception 接口返回异常，响应长度错误
     */
    @Override
    public long getDownloadFileLength(String fileUrl, Map<String, Object> requestProperty) throws Exception {
        // Copies the caller's headers into a new map so that adding Range leaves the caller's map
        // unchanged.
        Map<String, Object> properties = new HashMap<>();
        if (requestProperty != null) {
            properties.putAll(requestProperty);
        }
        // Asks only for the first byte, so the total size must come from Content-Range rather than
        // Content-Length.
        properties.put("Range", "bytes=0-0");
        List<String> hosts = getHosts();
        DownloadFailover failOver = new DownloadFailover(mServiceName, hosts, new OpenDownloadExecutor(fileUrl, properties));
        HttpResponse response = (HttpResponse) failOver.execute();
        try {
            String contentRange = getHeaderValue("Content-Range", response);
            if (TextUtils.isEmpty(contentRange)) {
                throw new Exception("响应头部不存在Content-Range！");
            }
            // For "bytes 0-0/52428" the split gives ["bytes 0-0", "52428"], so the result is
            // 52428. A value without "/" makes index 1 throw, and a non-numeric total throws
            // NumberFormatException.
            String[] splitRange = contentRange.split("/");
            return Long.valueOf(splitRange[1]);
        } finally {
            // Closes the one-byte body whether parsing succeeded or threw.
            if (response != null && response.getEntity() != null) {
                response.getEntity().getContent().close();
            }
        }
    }

    /**
     * Only the first header with this name is used; the method returns null when there is none.
     */
    private String getHeaderValue(String key, HttpResponse httpResponse) {
        Header[] headers = httpResponse.getHeaders(key);
        if (headers != null && headers.length > 0) {
            return headers[0].getValue();
        } else {
            return null;
        }
    }

    /**
     * 实际使用执行下载的类
     */
    class DownloadExecutor implements IExecutor<String, HttpResponse> {
        String downloadUrl;
        Map<String, Object> requestPropertyHashMap;
        IFileDownloaderListener downloaderListener;
        /**
         * Reused for every read in execute, which is why each chunk is copied before it is handed
         * out. Each download call creates its own executor, so the buffer is never shared between
         * downloads.
         */
        private final byte[] mFileBuffer = new byte[1024];

        public DownloadExecutor(String downloadUrl, Map<String, Object> requestPropertyHashMap, IFileDownloaderListener downloaderListener) {
            this.downloadUrl = downloadUrl;
            this.requestPropertyHashMap = requestPropertyHashMap;
            this.downloaderListener = downloaderListener;
        }

        /**
         * Fetches the url, reads the whole body in reads of up to 1024 bytes and reports each
         * chunk with the running total and the declared length. It then closes the stream and
         * returns the response, whose body is already consumed.
         */
        @Override
        public HttpResponse execute(String uri) throws Exception {
            HttpResponse httpResponse = getResponseFromNetwork(uri, requestPropertyHashMap);
            long contentLength = 0;
            try {
                // A missing or non-numeric Content-Length throws here (Long.valueOf(null) throws
                // NumberFormatException). The error is printed and contentLength stays 0, so the
                // listener gets a total of 0 while bytes still arrive.
                contentLength = Long.valueOf(getHeaderValue("Content-Length", httpResponse));
            } catch (Exception e) {
                e.printStackTrace();
            }
            long bytesDownloaded = 0; // 记录读取数据流的大小用来回调使用
            ContentLengthInputStream mis = convertToInputStream(httpResponse);
            try {
                int bytes = -1;
                // If every read fills the buffer, a 2500-byte body gives callbacks with running
                // totals 1024, 2048 and 2500; shorter reads just give more callbacks.
                while ((bytes = mis.read(mFileBuffer)) > 0) {
                    bytesDownloaded += bytes;
                    if (downloaderListener != null) {
                        // Trims the copy to the bytes actually read and gives the listener its own
                        // array.
                        byte[] realBytes = Arrays.copyOf(mFileBuffer, bytes);
                        downloaderListener.onDownload(realBytes, bytesDownloaded, contentLength);
                    }
                } // while
            } finally {
                // Runs even when a read or the listener throws, and the exception still propagates
                // out of execute.
                if (mis != null) {
                    mis.close();
                }

            }
            return httpResponse;
        }

        @Override
        public String failOver(Object arg) throws Exception {
            String host = (String) arg;
            Log.i(TAG, "下载域名=" + host);
            // Builds the URL that execute is called with for this host.
            return getDownloadUrl(host);
        }


        private String getDownloadUrl(String host) throws Exception {
            String fileUrl;
            // A host that already starts with "http" is used as the full prefix, and the path is
            // appended unchanged. Any other host is turned into a prefix by
            // CsBaseManager.toPreHost, and the path first passes through addUrlAuth.
            if (host == null || host.startsWith("http")) {
                fileUrl = host + downloadUrl;
            } else {
                fileUrl = CsBaseManager.toPreHost(host) + addUrlAuth(downloadUrl);
            }
            return fileUrl;
        }
    }

    /**
     * 实际使用执行下载的类
     */
    class OpenDownloadExecutor implements IExecutor<String, HttpResponse> {
        String downloadUrl;
        Map<String, Object> requestPropertyHashMap;

        public OpenDownloadExecutor(String downloadUrl, Map<String, Object> requestPropertyHashMap) {
            this.downloadUrl = downloadUrl;
            this.requestPropertyHashMap = requestPropertyHashMap;
        }

        /**
         * Same host-to-URL rule as DownloadExecutor.getDownloadUrl.
         */
        private String getDownloadUrl(String host) throws Exception {
            String fileUrl;
            if (host == null || host.startsWith("http")) {
                fileUrl = host + downloadUrl;
            } else {
                fileUrl = CsBaseManager.toPreHost(host) + addUrlAuth(downloadUrl);
            }
            return fileUrl;
        }

        /**
         * Returns the response with its body unread. getStream and getDownloadFileLength read and
         * close it themselves.
         */
        @Override
        public HttpResponse execute(String uri) throws Exception {
            return getResponseFromNetwork(uri, requestPropertyHashMap);
        }

        @Override
        public String failOver(Object arg) throws Exception {
            String host = (String) arg;
            Log.i(TAG, "下载域名=" + host);
            return getDownloadUrl(host);
        }
    }
}
