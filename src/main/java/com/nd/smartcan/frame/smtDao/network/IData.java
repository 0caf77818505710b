/*
 * Read-only view of one network result: status code, success flag, body text, message and raw
 * response.
 */
package com.nd.smartcan.frame.smtDao.network;

import java.util.HashMap;

import okhttp3.Response;

public interface IData {

	public String getOtherMessage();
	
	public int getCode();
	
	public HashMap<String,String> getHeaders();
	
	public Response getResponse();
	
	public String getResponseMessage();
	
	public boolean isSuccess();
	
}
