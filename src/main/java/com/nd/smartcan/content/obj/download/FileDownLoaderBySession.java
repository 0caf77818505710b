/*
 * Downloads private objects through the failover downloader by appending the current session to
 * each request URL. isPrivate is true exactly when a session provider was supplied. Without a
 * provider or a session, the URL is returned unchanged.
 */
package com.nd.smartcan.content.obj.download;

import com.nd.smartcan.content.base.authorize.IGetSession;

import java.util.UUID;

/**
 * 私有文件下载，url附带session
 */
public class FileDownLoaderBySession extends BaseFailoverFileDownloader {

    String serviceName;
    IGetSession iGetSession;
    private static final String TAG = FileDownLoaderBySession.class.getSimpleName();

    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";

    public FileDownLoaderBySession(IGetSession iGetSession, String serviceName) {
        super(serviceName);
        this.iGetSession = iGetSession;
        this.serviceName = serviceName;
    }


    @Override
    public String addUrlAuth(String url) throws Exception {
        if (null != iGetSession) {
            UUID session = iGetSession.getSession();
            if (session != null && !session.equals("")) {
                // The session is appended with "&", so the incoming URL is expected to already
                // carry a query string.
                url += "&session=" + session;
            }
        }
        return url;
    }

    @Override
    boolean isPrivate() {
        return (null != iGetSession);
    }
}
