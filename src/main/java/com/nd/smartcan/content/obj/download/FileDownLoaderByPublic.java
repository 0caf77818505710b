/*
 * Public-file variant of the failover downloader: it reports the object as not private and returns
 * each URL unchanged.
 */
package com.nd.smartcan.content.obj.download;

/**
 * 公开文件下载
 */
public class FileDownLoaderByPublic extends BaseFailoverFileDownloader {

    public FileDownLoaderByPublic(String serviceName) {
        super(serviceName);
    }

    @Override
    boolean isPrivate() {
        return false;
    }

    @Override
    public String addUrlAuth(String url) throws Exception {
        return url;
    }
}
