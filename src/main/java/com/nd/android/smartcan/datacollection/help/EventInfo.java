/*
 * Holds one statistics event: trace name, event name, type and extra info, stamped with the time
 * it was created. It is serializable, but the context is transient, so after deserialization
 * getContext returns null.
 */
package com.nd.android.smartcan.datacollection.help;

import android.content.Context;

import java.io.Serializable;

/**
 * 实体类，存储统计相关信息
 */
public class EventInfo implements Serializable{
	private static final long serialVersionUID = 1815022662918060656L;
	private transient Context context;
	private String traceName;
	private String eventName;
	private String type;
	private String extendInfo;
	private long currentTimeMillis;
	
	public EventInfo(Context context_, String traceName_,
			String eventName_, String type_, String extendInfo_) {
		// Only the application context is kept, never the passed one, so an event does not hold on
		// to a shorter-lived context; a null context stays null.
		context = null == context_? null:context_.getApplicationContext();
		traceName = traceName_;
		eventName = eventName_;
		type = type_;
		extendInfo = extendInfo_;
		currentTimeMillis = System.currentTimeMillis();
	}

	public Context getContext() {
		return context;
	}

	public long getCurrentTimeMillis() {
		return currentTimeMillis;
	}

	public String getEventName() {
		return eventName;
	}

	public String getExtendInfo() {
		return extendInfo;
	}

	public String getTraceName() {
		return traceName;
	}

	public String getType() {
		return type;
	}

	public void setCurrentTimeMillis(long timeMillis) {
		this.currentTimeMillis = timeMillis;
	}

}
