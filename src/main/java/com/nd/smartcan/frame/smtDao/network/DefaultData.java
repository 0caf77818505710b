/*
 * Immutable holder for one HTTP result, built by INetWorkImp from an OkHttp Response and read by
 * DaoNetWorkInterceptor for the retry decision and the final DaoResponse.
 */
package com.nd.smartcan.frame.smtDao.network;

import java.util.HashMap;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Response;

public final class DefaultData implements IData
{

    private final String responseMessage;

    private final int code;

    private final String otherMessage;
    
    private final boolean isSuccess;

    /**
     * The raw response is kept so getHeaders and the retry check can read its headers and message
     * after the body string was taken.
     */
    private final Response response;

    public DefaultData(String responseMessage, int code, String otherMessage,boolean isSuccess,Response response)
    {
        this.responseMessage = responseMessage;
        this.code = code;
        this.otherMessage = otherMessage;
        this.isSuccess = isSuccess;
        this.response = response;
    }


    @Override
    public int getCode()
    {
        return this.code;
    }

    /**
     * Returns null when there is no Response or it has no headers, else a new map on each call;
     * for a name sent more than once, OkHttp's get keeps only the last value.
     */
    @Override
    public HashMap<String,String> getHeaders()
    {
        HashMap<String,String> headHashMap = null;
        if(response != null)
        {
            headHashMap = new HashMap<String, String>();
            Headers headerMap = response.headers();
            if(headerMap != null && headerMap.size() > 0)
            {
                Set<String> set = headerMap.names();
                for(String name : set)
                {
                    headHashMap.put(name, headerMap.get(name));
                }
            }
            else
            {
                headHashMap = null;
            }
            
        }
        
        return headHashMap;
    }


    @Override
    public String getOtherMessage()
    {
        return otherMessage;
    }

    @Override
    public Response getResponse()
    {
        return response;
    }


    @Override
    public String getResponseMessage()
    {
        return this.responseMessage;
    }


	@Override
	public boolean isSuccess() {
		return this.isSuccess;
	}

}
