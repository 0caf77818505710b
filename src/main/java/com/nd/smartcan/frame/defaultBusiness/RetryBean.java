/*
 * ORMLite entity for the RetryData table, holding one long millisecond value per api, with plain
 * getters and setters.
 */
package com.nd.smartcan.frame.defaultBusiness;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 记录接口在收到 Retry-After 后可再次请求的时间
 */
@DatabaseTable(tableName = "RetryData")
public class RetryBean {
	/**
	 * id = true makes api the primary key, so each api has at most one row.
	 */
	@DatabaseField(columnName = "api", id = true)
	private String api;
	@DatabaseField(columnName = "can_retry_millisecond")
	private long can_retry_millisecond;

	public String getApi() {
		return api;
	}

	public long getCan_retry_millisecond() {
		return can_retry_millisecond;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public void setCan_retry_millisecond(long can_retry_millisecond) {
		this.can_retry_millisecond = can_retry_millisecond;
	}

}
