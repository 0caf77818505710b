/*
 * Null-tolerant helpers for arrays and collections. The emptiness checks treat null like length
 * zero, and the array-to-list copies return an empty list for null or empty input. The converters
 * turn Object arrays of mixed boxed numbers or numeric strings into primitive long or int arrays.
 */
package com.nd.smartcan.commons.util.language;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 集合类常用方法
 *
 */
public class CollectionUtils {

	/**
	 * 判断数组是否为空
	 *
	 * @param dc
	 *            数组
	 * @return 数组为NULL或长度为0返回true
	 */
	static public <T> boolean isEmpty(T[] dc) {
		return dc == null || dc.length == 0;
	}
	/**
	 * 判断char数组是否为空
	 */
	public static boolean isEmpty(char []c){
		return c == null || c.length == 0;
	}
	/**
	 * 判断int数组是否为空
	 */
	public static boolean isEmpty(int []c){
		return c == null || c.length == 0;
	}
	/**
	 * 判断byte数组是否为空
	 */
	public static boolean isEmpty(byte []c){
		return c == null || c.length == 0;
	}

	/**
	 * 判断long数组是否为空
	 */
	public static boolean isEmpty(long []c){
		return c == null || c.length == 0;
	}

	/**
	 * 判断集合是否为空
	 * <ul><li>集合为NULL或集合元素个数为0返回true</li>
	 * <li>集合不为空返回false</li></ul>
	 *
	 * @param c
	 *            集合
	 * @return 集合是否为空
	 */
	static public <T> boolean isEmpty(Collection<T> c) {
		return c == null || c.size() == 0;
	}

	/**
	 * 数组转为列表
	 *
	 * @return 对应的列表
	 */
	public static <T> List<T> arrayToList(T[] array) {
		List<T> list = new ArrayList<T>();
		// A fresh mutable ArrayList is returned even for null input, so callers may add to it.
		if (array == null || array.length == 0) return list;
		for (T t : array)
			list.add(t);
		return list;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] listToArray(List<T> list, T[] t) {
		// A null template yields null. An empty or null list returns a new zero-length array of
		// the template's component type. A non-empty list goes through List.toArray, which fills
		// the template only if it is large enough and otherwise allocates a new array.
		if (t == null) return null;
		return (list == null || list.size() == 0)
				? (T[]) Array.newInstance(t.getClass()
						.getComponentType(), 0) : list.toArray(t);
	}

	/**
	 * 长型数组转为列表
	 *
	 * @param array 数组
	 * @return 对应的列表
	 */
	public static List<Long> longArrayToList(long[] array) {
		List<Long> list = new ArrayList<Long>();
		if (array == null || array.length == 0) return list;
		for (long t : array)
			list.add(t);
		return list;
	}

	/**
	 * 整型数组转为列表
	 *
	 * @param array 数组
	 * @return 对应的列表
	 */
	public static List<Integer> intArrayToList(int[] array) {
		List<Integer> list = new ArrayList<Integer>();
		if (array == null || array.length == 0) return list;
		for (int t : array)
			list.add(t);
		return list;
	}
	
	/**
	 * 数值型数组转为列表
	 *
	 * @param array 数组
	 * @return 对应的列表
	 */
	public static List<Double> doubleArrayToList(double[] array) {
		List<Double> list = new ArrayList<Double>();
		if (array == null || array.length == 0) return list;
		for (double t : array)
			list.add(t);
		return list;
	}

	/**
	 * Each element is converted according to its runtime type, and elements of any other type,
	 * including null, leave 0 in their slot. Double and Float values truncate toward zero, so 2.9
	 * becomes 2. A non-numeric String makes Long.parseLong throw NumberFormatException.
	 */
	public static long[] objectArrayToLongArray(Object[] array) {
		if (array == null || array.length == 0){
			return new long[0];
		}
		long[] newArr = new long[array.length];
		for(int i=0;i<array.length;i++){
			if (array[i] instanceof Long){
				newArr[i] = (Long) array[i];
			}else if (array[i] instanceof Double){
				newArr[i] = ((Double) array[i]).longValue();
			}else if (array[i] instanceof Float){
				newArr[i] = ((Float) array[i]).longValue();
			}else if (array[i] instanceof String){
				newArr[i] = Long.parseLong((String) array[i]);
			}else if (array[i] instanceof Integer){
				newArr[i] = ((Integer)array[i]).intValue();
			}
		}
		return newArr;
	}

	/**
	 * Uses the same dispatch as objectArrayToLongArray but narrows to int. A Long keeps only its
	 * low 32 bits, so 4294967297L becomes 1. Double or Float values beyond the int range clamp to
	 * Integer.MAX_VALUE or Integer.MIN_VALUE.
	 */
	public static int[] objectArrayToIntArray(Object[] array) {
		if (array == null || array.length == 0){
			return new int[0];
		}
		int[] newArr = new int[array.length];
		for(int i=0;i<array.length;i++){
			if (array[i] instanceof Long){
				newArr[i] = ((Long) array[i]).intValue();
			}else if (array[i] instanceof Integer){
				newArr[i] = ((Integer) array[i]).intValue();
			}else if (array[i] instanceof Double){
				newArr[i] = ((Double) array[i]).intValue();
			}else if (array[i] instanceof Float){
				newArr[i] = ((Float) array[i]).intValue();
			}else if (array[i] instanceof String){
				newArr[i] = Integer.parseInt((String) array[i]);
			}
		}
		return newArr;
	}
}
