/*
 * When the handler fires, run starts an UploadLoopThread off the handler's thread and logs any
 * exception raised while starting it.
 */
package cn.uc.un.sdk.common.schedule;

import android.util.Log;

/**
 * 定时上传任务
 */

final class ScheduledUploadTask implements Runnable {

	
	@Override
	public void run() {
		try {
			Log.i(ScheduleLogUploader.TAG, "定时任务执行");
			
			Thread uploadThread = new UploadLoopThread(this);
			
			uploadThread.start(); // 启动一个新线程        	

		} catch(Exception e) {
			Log.e(ScheduleLogUploader.TAG, "定时任务执行出错");
		}

	}

}
