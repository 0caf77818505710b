/*
 * Default upload strategy. Uploading is allowed only when the non-WiFi flag has been set to true.
 * It reports no broadcast handling and supplies neither a per-part map nor a request class name.
 */
package com.nd.smartcan.frame.commonUpFile;

import java.util.Map;

/**
 * 上传策略默认实现类
 */
public class DefaultIUpFileStrategy implements IUpFileStrategy {

	private boolean mNotWifiWork = false;
	/**
	 * 是否非WiFi下可以工作
	 * @see com.nd.smartcan.frame.commonUpFile.IUpFileStrategy#getCanUpFile()
	 */
	@Override
	public boolean getCanUpFile() {
		// Both the permission and the non-WiFi flag read the same field, so they always agree.
		return isNotWifiWork();
	}
	/**
	 * 默认false
	 * @see com.nd.smartcan.frame.commonUpFile.IUpFileStrategy#isNotWifiWork()
	 */
	@Override
	public boolean isNotWifiWork() {
		return mNotWifiWork;
	}
	/**
	 * 是否非WiFi下可以工作, 默认为false
	 */
	public void setNotWifiWork(Boolean ok){
		// The parameter is a boxed Boolean, so passing null throws a NullPointerException when it
		// is unboxed.
		mNotWifiWork = ok;
	}
	/**
	 * 是否是广播处理，默认返回false
	 * @see com.nd.smartcan.frame.commonUpFile.IUpFileStrategy#isBroadProcess()
	 */
	@Override
	public boolean isBroadProcess() {
		return false;
	}
	/**
	 * @see com.nd.smartcan.frame.commonUpFile.IUpFileStrategy#getPartMap(int, int, long, long, long)
	 */
	@Override
	public Map<String, String> getPartMap(int partIndex, int partCount,
			long offset, long length, long totalLength) {
		// Returns null whatever the part index, offset or lengths are.
		return null;
	}
	/**
	 * @see com.nd.smartcan.frame.commonUpFile.IUpFileStrategy#getRequestClassName()
	 */
	@Override
	public String getRequestClassName() {
		return null;
	}

}
