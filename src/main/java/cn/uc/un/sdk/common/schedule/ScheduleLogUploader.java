/*
 * Starts the periodic error log upload. scheduleTask posts one ScheduledUploadTask on the shared
 * handler after TIME milliseconds, and the isRunning check under the class lock keeps a second
 * call from starting another loop.
 */
package cn.uc.un.sdk.common.schedule;

import android.os.Handler;

/**
 * 定时任务调用器
 */

public class ScheduleLogUploader {
	
	static final String TAG = ScheduleLogUploader.class.getSimpleName(); 

	static boolean isRunning = false;
	
	public static boolean stopFlag = true;
	
	static int TIME = 180 * 1000; // 定时任务启动间隔 3 * 60s
	
	static Handler handler = new Handler();
	
	public static void scheduleTask() {
		
		synchronized(ScheduleLogUploader.class) {
			if (isRunning) return;
			isRunning = true;
		}
		
		ScheduledUploadTask task = new ScheduledUploadTask();
		
		handler.postDelayed(task, TIME); // 加入到定时器中
		
	}
}
