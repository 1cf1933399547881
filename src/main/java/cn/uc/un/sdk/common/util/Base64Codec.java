/*
 * Base64 helpers on android.util.Base64.
 */
package cn.uc.un.sdk.common.util;

import android.util.Base64;

/**
 * Base64编码与解码
 */
public class Base64Codec {

    public static String encode(byte[] data) {
        // NO_WRAP keeps the whole output on one line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String s) throws UtilException {
        try {
            // DEFAULT decoding accepts input that contains line breaks.
            return Base64.decode(s, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Malformed input is reported as UtilException carrying the original message.
            throw new UtilException(e.getMessage());
        }
    }
}
