/*
 * Holds the activity whose private preferences store the core jar's state. On first run it copies
 * the bundled jar into the cache directory and seeds those preferences. init must run before
 * getPreferences or initCore, since both read the static activity, which stays null until then.
 */
package cn.uc.un.sdk.core;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.uc.un.sdk.update.UpdateHelper;
import cn.uc.un.sdk.common.AppCommonConfig;

import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * CoreSdk数据管理类
 */
public class CoreConfig {
	
	/**当前Activity*/
    private static Activity activity = null;
    /**CoreConfig实例*/
    private static CoreConfig instance = null;

    
    public CoreConfig(Activity ac){
        activity = ac;
    }
    
    /**
     * 获取preferences
     * @return
     */
    public static SharedPreferences getPreferences(){
    	 // Activity.getPreferences is scoped to the activity's class, so every value here lives in
    	 // a store tied to the activity passed to init.
    	 return activity.getPreferences(Activity.MODE_PRIVATE);
    }

    public static void init(Activity ac){
        instance = new CoreConfig(ac);
    }

    /**
     * 初始化本地数据或配置，初次加载时从assets目录复制jar
     * @param lock
     */
    public static void initCore(ReentrantReadWriteLock lock){
        SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
        
        // A missing flag reads as false, so only the first run, or a run after the preferences
        // were cleared, takes the copy branch.
        boolean isInit = preferences.getBoolean("init", false);
        
        if (!isInit) {
        	//从assets目录复制jar
        	UpdateHelper.copyJarFromAssets(
        			activity, 
        			lock, 
        			activity.getApplicationContext().getCacheDir());
        	
        	SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("init",true);
            edit.putString("md5", "a0041166b7f3317f11abcec77765775b");
            
            //生成全局唯一标识
            edit.putString("si", UUID.randomUUID().toString());
            edit.putInt("sdkCoreVersion",1);
            edit.commit();
        }
        
        // Runs on every call, so the identifier generated once on first run is republished at each
        // start; an absent value yields an empty string.
        AppCommonConfig.setSi(CoreConfig.getPreferences().getString("si", ""));
    }
}
