/*
 * Sends a signed JSON body to the SDK server and turns the reply into a Response2. post builds the
 * signed body and a fresh worker. syncPostInternal picks the target URL and guards against an
 * empty one. doPost runs the wire steps: encrypt, gzip, send through HttpSender, un-gzip, check
 * the cipher marker, then decrypt and parse through ResponseFactory. A reply without that marker
 * is retried once unless it matches one of the logged cases, and failures caught while sending end
 * in ResponseFactory's network-error response.
 */
package cn.uc.un.sdk.common.http;

import android.content.Context;
import android.util.Log;

import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.http.response.ResponseFactory;
import cn.uc.un.sdk.common.http.request.CallerInfo;
import cn.uc.un.sdk.common.http.request.Response2;
import cn.uc.un.sdk.common.http.request.SignedRequest;
import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.common.log.constant.ErrorLogConst;
import cn.uc.un.sdk.common.util.GzipUtil;
import cn.uc.un.sdk.common.util.HashUtil;
import cn.uc.un.sdk.common.util.StreamCipher;
import cn.uc.un.sdk.common.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * 对应 SdkHttpWorker
 * 发送HTTP请求和处理响应的工作者
 */
public class HttpWorker {

    private static final String TAG = HttpWorker.class.getSimpleName();
    /**
     * Created in the constructor and set to null in syncPostInternal after a reply is parsed, so
     * later calls on the same instance reach doPost with no sender; post makes a new worker for
     * each call.
     */
    private HttpSender sender = null;

    public HttpWorker(Context context) {
        this.sender = new HttpSender(context);
    }

    /**
     * Synchronized on this instance, so it only serializes calls that share one worker. A null or
     * empty url falls back to service; post passes null, so the full address it puts in service is
     * used as both the target and the service label.
     */
    private synchronized Response2 syncPostInternal(String url, String body, String service) {
        SDKLogger.statCost("SdkHttpWorker", "syncPostInternal", "enter", "");
        if (StringUtil.isNullOrEmpty(url)) {
            url = service;
        }
        String requestInfo = " url=" + url + ",service=" + service;
        String errorMsg = requestInfo + ",errorMsg=";

        Response2 responseObject;
        if (StringUtil.isNullOrEmpty(url)) {
            SDKLogger.error(TAG, "syncPostInternal", "INNER",
                    "error:" + errorMsg + ",请求sdkserver的url为空!!! "
                    , null, ErrorLogConst.ERROR_LEVEL_ERR);
            SDKLogger.statCost(TAG, "syncPostInternal", "time",
                    "Service:" + service + ",请求sdkserver的url为空!");
            // With no address at all, nothing is sent and the caller gets the standard
            // network-error response.
            responseObject = ResponseFactory.createErrorResponse(service);
        } else {
            // response是解密后的实体，传输是加密的
            responseObject = doPost(url, body, service, true);
            if (responseObject == null) {
                responseObject = ResponseFactory.createErrorResponse(service);
            } else {
                // Dropped once a response comes back, so this worker is not meant to send again.
                sender = null;
                SDKLogger.statCost("SdkHttpWorker", "syncPostInternal", "time", "Service:" + service);
            }
        }
        return responseObject;
    }

    /**
     * 发送请求，响应无法解析时重试一次
     */
    private Response2 doPost(String url, String body, String service, boolean isFirst) {
        Response2 responseObject = null;
        String requestInfo = " url=" + url + ",service=" + service;
        String errorMsg = requestInfo + ",errorMsg=";

        // The log copy masks each password value: {"password":"abc"} is logged as
        // {"password":"*"}. The lazy .*? stops at the first closing quote, so the fields after it
        // stay intact.
        String logContent = body;
        if (body.contains("\"password\":\"")) {
            logContent = body.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
        }
        SDKLogger.debug(TAG, "parsePost", "request:" + requestInfo + ",content=" + logContent);
        byte[] encodedBytes = null;

        try {
            // Only the exception message is logged here and execution continues with whatever
            // encodedBytes holds.
            encodedBytes = HashUtil.encryptToBytes(body);
            Log.d("debug message", Integer.toString(encodedBytes.length));
        } catch (Exception e) {
            Log.e("encode excepiton", e.getMessage());
        }


        byte[] bytesCopy = Arrays.copyOf(encodedBytes, encodedBytes.length);
        String dataString = null;
        try {
            // ISO-8859-1 maps each byte 0-255 to exactly one char and back, so the encrypted bytes
            // pass unchanged into the String that GzipUtil.compress takes.
            dataString = GzipUtil.compress(new String(bytesCopy, "ISO-8859-1"));

        } catch (UnsupportedEncodingException e) {
            Log.e("encode excepiton", e.getMessage());
        }

        // getBytes() with no argument uses the platform default charset for the compressed text
        // sent on the wire.
        byte[] dataBytes = dataString.getBytes();


        byte[] rtn;
        try {
            rtn = sender.post(url, dataBytes);
            // The reply is read as UTF-8 text, un-gzipped, and turned back into raw bytes with
            // ISO-8859-1, the reverse of the request encoding.
            byte[] newData = GzipUtil.uncompress(new String(rtn, "UTF-8")).getBytes("ISO-8859-1");
            // Read after post, so the error code belongs to this request.
            int respErrorCode = sender.getErrorCode();
            // Replies without the StreamCipher marker cannot be decrypted and are sorted below;
            // marked replies go straight to decryption and parsing.
            if (!StreamCipher.isEncrypted(newData)) {
                errorMsg = requestInfo + ",responseCode=" + respErrorCode + ",errorMsg=";
                // Error code 5100010 from the sender is only logged at debug level and not
                // retried.
                if (respErrorCode == 5100010) {
                    SDKLogger.debug(TAG, "parsePost", errorMsg + "client not network"
                            + ",content=" + (newData != null ? new String(newData) : null));
                } else {
                    String check = new String(newData).toLowerCase();
                    if (check != null) {
                        // HTML or XML text that mentions wlan or "authentication is required" is
                        // only logged. Any other markup page, and any non-markup text, gets one
                        // retry.
                        if (check.indexOf("<html") != -1 || check.indexOf("<?xml") != -1) {
                            if (check.indexOf("wlan") != -1) {
                                // wlan目前简单处理
                                SDKLogger.debug(TAG, "parsePost", errorMsg + "response m9decode failed" +
                                        "，category = wlan" + "， content=" + (newData != null ? new String(newData) : null));
                            } else if (check.indexOf("authentication is required") != -1) {
                                // 需要认证了
                                SDKLogger.debug(TAG, "parsePost", errorMsg + "response m9decode failed" +
                                        "，category = Authentication is required" + "， content=" + (newData != null ? new String(newData) : null));
                            } else if (isFirst) {
                                // 再来一次
                                SDKLogger.debug(TAG, "parsePost", errorMsg + "response m9decode failed" +
                                        ",content=" + (newData != null ? new String(newData) : null));
                                // The recursive call passes isFirst false, which caps the attempts
                                // at two. Its result, an error response included, becomes the
                                // result of this call.
                                responseObject = doPost(url, body, service, false);
                            } else {
                                // 这里可以关注不能解析的响应实体
                                SDKLogger.error(TAG, "parsePost", "network", errorMsg + "response m9decode failed" +
                                                ",content=" + (newData != null ? new String(newData) : null)
                                        , null, ErrorLogConst.ERROR_LEVEL_ERR
                                );
                            }
                        } else if (isFirst) {
                            // 再来一次
                            SDKLogger.debug(TAG, "parsePost", errorMsg + "response m9decode failed" +
                                    ",content=" + (newData != null ? new String(newData) : null));
                            responseObject = doPost(url, body, service, false);
                        } else {
                            // 这里可以关注不能解析的响应实体
                            SDKLogger.error(TAG, "parsePost", "network", errorMsg + "response m9decode failed" +
                                            ",content=" + (newData != null ? new String(newData) : null)
                                    , null, ErrorLogConst.ERROR_LEVEL_ERR
                            );
                        }
                    }
                }
            } else {
                // The decrypted JSON is masked the same way as the request before it is logged.
                String tempData = HashUtil.decryptToString(newData);

                String logResult = tempData;
                if (tempData.contains("\"password\":\"")) {
                    logResult = tempData.replaceAll("\"password\":\".*?\"", "\"password\":\"*\"");
                }

                SDKLogger.debug(TAG, "parsePost", "response:" + requestInfo + ",content=" + logResult);
                // parseResponse returns null for empty text or invalid JSON, and the fallback at
                // the end of this method turns that null into an error response.
                responseObject = ResponseFactory.parseResponse(service, tempData);
            }
        } catch (ConnectTimeoutException cte) {
            SDKLogger.warn(TAG, "parsePost", errorMsg + cte.getMessage());
        } catch (ClientProtocolException cpe) {
            SDKLogger.warn(TAG, "parsePost", errorMsg + cpe.getMessage());
        } catch (IOException ioe) {
            SDKLogger.warn(TAG, "parsePost", errorMsg + ioe.getMessage());
        } catch (IllegalStateException illegalStateExp) {
            SDKLogger.error(TAG, "parsePost", "network", errorMsg + illegalStateExp.getMessage()
                    , illegalStateExp, ErrorLogConst.ERROR_LEVEL_ERR);
        } catch (Exception e) {
            SDKLogger.error(TAG, "parsePost", "network", errorMsg + e.getMessage()
                    , e, ErrorLogConst.ERROR_LEVEL_ERR);
        }
        // The error response carries state code 5100000 and no data.
        if (responseObject == null) {
            responseObject = ResponseFactory.createErrorResponse(service);
        }
        return responseObject;
    }


    /**
     * 注意该请求为同步请求
     *
     * @param body    请求的实体
     */
    public static Response2 post(String url, JSONObject body, Context context) {
        // Blocks the calling thread for the whole round trip, including any retry.
        CallerInfo info = AppCommonConfig.getSdkServerClientParams();
        String secretKey = AppCommonConfig.getSdkServerSerectKey();
        // The relative url is appended to the configured domain, so domain + "/x" becomes the full
        // address.
        url = AppCommonConfig.getSdkServerDomain() + url;
        // The signature is computed once here, from the caller name, the body data and the secret
        // key.
        SignedRequest signedRequest = new SignedRequest(url, info, body, secretKey);
        HttpWorker worker = new HttpWorker(context);
        return worker.syncPostInternal(null, signedRequest.toString(), url);
    }

}
