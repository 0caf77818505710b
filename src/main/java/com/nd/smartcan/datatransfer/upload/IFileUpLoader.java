package com.nd.smartcan.datatransfer.upload;

/**
 * 上传器，由 DataProcessOptions 或 DataTransferConfiguration 交给上传处理器
 */
public interface IFileUpLoader {
}
