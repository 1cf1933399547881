/*
 * Callback for the completed-download report request; it keeps its worker, but both result
 * handlers are empty, so the outcome of the report has no effect.
 */
package cn.mibetia.gamecenter.download;

import cn.mibetia.gamecenter.parse.AdRequestCallback;
import cn.mibetia.gamecenter.bean.AdResponse;

/**
 * 下载回报请求的回调
 */
class DownloadListener implements AdRequestCallback {
	final DownloadWorker owner;

	DownloadListener(DownloadWorker worker) {
		this.owner = worker;
	}

	/**
	 * 状态回调接口
	 */
	@Override
	public void onFailure(int status, String message) {

	}

	@Override
	public void onSuccess(AdResponse response) {
	}

}
