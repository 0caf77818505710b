package com.nd.pluto.apm.extend.strategy;

import androidx.annotation.Keep;

import com.nd.apm.QCType;

/**
 * 对于使用apm sdk 的应用要实现例如 universal token
 */
@Keep
public interface UserStrategy {

	/**
	 * 该方法实现的逻辑是返回 QC 平台制定的 appid
	 */
	@Keep
	QCType getType();

	/**
	 * 该方法实现的逻辑是返回当前登陆用户的name
	 */
	@Keep
	String getName();

	/**
	 * 该方法实现的逻辑是返回 extra函数
	 */
	@Keep
	String getReportExtra();
}
