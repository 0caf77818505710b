/*
 * Declares the uploads that an adapter authorised by a session UUID must provide, each returning
 * the resulting Dentry and free to throw any exception. Whole-file and multipart operations come
 * in matching sets: a new entry named by dentryName and path, an overwrite addressed by dentry id
 * or by path, and an upload driven by a token string that the caller supplies. Only the multipart
 * operations take an IDataProcessListenerForAdapter.
 */
package com.nd.smartcan.content.obj.upload.adapter;

import com.nd.smartcan.content.base.authorize.INotify;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.datatransfer.listener.IDataProcessListenerForAdapter;

import java.io.File;
import java.util.Map;
import java.util.UUID;

/**
 * session 方式的上传平台适配：整文件、覆盖、分块与凭证上传
 */
public abstract class PlatformAdapterBySession extends PlatformAdapter {
    /**
     * Every operation here carries serviceName, domain, session and notify, plus params, the local
     * file, an MD5 string and a task id.
     */
    public abstract Dentry upload(String serviceName, String domain, UUID session, INotify notify, String dentryName, String path, Map<String, Object> params, File file, String pStrMd5, String sTaskId) throws Exception;
    public abstract Dentry uploadCoverById(String serviceName, String domain, UUID session, INotify notify, String dentryId, Map<String, Object> params, File file, String pStrMd5, String sTaskId) throws Exception;
    public abstract Dentry uploadCoverByPath(String serviceName, String domain, UUID session, INotify notify, String dentryName, String path, Map<String, Object> params, File file, String pStrMd5, String sTaskId) throws Exception;
    /**
     * The whole-file token upload takes no dentryName or path, so its target can come only through
     * params and uploadToken.
     */
    public abstract Dentry uploadByUploadToken(String serviceName, String domain, UUID session, INotify notify, Map<String, Object> params, File file, String pStrMd5, String sTaskId,String uploadToken) throws Exception;
    public abstract Dentry multipartUpload(String serviceName, String domain, UUID session, INotify notify, IDataProcessListenerForAdapter mListener, String dentryName, String path, Map<String, Object> params, File file, String pStrMd5, String sTaskId) throws Exception;
    /**
     * Unlike the whole-file token upload, this multipart one also takes dentryName and path, and
     * its trailing string is named result.
     */
    public abstract Dentry multipartUploadByUploadToken(String serviceName, String domain, UUID session, INotify notify, IDataProcessListenerForAdapter mListener, String dentryName, String path, Map<String, Object> params, File file, String pStrMd5, String sTaskId ,String result) throws Exception;
    /**
     * The overwrite-by-id operations take a dentryId and no path, while the by-path ones take
     * dentryName and path instead.
     */
    public abstract Dentry multipartUploadCoverById(String serviceName, String domain, UUID session, INotify notify, IDataProcessListenerForAdapter mListener, String dentryId, Map<String, Object> params, File file, String pStrMd5, String sTaskId) throws Exception;
    public abstract Dentry multipartUploadCoverByPath(String serviceName, String domain, UUID session, INotify notify, IDataProcessListenerForAdapter mListener, String dentryName, String path, Map<String, Object> params, File file, String pStrMd5, String sTaskId) throws Exception;
}

