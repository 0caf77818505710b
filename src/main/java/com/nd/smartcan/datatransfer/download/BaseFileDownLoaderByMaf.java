package com.nd.smartcan.datatransfer.download;

/**
 * DataTransfer 未配置下载器时使用的默认下载器
 */
public class BaseFileDownLoaderByMaf extends BaseFileDownLoader {
}
