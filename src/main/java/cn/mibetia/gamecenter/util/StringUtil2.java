/*
 * Treats null, empty and whitespace-only strings as empty.
 */
package cn.mibetia.gamecenter.util;

/**
 * 字符串工具
 */
public class StringUtil2 {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

}
