/*
 * Sends a POST with a byte body and returns the response body as bytes, choosing HttpURLConnection
 * or Apache HttpClient from the API level and whether the APN needs a proxy. Each path first
 * checks network availability, applies a timeout and proxy taken from APNUtil, sends the request,
 * then in finally records either the HTTP status or an internal code into errorCode and clears
 * per-request state. Callers read getErrorCode after post to tell an HTTP status from the
 * no-network, no-response and aborted outcomes. errorCode, statusCode, connection, httpClient and
 * the abort flag are instance fields, so each post overwrites the previous call's results.
 */
package cn.uc.un.sdk.common.http;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.common.util.APNUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 请求发送者
 * 
 */
public class HttpSender {
    /** TAG. */
    private static final String TAG = HttpSender.class.getSimpleName();

    /**
     * One shared instance for all clients; it is installed on every https socket factory that
     * createHttpClient builds.
     */
    private static X509HostnameVerifier hostnameVerifier = new TrustAllHostnameVerifier();

    /** 异常状态码 */
    private int errorCode;

    /** 应用的Context. */
    private Context context = null;

    /** The proxy url. */
    private String proxyUrl = null;

    /** HTTP的返回状态码 */
    private int statusCode = -1;

    /**
     * Holds the open connection only during postWithUrlConnection; both post paths reset it to
     * null in finally.
     */
    private HttpURLConnection connection = null;

    /**
     * Created anew for each postWithHttpClient call and shut down and cleared in its finally
     * block.
     */
    private HttpClient httpClient = null;

    /**
     * Set only by the no-argument constructor, from APNUtil's default proxy host.
     */
    private HttpHost proxyHost;
    
    /** 中止标记*/
    private boolean abortRequested = false;

    /**
     * Gets the timeout period.
     * 
     * @param context the context
     * @return the timeout
     */
    private static int getTimeout(final Context context) {
        // Returns 31000 ms when the APN needs a proxy, else 30000 ms; both paths use it for the
        // connect timeout and the read timeout.
        return APNUtil.needSetProxy(context) ? 31000 : 30000;
    }

    /**
     * 构造函数，使用AppContext.applicationContext
     */
    public HttpSender() {
        // AppContext.applicationContext must already be set, since it is stored here and passed
        // straight to APNUtil.
        this.context = AppContext.applicationContext;
        this.proxyHost = APNUtil.getDefaultProxyHost(context);
    }

    /**
     * Construct a prepared request object.
     * 
     * @param context 拥有Application的Context
     */
    public HttpSender(Context context) {
        // Keeps the application context of the given one; proxyHost stays null with this
        // constructor.
        this.context = context.getApplicationContext();
    }

    /**
     * 创建HttpClient
     * 
     * @param context the context
     * @param userAgent the user agent
     * @return the default http client
     */
    private static DefaultHttpClient createHttpClient(final Context context, final String userAgent) {

        // http is mapped to the plain socket factory on port 80; https is added below only if its
        // factory can be built.
        final SchemeRegistry supportedSchemes = new SchemeRegistry();
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // If keystore or factory creation throws, the stack trace is printed and the client is
        // still built, but with only the http scheme registered, so https URLs have no route.
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) creates an empty keystore; the TrustingSocketFactory built from it
            // does its TLS through its own context, which checks certificates with the platform
            // default trust manager.
            trustStore.load(null, null);
            SSLSocketFactory sf = new TrustingSocketFactory(trustStore);
            sf.setHostnameVerifier(hostnameVerifier);
            supportedSchemes.register(new Scheme("https", sf, 443));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same params object goes to the connection manager and the client, so the user agent
        // and timeouts set below apply to both.
        final HttpParams httpParameters = new BasicHttpParams();
        final ThreadSafeClientConnManager tm = new ThreadSafeClientConnManager(httpParameters,
                supportedSchemes);

        // An empty user agent leaves the library default in place; the argument must not be null,
        // since its length is read. postWithHttpClient passes "SdkClient".
        if (userAgent.length() > 0) {
            httpParameters.setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
        }

        int timeout = getTimeout(context);
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeout); // 设置连接超时
        HttpConnectionParams.setSoTimeout(httpParameters, timeout); // 设置等待数据超时

        final DefaultHttpClient client = new DefaultHttpClient(tm, httpParameters);

        applyProxy(client, context);

        client.addRequestInterceptor(new RequestInterceptor());
        client.addResponseInterceptor(new ResponseInterceptor());

        return client;
    }

    /**
     * 设置代理.
     * 
     * @param client the client
     * @param context the context
     */
    private static void applyProxy(DefaultHttpClient client, Context context) {

        // A proxy is set only when the APN needs one and a proxy IP is known; otherwise the client
        // connects directly.
        if (APNUtil.needSetProxy(context)) {
            String proxyip = APNUtil.getApnProxyIP(context);
            if (proxyip != null) {
                int proxyport = APNUtil.getApnPortInt(context);
                HttpHost proxyHost = new HttpHost(proxyip, proxyport);
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
            }
        }
    }

    /**
     * Read all.
     * 
     * @param stream the stream
     * @return the byte[]
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private static byte[] readAll(final InputStream stream) throws IOException {
        // Reads in chunks of up to 1024 bytes until read returns -1, so the whole stream ends up
        // in memory; an empty stream gives a zero-length array.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        for (;;) {
            final int length = stream.read(buffer, 0, buffer.length);
            if (length == -1) {
                break;
            }
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    /**
     * 使用HttpClient访问
     * 
     * @param requestUrl 访问的路径
     * @param content 访问的正文数据
     * @return 正常情况下，返回的正文数据
     * @throws IOException 异常
     */
    private byte[] postWithHttpClient(final String requestUrl, final byte[] content)
            throws IOException {
        // Stays null when execute is skipped or throws; finally uses that to report 5100020
        // instead of a status.
        HttpResponse response = null;
        byte[] byteResponse = null;
        // 判断网络是否可用
        if (APNUtil.isNetworkAvailable(context)) {
            try {
                httpClient = createHttpClient(context, "SdkClient");
                HttpPost httpPost = new HttpPost(requestUrl);
                httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                ByteArrayEntity byteArrayEntity = new ByteArrayEntity(content);
                httpPost.setEntity(byteArrayEntity);
                // If an abort was already requested, no request is sent and finally reports
                // 5100040 with a null body.
                if (!abortRequested) {
                    response = httpClient.execute(httpPost);
                    byteResponse = EntityUtils.toByteArray(response.getEntity());
                }
            } catch (final ClientProtocolException e) {
                // Exceptions are swallowed only while an abort is requested; otherwise they are
                // rethrown after finally has set errorCode.
                if (abortRequested) {
                    SDKLogger.debug(TAG, "getBodyStrByPostHttpClient", "主动断开HTTP连接");
                    errorCode = 5100040;
                } else {
                    throw e;
                }
            } catch (final IOException e) {
                if (abortRequested) {
                    SDKLogger.debug(TAG, "getBodyStrByPostHttpClient", "主动断开HTTP连接");
                    errorCode = 5100040;
                } else {
                    throw e;
                }
            } finally {
                // Trace: a 200 reply gives errorCode and statusCode 200; if execute threw,
                // errorCode becomes 5100020; if an abort was requested, the check below then
                // overrides either case with 5100040 and drops the body.
                if (response != null) {
                    errorCode = response.getStatusLine().getStatusCode();
                    statusCode = errorCode;
                } else {
                    // 网络链接异常
                    errorCode = 5100020;
                }
                if (abortRequested) {
                    errorCode = 5100040;
                    byteResponse = null;
                }
                // Clearing the flag here means an abort only affects the request in progress, not
                // the next call.
                abortRequested = false;
                connection = null;
                // The connection manager belongs to this call's client alone, so shutting it down
                // frees every connection it opened.
                if (httpClient != null) {
                    // 当HTTP请求完成后，释放所有服务端连接
                    httpClient.getConnectionManager().shutdown();
                }
                httpClient = null;
            }
        } else {
            // 网络不可用
            errorCode = 5100010;
        }
        // null when the network is unavailable (errorCode 5100010), when the request was aborted,
        // or when execute was never reached.
        return byteResponse;
    }

    /**
     * 使用UrlConnection访问.
     * 
     * @param requestUrl 请求地址
     * @return byte[] 返回的正文数据
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private byte[] postWithUrlConnection(final String requestUrl, final byte[] content)
            throws IOException {
        byte[] byteResponse = null;
        // Same network gate as the HttpClient path: with no network nothing is opened and
        // errorCode becomes 5100010.
        if (APNUtil.isNetworkAvailable(context)) {
            // 创建连接连接
            try {
                connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                connection.setConnectTimeout(getTimeout(context)); // 设置连接超时
                connection.setReadTimeout(getTimeout(context)); // 设置等待数据超时
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setUseCaches(false);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                // This and the proxy settings below are process-wide system properties, so they
                // also affect other HttpURLConnection use in the process.
                System.setProperty("http.keepAlive", "false");
                // The proxy properties are cleared whenever no proxy IP applies, so a proxy set by
                // an earlier call does not stay in the properties.
                if (APNUtil.needSetProxy(context)) {
                    final String proxyip = APNUtil.getApnProxyIP(context);
                    if (proxyip != null) {
                        System.setProperty("http.proxyHost", proxyip);
                        System.setProperty("http.proxyPort",
                                String.valueOf(APNUtil.getApnPortInt(context)));
                    } else {
                        // 清理代理
                        System.clearProperty("http.proxyHost");
                        System.clearProperty("http.proxyPort");
                    }
                } else {
                    // 清理代理
                    System.clearProperty("http.proxyHost");
                    System.clearProperty("http.proxyPort");
                }
                // 连接
                connection.connect();
                // An abort requested before this point skips sending the body; finally then
                // reports 5100040.
                if (!abortRequested) {
                    final DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    try {
                        out.write(content);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    // The status is stored before the body is read; if getInputStream then throws
                    // for an error status, errorCode keeps that status and the IOException
                    // propagates unless an abort was requested.
                    errorCode = connection.getResponseCode(); // 得到返回码
                    Log.i("==============_responseCode",Integer.toString(errorCode));
                    statusCode = errorCode;
                    final InputStream in = connection.getInputStream();
                    try {
                        byteResponse = readAll(in);
                    } finally {
                        in.close();
                    }
                    connection.disconnect();
                }
            } catch (final ClientProtocolException e) {
                if (abortRequested) {
                    SDKLogger.debug(TAG, "getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
                    errorCode = 5100040;
                } else {
                    throw e;
                }
            } catch (final IOException e) {
                if (abortRequested) {
                    SDKLogger.debug(TAG, "getBodyStrByPostHttpUrlConnection", "主动断开HTTP连接");
                    errorCode = 5100040;
                } else {
                    throw e;
                }
            } finally {
                // An abort overrides any status or body obtained, giving errorCode 5100040 and a
                // null result.
                if (abortRequested) {
                    errorCode = 5100040;
                    byteResponse = null;
                }
                abortRequested = false;
                if (connection != null) {
                    connection.disconnect();
                }
                connection = null;
                httpClient = null;
            }
        } else {
            // 网络不可用
            errorCode = 5100010;
        }
        return byteResponse;
    }

    /**
     * 返回异常状态码
     */
    public int getErrorCode() {
        // Returns the last HTTP status, or 5100010 when the network was unavailable, 5100020 when
        // the HttpClient path got no response, or 5100040 when the request was aborted.
        return errorCode;
    }

    /**
     * 发送Post请求
     * 根据Android版本和有没有设置代理选择不同Http连接方式.
     * 
     * @param requestUrl 请求地址
     * @param content 要发送的内容
     * @return http正文数据
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public byte[] post(final String requestUrl, final byte[] content) throws IOException {
        // Trace: API 9 or higher uses HttpURLConnection; below 9, an APN proxy selects HttpClient;
        // without a proxy, API 7 or lower uses HttpClient and API 8 uses HttpURLConnection.
        return Integer.parseInt(Build.VERSION.SDK) >= 9 ? postWithUrlConnection(
                requestUrl, content)
                : APNUtil.needSetProxy(context) ? postWithHttpClient(requestUrl, content)
                        : Integer.parseInt(Build.VERSION.SDK) <= 7 ? postWithHttpClient(
                                requestUrl, content) : postWithUrlConnection(requestUrl, content);
    }

}
