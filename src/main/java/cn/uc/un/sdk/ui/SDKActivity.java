/*
 * Hosts the SDK's main screen, whose layout and WebView are built by a class loaded at runtime
 * from sdkcore.jar in the app cache folder. onCreate checks the static contexts, runs the one-time
 * SDK setup from the channel properties, copies the jar from assets if it is absent, then loads it
 * through a DexClassLoader, retrying once from a fresh asset copy. A static read/write lock is
 * shared with CoreConfig and UpdateHelper, and the loaded class is handed to SDKNoNetworkActivity
 * through a static field. The update check runs only on the first successful load in a process,
 * and the back key walks WebView history before asking for a double press to close.
 */
package cn.uc.un.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.uc.un.sdk.crash.CrashHandler;
import cn.uc.un.sdk.update.UpdateHelper;
import cn.uc.un.sdk.core.CoreConfig;
import cn.uc.un.sdk.core.CryptoUtil;
import cn.uc.un.sdk.core.NetworkMonitor;
import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.AppContext;
import cn.uc.un.sdk.common.http.request.CallerInfo;
import cn.uc.un.sdk.common.http.request.ClientInfo;
import cn.uc.un.sdk.common.log.SDKLogUploader;
import cn.uc.un.sdk.common.log.SDKLogger;
import cn.uc.un.sdk.common.log.constant.ErrorLogConst;
import cn.uc.un.sdk.common.util.APNUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * SDK的主Activity，
 */

public class SDKActivity extends Activity { 

	private static final String TAG = SDKActivity.class.getSimpleName(); 
	
	private View layoutView = null;
	private WebView webView = null;
	/**
	 * Static so every instance of this activity, and the helpers it is passed to, use one lock;
	 * created lazily in doSdkInit.
	 */
	private static ReentrantReadWriteLock coreLock = null;
	/**
	 * Zero means no back press is pending; otherwise it holds the time of the first press of a
	 * possible double press.
	 */
	private long firstBackPressTime = 0;
	private long secondBackPressTime = 0;
	
	/**
	 * 通过反射调用core类中的工厂方法,返回其创建的视图集合
	 */
	private HashMap invokeCoreFactory(DexClassLoader coreClassLoader, Class coreClass , String methodName){
		// Calls the named method, which takes an Activity, on a new instance made with the class's
		// no-argument constructor, and casts what it returns to a map; any of the caught
		// reflection errors leaves the result null, while other exceptions such as a failed cast
		// reach the caller.
		HashMap resultMap = null;
		try {
			Log.e("is ClassLoader Null", Boolean.toString(null == coreClassLoader));
			Method method = coreClass.getDeclaredMethod(methodName,Activity.class);
			resultMap = (HashMap) method.invoke(coreClass.newInstance(),this);
		} catch (InstantiationException e2) {
			Log.e("initialException", e2.getMessage());
		} catch (NoSuchMethodException exception1) {
			Log.e("initialException", exception1.getMessage());
		} catch (IllegalArgumentException exception2) {
			Log.e("initialException", exception2.getMessage());
		} catch (IllegalAccessException exception3) {
			Log.e("initialException", exception3.getMessage());
		} catch (InvocationTargetException exception4) {
			Log.e("initialException", "initialException");
		}
		return resultMap;
	}
	
	
	
	/**
	 * 从缓存中加载core.jar,如果不成功,则从assets中加载
	 * @param cacheJarFolder
	 */
	private HashMap loadCoreWithRetry(File cacheJarFolder){
		// Tries the jar already in the cache folder, and if that gives no map, copies the jar from
		// assets over it and tries once more; null means both attempts failed.
		HashMap resultMap = null;
		boolean isFirstLoadFailed = false;
		try {
			resultMap = loadCoreJar(cacheJarFolder);
		} catch (Exception e) {
			SDKLogger.error(TAG, "loadContentWithSafeCheck", "从缓存加载core.jar失败", e.getMessage(), e,ErrorLogConst.ERROR_LEVEL_FATAL);
			isFirstLoadFailed = true;
		}

		// loadCoreJar catches its own errors and reports failure as a null map, so the null check
		// is what usually triggers the retry.
		if (resultMap == null || isFirstLoadFailed) {
			UpdateHelper.copyJarFromAssets(this, coreLock, cacheJarFolder);
			try {
				resultMap = loadCoreJar(cacheJarFolder);
			} catch (Exception e) {
				SDKLogger.error(TAG, "loadContentWithSafeCheck", "从assert加载core.jar失败", e.getMessage(), e,ErrorLogConst.ERROR_LEVEL_FATAL);
			}

		}
		return resultMap;
	}
	
	
	/**
	 * SDK的初始化设置
	 */
	private void doSdkInit(){
		// The lock must exist before loadCoreJar runs, since that method locks it without a null
		// check.
		if (coreLock == null) {
			coreLock = new ReentrantReadWriteLock();
		}
		
		// 1. 保存当前Activity
		AppContext.currentContext = this;
		// The rest runs only until onCreate sets isSDKInit, which it does only after the core
		// loads, so a failed load repeats this setup on the next launch.
		if (!AppContext.isSDKInit) {
			// 2. 加载配置
			Properties properties = loadChannelConfig();
			// 3. 初始化common模块
			CoreConfig.init(this);
			
			CoreConfig.initCore(coreLock);
			// Without the properties the HTTP parameters below are never set, but startup carries
			// on.
			if (properties == null) {
				SDKLogger.error(TAG, "doSDKInit", "resource", "加载propties失败", null,ErrorLogConst.ERROR_LEVEL_FATAL);
			} else {
				// 4. 初始化Http请求所需的参数
				AppCommonConfig.setChannelId(properties
						.getProperty("caller"));
				AppCommonConfig.setSdkServerSerectKey(CryptoUtil
						.secretToPlain(properties
								.getProperty("secureKey")));
				AppCommonConfig.setCaller(properties
						.getProperty("caller"));
	
				// 5. 读取SessionID
				String sessionId = CoreConfig.getPreferences().getString("si",
						"");
				AppCommonConfig.setSi(sessionId);
	
				// 6. 初始化SDK客户端相关信息
				ClientInfo extra = AppContext.ex;
				extra.setSessionId(sessionId);
				extra.setChannelId(AppCommonConfig.getChannelId());
				Log.i(TAG, sessionId);
				AppCommonConfig.setSdkServerClientParams(new CallerInfo(
						properties.getProperty("caller"),
						extra.toJson()));
			}
		}
	}

	
	private HashMap loadCoreJar(File f){
		HashMap resultMap = null;
		DexClassLoader coreClassLoader = null;
		Class coreClass =null;
		try{ 
				// The read lock is held across deleting the old dex, creating the loader and
				// building the views, and the finally block releases it on every path.
				coreLock.readLock().lock();
				String optimizedDir = f.toString();  
				
				// Deleting any sdkcore.dex already in the output folder before the loader is
				// created keeps that file from surviving from an earlier load.
				File localDex=new File(f+File.separator +"sdkcore.dex");
				//如果存在dex的话,直接删除
				if(localDex.exists()){
					  localDex.delete();
				  }
				coreClassLoader=new DexClassLoader(f+File.separator +"sdkcore.jar",optimizedDir,null,this.getApplicationContext().getClassLoader());
				coreClass = coreClassLoader.loadClass("cn.uc.un.sdk.core.SDKCoreActivity");
				// Side effect that lets SDKNoNetworkActivity build its layout later from the same
				// loaded class.
				SDKNoNetworkActivity.coreClass = coreClass;
				Log.i("加载类库结束",Long.toString(System.currentTimeMillis()));
				resultMap  = invokeCoreFactory(coreClassLoader,coreClass,"createContentView");
			
		}catch(Exception exception){
				SDKLogger.error(TAG, "loadContentFromCoreJar", "加载core.jar失败", exception.getMessage(), exception,ErrorLogConst.ERROR_LEVEL_FATAL);
		}finally{
			coreLock.readLock().unlock();
		}
		return resultMap;
	}
	
	private Properties loadChannelConfig() {
		// Returns null rather than a partly filled object when the asset cannot be opened or
		// parsed; errors while closing the stream are ignored.
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = AppContext.parentContext.getAssets().open(
					"unSDKChannelConfig.properties");
			properties.load(in);
		} catch (Exception ex) {
			Log.e("SDKMain", "初始化失败:" + ex.getMessage());
			properties = null;
		} finally {
			if (in != null) {
				try {
					in.close();

				} catch (Exception e) {
				}
			}
		}
		return properties;
	}

	
	/**
	 * 确保Application的上下文没有丢失
	 */
	private void ensureContextAlive(){
		// Both contexts are static; if either is null the process has lost its state, so it is
		// killed rather than run on missing contexts.
		if(AppContext.applicationContext == null || AppContext.parentContext == null){
		//是否发生了内存中异常清理
			 try{
				    Log.e(TAG,"上下文丢失,可能内存被异常清理");
				    int pid = android.os.Process.myPid();
				    android.os.Process.killProcess(pid);
			     }catch(Exception e){
			     }
		}
	}
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	
		//确保 Application的Context不报错
		ensureContextAlive();
		
		Log.i("SdkActivity.onCreate", "初始化开始");
	
		//捕获异常
		CrashHandler.getInstance().init(this);
		
		
		//初始化Sdk
		doSdkInit();
		
		//判断是否可以上网
		boolean isNetworkAvailable = APNUtil.isNetworkAvailable(this);
		Log.i(TAG, isNetworkAvailable ? "可以上网哟" : "不能上网呢");
		//注册网络监听器
		NetworkMonitor.register();

		// Read before any copy or load, with -1 when no version has been saved, and passed to the
		// update check below.
		int currentSdkCoreVersion = CoreConfig.getPreferences().getInt("sdkCoreVersion", -1);
		Log.i("从配置信息中读取的版本号:", Integer.toString(CoreConfig.getPreferences().getInt("sdkCoreVersion", -1)));
		
		File cacheJarFolder = getApplicationContext().getCacheDir();
		File jarFile = new File(cacheJarFolder + File.separator + "sdkcore.jar");
		if (!jarFile.exists()) {
			UpdateHelper.copyJarFromAssets(this, coreLock, cacheJarFolder);
		}
		
		Log.i(TAG, "加载类库开始"+Long.toString(System.currentTimeMillis()));
		HashMap resultMap = loadCoreWithRetry(cacheJarFolder);
		Log.i(TAG, "加载类库完毕"+Long.toString(System.currentTimeMillis()));
		
		// With no map there is no layout to show, so the activity closes itself.
		if(resultMap==null){
			SDKLogger.error(TAG,"onCreate","load core jar","fail to load",null,ErrorLogConst.ERROR_LEVEL_FATAL);
			this.finish();
		}else{
			layoutView = (View) resultMap.get("layout");
			webView = (WebView) resultMap.get("webview");
			setContentView(layoutView);
			
			//加载完毕之后,开始检测版本号
			if(!AppContext.isSDKInit){
				UpdateHelper.startUpdate(this,coreLock,jarFile,cacheJarFolder,currentSdkCoreVersion, "sdkCore");
			}
			
			AppContext.isSDKInit = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * webview不能直接退出页面,需要判断是否可以返回,否则退出webview
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; the double-press logic applies only when there is
		// no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
			// 如果有上一个页面
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else if (!webView.canGoBack()) {
				// 距第一次点击超过800MS,重新计时
				if (firstBackPressTime != 0
						&& System.currentTimeMillis() - firstBackPressTime >= 800) {
					firstBackPressTime = 0;
				}

				// 第一次点击
				if (firstBackPressTime == 0) {
					firstBackPressTime = System.currentTimeMillis();
					Toast.makeText(this, "双击可以退出页面", 20).show();
				} else {
					secondBackPressTime = System.currentTimeMillis();

					// 两次点击间隔不超过1S,可以正常退出
					if (secondBackPressTime - firstBackPressTime <= 1000) {
						SDKLogUploader.uploadRealtimeStat("close");
						finish();
						// Cleared after closing; onResume sets it again whenever an instance comes
						// back to the foreground.
						AppContext.currentContext = null;
					} else {
						firstBackPressTime = 0;
					}

				}
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.currentContext = this;
	}
	
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(webView!=null){
			// Stored in a static field, so the URL outlives this activity instance.
			AppContext.lastWebUrl = webView.getOriginalUrl();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
}
