/*
 * Bundles an SSL socket factory and a hostname verifier so two HTTPS setups can be compared and
 * used as hash keys. When built from a certificate and protocol, identity comes from a hash of
 * those two strings rather than from the factory object, so separate instances built from the same
 * inputs compare equal. Otherwise the factory's own equals and hashCode decide. The verifier takes
 * part in both equals and hashCode, and equals compares it by reference.
 */
package com.nd.android.smartcan.network;

import com.nd.android.smartcan.network.util.SSLSocketFactoryUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class HttpExtendInfo {
	private static final int defaultHashCode = -1;
	private SSLSocketFactory sslSocketFactory  = null;
	private HostnameVerifier hostnameVerifier = null;
	private int sslSocketFactoryHashCode = defaultHashCode;

	/**
	 * 
	 * 无参构造
	 */
	public HttpExtendInfo() {

	}

	/**
	 * 有参构造
	 * 
	 * @param Certificate
	 *            文件
	 * @param protocol
	 *            协议类型
	 */
	public HttpExtendInfo(String Certificate, String protocol) {
		sslSocketFactory = SSLSocketFactoryUtils.createSSLSocketFactory(
				Certificate, protocol);
		// If no factory could be created, the key stays at -1, and equals and hashCode then fall
		// back to the null factory.
		if (null != sslSocketFactory) {
			//使用两个参数一起确认hashCode
			protocol = (null == protocol || protocol.trim().length() == 0) ? "SSL"
					: protocol;
			// A blank or null protocol becomes "SSL" first, so (cert, null) and (cert, "SSL") both
			// give cert.hashCode() * 31 + "SSL".hashCode().
			sslSocketFactoryHashCode = (Certificate.hashCode() *31 ) + protocol.hashCode();
		}
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;

		if (this == obj)
			return true;
		if (null == obj)
			return false;

		if (obj instanceof HttpExtendInfo) {
			HttpExtendInfo other = (HttpExtendInfo) obj;
			// An instance without a factory never equals one that has a factory.
			if (getSslSocketFactory() == null
					&& other.getSslSocketFactory() != null) {
				return false;
			}
			// -1 marks "no string-derived key". With a key, only the keys are compared; without
			// one, the factories are compared with equals, and two null factories count as equal.
			result = defaultHashCode != sslSocketFactoryHashCode ? sslSocketFactoryHashCode == other.sslSocketFactoryHashCode
					: getSslSocketFactory() == null ? other.getSslSocketFactory() == null
					: getSslSocketFactory().equals(
							other.getSslSocketFactory());
			result &= getHostnameVerifier() == other.getHostnameVerifier();
			return result;
		}
		return false;
	}

	/**
	 * 
	 * 获取hashCode值
	 * 
	 * @return
	 */
	int getHashCode() {
		return sslSocketFactoryHashCode;
	}

	/**
	 * 获取HostnameVerifier
	 * 
	 * @return HostnameVerifier
	 */
	public HostnameVerifier getHostnameVerifier() {
		return hostnameVerifier;
	}

	/**
	 * 获取SSLSocketFactory
	 * 
	 * @return SSLSocketFactory
	 */
	public SSLSocketFactory getSslSocketFactory() {
		return sslSocketFactory;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = defaultHashCode != sslSocketFactoryHashCode ? sslSocketFactoryHashCode
				: sslSocketFactory == null ? 142186347 : sslSocketFactory
						.hashCode();
		result = prime
				* result
				+ (hostnameVerifier == null ? -341705687
						: hostnameVerifier.hashCode());
		return result;
	}

	/**
	 * 设置HormnameVerifier
	 * 
	 * @param hormnameVerifier
	 */
	public void setHostnameVerifier(HostnameVerifier hormnameVerifier) {
		this.hostnameVerifier = hormnameVerifier;
	}

}
