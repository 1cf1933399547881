/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters.
 */
package cn.mibetia.gamecenter.util;

import java.security.MessageDigest;

/**
 * MD5摘要，32位小写十六进制
 */
public class HashUtil {

	public static String hash(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The & 0xff turns a signed byte into 0..255, so -1 prints as "ff" rather than a
				// negative value; %02x keeps leading zeros such as "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The fallback is a decimal hashCode, not hex, so its format differs from the normal
			// result.
			return String.valueOf(str.hashCode());
		}
	}

}
