/*
 * Converts text to and from a gzip-compressed, Base64-encoded string. compress gzips the text's
 * bytes in the platform default charset and then Base64-encodes them, and uncompress reverses both
 * steps. Errors are logged through SDKLogger and come back as a null result.
 */
package cn.uc.un.sdk.common.util;

import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.common.log.constant.ErrorLogConst;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {
    private static final String TAG = GzipUtil.class.getSimpleName();

    public static String compress(String text) {
        // Null or empty input is returned unchanged, with no compression.
        if (!StringUtil.isNullOrEmpty(text)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOut = null;
            try {
                gzipOut = new GZIPOutputStream(byteArrayOutputStream);
                gzipOut.write(text.getBytes());
                // Closing the gzip stream before reading the buffer flushes the last compressed
                // block and the trailer; reading it first would give truncated output.
                gzipOut.close();
                text = Base64Codec.encode(byteArrayOutputStream.toByteArray());
                return text;
            }
            catch (IOException e) {
                SDKLogger.error(TAG, "compress", "", "\u65e5\u5fd7\u6587\u4ef6\u538b\u7f29\u52a0\u5bc6\u8fc7\u7a0b\u4e2d\u51fa\u9519", e, ErrorLogConst.ERROR_LEVEL_WARNING);
            }
            finally {
                try {
                    byteArrayOutputStream.close();
                }
                catch (IOException e) {
                    SDKLogger.error(TAG, "compress", "", "\u65e5\u5fd7\u6587\u4ef6\u538b\u7f29\u52a0\u5bc6\u8fc7\u7a0b\u4e2d\u51fa\u9519", e, ErrorLogConst.ERROR_LEVEL_WARNING);
                }
            }
            // Reached only after an IOException, so a failure yields null rather than the original
            // text.
            return null;
        }
        return text;
    }

    public static String uncompress(String text) {
        if (text == null) return null;
        // Empty input is returned as is, with no Base64 or gzip parsing.
        if (text.length() == 0) return text;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64Codec.decode(text));
            GZIPInputStream gzipIn = new GZIPInputStream(byteArrayInputStream);
            // Reads decompressed bytes in 256-byte chunks until read returns a negative count at
            // end of stream, then converts the collected bytes with the platform default charset.
            byte[] buffer = new byte[256];
            do {
                int count;
                if ((count = gzipIn.read(buffer)) < 0) return byteArrayOutputStream.toString();
                byteArrayOutputStream.write(buffer, 0, count);
            } while (true);
        }
        catch (Exception exception) {
            // Any exception, such as invalid Base64 or data that is not gzip, is logged together
            // with the input text and ends in a null return.
            SDKLogger.error(TAG, "uncompress", "resource", text, null, ErrorLogConst.ERROR_LEVEL_ERR);
        }
        return null;
    }
}
