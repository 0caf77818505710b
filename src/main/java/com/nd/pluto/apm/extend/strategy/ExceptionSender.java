package com.nd.pluto.apm.extend.strategy;

import android.content.Context;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * 规定了如何上报error，exception的逻辑
 */
@Keep
public interface ExceptionSender {

	/**
	 * APM sdk 的各点调用该方法的逻辑都在此处实现
	 *
	 * @param module     模块名称
	 * @param data1
	 * @param data2
	 * @param exception  异常对象
	 * @param priority   异常优先级，1，2，3，4,5
	 * @param data3
	 * @param additional 附加信息  map   key -- value  key -- value  ...
	 */
	void reportException(String module, String data1, String data2, Throwable exception, int priority, String data3, Map<String, Object> additional);

	/**
	 * qcepid 是数字 的使用该方法...
	 */
	void reportException(String module, int qcepid, String data, Throwable t, int priority, String data2);

	/**
	 * 立即上报异常
	 */
	void reportExceptionImmediate(Context ctx, int appid, String product, String error, String msg, String user_id, String extra_info, Map<String, Object> data);

	/**
	 * qcepid 是字符串的  使用该方法...
	 */
	void reportException(String product, String error, String msg, Throwable t, int priority, String data);
}
