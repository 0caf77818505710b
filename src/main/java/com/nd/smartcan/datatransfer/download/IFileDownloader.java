/*
 * Contract for fetching a remote address as a stream with a known length, given extra data and
 * request headers.
 */
package com.nd.smartcan.datatransfer.download;

import com.nd.smartcan.datatransfer.assist.ContentLengthInputStream;

import java.util.Map;

/**
 * 按地址取得下载流
 */
public interface IFileDownloader {
    ContentLengthInputStream getStream(String uri, Object extra, Map<String, Object> headers) throws Exception;
}
