package com.syrovia.common;

/**
 * CompareUtil: 比较工具类
 *
 */
public class CompareUtil {

	/**
	 * 比较两个long类型数据大小</br>
	 * object1大于object2返回1</br>
	 * object1小于object2返回-1</br>
	 * object1等于object2返回0
	 * @param object1 比较的数据
	 * @param object2 比较的数据
	 * @return
	 */
	public static int compareLong(long object1, long object2) {
		// Gives the sign of the difference as 1, -1 or 0.
		if (object1 > object2) {
			return 1;
		} else if (object1 < object2) {
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * 比较两个float类型数据大小
	 * @param object1 leftData
	 * @param object2 rightData
	 * @return
	 */
	public static int compareFloat(float object1, float object2) {
		// If either value is NaN, both tests are false and 0 is returned.
		if ((object1 - object2) > 0) {
			return 1;
		} else if ((object1 - object2) < 0) {
			return -1;
		} else {
			return 0;
		}
	}
}
