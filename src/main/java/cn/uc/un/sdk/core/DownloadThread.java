/*
 * Downloads a jar on its own thread into a temporary file in the target folder and checks its MD5
 * against the expected value. Only on a match does it replace the named jar under the shared write
 * lock and record the new version in CoreConfig's preferences. Each outcome, whether success,
 * mismatch or exception, is reported through SDKLogUploader.
 */
package cn.uc.un.sdk.core;

import android.content.SharedPreferences;
import android.util.Log;

import cn.uc.un.sdk.common.log.SDKLogUploader;
import cn.uc.un.sdk.common.util.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 自动更新下载线程
 */
final class DownloadThread extends Thread {

	final String dir;
	final String name;
	final String url;
	final String md5;
	final ReentrantReadWriteLock lock;
	final int fromVersion;
	final int toVersion;
	DownloadThread(String dir, String name, String url, String md5, ReentrantReadWriteLock lock,
						int fromVersion, int toVersion){
		super();
		this.dir = dir;
		this.name = name;
		this.url = url;
		this.md5 = md5;
		this.lock = lock;
		this.fromVersion = fromVersion;
		this.toVersion = toVersion;
	}
	
	@Override
	public void run() {
		
		InputStream is = null;
		FileOutputStream fos = null;
				
		String fileName = dir + File.separator + name + ".jar";  
		// Every download uses this one temporary name in the folder, so the final jar is only
		// touched after the hash matches.
		String tmpFileName = dir  + File.separator + "_up.jar";
		try{
			URL url = new URL(this.url);
		    URLConnection conn = url.openConnection();
		    int contentLen = conn.getContentLength();
		    // An unknown length (-1) or an empty body ends the thread here without any report.
		    if(contentLen<=0)return;
		    is = conn.getInputStream();
		    byte[] buf = new byte[1024];
		    fos = new FileOutputStream(tmpFileName);
		    int ch;
		    while ((ch = is.read(buf)) != -1) {
		      fos.write(buf, 0, ch);
		    }
		    File tmpFile = new File(tmpFileName);
		    String newMd5 = HashUtil.md5File(tmpFile);
		    if(md5 != null && md5.equals(newMd5)){
		    	// Holding the write lock while swapping files keeps readers of the same lock from
		    	// seeing a missing or half-renamed jar.
		    	lock.writeLock().lock();
		    	File file = new File(fileName);
		    	if(file.exists()) file.delete();
		    	tmpFile.renameTo(file);
		    	Log.d("自动更新成功", newMd5, null);

		    	//更新日志上传
		    	SDKLogUploader.uploadUpdateStat(name, fromVersion, toVersion, "更新成功");
		    	
		    	SharedPreferences preferences = CoreConfig.getPreferences();
		    	SharedPreferences.Editor edit = preferences.edit();
		    	edit.putInt("sdkCoreVersion", toVersion);
				edit.commit();
				lock.writeLock().unlock();
		    }else{
		    	String msg = "md5错误, 下载的包md5:" + newMd5 + " ;预期的md5:" + md5;
		    	Log.e("自动更新", msg);
		    	//更新日志上传
		    	SDKLogUploader.uploadUpdateStat(name, fromVersion, toVersion, msg);
		    }

		}catch(Exception ex){
			Log.e("自动更新异常", String.valueOf(ex.getMessage()));
			//更新日志上传
			SDKLogUploader.uploadUpdateStat(name, fromVersion, toVersion, "更新过程发生异常" + ex.getMessage());
		}finally{
			// Releases the lock if an exception was thrown between the lock and unlock calls
			// above, so other threads are not blocked forever.
			if(lock.writeLock().isHeldByCurrentThread()){
				lock.writeLock().unlock();
			}
			try{
				if(is != null) is.close();
				if(fos != null) fos.close();
			}catch(Exception ex){
				Log.e(CoreDownloader.tag, ex != null ? String.valueOf(ex.getMessage()) : "");
			}
		}
	}
}
