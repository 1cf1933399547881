/*
 * Callback that receives either a parsed response or an error code and message.
 */
package cn.mibetia.gamecenter.parse;

import cn.mibetia.gamecenter.bean.AdResponse;

/**
 * 请求结果回调
 */
public interface AdRequestCallback {

	void onSuccess(AdResponse response);

	void onFailure(int errorCode, String errorMessage);

}
