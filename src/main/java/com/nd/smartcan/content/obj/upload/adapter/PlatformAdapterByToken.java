/*
 * Declares the uploads that an adapter authorised through an IGetToken must provide, each keyed by
 * serviceName and inodeId and returning the resulting Dentry. In place of a session UUID and MD5,
 * these operations take a headers map and an originPath string. Every operation except
 * uploadByUploadToken takes an IDataProcessListenerForAdapter.
 */
package com.nd.smartcan.content.obj.upload.adapter;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.obj.bean.ServiceConfig;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;

import java.io.File;
import java.util.Map;

/**
 * token 方式的上传平台适配
 */
public abstract class PlatformAdapterByToken extends PlatformAdapter {
    /**
     * The plain upload and both overwrite operations end with a ServiceConfig, whereas the two
     * token operations end with an initTokenJson string instead.
     */
    public abstract Dentry upload(String serviceName, String inodeId, IGetToken iGetToken, INotify iNotify, IDataProcessListenerForAdapter listener, String path, String name, Map<String, Object> headers, File file, String originPath, String taskId, ServiceConfig config) throws Exception;
    /**
     * The overwrite by id takes a name but no path, while the plain upload and the overwrite by
     * path take both.
     */
    public abstract Dentry uploadCoverById(String serviceName, String inodeId, IGetToken iGetToken, INotify iNotify, IDataProcessListenerForAdapter listener, String name, Map<String, Object> headers, File file, String originPath, String taskId, ServiceConfig config) throws Exception;
    public abstract Dentry uploadCoverByPath(String serviceName, String inodeId, IGetToken iGetToken, INotify iNotify, IDataProcessListenerForAdapter listener, String path, String name, Map<String, Object> headers, File file, String originPath, String taskId, ServiceConfig config) throws Exception;
    public abstract Dentry multipartUploadByUploadToken(String serviceName, String inodeId, IGetToken iGetToken, INotify iNotify, IDataProcessListenerForAdapter listener, String path, String name, Map<String, Object> headers, File file, String originPath, String taskId, String initTokenJson) throws Exception;
    /**
     * This is the only operation here without a listener or a path.
     */
    public abstract Dentry uploadByUploadToken(String serviceName, String inodeId, IGetToken iGetToken, INotify iNotify, Map<String, Object> headers, File file, String originPath, String taskId, String initTokenJson) throws Exception;
}

