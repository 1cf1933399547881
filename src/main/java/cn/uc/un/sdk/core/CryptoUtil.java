/*
 * Turns a hex-encoded secret into plain text. hexToBytes decodes the hex, decryptDes runs
 * DES/ECB/PKCS5 decryption with the class's built-in key, and secretToPlain chains the two and
 * strips fixed-width padding from both ends. Every failure is logged and turned into null or an
 * empty string rather than thrown.
 */
package cn.uc.un.sdk.core;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Profile密钥解析工具类
 */
public class CryptoUtil {
	
    /**
     * 解密用des key，十六进制格式
     */
    private static String mDesKey = "REPLACE_WITH_DES_KEY_HEX";
    /**
     * 解密结果首尾填充长度的参照串
     */
    private static String mSecretKey = "a0b1cc54d9905977e534d9868420213e";
	
    /**
     * hexStr转byte数组
     * @param hexStr
     * @return
     */
    public static byte[] hexToBytes(String hexStr) {
        byte [] hexbytes;
        if (hexStr == null || hexStr.length() == 0) {
            return null;
        }
        // An odd-length string gets a leading zero, so "abc" becomes "0abc" and decodes to 0x0a,
        // 0xbc.
        if ((hexStr.length() % 2) != 0) {
            Log.w("hexString2Byte", "amount of hex digits in `hexString` not a even");
            hexStr = new String("0" + hexStr);
        }
        hexbytes =  new byte[ hexStr.length() / 2 ];

        int idx = 0;    // index into `hexbytes`
        // On a non-hex pair the loop stops but the array is still returned, with that byte and all
        // bytes after it left at zero.
        try {
            for ( ; idx < hexStr.length() / 2; ++ idx ) {
                String curHex = hexStr.substring(idx * 2, idx * 2 + 2);
                Integer curNum = Integer.valueOf(curHex, 16);
                int curNumInt = curNum.intValue();
                byte curByte = (byte)((curNumInt) & 0xFF);

                hexbytes[idx] = curByte;
            }
        } catch (java.lang.NumberFormatException e) {
			// 忽略异常
        }

        return hexbytes;
    }

    /**
     * protile解密，用 des key
     * @param byteArr
     * @return
     */
    public static byte[] decryptDes(byte[] byteArr)
    {
    	byte[] result = null;
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            byte[] rawKey = hexToBytes(mDesKey);
            // hexToBytes returns null only for a null or empty key string; in that case decryption
            // is skipped and null is returned.
            if (rawKey == null) {
                Log.e("Decrypt" , "generateKey return null rawKey");
            } else {
                SecretKey key = keyFactory.generateSecret(new DESKeySpec(rawKey));
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                result = cipher.doFinal(byteArr);
            }
        } catch (Exception e) {
        	Log.e("Decrypt" , "failed with exception", e);
        }
        return result;
    }
    
    /**
     * 解析protile中密钥
     * @param secretKey 密钥，hex码
     * @return des key
     */
    public static String secretToPlain(String secretKey)
    {
    	String key = "";
        try {
            // Step 1, check input
            if (secretKey == null || secretKey.isEmpty()) {
                Log.e("SecretKeyParser", "null/empty input");
            } else {
                    // Step 2, trim trailing white space
            	secretKey = secretKey.trim();

                    // Step 3, hex -> bytes
                byte[] src = hexToBytes(secretKey);

                    // Step 4, do decrypt
                byte[] result = decryptDes(src);
                // If decryption failed, the result is null and this constructor throws, so the
                // catch below returns an empty string.
                key = new String(result, "UTF-8");

                    // Step 5, drop padding
                int padLen = mSecretKey.length()/2;
                // Half the reference string's length is cut from the front and the rest from the
                // end. With its 32 characters that is 16 and 16, so a 40-character plaintext keeps
                // characters 16 to 23. A shorter plaintext makes substring throw, which yields an
                // empty string.
                key = key.substring(padLen, key.length() - (mSecretKey.length() - padLen));
            }
        } catch(Exception e) {
            Log.e("secret2Plain", "failed with exception", e);
            key = "";
        }
        return key;
	}
}
