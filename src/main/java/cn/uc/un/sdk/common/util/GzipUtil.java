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

    public static String compress(String string) {
        if (!StringUtil.isNullOrEmpty(string)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gZIPOutputStream = null;
            try {
                gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                gZIPOutputStream.write(string.getBytes());
                gZIPOutputStream.close();
                string = Base64Codec.encode(byteArrayOutputStream.toByteArray());
                return string;
            }
            catch (IOException iOException) {
                SDKLogger.error(TAG, "compress", "", "\u65e5\u5fd7\u6587\u4ef6\u538b\u7f29\u52a0\u5bc6\u8fc7\u7a0b\u4e2d\u51fa\u9519", iOException, ErrorLogConst.ERROR_LEVEL_WARNING);
            }
            finally {
                try {
                    byteArrayOutputStream.close();
                }
                catch (IOException iOException) {
                    SDKLogger.error(TAG, "compress", "", "\u65e5\u5fd7\u6587\u4ef6\u538b\u7f29\u52a0\u5bc6\u8fc7\u7a0b\u4e2d\u51fa\u9519", iOException, ErrorLogConst.ERROR_LEVEL_WARNING);
                }
            }
            return null;
        }
        return string;
    }

    public static String uncompress(String string) {
        if (string == null) return null;
        if (string.length() == 0) return string;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(Base64Codec.decode(string));
            GZIPInputStream gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
            byte[] byArray = new byte[256];
            do {
                int n;
                if ((n = gZIPInputStream.read(byArray)) < 0) return byteArrayOutputStream.toString();
                byteArrayOutputStream.write(byArray, 0, n);
            } while (true);
        }
        catch (Exception exception) {
            SDKLogger.error(TAG, "uncompress", "resource", string, null, ErrorLogConst.ERROR_LEVEL_ERR);
        }
        return null;
    }
}
