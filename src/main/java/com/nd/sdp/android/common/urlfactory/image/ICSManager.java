/*
 * Builds content-service URLs for a file, addressed by dentry id or by path, from session, size,
 * attachment, name and extension; one realUrl variant also takes an explicit host.
 */
package com.nd.sdp.android.common.urlfactory.image;

/**
 * 内容服务地址的生成
 */
interface ICSManager {

    String downloadUrl(String dentry, String path, String session, String size, String attachment, String name, String ext);

    String realUrl(String dentry, String path, String session, String size, String attachment, String name, String ext);

    String realUrl(String host, String dentry, String path, String session, String size, String attachment, String name,
                   String ext);

    String staticUrl(String path, String session, String size, String attachment, String name, String ext);
}
