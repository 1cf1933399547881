/*
 * Callback for a raw request: the response text together with the caller's tag, or an error code
 * with its exception.
 */
package cn.mibetia.gamecenter.parse;

/**
 * 网络请求的原始结果回调
 */
public interface ResponseCallback {

	void onResponse(String result, Object tag);

	void onError(int errorCode, Exception e);

}
