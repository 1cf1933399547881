package cn.mibetia.gamecenter.download;

import cn.mibetia.gamecenter.parse.AdRequestCallback;
import cn.mibetia.gamecenter.response.AdResponse;
import cn.mibetia.gamecenter.response.SuccessResponse;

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
	public void onStatus(int status, String message) {

	}

	@Override
	public void onEvent(AdResponse response) {
		if (response instanceof SuccessResponse) {
		}
	}

}
