package com.nd.smartcan.datalayer.tools;

import android.content.Context;
import android.text.TextUtils;

import com.nd.smartcan.commons.util.helper.Tools;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.commons.util.security.AES;
import com.nd.smartcan.datalayer.manager.SdkManager;

import java.util.List;
import java.util.Map;

/**
 * 数据库访问工具类，如加解密功能
 */
public final class DbUtil {
	private static final String TAG = "DbUtil";

	private DbUtil() {

	}

	/**
	 * 根据传入的键列表生成一个二进制的加密字段
	 * 
	 * @param inCheckKeys
	 *            待检查的字段列表
	 * @param cacheKeys
	 *            已有的键列表
	 * @return 二进制字符串所对应的十进制数字
	 */
	public static long generateEncryptInt(String[] inCheckKeys, List<String> cacheKeys) {
		// Null or empty input on either side yields 0, the same value as when no checked key is
		// present.
		if (inCheckKeys == null || inCheckKeys.length <= 0 || cacheKeys == null || cacheKeys.isEmpty()) {
			return 0;
		}
		StringBuilder sb = new StringBuilder();
		// Each checked key adds one bit, and the first key is the most significant bit. For
		// example, keys a, b, c with only c cached give "001", which is 1.
		for (String key : inCheckKeys) {
			sb.append(cacheKeys.contains(key) ? "1" : "0");
		}
		// A long holds up to 63 digits, so tables of more than 31 columns fit too.
		return Long.valueOf(sb.toString(), 2);
	}

	/**
	 * 将传入的十进制数字转换成二进制
	 * 
	 * @param size
	 *            二进制字符串的有效长度
	 * @param binary
	 *            十进制数
	 * @return 返回二进制字符串,例：十进制数为33 对应的二进制字符串为“00100001”
	 */
	public static String getEncryptBinaryStr(int size, long binary) {
		String bstr = Long.toBinaryString(binary);
		// The result is only padded with leading zeros and never truncated. For example, size 8
		// and value 33 turn "100001" into "00100001". A negative value always yields 64 digits.
		if (bstr.length() < size) {
			StringBuilder sb = new StringBuilder();
			int count = size - bstr.length();
			for (int i = 0; i < count; i++) {
				sb.append("0");
			}
			bstr = sb.toString() + bstr;
		}
		return bstr;
	}

	/**
	 * @deprecated 动态加解密，利用手机设备信息和包名拼装加解密的key
	 */
	@Deprecated
	private static String getKey() {
		// 通过SdkManager获取Application
		Context context = SdkManager.sharedManager().getApp().getApplicationContext();
		return Tools.getPhoneIMEIorESN(context) + context.getPackageName();
	}

	/**
	 * 将传入规定的格式拼装成加解密的密码 “当前登录用户的id+包名”
	 * 用户id为空时默认为0
	 * @return
	 */
    private static String getNewKey(String memberSeq) {
        // 通过SdkManager获取Application
        Context context = SdkManager.sharedManager().getApp().getApplicationContext();
        Logger.d(TAG, "memberId =" + memberSeq);
        // A null or empty member id is treated as "0", so data stored with no member shares its
        // key with member "0".
        if (TextUtils.isEmpty(memberSeq)) {
            memberSeq = "0";
        }
        // memberId
        return memberSeq + context.getPackageName();
    }

	/**
	 * 按照固定格式拼装特殊字符串
	 * @param context 上下文
	 * @param cls 实体
	 * @param dataId 存储id
	 * @return
	 *         <p>
	 *         返回特殊数据拼装格式说明：包名+类名+id
	 *         </p>
	 */
	public static String getSpecialStr(Context context, @SuppressWarnings("rawtypes") Class cls, String dataId) {
		if (context == null) {
			return null;
		}
		if (cls == null) {
			return null;
		}
		if (dataId == null || dataId.trim().length() == 0) {
			return null;
		}
		// A null context, class or blank id gives null. Otherwise the result is the package name,
		// then the simple class name, then the trimmed id.
		return context.getPackageName() + cls.getSimpleName() + dataId.trim();
	}

	/**
	 * 解密传入的字节数组，该方法中已包含密钥 (用于存量数据)
	 * 
	 * @param bytes
	 *            待解密的字节数组
	 * @return 解密之后的字符串数据
	 * @deprecated
	 */

	@Deprecated
	public static String toDecrypt(byte[] bytes) {
		return toDecryptByKey(bytes, getKey());
	}
	
	/**
	 * 解密
	 * @param bytes
	 * @param key
	 * @return
	 */
	public static String toDecryptByKey(byte[] bytes, String key) {
		String result = null;
		if (null != bytes) {
			try {
				// A decryption failure is logged and gives null instead of throwing. Null input
				// bytes also give null.
				result = new String(AES.decrypt(key, bytes));
			} catch (com.nd.smartcan.commons.util.security.SecurityException e) {
				Logger.e(TAG, "解密失败, e = " + e.getMessage());
			}

		}
		return result;
	}

	/**
	 * 本程序中所有原始数据都为字符串类型，所以加密的传入参数为Object toString()， 该方法中已包含密钥
	 * （用于存量数据）
	 * 
	 * @param object
	 *            待加密的数据（toString()方法有效，自动调用）
	 * @return 加密之后的字节数组
	 * @deprecated
	 */
	@Deprecated
	public static byte[] toEncrypt(Object object) {
		return toEncryptByKey(object, getKey());
	}

	/**
	 * 加密
	 * @param object
	 * @param key
	 * @return
	 */
	public static byte[] toEncryptByKey(Object object, String key) {
		byte[] arrayByte = null;
		if (object != null) {
			try {
				// The text of object.toString() is what gets encrypted. A null object or a failed
				// encryption returns null.
				arrayByte = AES.encrypt(key, object.toString());
			} catch (com.nd.smartcan.commons.util.security.SecurityException e) {
				Logger.e(TAG, "加密失败, e = " + e.getMessage());
			}
		}
		return arrayByte;
	}
    /**
     * 解密传入的字节数组，该方法中已包含密钥
     * @param bytes
     *            待解密的字节数组
     * @return 解密之后的字符串数据
     */
    public static String toDecrypt(byte[] bytes, String memberSeq) {
        if (null == bytes) {
            Logger.w(TAG, "toDecrypt bytes is null");
            return null;
        }

        // The member-based key is tried first. The device-based key is the fallback, so data
        // written under the deprecated key can still be read. The result is null only when both
        // keys fail.
        String result = toDecryptByKey(bytes, getNewKey(memberSeq));
		Logger.d(TAG, "memberid = " + memberSeq + ",新key解密结果 =" + (result != null));

        if (result == null) { // 新key解密失败
            Logger.w(TAG, "新key解密失败 ");
            result = toDecryptByKey(bytes, getKey()); // 旧key解密
            if (result == null) { // 新旧key解密均失败
				Logger.w(TAG, "旧key解密失败");
            }
        }
        return result;
    }

    /**
     * 本程序中所有原始数据都为字符串类型，所以加密的传入参数为Object toString()， 该方法中已包含密钥
     * @param object
     *            待加密的数据（toString()方法有效，自动调用）
     * @return 加密之后的字节数组
     */
    public static byte[] toEncrypt(Object object, String memberSeq) {
        return toEncryptByKey(object, getNewKey(memberSeq));
    }

	/**
	 * 根据传入的key值生成一个二进制的加密字段
	 * 
	 * @param inCheckKeys
	 *            待检查的字段列表
	 * @param keyValue
	 *            键值对列表
	 * @return 返回结果说明： 二进制字符串所对应的十进制数字，例：二进制“00100001”对应的十进制数为33
	 */
	public static long generateEncryptInt(String[] inCheckKeys, Map<String, String> keyValue) {
		if (inCheckKeys == null || inCheckKeys.length <= 0 || keyValue == null || keyValue.isEmpty()) {
			return 0;
		}
		StringBuilder sb = new StringBuilder();
		for (String key : inCheckKeys) {
			String value = keyValue.get(key);
			// A key counts as 1 only if its mapped value is non-null. A key that is present but
			// mapped to null counts as 0.
			sb.append(value == null ? "0" : "1");
		}
		return Long.valueOf(sb.toString(), 2);
	}

}
