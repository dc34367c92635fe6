package com.syrovia.common;

import java.util.Collection;
import java.util.Map;

/**
 * 集合工具类
 *
 */
public class CollectionUtil {

	/**
	 * 判断集合数据是否为空
	 * @param data 集合对象
	 * @return
	 * true - 集合为空 </br>
	 * false - 集合不为空
	 */
	public static boolean isCollectionEmpty(Collection<?> data) {
		// A null collection counts as empty, so callers need no separate null check.
		return data == null || data.size() <= 0;
	}

	/**
	 * 判断MAP是否为空
	 * @param mData MAP集合对象
	 * @return
	 * true - 集合为空 </br>
	 * false - 集合不为空
	 */
	public static boolean isMapEmpty(Map<?, ?> mData) {
		// Same rule for maps: null counts as empty.
		return mData == null || mData.size() <= 0;
	}

}
