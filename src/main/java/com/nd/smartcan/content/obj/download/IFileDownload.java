/*
 * Contract for a chunked-download helper: open a stream that knows its content length, download a
 * URI to a listener, query a remote file's length, and add auth parameters to a URL.
 */
package com.nd.smartcan.content.obj.download;

import com.nd.smartcan.content.obj.listener.IFileDownloaderListener;
import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;

import java.util.Map;

/**
 * 分块下载用的下载器
 */
public interface IFileDownload {
    ContentLengthInputStream getStream(String uri, Object extra, Map<String, Object> requestPropertyHashMap) throws Exception;

    void download(String uri, Map<String, Object> map, IFileDownloaderListener listener) throws Exception;

    long getDownloadFileLength(String fileUrl, Map<String, Object> requestProperty) throws Exception;

    /** 给下载地址加上鉴权参数（session 或 token） */
    String addUrlAuth(String url) throws Exception;
}
