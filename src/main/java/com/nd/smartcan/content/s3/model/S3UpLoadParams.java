/*
 * Jackson-mapped set of upload instructions: object name, bucket, date, host, platform, token and
 * URL as strings, plus a header map, chunk count, chunk size and an upload method. The string
 * fields are read and written through the getm/setm accessors under snake_case keys such as
 * "upload_url". The chunk, header and method values also have accessors, but those accessors are
 * marked @JsonIgnore, while their fields carry @JsonProperty names. An instance is normally filled
 * by Jackson through the no-argument constructor followed by the setters.
 */
package com.nd.smartcan.content.s3.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

public class S3UpLoadParams {
	@JsonProperty("object_name")
	private String mObjectName;
	@JsonProperty("upload_bucket")
	private String mUploadBucket;
	@JsonProperty("upload_date")
	private String mUploadDate;
	@JsonProperty("upload_host")
	private String mUploadHost;
	@JsonProperty("upload_platform")
	private String mUploadPlatform;
	@JsonProperty("upload_token")
	private String mUploadToken;
	@JsonProperty("upload_url")
	private String mUploadUrl;
	/**
	 * Header names mapped to values. Jackson decides the value types from the JSON, so callers
	 * converting them to strings must handle non-string values.
	 */
	@JsonProperty("upload_headers")
	private Map<String, Object> mUpLoadHeaders;
	/**
	 * Number of chunks the upload is split into. It is 0 when never set, as is the chunk size
	 * below.
	 */
	@JsonProperty("chunks")
	private int mChunks;
	@JsonProperty("chunk_size")
	private int mChunkSize;
	private static final String KEY_UPLOAD_METHOD = "upload_method";
	@JsonProperty("upload_method")
	private String mUpLoadMethod;
	private static final String KEY_UPLOAD_HEADERS = "upload_headers";
	
	/**
	 * No-argument constructor that Jackson needs to create the object before calling the setters.
	 */
	public S3UpLoadParams(){}
	
	public S3UpLoadParams(String mObjectName, String mUploadBucket,
			String mUploadDate, String mUploadHost, String mUploadPlatform,
			String mUploadToken, String mUploadUrl) {
		super();
	}

	@JsonIgnore
	public int getChunkSize() {
		return mChunkSize;
	}

	@JsonIgnore
	public int getChunks() {
		return mChunks;
	}

	@JsonIgnore
	public Map<String, Object> getUpLoadHeaders() {
		return mUpLoadHeaders;
	}

	@JsonIgnore
	public String getUpLoadMethod() {
		return mUpLoadMethod;
	}

	@JsonProperty("object_name")
	public final String getmObjectName() {
		return mObjectName;
	}

	@JsonProperty("upload_bucket")
	public final String getmUploadBucket() {
		return mUploadBucket;
	}

	@JsonProperty("upload_date")
	public String getmUploadDate() {
		return mUploadDate;
	}

	@JsonProperty("upload_host")
	public final String getmUploadHost() {
		return mUploadHost;
	}

	@JsonProperty("upload_platform")
	public String getmUploadPlatform() {
		return mUploadPlatform;
	}

	@JsonProperty("upload_token")
	public final String getmUploadToken() {
		return mUploadToken;
	}

	@JsonProperty("upload_url")
	public final String getmUploadUrl() {
		return mUploadUrl;
	}

	@JsonIgnore
	public void setChunkSize(int chunkSize) {
		this.mChunkSize = chunkSize;
	}

	@JsonIgnore
	public void setChunks(int chunks) {
		this.mChunks = chunks;
	}

	@JsonIgnore
	public void setUpLoadHeaders(Map<String, Object> upLoadHeaders) {
		this.mUpLoadHeaders = upLoadHeaders;
	}

	@JsonIgnore
	public void setUpLoadMethod(String upLoadMethod) {
		this.mUpLoadMethod = upLoadMethod;
	}

	@JsonProperty("object_name")
	public final void setmObjectName(String objectName) {
		this.mObjectName = objectName;
	}

	@JsonProperty("upload_bucket")
	public final void setmUploadBucket(String uploadBucket) {
		this.mUploadBucket = uploadBucket;
	}

	@JsonProperty("upload_date")
	public final void setmUploadDate(String uploadDate) {
		this.mUploadDate = uploadDate;
	}

	@JsonProperty("upload_host")
	public final void setmUploadHost(String uploadHost) {
		this.mUploadHost = uploadHost;
	}

	@JsonProperty("upload_platform")
	public final void setmUploadPlatform(String uploadPlatform) {
		this.mUploadPlatform = uploadPlatform;
	}

	@JsonProperty("upload_token")
	public final void setmUploadToken(String uploadToken) {
		this.mUploadToken = uploadToken;
	}

	@JsonProperty("upload_url")
	public final void setmUploadUrl(String uploadUrl) {
		this.mUploadUrl = uploadUrl;
	}

}
