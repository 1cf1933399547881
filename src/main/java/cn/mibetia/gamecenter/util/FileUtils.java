/*
 * Copies a raw resource or an asset to a file path, both through copyStream, which overwrites the
 * target in 1 KB chunks. I/O errors are printed, not thrown, so callers cannot tell whether the
 * copy succeeded.
 */
package cn.mibetia.gamecenter.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 类似于android.os.FileUtils。而不完全等同
 * 
 */
public class FileUtils {
	/** 根据id 复制raw下的资源。 */
	public static void copyRawResource(Context context,int rawId,String filePath){
		try {
			InputStream raw = context.getResources().openRawResource(rawId);
			copyStream(context, raw, filePath);
			// Reached even after a failed copy, since copyStream catches its own IOExceptions.
			raw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	 
	 /** 复制assets目录下的文件。从已有的输入流 */
	 public static void copyAsset(Context context,String sourceFile,String filePath){
		AssetManager am = context.getAssets();
		InputStream is = null;
		try {
			is = am.open(sourceFile);
			copyStream(context, is, filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	 }
	 
	 private static void copyStream(Context context,InputStream is,String filePath) {
			FileOutputStream fs = null;
			try {
				int byteread = 0;
				System.out.println("filePath: " + filePath);
				File file = new File(filePath);
				if (!file.exists()) {
					// The parent directory must already exist; FileOutputStream truncates an
					// existing file anyway.
					file.createNewFile();
				}
				fs = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				while ((byteread = is.read(buffer)) > 0) {
					fs.write(buffer, 0, byteread);
				}
				// Closing here completes the write on success; the finally block covers failures,
				// and a second close does nothing.
				fs.close();
			} catch (IOException e) {
				System.out.println("copy " + filePath + " error !");
				e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	 }

}
