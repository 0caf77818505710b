/*
 * Turns a DAO request into an OkHttp call and runs it synchronously on the calling thread. The
 * client comes from MAFOkHttpClient with the chain's three timeouts, headers are copied from the
 * DaoHeader, and the answer is read fully into a DefaultData. An IOException from the call
 * propagates to the caller, where DaoNetWorkInterceptor turns it into a ResourceException.
 */
package com.nd.smartcan.frame.smtDao.network;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.frame.smtDao.DaoHeader;
import com.nd.smartcan.frame.smtDao.IDaoInterceptor;
import com.nd.smartcan.frame.util.MAFOkHttpClient;

import java.io.IOException;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** 使用okhttp发送请求 */
public class INetWorkImp implements INetWork
{
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    @Override
    public IData request(String url, String methodStr, DaoHeader header, String params, DaoHeader options,
                         IDaoInterceptor.IDaoChain chain)
        throws IOException

    {
        OkHttpClient client = MAFOkHttpClient.getOkHttpClient(chain.connectTimeoutMillis(),chain.readTimeoutMillis(),chain.writeTimeoutMillis());
        Headers.Builder builder = new Headers.Builder();
        if (header != null)
        {
            Set<String> keys = header.names();
            for (String key : keys)
            {
                String value = header.get(key);
                // Headers whose value is null are skipped, since OkHttp's Headers.Builder rejects
                // null values.
                if (value != null)
                {
                    builder.add(key, value);
                }
            }
        }

        RequestBody body = null;
        // A blank string means no body; OkHttp's method() then rejects methods that require a
        // body, such as POST, and it likewise rejects a body given for GET.
        if (params != null && !params.trim().isEmpty())
        {
            body = RequestBody.create(JSON, params);
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method(methodStr, body);
        Headers headerMap = builder.build();
        requestBuilder.headers(headerMap);
        Request request = requestBuilder.build();
        Response response = client.newCall(request).execute();
        DefaultData IData = null;
        if (response != null)
        {
            String source = null;
            if (response.body() != null)
            {
                // string() reads the whole body into memory and closes it, so the stored Response
                // can still give headers and message but not the body again.
                source = response.body().string();
            }
            IData = new DefaultData(source, response.code(), response.message(),response.isSuccessful(), response);
            // The network and cache checks only log; they do not change the result.
            if (response.networkResponse() != null)
            {
                Logger.w("INetWorkImp", "network msg");
            }
            if (response.cacheResponse() != null)
            {
                if (Tools.isNetworkAvailable(Tools.getContext()))
                {
                    Logger.w("INetWorkImp", "cache network msg");
                }
                else
                {
                    Logger.w("INetWorkImp", "cache not network msg");
                }
            }
        }
        return IData;
    }

}
