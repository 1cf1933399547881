/*
 * Installs itself as the process-wide uncaught-exception handler. On a crash it records the
 * throwable with app version details through SDKLogger and tries to upload crash logs at once. It
 * then hands the crash to the previously installed handler, or kills the process if there is none.
 */
package cn.uc.un.sdk.crash;

import android.content.Context;
import android.util.Log;

import cn.uc.un.sdk.common.log.LogType;
import cn.uc.un.sdk.common.log.SDKLogUploader;
import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.common.util.AppVersionUtil;

import java.io.IOException;

/**
 * App全局异常处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	/**日志tag*/
	private static final String tag = CrashHandler.class.getSimpleName();
	
	/**静态实例 单例*/
	private static CrashHandler instance = new CrashHandler();
	/**系统默认的UncaughtException处理类*/
	private Thread.UncaughtExceptionHandler defaultHandler;
	
    /**ApplicationContext上下文*/
    private static Context context;
    
    private CrashHandler(){}
    
    /**
     * 获取CrashHandler实例
     * @return CrashHandler
     */
    public static CrashHandler getInstance(){
    	return instance;
    }
    
    /**
     * 记录崩溃日志
     * @param throwable
     */
    private void reportCrash(Throwable throwable){
    	
        // Needs the static context set by init; the original throwable is wrapped so that the
        // logger receives an Exception.
        String detail = "系统崩溃, " + "手机信息 ： " +  AppVersionUtil.getAppVersionInfo(context);
        Exception ex = new Exception(throwable);
        SDKLogger.crash(tag, "uncaughtException", "resource", detail, ex);
    	
    	Log.e(tag, "崩溃信息: "+detail);
    }
    
    /**
     * 发送保存的崩溃日志
     */
    public static boolean uploadCrashLog(){
       
        boolean result = SDKLogUploader.uploadLogToServer(LogType.CRASH);
        Log.d(tag, "日志上传结果:" + (result ? "成功" : "失败"));
        
        return result;
    }
    
    /**
     * 注册为默认的未捕获异常处理器
     */
    public void init(Context context){
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself keeps a second init call from storing this object as the fallback, which
        // would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is kept in a static field, so the last init call decides it for
        // the whole process.
        this.context = context.getApplicationContext();
    }
    
	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		 try{
			// 使IOException的catch分支可以通过编译
			if (false) {
				throw (IOException) null;
			}
			reportCrash(throwable);
		    uploadCrashLog();
		 }catch(IOException ex){
		     Log.e(tag, ex != null ? ex.getMessage() : "");
		 }
		 
		 // With no earlier handler, or if that handler throws, the process is killed so it does
		 // not keep running after the crash.
		 if (defaultHandler != null){
			 try {
				 defaultHandler.uncaughtException(thread, throwable);
		     }catch(Exception ex){
		        Log.e(tag, "操作系统异常处理出错,不处理");
		        android.os.Process.killProcess(android.os.Process.myPid());
		     }
		 }else{
		    android.os.Process.killProcess(android.os.Process.myPid());
		 }
	}
}
