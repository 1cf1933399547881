/*
 * Runs an HTTP request on a new background thread and reports the outcome through a
 * ResponseCallback. The short get supplies method GET and a null tag, then delegates to the full
 * overload. That overload calls NetworkUtil2.request with no body and maps the outcome: a
 * non-empty string goes to onResponse with the tag, and an empty one to onError 1000.
 * IOExceptions, including FileNotFoundException, go to onError 2001, and NetworkErrorException
 * goes to 2000. Callbacks therefore run on the worker thread, not on the caller's.
 */
package cn.mibetia.gamecenter.http;

import android.accounts.NetworkErrorException;
import android.content.Context;

import cn.mibetia.gamecenter.net.NetworkUtil2;
import cn.mibetia.gamecenter.parse.ResponseCallback;
import cn.mibetia.gamecenter.util.StringUtil2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * 此类为GET请求类。该类中的方法都是异步方法！
 * 
 */
public class GetRequest {

	/**
	 * GET请求
	 * 
	 * @param headers
	 *            { "name": "value" }
	 * @param params
	 *            GET参数
	 * @param callback
	 *            结果回调
	 */
	public void get(final Context context, final String url, final Map<String, String> headers, final String params, final ResponseCallback callback,
			final String charset, final boolean isUseCache, final boolean autoRetry) {
		get(context, url, headers, params, "GET", callback, null, charset, isUseCache, autoRetry);
	}

	/**
	 * GET请求
	 * 
	 * @param headers
	 *            { "name": "value" }
	 * @param params
	 *            GET参数
	 * @param method
	 *            请求方法
	 * @param callback
	 *            结果回调
	 * @param tag
	 *            传递给方法{@link ResponseCallback#onResponse(String, Object)}
	 *            的tag参数的值。
	 */
	public void get(final Context context, final String url, final Map<String, String> headers, final String params, final String method,
			final ResponseCallback callback, final Object tag, final String charset, final boolean isUseCache, final boolean autoRetry) {
		// Each call starts its own thread and returns at once, and no handle to that thread is
		// given back to the caller.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// The null argument fills the body slot, so the request carries no payload.
					String result = NetworkUtil2.request(context, url, method, headers, params, null, charset, isUseCache, autoRetry);
					if (StringUtil2.isEmpty(result)) {
						callback.onError(1000, new NullPointerException("服务器没有返回数据"));
					} else {
						callback.onResponse(result, tag);
					}
				} catch (FileNotFoundException e) {
					callback.onError(2001, e);
				} catch (IOException e) {
					callback.onError(2001, e);
				} catch (NetworkErrorException e) {
					callback.onError(2000, e);
				}
			}
		};
		thread.start();
	}

}
