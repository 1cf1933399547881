package cn.uc.un.sdk.common.schedule;

import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.log.LogType;
import cn.uc.un.sdk.common.log.SDKLogUploader;

class UploadLoopThread extends Thread {
	
	final ScheduledUploadTask task; 

	UploadLoopThread(ScheduledUploadTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		SDKLogUploader.uploadLogToServer(LogType.ERROR);
		
		// The loop continues only while a current context exists. Otherwise it clears isRunning,
		// so scheduleTask can start a new loop.
		if (AppContext.currentContext != null) {
			// 继续下一次定时上传
			ScheduleLogUploader.handler.postDelayed(this, ScheduleLogUploader.TIME);
		} else {
			// 定时任务结束
			ScheduleLogUploader.isRunning = false;
		}
	}
	
}
