/*
 * Holds the metadata of one stored file resource as a plain Jackson-mapped bean that is read and
 * written through its accessors. Each field and its getter and setter carry the same @JsonProperty
 * name, so the snake_case JSON keys such as inode_id and create_at stay the same whichever route
 * Jackson takes.
 */
package com.nd.smartcan.content.base.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;
import java.util.UUID;

public class INode
{
    /**
     * 元信息ID
     */
    @JsonProperty("inode_id")
    private UUID mINodeId;

    /**
     * MD5的值。
     */
    @JsonProperty("md5")
    private String mMd5;

    /**
     * 文件资源的大小，单位：byte。
     */
    @JsonProperty("size")
    private long mSize;

    /**
     * 文件资源的MIME类型。
     */
    @JsonProperty("mime")
    private String mMIME;

    /**
     * 文件资源的文件后缀名。
     */
    @JsonProperty("ext")
    private String mExt;

    /**
     * 文件资源的meta信息。
     */
    @JsonProperty("meta")
    private Map<String, Object> mMeta;

    /**
     * 引用次数。
     */
    @JsonProperty("links")
    private int mLinks;

    /**
     * Address string serialized under the key ip; nothing in this class checks or parses its
     * format.
     */
    @JsonProperty("ip")
    private String mIP;

    /**
     * 创建时间，单位毫秒数。
     */
    @JsonProperty("create_at")
    private Long mCreateAt;
    
    /**
     * Jackson uses this empty constructor to create the object before it fills fields from JSON,
     * so until then size and links read 0 and every object field reads null.
     */
    public INode()
    {

    }

    /**
     * Assigns each argument straight to its field with no checks, so the meta map is kept by
     * reference and later changes the caller makes to it show up here.
     */
    public INode(UUID iNodeId, String md5, long size, String mimeType,
            String ext, Map<String, Object> meta, int links, String ip, Long createAt)
    {
        super();
        mINodeId = iNodeId;
        mMd5 = md5;
        mSize = size;
        mMIME = mimeType;
        mExt = ext;
        mMeta = meta;
        mLinks = links;
        mIP = ip;
        mCreateAt = createAt;
    }

    /**
     * Returns the boxed creation time in milliseconds, which can be null, unlike size and links,
     * which are primitives.
     */
    @JsonProperty("create_at")
    public final Long getCreateAt()
    {
        return mCreateAt;
    }

    @JsonProperty("ext")
    public final String getExt()
    {
        return mExt;
    }

    @JsonProperty("inode_id")
    public final UUID getINodeId()
    {
        return mINodeId;
    }

    @JsonProperty("ip")
    public final String getIP()
    {
        return mIP;
    }

    @JsonProperty("links")
    public final int getLinks()
    {
        return mLinks;
    }

    @JsonProperty("mime")
    public final String getMIME()
    {
        return mMIME;
    }

    @JsonProperty("md5")
    public final String getMd5()
    {
        return mMd5;
    }

    @JsonProperty("meta")
    public final Map<String, Object> getMeta()
    {
        return mMeta;
    }

    @JsonProperty("size")
    public final long getSize()
    {
        return mSize;
    }

    @JsonProperty("create_at")
    public final void setCreateAt(Long createAt)
    {
        mCreateAt = createAt;
    }

    @JsonProperty("ext")
    public final void setExt(String ext)
    {
        mExt = ext;
    }

    @JsonProperty("inode_id")
    public final void setINodeId(UUID iNodeId)
    {
        mINodeId = iNodeId;
    }

    @JsonProperty("ip")
    public final void setIP(String ip)
    {
        mIP = ip;
    }

    @JsonProperty("links")
    public final void setLinks(int links)
    {
        mLinks = links;
    }

    @JsonProperty("mime")
    public final void setMIME(String mIME)
    {
        mMIME = mIME;
    }

    @JsonProperty("md5")
    public final void setMd5(String md5)
    {
        mMd5 = md5;
    }

    @JsonProperty("meta")
    public final void setMeta(Map<String, Object> meta)
    {
        mMeta = meta;
    }

    @JsonProperty("size")
    public final void setSize(long size)
    {
        mSize = size;
    }
}
