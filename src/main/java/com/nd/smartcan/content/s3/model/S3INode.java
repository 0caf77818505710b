/*
 * Jackson-mapped record for one stored file, holding its id, md5 string, size, MIME type,
 * extension, free-form metadata map, link count, IP string and creation time. Each field and its
 * getter/setter pair use the same snake_case key, so a JSON object reads into it and writes back
 * out under the same names. Jackson fills an instance through the no-argument constructor and the
 * setters. The all-arguments constructor stores exactly what it is given and checks none of it.
 */
package com.nd.smartcan.content.s3.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.UUID;

public class S3INode {

	@JsonProperty("create_at")
	private Long mCreateAt;
	@JsonProperty("ext")
	private String mExt;
	@JsonProperty("inode_id")
	private UUID mINodeId;
	@JsonProperty("ip")
	private String mIP;
	@JsonProperty("links")
	private int mLinks;
	@JsonProperty("mime")
	private String mMIME;
	@JsonProperty("md5")
	private String mMd5;
	@JsonProperty("meta")
	private Map<String,Object> mMeta;
	@JsonProperty("size")
	private long mSize;
	
	public S3INode(){}
	
	/**
	 * Parameter order differs from field order (id, md5, size, mime, ext, meta, links, ip,
	 * createAt), so match arguments by name when calling. The meta map reference is kept as
	 * passed.
	 */
	public S3INode(UUID inodeId,String md5,long size,String mime,String ext,Map<String,Object> meta,int links,String ip,Long createAt){
		this.mINodeId = inodeId;
		this.mMd5 = md5;
		this.mSize = size;
		this.mMIME = mime;
		this.mExt = ext;
		this.mMeta = meta;
		this.mLinks = links;
		this.mIP = ip;
		this.mCreateAt = createAt;
		
	}

	@JsonProperty("create_at")
	public final Long getCreateAt() {
		return mCreateAt;
	}
	@JsonProperty("ext")
	public final String getExt() {
		return mExt;
	}

	@JsonProperty("inode_id")
	public final UUID getINodeId() {
		return mINodeId;
	}

	@JsonProperty("ip")
	public final String getIP() {
		return mIP;
	}

	@JsonProperty("links")
	public final int getLinks() {
		return mLinks;
	}
	
	@JsonProperty("mime")
	public final String getMIME() {
		return mMIME;
	}

	@JsonProperty("md5")
	public final String getMd5() {
		return mMd5;
	}
	
	@JsonProperty("meta")
	public final Map<String, Object> getMeta() {
		return mMeta;
	}

	@JsonProperty("size")
	public final long getSize() {
		return mSize;
	}

	@JsonProperty("create_at")
	public final void setCreateAt(Long createAt) {
		this.mCreateAt = createAt;
	}

	@JsonProperty("ext")
	public final void setExt(String ext) {
		this.mExt = ext;
	}

	@JsonProperty("inode_id")
	public final void setINodeId(UUID inodeId) {
		this.mINodeId = inodeId;
	}

	@JsonProperty("ip")
	public final void setIP(String ip) {
		this.mIP = ip;
	}

	@JsonProperty("links")
	public final void setLinks(int links) {
		this.mLinks = links;
	}
	
	@JsonProperty("mime")
	public final void setMIME(String mime) {
		this.mMIME = mime;
	}

	@JsonProperty("md5")
	public final void setMd5(String md5) {
		this.mMd5 = md5;
	}

	@JsonProperty("meta")
	public final void setMeta(Map<String, Object> meta) {
		this.mMeta = meta;
	}

	@JsonProperty("size")
	public final void setSize(long size) {
		this.mSize = size;
	}
	
}
