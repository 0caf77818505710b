/*
 * Uploads files to an S3-style object store through CsRequest, either as one request per file or
 * as a multipart sequence. Callers pass an uploadParams map. Its "Url" entry gives the target. Its
 * "upload_headers" map, or else its "Date" and "Authorization" entries, become request headers
 * through convertHeaders. For multipart uploads, initiateMultipartUpload returns the upload id
 * parsed from the XML reply, multipartUploadPartByFile returns one part's ETag, and
 * completeMultipartUpload posts an XML document built from an Integer-to-String map. Request
 * failures are logged and passed to sendErrorLog, which packs device and request details into a
 * BusinessException for ExceptionReporter.
 */
package com.nd.smartcan.content.s3.upload;

import android.util.Log;

import com.nd.android.exception.BusinessException;
import com.nd.android.exception.ExcLevel;
import com.nd.android.exception.ExceptionReporter;
import com.nd.android.smartcan.network.exception.PerformException;
import com.nd.android.smartcan.network.retry.RetryPolicy;
import com.nd.smartcan.commons.util.helper.DateUtil;
import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.language.MapHelper;
import com.nd.smartcan.commons.util.system.SystemInfoUtil;
import com.nd.smartcan.content.base.request.CsRequest;
import com.nd.smartcan.content.s3.model.TypedFileWithProgress;
import com.nd.smartcan.content.s3.utils.XmlParse;
import com.nd.smartcan.core.restful.ClientResourceUtils;
import com.nd.smartcan.datatransfer.utils.FileUtils;
import com.nd.smartcan.frame.util.AppContextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;

public class UpLoaderImpl implements IUpLoader{

    private static final int DEFAULT_MAX_READ_TIME = 60 * 1000;
    private static final int DEFAULT_MAX_CONNECT_TIME = 10 * 1000;
    public static final int DEFAULT_MAX_NUM_RETRIES = 0;  //S3默认重试次数


    private static final String STRING_TYPE = "java.lang.String";
    public static final String SUCCESS = "success";
    public static final String FAILURE = "failure";

    public static final String UPLOAD_RESULR_SUCCESS = "success";

    private static final String TAG = UpLoaderImpl.class.getSimpleName();

    private static final SimpleDateFormat LOG_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");

	/**
	 * Appends headers to the caller's list. Each entry of a non-empty "upload_headers" map becomes
	 * a header, with its key cast to String and its value passed through String.valueOf. When that
	 * entry is missing, is not a Map, or is empty, the "Date" and "Authorization" entries are used
	 * instead, so uploadParams must then hold both. A null argument adds nothing.
	 */
	private void convertHeaders(Map<String, Object> uploadParams,List<Header> headers) {
		if(uploadParams==null||headers==null){
			return;
		}
		
		Object oHeaderParam = uploadParams.get("upload_headers");
		if(oHeaderParam instanceof Map<?,?>){
			Map<?,?> headerMap = (Map<?,?>) oHeaderParam;
			if(!headerMap.isEmpty()){
				Set<?> keys = headerMap.keySet();
				for(Object key : keys){
					headers.add(new BasicHeader((String)key, String.valueOf(headerMap.get(key))));
				}
			} else{
			
				headers.add(new BasicHeader("Date", uploadParams.get("Date")
					.toString()));
			    headers.add(new BasicHeader("Authorization",uploadParams.get("Authorization")
					.toString()));
			}
		} else{
			
			headers.add(new BasicHeader("Date", uploadParams.get("Date")
				.toString()));
		    headers.add(new BasicHeader("Authorization",uploadParams.get("Authorization")
				.toString()));
		}


	}

    /**
     * 上报异常
     *
     * @param resultMap 需上报的内容
     * @param message 需上报异常的描述
     * @return true 上报成功,false 上报失败
     */
    private static boolean doExceptionReporter(Map<String, Object> resultMap, String message) {
        // Wraps the report in a BusinessException with fixed source and code strings at ERROR
        // level and attaches resultMap as extras. The boolean result is whatever ExceptionReporter
        // returns.
        BusinessException e = new BusinessException("cs-object-sdk", "100001",
                message);
        e.setLevel(ExcLevel.ERROR);
        e.setExtras(resultMap);
        return ExceptionReporter.reportException(e);
    }

    /**
     * AWS METHOD 转换为CSO METHOD
     */
    private static int getMethod(String methodIn, int defaultMethod) {
        // Maps an HTTP verb name to the integer method code that requestForHttpResponse takes; for
        // example "POST" gives 1 and "PUT" gives 2. Matching is case-sensitive, so "put" or ""
        // falls through to defaultMethod. methodIn must not be null, because a switch on a null
        // String throws.
        switch (methodIn) {

            case "HEAD":
                return 4;

            case "GET":
                return 0;

            case "POST":
                return 1;

            case "PUT":
                return 2;

            case "DELETE":
                return 3;

            case "OPTIONS":
                return 5;

            case "TRACE":
                return 6;

            case "PATCH":
                return 7;

            case "DEPRECATED_GET_OR_POST":
                return -1;


            default:
                return defaultMethod;
        }
    }

    /**
     * Posts the CompleteMultipartUpload XML built from pairList to the "Url" entry, using method
     * code 1, which getMethod assigns to POST. A request exception is logged, reported and then
     * swallowed, so the caller receives null. uploadUrl is used only in the error report.
     */
    private HttpResponse startCompleteMultipartUploadRequest(String uploadUrl,
                                                             Map<String, Object> uploadParams, Map<Integer, String> pairList) {
        HttpResponse response = null;
        String url = uploadParams.get("Url").toString();
        CsRequest request = new CsRequest(url);

        final RetryPolicy s3RetryPolicy = new RetryPolicy(3, DEFAULT_MAX_NUM_RETRIES);
        request.setRetryPolicy(s3RetryPolicy);

        List<Header> headers = new ArrayList<Header>();
        convertHeaders(uploadParams, headers);
        request.addHeaders(headers, false);

        String xml = XmlParse.getCompleteMultipartXmlStream(pairList);
        request.setData(new ContentTypedString(xml));
        try {
            response = request.requestForHttpResponse(1);
        } catch (Exception e) {
            try {
                Log.e(TAG, android.util.Log.getStackTraceString(e));
                String error = Log.getStackTraceString(e);
                sendErrorLog(uploadUrl, null, request.getHeaders(), null, 0, FAILURE, error);
            } catch (Exception e1) {
            }

        }
        return response;
    }

    /**
     * Sends the initiate request with method code 1 (POST) and the connect and read timeouts.
     * Unlike the complete request, a failure here is reported and then rethrown. The empty
     * Content-Type header is placed ahead of the headers taken from uploadParams.
     */
    private HttpResponse startInitiateMultipartUploadRequest(String uploadUrl,
                                                             Map<String, Object> uploadParams) throws Exception {
        String url = uploadParams.get("Url").toString();
        CsRequest request = new CsRequest(url, DEFAULT_MAX_CONNECT_TIME, DEFAULT_MAX_READ_TIME);

        List<Header> headers = new ArrayList<Header>();
        Header contentType = new BasicHeader("Content-Type", "");
        headers.add(contentType);
        convertHeaders(uploadParams, headers);
        request.addHeaders(headers, false);

        try {
            return request.requestForHttpResponse(1);
        } catch (Exception e) {
            try {
                Log.e(TAG, android.util.Log.getStackTraceString(e));
                String error = Log.getStackTraceString(e);
                sendErrorLog(uploadUrl, null, request.getHeaders(), null, 0, FAILURE, error);
            } catch (Throwable e1) {
            }
            throw e;
        }

    }

    /**
     * Convenience overload that passes no progress listener.
     */
    private HttpResponse startUploadRequest(String uploadUrl,
                                            Map<String, Object> uploadParams, File file) throws Exception {
        return startUploadRequest(uploadUrl, uploadParams, file, null);
    }

    @Override
    public void completeMultipartUpload(Map<String, Object> uploadParams,
                                        String uploadId, Map<Integer, String> pairList) throws Exception {
        String url = uploadParams.get("Url").toString();
        try {
            HttpResponse response = startCompleteMultipartUploadRequest(url, uploadParams, pairList);
            // A null response from the swallowed-exception path is treated the same as a non-200
            // status. The catch below only rethrows, so exceptions reach the caller unchanged.
            if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new Exception("CompleteMultipartUpload failed");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public String initiateMultipartUpload(Map<String, Object> uploadParams)
            throws Exception {
        String url = uploadParams.get("Url").toString();
        try {
            HttpResponse response = startInitiateMultipartUploadRequest(url, uploadParams);
            // A missing response or any status other than 200 becomes a PerformException. On
            // success, the reply body is read as text and XmlParse extracts the upload id from it.
            // Every failure is logged before it is rethrown.
            if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new PerformException(response);
            }
            String responseStr = ClientResourceUtils.readFromInputStream(response);
            return XmlParse.getUploadId(responseStr);
        } catch (Exception e) {
            try {
                Log.e(TAG, android.util.Log.getStackTraceString(e));
            } catch (Exception e1) {
            }
            throw e;
        }
    }

    @Override
    public String multipartUploadPartByFile(Map<String, Object> uploadParams,
                                            String etag, File file, IProgressListener listener) throws Exception {
        String uploadUrl = uploadParams.get("Url").toString();
        HttpResponse response = startUploadRequest(uploadUrl, uploadParams, file, listener);
        if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new PerformException(response);
        }
        // The ETag value arrives wrapped in double quotes, so the first and last characters are
        // cut; for example "\"abc\"" becomes abc.
        Header header = response.getFirstHeader("ETag");
        return header.getValue().substring(1, header.getValue().length() - 1);
    }

    @Override
    public String multipartUploadPartByStream(Map<String, Object> uploadParams,
            String etag, InputStream in,Long length) {
        return null;
    }

    /**
     * @param uploadUrl 上传的URL地址
     * @param body 请求内容
     * @param headers 请求头
     * @param response 返回结果
     * @param numRetries 重试次数
     * @param result 上传结果
     * @param resultInfo 错误信息
     */
    public void sendErrorLog(String uploadUrl, Object body, List<Header> headers,
                             Map<String,String> response, int numRetries, String result, String resultInfo) {

        // Builds the report map. Device and app fields come from system helpers, while uid,
        // elapsed_time and session are sent empty. The request is nested under "request", and a
        // null body becomes an empty string. response is added only when it is given. resultInfo
        // serves both as the "error" entry and as the exception message.
        Map<String, Object> exceptionMap = new HashMap<String, Object>();
        exceptionMap.put("time", DateUtil.getDateString(LOG_SDF));
        exceptionMap.put("ip", Tools.getHostIp());
        exceptionMap.put("uid", "");
        exceptionMap.put("platform", SystemInfoUtil.getModel());
        exceptionMap.put("app_name", SystemInfoUtil.getAppName(AppContextUtils.getContext()));
        exceptionMap.put("app_version", SystemInfoUtil.getVersionCode(AppContextUtils.getContext()));
        exceptionMap.put("elapsed_time", "");
        exceptionMap.put("deviceId", Tools.getPhoneIMEIorESN(AppContextUtils.getContext()));
        exceptionMap.put("network", SystemInfoUtil.getNetworkTypeName(AppContextUtils.getContext()));
        exceptionMap.put("session", "");
        exceptionMap.put("status", result);
        exceptionMap.put("retry_times", numRetries);
        Map<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("url", uploadUrl);
        requestMap.put("header", headers);
        if(body != null) {
        	requestMap.put("body", String.valueOf(body));
        } else {
        	requestMap.put("body", "");
        }
        exceptionMap.put("request", requestMap);
        if(response != null) {
            exceptionMap.put("response", response);
        }
        exceptionMap.put("error", resultInfo);
        doExceptionReporter(exceptionMap, resultInfo);
    }

    /**
     * Sends the file as a TypedFileWithProgress together with listener, using a MIME type derived
     * from the file name. Unlike the other requests, this one uses S3NetworkClientImpl. The method
     * comes from "upload_method"; for example "POST" gives 1. Failures are reported and rethrown.
     */
    private HttpResponse startUploadRequest(String uploadUrl,
                                            Map<String, Object> uploadParams, File file, IProgressListener listener) throws Exception {
        CsRequest request = new CsRequest(uploadUrl, new S3NetworkClientImpl(), DEFAULT_MAX_CONNECT_TIME, DEFAULT_MAX_READ_TIME);
        
        List<Header> headers = new ArrayList<Header>();
        Header contentType = new BasicHeader("Content-Type", "");
        headers.add(contentType);
        convertHeaders(uploadParams, headers);
        request.addHeaders(headers, false);

        String uploadMethod = MapHelper.getStringValueByKey(uploadParams, "upload_method", "");
        String mimeType = ClientResourceUtils.mimeTypeForFileName(file.getName());
        
        TypedFileWithProgress typeFile = new TypedFileWithProgress(mimeType, file, listener);
        request.setData(typeFile);

        try {
            // 未指定上传方法时默认使用 PUT
            return request.requestForHttpResponse(getMethod(uploadMethod, 2));
        } catch (Exception e) {
            try {
                Log.e(TAG, android.util.Log.getStackTraceString(e));
                String error = Log.getStackTraceString(e);
                sendErrorLog(uploadUrl, null, request.getHeaders(), null, 0, FAILURE, error);
            } catch (Exception e1) {
            }    
            throw e;        
        }
    }

    @Override
    public String putObject(Map<String, Object> uploadParams, File file, IProgressListener listener)
            throws Exception {
        String uploadUrl = uploadParams.get("Url").toString();
        HttpResponse response = startUploadRequest(uploadUrl, uploadParams, file, listener);
        // Only status 200 counts as success; any other code, including other 2xx codes, throws. On
        // success the method returns the SUCCESS constant.
        if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new PerformException(response);
        }
        return SUCCESS;
    }

    @Override
    public String putObject(Map<String, Object> uploadParams, InputStream in,
                            Long contentLength, IProgressListener listener) throws Exception {

        // The stream is first copied into a file named by the "name" entry under the SD root,
        // because the upload request sends a File body.
        String path = FileUtils.getSDPath().getAbsolutePath() + File.separator + uploadParams.get("name");
        File file = new File(path);


        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer, 0, buffer.length)) != -1) {
                os.write(buffer, 0, bytesRead);
            }

            // Both streams are closed here and again in the finally block. Errors from those
            // second closes are swallowed, so the repeat is harmless.
            os.close();
            in.close();
        } catch (Exception e) {
            try {
                Log.e(TAG, android.util.Log.getStackTraceString(e));
            } catch (Exception e1) {
            }
            throw e;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e2) {
            }
            try {
                in.close();
            } catch (Exception e2) {
            }
        }

        String uploadUrl = uploadParams.get("Url").toString();
        HttpResponse response = startUploadRequest(uploadUrl, uploadParams, file, listener);
        if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new PerformException(response);
        }


        // The temporary copy is removed after a 200 reply.
        if (file.exists()) {
            file.delete();
        }

        return SUCCESS;
    }

    @Override
    public String getTokenParams(int methodType) {
        String params = "";
        switch (methodType) {
            case 0:
                params = "{}";
                break;
            case 1:
                params = "{}";
                break;
            case 2:
                params = "{\"uploadId\":1,\"objectName\":1}";
                break;
            case 3:
                params = "{\"uploadId\":1,\"objectName\":1,\"chunkNum\":1}";
                break;
            default:
                break;
        }
        return params;
    }

}
