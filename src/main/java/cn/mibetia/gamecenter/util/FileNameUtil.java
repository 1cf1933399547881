/*
 * Derives a name from a download URL by taking the last path segment, dropping any query string
 * and a trailing ".apk".
 */
package cn.mibetia.gamecenter.util;

/**
 * 由下载地址得到不带后缀的文件名
 */
public class FileNameUtil {

	public static String fromUrl(String url) {
		String name = url.substring(url.lastIndexOf("/") + 1);
		int query = name.indexOf('?');
		if (query >= 0)
			name = name.substring(0, query);
		if (name.endsWith(".apk"))
			name = name.substring(0, name.length() - 4);
		return StringUtil2.isEmpty(name) ? HashUtil.hash(url) : name;
	}

}
