package cn.mibetia.gamecenter.util;

/**
 * Process-wide flags; SdkInitializer.updateLogFlag sets logToFile from a marker file.
 */
public class DebugConfig{
	// 调试模式  
	public static boolean debug = false; 
	//日志写入文件标志
	public static boolean logToFile = false;
}
