/*
 * Concatenates arrays into one new array in argument order. One overload handles object arrays and
 * the other handles byte arrays.
 */
package com.nd.smartcan.commons.util.helper;

import java.lang.reflect.Array;

/**
 * 数组公用工具
 */
public class ArrayUtil {

	/**
	 * 合并原始数组
	 * @param arrays
	 *            要合并的数组
	 * @return 合并后的数组
	 */
	public static <T> T[] merge(T[]... arrays) {

		// The lengths are summed first so the result is allocated once. A null argument array
		// throws a NullPointerException here.
		int iTotalSize = 0;
		for (T[] ts : arrays) {
			iTotalSize += ts.length;
		}

		// 按调用方的元素类型创建数组，保证返回值可以赋给 T[]
		Object[] obj = (Object[]) Array.newInstance(arrays.getClass().getComponentType().getComponentType(),
				iTotalSize);

		int iOffset = 0;
		for (T[] ts : arrays) {
			System.arraycopy(ts, 0, obj, iOffset, ts.length);
			iOffset += ts.length;
		}

		// Merging {"a"} and {"b","c"} gives a String[] of length 3, and the cast matches that
		// runtime type.
		return (T[]) obj;
	}

	/**
	 * 合并byte数组
	 * @param arrays
	 *            要合并的数组
	 * @return 合并后的数组
	 */
	public static byte[] merge(byte[]... arrays) {

		int iTotalSize = 0;
		for (byte[] ts : arrays) {
			iTotalSize += ts.length;
		}

		byte[] obj = new byte[iTotalSize];

		int iOffset = 0;
		for (byte[] ts : arrays) {
			System.arraycopy(ts, 0, obj, iOffset, ts.length);
			iOffset += ts.length;
		}

		return obj;
	}

}
