package com.nd.smartcan.content.base.event;

/**
 * 由业务方提供的内容服务日志上报
 */
public interface IUploadCsLog {
}
