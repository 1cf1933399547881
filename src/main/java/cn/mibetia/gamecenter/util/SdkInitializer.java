/*
 * Appends timestamped log lines to one file per day under a fixed external-storage directory.
 * Separately, updateLogFlag turns DebugConfig.logToFile on when a marker entry exists in the app
 * storage directory.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志写入文件
 */
public class SdkInitializer{
	private static String logDir="/sdcard//GameCenterWriteFileLog";
	private static String  logFileName = "Log.txt";
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static void debug(String TAG,String msg){
		writeLog("debug", TAG, msg);
	}

	public static void info(String TAG,String msg){
		// Level names are padded to five characters so the columns after them line up.
		writeLog("info ", TAG, msg);
	}

	public static void warn(String TAG,String msg){
		writeLog("warn ", TAG, msg);
	}

	public static void error(String TAG,String msg){
		writeLog("error", TAG, msg);
	}

	/**
	 * Synchronized because the shared SimpleDateFormat instances are not thread-safe, and so that
	 * lines from different threads do not interleave.
	 */
	private static synchronized void writeLog(String level,String TAG,String msg){
		Date time = new Date();
		String date = dateFormat.format(time);
		String message = timeFormat.format(time)+"    "+level+"    "+TAG+"    "+msg;
		FileWriter writer = null;
		// The file name is the yyyy-MM-dd date followed by Log.txt; the directory must already
		// exist.
		File log = new File(logDir, date+logFileName);
		try {
			writer = new FileWriter(log, true);// 允许追加
			BufferedWriter bufWriter = new BufferedWriter(writer);
			bufWriter.write(message);
			bufWriter.newLine();
			bufWriter.close();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void updateLogFlag(Context context){
		// The marker is looked for under StorageUtil's directory, not under logDir.
		File flag = new File(StorageUtil.getStorageDir(context),"/GameCenterWriteFileLog");
		if(flag.exists()){
			DebugConfig.logToFile = true;
		}else{
			DebugConfig.logToFile = false;
		}
	}
}
