/*
 * Sends one request to a fixed URL and returns its response, with the data map attached as form
 * data, logging and reporting any failure before rethrowing it.
 */
package com.nd.smartcan.content.obj.upload;

import android.util.Log;

import com.nd.smartcan.content.base.request.CsRequest;
import com.nd.smartcan.content.base.request.DataType;
import com.nd.smartcan.content.obj.log.LogUtil;

import java.util.Map;

/**
 * 小文件普通上传方式。
 */
public class NormalUpload {

    private final String TAG=NormalUpload.class.getSimpleName();
    private String mUrl;
    private Map<String,Object> mDataMap;

    public NormalUpload(String url, Map<String, Object> dataMap) {
        mUrl = url;
        mDataMap = dataMap;
    }

    /***
     * 执行上传，失败时上报错误日志后抛出异常
     * 
     * @return 请求返回的结果
     * @throws Exception
     */
    public String startUpload(int errorCode) throws Exception {
        CsRequest csRequest = new CsRequest(mUrl);
        // With a null map no form data is set on the request.
        if (mDataMap != null) {
            csRequest.setData(DataType.FORM, mDataMap);
        }
        try {
            return csRequest.request(1);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // The report is wrapped on its own so an error while reporting is dropped and the
            // caller still gets the original exception; errorCode is used only for this report.
            try {
                LogUtil.sendErrorLog("", mUrl, mDataMap+"", csRequest.getHeaders(), null, errorCode, "failure", Log.getStackTraceString(e), null, null, null);
            } catch (Exception e2) {
            }
            throw e;
        }
    }
}
