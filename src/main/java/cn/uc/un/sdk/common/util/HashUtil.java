/*
 * Holds digest helpers and the key path for StreamCipher. md5File opens a file and hands the
 * stream to digestStream, which feeds it to a MessageDigest in 1024-byte chunks and hex-encodes
 * the result with toHex; md5 digests a string's bytes and hex-encodes them inline. encryptToBytes
 * and decryptToString each turn a sixteen-segment key table into sixteen ints through buildKey and
 * pass them to StreamCipher.
 */
package cn.uc.un.sdk.common.util;

import android.util.Log;

import cn.uc.un.sdk.common.log.SDKLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要与加解密工具
 */
public class HashUtil {
    private static final String TAG = HashUtil.class.getSimpleName();
	// 解密密钥分段
	private static final String[] decryptKey = new String[]{"", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "" };
	// 加密密钥分段
	private static final String[] encryptKey = new String[]{"", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "" };

	/**
	 * 文件摘要值
	 * 
	 * @param outlog
	 *            文件
	 * @return 文件的摘要值
	 */
	public static String md5File(File outlog) {
		// Any exception while opening or reading is printed and leaves null as the result; the
		// stream is closed in finally whether or not hashing succeeded.
		FileInputStream logFis = null;
		String apkHash = null;
		try {
			logFis = new FileInputStream(outlog);
			apkHash = digestStream(logFis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (logFis != null) {
				try {
					logFis.close();
				} catch (IOException e) {
					Log.e("", e.getMessage());
				}
			}
		}

		return apkHash;
	}

	/**
	 * 计算流的摘要值
	 * 
	 * @param is
	 *            输入流
	 * @return 流的摘要值
	 */
	private static String digestStream(InputStream is) {
		// Reads until read returns zero or a negative count, and updates the digest with only the
		// l bytes actually filled, so a short final chunk adds no stale buffer bytes.
		try {
			int l = 0;
			byte[] buff = new byte[1024];
			MessageDigest alga = MessageDigest.getInstance("");
			do {
				if ((l = is.read(buff)) > 0) {
					alga.update(buff, 0, l);
				} else {
					break;
				}
			} while (true);

			return toHex(alga.digest());
			
		} catch (Exception e) {
            SDKLogger.warn(TAG, "", e.getMessage());
			return null;
		}
	}

	/**
	 * 计算字符串的摘要值
	 * 
	 * @param s
	 * @return
	 */
	public static String md5(String s) {
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("");
			StringBuilder sb = new StringBuilder();
			digest.reset();
			digest.update(s.getBytes());
			byte[] md5 = digest.digest();
			sb.setLength(0);
			// Each byte is masked to 0–255 and padded to two hex digits, so 0x0A gives "0a" rather
			// than "a" and the text is twice the digest length.
			for (int i = 0; i < md5.length; ++i) {
				int a = md5[i] & 0xFF;
				if (a < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(a));
			}
			return sb.toString();

		} catch (NoSuchAlgorithmException e) {
            SDKLogger.warn(TAG, "", e.getMessage());
		}
		// Returned only when the algorithm lookup fails, so callers get an empty string rather
		// than null.
		return "";
	}

	/**
	 * 解密混淆数据
	 * 
	 * @param s
	 * @param u
	 * @return
	 */
	public static String decodeXor(String s, final String u) {
		// Each group of four characters in s is parsed as a decimal number and XORed with the next
		// character of u, cycling back to u's start; s "00650066" with u " " (32) gives 65^32=97
		// 'a' and 66^32=98 'b', so "ab". Characters beyond the last full group of four are
		// ignored.
		char[] buf = new char[s.length() / 4];
		int pos = 0;
		for (int p = 0; p < s.length() / 4; ++p) {
			if (pos == u.length())
				pos = 0;
			int x = Integer.parseInt(s.substring(4 * p, 4 * p + 4));
			buf[p] = (char) (((char) x) ^ u.charAt(pos));
			++pos;
		}
		String result = "";
		for (int p = 0; p < s.length() / 4; ++p) {
			result += buf[p];
		}
		return result;
	}

	/**
	 * Yields one int per key segment, in the same order: each segment goes through decodeXor, gets
	 * the fixed prefix, is Base64-decoded, and its first four bytes are packed by bytesToInt.
	 */
	private static int[] buildKey(String[] key) {
		int[] ba = new int[key.length];
		for (int i = 0; i < key.length; ++i) {
			String s = decodeXor( "" + key[i] , "");
			s = "AAAA" + s + "";
			byte[] ds = null;
			try {
				ds = Base64Codec.decode(s);
			} catch (UtilException e) {
                SDKLogger.warn(TAG, "", "", e);
			}
			ba[i] = bytesToInt(ds);
		}
		return ba;
	}

	/**
	 * 字节流转String值
	 * 
	 * @param data
	 *            字节流数组
	 * @return 对应的String
	 */
	private static String toHex(byte[] data) {
		// Writes the high nibble and then the low nibble of each byte as indexes into hexDigits,
		// giving two characters per input byte.
		char hexDigits[] = "".toCharArray();
		int l = data.length;
		char out[] = new char[l << 1];
		// two characters form the hex value.
		for (int i = 0, j = 0; i < l; i++) {
			out[j++] = hexDigits[(0xF0 & data[i]) >>> 4];
			out[j++] = hexDigits[0x0F & data[i]];
		}
		return new String(out);
	}

	/**
	 * 解密字节流为字符串
	 * 
	 * @param data
	 *            字节流
	 * @return 对应的字符串
	 */
	public static String decryptToString(byte[] data) {
		// StreamCipher.decrypt works in place, so data is overwritten with plaintext; the string
		// then skips the 8 header bytes and drops the 2 checksum bytes, so a 13-byte input yields
		// 3 payload bytes.
		StreamCipher.decrypt(data, buildKey(decryptKey));
		return new String(data, 8, data.length - 10);
	}

	/**
	 * 加密到字节流
	 * 
	 * @param input
	 *            要加密的字符串
	 * @return 加密后的字节流
	 */
	public static byte[] encryptToBytes(String input) {
		// StreamCipher stores the 5 as the header's type byte; the returned array is 10 bytes
		// longer than the input bytes.
		return StreamCipher.encrypt(5, input.getBytes(), buildKey(encryptKey));
	}

	private static int bytesToInt(byte[] ds) {
		int rc = 0;
		for (int i = 0; i < 4; ++i) {
			// Packs the first four bytes big-endian, each masked to 0–255 to undo sign extension,
			// so {0x01,0x02,0x03,(byte)0xFF} gives 0x010203FF.
			rc = rc << 8 | (ds[i] & 255);
		}
		return rc;
	}

}
