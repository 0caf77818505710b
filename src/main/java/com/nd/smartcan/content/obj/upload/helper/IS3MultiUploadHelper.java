/*
 * Defines the contract each multipart S3 upload helper fills in: validating an uploaded entry,
 * building that validation path, fetching the initiate, part and complete tokens, and naming local
 * keys and copy files. The base class also hands out failover objects that share a counter with
 * the helper, so each new failover starts from the value the previous one stored back.
 */
package com.nd.smartcan.content.obj.upload.helper;

import com.nd.smartcan.content.base.authorize.IGetToken;
import com.nd.smartcan.content.base.bean.Dentry;
import com.nd.smartcan.content.obj.failover.Failover;
import com.nd.smartcan.content.obj.failover.S3UploadFailover;
import com.nd.smartcan.content.s3.model.S3UpLoadToken;
import com.nd.smartcan.frame.exception.DaoException;

import java.util.Map;

public abstract class IS3MultiUploadHelper {
    /**
     * Seed value for each new S3UploadFailover, replaced by onFailover with that failover's info,
     * so it carries over between calls to getFailover.
     */
    private int globalTimes = 0;

    public IS3MultiUploadHelper(){
    }

    public Failover getFailover(){
        return new S3UploadFailover(globalTimes){
            @Override
            public void onFailover() {
                super.onFailover();
                // Runs after the parent's handling, so this reads the info the parent left; the
                // cast expects it to be an Integer.
                IS3MultiUploadHelper.this.globalTimes = (Integer) getFailoverInfo();
            }
        };
    }

    public abstract Dentry valid(String dfsID, S3UpLoadToken s3UpLoadToken, int scope, IGetToken getToken)throws Exception;
    public abstract String getValidPath(String dfsID, S3UpLoadToken s3UpLoadToken, int scope, IGetToken getToken)throws DaoException;
    public abstract String getInitiateUploadToken(String path, String contentType, long fileLength,
                                         Map<String, Object> expandInfo, IGetToken getToken) throws Exception;
    public abstract String getUploadPartToken(String path, String uploadId,
                                              Map<String, Object> expandInfo, IGetToken getToken) throws Exception;
    public abstract String getCompleteUploadToken(String path, String uploadId,
                                                 Map<String, Object> expandInfo, IGetToken getToken) throws Exception;

    public abstract String getLocalKey(String dfsId,int offset);
    public abstract String getCopyFileName();
}
