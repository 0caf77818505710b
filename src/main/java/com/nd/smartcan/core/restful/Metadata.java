package com.nd.smartcan.core.restful;

/**
 * 元数据节点
 * 
 */
public abstract class Metadata {
	private String mDescription;
	private String mName;

	/**
	 * 构造函数
	 * @param name 节点名称
	 * @param description 节点描述
	 */
	public Metadata(String name, String description) {
		this.mName = name;
		this.mDescription = description;
	}

	/**
	 * Subclasses must define equals and hashCode together so that equal nodes share a hash code.
	 */
	@Override
	public abstract boolean equals(Object obj);

	/**
	 * 获取节点描述
	 * @return 节点描述
	 */
	public final String getDescription() {
		return this.mDescription;
	}

	/**
	 * 获取节点名称
	 * @return 节点名称
	 */
	public final String getName() {
		return this.mName;
	}

	@Override
	public abstract int hashCode();
}
