/*
 * Sends one HTTP request and returns the whole response body as a string. request first checks
 * that an active network is connected, then calls send and, when retry is set, repeats it once
 * after an IOException. send places form parameters in the query for GET or in the body for other
 * methods, applies timeouts and headers, and decodes the reply with the same charset.
 * getContentLength asks for a remote file's size with a HEAD request.
 */
package cn.mibetia.gamecenter.net;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP请求：params为表单参数(a=1&b=2)，GET时拼在地址后，其他方法时作为请求体
 */
public class NetworkUtil2 {

	public static String request(Context context, String url, String method, Map<String, String> headers, String params,
			byte[] body, String charset, boolean cache, boolean retry) throws IOException, NetworkErrorException {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// Fails before any connection is opened when there is no active network or it is not
		// connected.
		if (info == null || !info.isConnected()) {
			throw new NetworkErrorException("没有可用的网络");
		}
		try {
			return send(url, method, headers, params, body, charset, cache);
		} catch (IOException e) {
			if (!retry)
				throw e;
			// Only one extra attempt is made; an IOException from this second call goes to the
			// caller.
			return send(url, method, headers, params, body, charset, cache);
		}
	}

	private static String send(String url, String method, Map<String, String> headers, String params, byte[] body,
			String charset, boolean cache) throws IOException {
		if (charset == null)
			charset = "UTF-8";
		boolean get = "GET".equals(method);
		if (get && params != null && params.length() > 0)
			url += (url.indexOf('?') < 0 ? "?" : "&") + params;
		else if (body == null && params != null)
			body = params.getBytes(charset);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(cache);
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet())
					conn.setRequestProperty(header.getKey(), header.getValue());
			}
			if (!get && body != null) {
				conn.setDoOutput(true);
				// Set after the custom headers, so it replaces any Content-Type given in headers;
				// a raw body sent without params gets no Content-Type from this code.
				if (params != null)
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// HttpURLConnection throws an IOException here for error statuses such as 404 or 500,
			// which is what triggers the retry in request.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				bytes.write(buffer, 0, n);
			in.close();
			return new String(bytes.toByteArray(), charset);
		} finally {
			conn.disconnect();
		}
	}

	/** 远程文件的大小，取不到时为-1 */
	public static long getContentLength(URL url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; the HEAD reply carries no body to read.
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("HEAD");
			// getContentLengthLong gives -1 when the server sends no length, so a 200 without
			// Content-Length also yields -1.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLengthLong() : -1;
		} catch (IOException e) {
			return -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

}
