/*
 * Builds content-service download URLs for a named service, by dentry id or by path, from a
 * session UUID, an integer size and an extension, plus a static URL variant; each may throw.
 */
package com.nd.sdp.android.common.urlfactory.image.csclient;

import java.util.UUID;

/**
 * 按服务名生成内容服务的下载地址
 */
interface ICSClient {

    String clientDownloadUrlByDentry(String dentryId, UUID session, int size, String serviceName, String ext)
            throws Exception;

    String clientDownloadUrlByPath(String path, UUID session, int size, String serviceName, String ext)
            throws Exception;

    String staticUrl(String serviceName, String path, UUID session, int size, String ext) throws Exception;
}
