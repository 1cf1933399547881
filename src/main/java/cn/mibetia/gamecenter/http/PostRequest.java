/*
 * Sends a request with an optional byte[] body on a new background thread and reports the outcome
 * through a ResponseCallback. The short post supplies method POST and a null tag, then delegates
 * to the full overload. That overload's thread passes url, method, headers, params, body, charset
 * and the cache and retry flags to NetworkUtil2.request. An empty result becomes onError 1000, any
 * IOException becomes 2001 and NetworkErrorException becomes 2000; otherwise onResponse receives
 * the text and the tag. Every callback runs on that worker thread.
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
 * 此类为POST请求类。该类中的方法都是异步方法！
 * 
 */
public class PostRequest {

	/**
	 * POST请求
	 * 
	 * @param headers
	 *            { "name": "value" }
	 * @param params
	 * 			  POST参数
	 * @param body
	 * 			  请求体
	 * @param callback
	 *            结果回调
	 */
	public void post(final Context context, final String url, final Map<String, String> headers, final String params, final byte[] body, 
			final ResponseCallback callback, final String charset, final boolean cache, final boolean retry) {
		post(context, url, headers, params, body, "POST", callback, null, charset, cache, retry);
	}

	/**
	 * POST请求
	 * 
	 * @param headers
	 *            { "name": "value" }
	 * @param params
	 * 			  POST参数
	 * @param body
	 * 			  请求体
	 * @param method
	 *            请求方法
	 * @param callback
	 *            结果回调
	 * @param tag
	 *            传递给方法{@link ResponseCallback#onResponse(String, Object)}
	 *            的tag参数的值。
	 */
	public void post(final Context context, final String url, final Map<String, String> headers, final String params, final byte[] body, final String method, 
			final ResponseCallback callback, final Object tag, final String charset, final boolean cache, final boolean retry) {
		// The method returns as soon as the thread starts, so results arrive later and in no fixed
		// order across calls.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String result = NetworkUtil2.request(context, url, method, headers, params, body, charset, cache, retry);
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
