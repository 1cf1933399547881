/*
 * Runs SDKLogUploader.uploadLog for one fixed LogType on its own thread once started.
 */
package cn.uc.un.sdk.common.log;

/**
 * 日志上传任务
 */

final class LogUploadTask extends Thread {

	final LogType logType;
	
	LogUploadTask (LogType logType) {
		this.logType = logType;
	}
	@Override
	public void run() {
		SDKLogUploader.uploadLog(logType);
	}
}
