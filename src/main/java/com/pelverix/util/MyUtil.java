/*
 * Lists candidate storage mount points by running the shell "mount" command and reading its output
 * line by line. Lines that mention secure or asec mounts are skipped. Any line containing "fat"
 * (which includes "vfat") or "fuse" adds its second space-separated field, the mount point.
 * Duplicates are kept, and on failure the paths gathered so far are returned.
 */
package com.pelverix.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MyUtil {
	/**
	 * 取得已挂载的存储设备目录列表
	 * @return {@link List<String>}
	 */
	public static List<String> getMountedStoragePaths(){
		 List<String> mountList = new ArrayList<String>();
		 try {
	            
	            Runtime runtime = Runtime.getRuntime();
	            Process proc = runtime.exec("mount");
	            InputStream is = proc.getInputStream();
	            InputStreamReader isr = new InputStreamReader(is);
	            String line;
	            BufferedReader br = new BufferedReader(isr);
	            try {

	            while ((line = br.readLine()) != null) {
	                if (line.contains("secure"))
	                    continue;
	                if (line.contains("asec"))
	                    continue;

	                if (line.contains("fat")) {
	                    // e.g. "/dev/block/x /mnt/sdcard vfat rw" yields "/mnt/sdcard".
	                    String columns[] = line.split(" ");
	                    if (columns != null) {
	                        if (columns.length > 1) {
	                            mountList.add(columns[1]);
	                        }
	                    }
	                } else if (line.contains("fuse")) {
	                    String columns[] = line.split(" ");
	                    if (columns != null) {
	                        if (columns.length > 1) {
	                        	mountList.add(columns[1]);
	                        }
	                    }
	                }
	            }

	            } finally {
	                // Runs in finally, so the reader and process are released even when reading
	                // throws.
	                br.close();
	                proc.destroy();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		 return mountList;
	}
}
