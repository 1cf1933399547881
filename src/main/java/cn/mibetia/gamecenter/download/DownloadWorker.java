/*
 * Runs one resumable HTTP download on its own thread: either an APK download task or a game
 * update, chosen by which constructor built the worker. run() hands off to downloadFile or
 * updateFile. Each compares the local file against the remote size, asks for the remaining bytes
 * with a Range header, appends them to the file, and broadcasts state changes through sendStatus.
 * While bytes stream in, a ProgressTicker thread broadcasts the downloading state once a second
 * until running turns false or the thread is interrupted. Calling setRunning(false) ends the read
 * loop after its current chunk. A finished APK is renamed from its temporary name, reported to the
 * server, and installed unless the same version is already installed.
 */
package cn.mibetia.gamecenter.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.mibetia.gamecenter.config.GameCenterConfig;
import cn.mibetia.gamecenter.helper.AppOperations;
import cn.mibetia.gamecenter.helper.ServerRequests;
import cn.mibetia.gamecenter.helper.UpdateOperate;
import cn.mibetia.gamecenter.model.DownloadTask2;
import cn.mibetia.gamecenter.model.GameItem;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.Logger;
import cn.mibetia.gamecenter.util.StringUtil2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载APK逻辑类
 */
public class DownloadWorker implements Runnable{
    /**
     * Package-visible so that ProgressTicker can log under the same tag.
     */
    static final String TAG = DownloadWorker.class.getSimpleName();

    /**
     * Timeouts are in milliseconds: 10 s to connect and 25 s for each read.
     */
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 25000;
    // 任务状态: 0 下载中, 1 已停止, 2 下载完成, 3 已安装
    DownloadTask2 downloadInfo;
    /**
     * Set only by the update constructor. Which of downloadInfo and updateInfo is filled matches
     * taskType.
     */
    GameItem updateInfo;
    /**
     * Decides which branch run(), sendStatus and ProgressTicker take.
     */
    TaskType taskType;
    private Context context;
    /**
     * Volatile because callers of setRunning write it on one thread, while the read loop and the
     * ticker thread read it on others. The loop checks it after every chunk.
     */
    volatile boolean running ;
    /**
     * Becomes true once a download method reaches the transfer stage. From then on that method
     * reports the paused state itself, so setRunning leaves it alone.
     */
    private boolean started = false;
    private boolean threadAlive = false;//线程是否存活
    /**
     * Bytes already in the local file. It is the resume offset and the progress counter at the
     * same time, and the per-chunk loop updates it.
     */
    private long downloadedBytes;

    /**
     * The same ticker instance backs every progress thread this worker starts.
     */
    private Runnable progressTicker = new ProgressTicker(this);
    /**
     * Keeps the most recent ticker thread so the finishing and error paths can interrupt it.
     */
    private Thread downloadThread;

    
    enum TaskType {
    	downloadTask,//下载任务
    	updateTask//更新任务
    }
    
    /**
     * Worker for an APK download. The initial running value decides whether downloadFile goes on
     * to transfer data or stops after its checks.
     */
    public DownloadWorker(DownloadTask2 info, Context context, boolean running) {
        this.downloadInfo = info;
        this.context = context;
        this.running = running;
        this.taskType = TaskType.downloadTask;
    }
    
    /**
     * Worker for a game update. updateFile ignores the running flag until the read loop starts.
     */
    public DownloadWorker(GameItem info, Context context, boolean running) {
        this.updateInfo = info;
        this.context = context;
        this.running = running;
        this.taskType = TaskType.updateTask;
    }

    /**
     * 是否是下载状态
     */
    public boolean isRunning() {
        return running;
    }

    /**
     * 设置是否是下载状态，如果设置为停止状态，会更新下载状态
     */
    public void setRunning(boolean running) {
        this.running = running;
        // Before the transfer stage, no other code would record a stop. So the state is set to
        // paused here and STOPPED is broadcast. After started is set, the read loop notices the
        // flag and reports instead.
        if (!this.running && !started) {
        	if(taskType == TaskType.downloadTask){
        		  downloadInfo.setState(DownloadTask2.STATE_PAUSED);
        	}else{
        		  updateInfo.setState(GameItem.STATE_PAUSED);
        	}
            sendStatus(DownloadConstants.STATE_STOPPED);
        }
    }

    /**
     * Tells whether run() is in progress, as tracked by threadAlive. It does not check the Thread
     * object.
     */
    public boolean isAlive() {
        return threadAlive;
    }

    /**
     * 线程执行体
     */
    @Override
    public void run(){
        // Set before the work starts and cleared after it returns; both download methods catch
        // every Exception inside.
        threadAlive = true;
        if(taskType == TaskType.downloadTask){
        	 downloadFile();
        }else{
        	 updateFile();
        }
        threadAlive = false;
    }

    /**
     * 下载文件
     */
    public synchronized void downloadFile() {
        // -1 means the total size is not known yet.
        long netSize = -1;//下载文件的总大小

        RandomAccessFile outputStream = null;//提供了对文件的随机读取
        InputStream is = null;
        try {
        	// This downloading broadcast goes out before the path and directory checks, so the
        	// early returns below leave the task in this state.
        	downloadInfo.setState(DownloadTask2.STATE_DOWNLOADING);
            sendStatus(DownloadConstants.STATE_DOWNLOADING);

            //首先获取对应要下载文件的链接地址
            String downloadUrl = downloadInfo.getDownloadUrl();
            if(StringUtil2.isEmpty(downloadInfo.getFilePath())){//保存APK下载路径为空
                return;
            }
            
            //如果SD卡不存在或无法使用,则无法下载,给出提示
			if (!DownloadManager2.ensureApkDir(context)) {
				Logger.fail(TAG, "获取下载目录出错,请检查是否存在SD卡,或是否有读写权限");
				return;
			}
            
            // Passing the path through File.getPath normalizes the stored path before the
            // temporary name is built from it.
            File file = new File(downloadInfo.getFilePath());
            downloadInfo.setFilePath(file.getPath());
            // 下载中的临时文件,下载完成后重命名为目标文件
            File saveFile = new File(
            		downloadInfo.getFilePath() + GameCenterConfig.APK_SUFFIX);
            // Can come back as zero or negative when the server reports no size; the code below
            // treats any value <= 0 as unknown.
            netSize = DownloadManager2.getRemoteFileSize(downloadUrl);
            Logger.e(TAG, "netSize=" + netSize);
            // The final file counts only when the remote size is known. A file of exactly that
            // length is taken as complete and goes straight to the install check. A file of any
            // other length is deleted and the temporary file is used instead. With an unknown size
            // the file is left untouched.
            if (file.exists()) { // 如果文件已经存在了，就获取文件大小
                if (netSize > 0) {
                    long l = file.length();
                    if (l != netSize) {
                        file.delete();
                    } else {
                        Logger.e(TAG, "文件已下载完.");
                        downloadedBytes = file.length();
                        downloadInfo.setDownloadedSize(downloadedBytes);
                        downloadInfo.setTotalSize(file.length());
                        downloadInfo.setState(DownloadTask2.STATE_DOWNLOADED);
                        sendStatus(DownloadConstants.STATE_DOWNLOADED);
                        installIfNeeded();
                        return;
                    }
                }
            }
            if (!saveFile.exists()) {
                // If the temporary file can't be created the method returns, with no further
                // broadcast.
                if (!saveFile.createNewFile()) {
                    return;
                }
            }
            // The length of the temporary file is where the download resumes. For example, 3 MB
            // already saved means a request starting at byte 3145728.
            downloadedBytes = saveFile.length();//本地文件的大小
            long temLen = downloadInfo.getTotalSize();
            // When the server gives no size, the total stored on the task from an earlier attempt
            // is used. If both are unknown, netSize stays at -1. An empty temporary file then
            // fails both 0 < -1 and 0 == -1 and ends in the size-error branch.
            if (netSize <= 0 && temLen > 0) {
                netSize = temLen;
            }
            downloadInfo.setTotalSize(netSize);
            // With running false nothing more happens here. The task keeps the downloading state
            // set above.
            if (running) {
                started = true;
                // Three cases: fewer local bytes than the remote size means resume, an equal count
                // means the file only needs finishing, and anything else is a size error.
                if (downloadedBytes < netSize) {
                	downloadInfo.setDownloadedSize(downloadedBytes);
                	downloadInfo.setState(DownloadTask2.STATE_DOWNLOADING);
                    sendStatus(DownloadConstants.STATE_DOWNLOADING);
                    Logger.d(TAG, "本地文件大小" + downloadedBytes);
                    URL url = new URL(downloadUrl);
                    HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();

                    httpConnection.setDoInput(true);
                    httpConnection.setConnectTimeout(CONNECT_TIMEOUT);
                    httpConnection.setReadTimeout(READ_TIMEOUT);
                    httpConnection.setRequestProperty("Connection", "Keep-Alive");
                    // HTTP header names ignore case, so this works as a Range request for every
                    // byte from the local offset to the end.
                    httpConnection.setRequestProperty("RANGE", "bytes=" + downloadedBytes + "-");
                    httpConnection.connect();// 发送请求
                    // A 200 reply instead of 206 means the server ignored the range and is sending
                    // the whole file. The offset goes back to 0, so writing starts at the
                    // beginning and replaces the partial data.
                    if (downloadedBytes > 0 && httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        downloadedBytes = 0;
                    }
                    is = httpConnection.getInputStream();
                    if (is == null) {
                        Logger.fail(TAG, "无法与服务器创建输入流,下载失败");
                        return;
                    }
                    outputStream = new RandomAccessFile(saveFile, "rw");
                    // Moves to the resume offset (0 after a full 200 reply) so new bytes follow
                    // the ones already saved.
                    outputStream.seek(downloadedBytes);
                    byte[] buf = new byte[DownloadManager2.BYTE_SIZE]; // 8KB
                    
                    // 每秒广播一次下载进度
					downloadThread = new Thread(progressTicker);
					// The ticker starts only after the stream opens, so its once-a-second
					// broadcasts cover only the transfer.
					downloadThread.start();
                    
                    // Each chunk is written first and counted second, then the running flag is
                    // checked. A stop therefore keeps the last chunk, and the offset stays equal
                    // to the file length for the next resume.
                    for (int count; (count = is.read(buf)) != -1 ;) {
                        //写入到文件
                        outputStream.write(buf, 0, count);
                        downloadedBytes += count;
                        downloadInfo.setDownloadedSize(downloadedBytes);

                        if (!running) {
                            Logger.d(TAG, "下载停止=" + downloadInfo.getName());
                            break;
                        }
                    }
                } else if (downloadedBytes == netSize) {
                    // The temporary file already holds every byte. Any existing final file is
                    // deleted, then the temporary file takes its name before the downloaded
                    // broadcast and the install check.
                    Logger.e(TAG, "文件已下载完.");
                    downloadInfo.setDownloadedSize(downloadedBytes);
                    downloadInfo.setState(DownloadTask2.STATE_DOWNLOADED);
                    if (file.exists()) {
                        file.delete();
                    }
                    saveFile.renameTo(file);
                    sendStatus(DownloadConstants.STATE_DOWNLOADED);
                    installIfNeeded();
                    return;
                } else {
                    // Size-error branch: the local bytes exceed netSize, or the size is unknown.
                    // The task is paused so a later run can try again.
                    if(downloadThread != null && downloadThread.isAlive()){
                        downloadThread.interrupt();
                    }
                    Logger.e(TAG, "下载出错了,文件大小出错");
                    downloadInfo.setDownloadedSize(downloadedBytes);
                    downloadInfo.setState(DownloadTask2.STATE_PAUSED);
                    sendStatus(DownloadConstants.STATE_STOPPED);
                    return;
                }
                try {
                    // The ticker is stopped first so it can't broadcast downloading after the
                    // final state below.
                    if(downloadThread != null && downloadThread.isAlive()){
                        downloadThread.interrupt();
                    }

                    // Full length reached: the temporary file is renamed, the server is told, and
                    // then the downloaded broadcast and install check follow.
                    if (downloadedBytes == netSize) {
                        // 下载完成
                    	downloadInfo.setDownloadedSize(downloadedBytes);
                    	downloadInfo.setState(DownloadTask2.STATE_DOWNLOADED);

                        saveFile.renameTo(file);

                        // Goes through ServerRequests with a DownloadListener; that listener's
                        // handlers do nothing.
                        reportDownload();//向服务器回报一次
                        
                        sendStatus(DownloadConstants.STATE_DOWNLOADED);
                        installIfNeeded();
                        Logger.e(TAG, "下载完成===");
                        return;
                    } else if(downloadedBytes < netSize){
                        // 下载异常停止了
                    	Logger.e(TAG, "下载停止了");
                    	downloadInfo.setDownloadedSize(downloadedBytes);
                    	downloadInfo.setState(DownloadTask2.STATE_PAUSED);
                        sendStatus(DownloadConstants.STATE_STOPPED);
                    }
                } catch (Exception e) {
                    // The total size is set back to -1, so a later attempt does not fall back on
                    // this value when the server reports no size.
                    e.printStackTrace();
                    if(downloadThread != null && downloadThread.isAlive()){
                        downloadThread.interrupt();
                    }
                    Logger.e(TAG,"下载出错了"+e.getMessage());
                    downloadInfo.setTotalSize(-1);
                    downloadInfo.setDownloadedSize(downloadedBytes);
                    downloadInfo.setState(DownloadTask2.STATE_PAUSED);
                    sendStatus(DownloadConstants.STATE_STOPPED);
                }
            }
        } catch (Exception e) {
            // Catches connection, I/O and other errors thrown anywhere above. The paused state is
            // skipped if the task already reached downloaded, for example when installIfNeeded
            // throws after the rename.
            e.printStackTrace();
            if(downloadThread != null && downloadThread.isAlive()){
                downloadThread.interrupt();
            }
            if (downloadInfo.getState() != DownloadTask2.STATE_DOWNLOADED) {
            	downloadInfo.setTotalSize(-1);
            	Logger.e(TAG,"下载出错了"+e.getMessage());
            	downloadInfo.setDownloadedSize(downloadedBytes);
            	downloadInfo.setState(DownloadTask2.STATE_PAUSED);
                sendStatus(DownloadConstants.STATE_STOPPED);
            }
        } finally {
        	// Runs on every return path. It closes the network stream and the file; errors on
        	// close are only printed.
        	if(is != null){
        		try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        	if(outputStream != null){
        		 try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
    }
    
    /**
     * 更新游戏资源 
     */
    public synchronized void updateFile() {
    	// Same resume logic as downloadFile, but for a GameItem. It writes straight into the
    	// target file with no temporary name, sends no server report, and hands installation to
    	// UpdateOperate.
    	long netSize = -1;

    	RandomAccessFile outputStream = null;
    	InputStream is = null;
    	try {
    		updateInfo.setState(GameItem.STATE_DOWNLOADING);
    		sendStatus(DownloadConstants.STATE_DOWNLOADING);

    		//如果SD卡不存在或无法使用,则无法下载,给出提示
    		if (!DownloadManager2.ensureUpdateDir(context)) {
    			Logger.fail(TAG, "获取下载目录出错,请检查是否存在SD卡,或是否有读写权限");
    			return;
    		}

    		//首先获取对应要下载文件的链接地址
    		String downloadUrl =updateInfo.getUpdateUrl();
    		//判断本次请求是完整更新还是增量更新
    		String filePath = updateInfo.getUpdateFlag() == 1 ? updateInfo.getDownloadPath():updateInfo.getPatchPath();
    		// Update flag 1 selects the full download path; any other value selects the patch
    		// path. An empty path returns with the state still at downloading.
    		if (StringUtil2.isEmpty(filePath)) {// 本地保存文件路径为空
    			return;
    		}
    		File file = new File(filePath);
    		// If the file neither exists nor can be created, nothing further happens and no status
    		// is sent.
    		if (file.exists() || file.createNewFile()) {
    			// tempLen stays fixed as the seek offset, while downloadedBytes counts upward
    			// during the loop.
    			long tempLen = file.length();//本地文件的大小
    			downloadedBytes = tempLen;
    			long temLen = updateInfo.getTotalSize();
    			netSize = DownloadManager2.getRemoteFileSize(downloadUrl);
    			Logger.e(TAG, "netSize=" + netSize);
    			if (netSize <= 0 && temLen > 0) {
    				netSize = temLen;
                }
                updateInfo.setTotalSize(netSize);
    			// Unlike downloadFile, running is not checked before the transfer. With running
    			// false the loop still writes one chunk, then breaks.
    			started = true;
    			if (downloadedBytes < netSize) {
    				updateInfo.setDownloadedSize(downloadedBytes);
    				updateInfo.setState(GameItem.STATE_DOWNLOADING);
    				sendStatus(DownloadConstants.STATE_DOWNLOADING);
    				Logger.d(TAG, "本地文件大小" + downloadedBytes);
    				URL url = new URL(downloadUrl);
    				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
    				httpConnection.setDoInput(true);
    				httpConnection.setConnectTimeout(CONNECT_TIMEOUT);
    				httpConnection.setReadTimeout(READ_TIMEOUT);
    				httpConnection.setRequestProperty("Connection", "Keep-Alive");
    				httpConnection.setRequestProperty("RANGE", "bytes=" + tempLen + "-");
    				httpConnection.connect();// 发送请求
    				// A 200 reply means the full body is coming, so both the offset and the
    				// counter reset to 0.
    				if (tempLen > 0 && httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
    					tempLen = 0;
    					downloadedBytes = 0;
    				}
    				is = httpConnection.getInputStream();
    				if (is == null) {
    					Logger.fail(TAG, "无法与服务器创建输入流,下载失败");
    					return;
    				}
    				outputStream = new RandomAccessFile(file, "rw");
    				outputStream.seek(tempLen);
    				byte[] buf = new byte[DownloadManager2.BYTE_SIZE]; // 8KB
    				
    				// 每秒广播一次下载进度
 				    downloadThread = new Thread(progressTicker);
 				    downloadThread.start();
 				    
    				for (int count; (count = is.read(buf)) != -1;) {
    					// 写入到文件
    					outputStream.write(buf, 0, count);
    					downloadedBytes += count;
    					updateInfo.setDownloadedSize(downloadedBytes);
    					if (!running) {
    						Logger.d(TAG, "下载停止=" + updateInfo.getAppName());
    						break;
    					}
    				}
    			} else if (downloadedBytes == netSize) {
    				// Already complete: the file stays where it is and the update is installed
    				// right away.
    				Logger.e(TAG, "文件已下载完.");
    				updateInfo.setDownloadedSize(downloadedBytes);
    				updateInfo.setState(GameItem.STATE_DOWNLOADED);
    				sendStatus(DownloadConstants.STATE_DOWNLOADED);
    				UpdateOperate.installUpdate(context, updateInfo);
    				return;
    			} else {
    				// Local file larger than the remote size, or the size is unknown. The update
    				// is paused.
    				if (downloadThread != null && downloadThread.isAlive()) {
    					downloadThread.interrupt();
    				}
    				Logger.e(TAG, "下载出错了,文件大小出错");
    				updateInfo.setDownloadedSize(downloadedBytes);
    				updateInfo.setState(GameItem.STATE_PAUSED);
    				sendStatus(DownloadConstants.STATE_STOPPED);
    				return;
    			}
    			try {
    				// Stop the ticker before the final state goes out.
    				if (downloadThread != null && downloadThread.isAlive()) {
    					downloadThread.interrupt();
    				}

					// Complete: the downloaded broadcast goes out before installUpdate runs.
					if (downloadedBytes == netSize) {
						updateInfo.setDownloadedSize(downloadedBytes);
						updateInfo.setState(GameItem.STATE_DOWNLOADED);
						sendStatus(DownloadConstants.STATE_DOWNLOADED);
						Logger.e(TAG, "下载完成===");
						  // 启动安裝
						UpdateOperate.installUpdate(context, updateInfo);
					} else if (downloadedBytes < netSize) {
						// Stopped by setRunning(false) or by a stream that ended short.
						Logger.e(TAG, "下载停止了");
						updateInfo.setDownloadedSize(downloadedBytes);
						updateInfo.setState(GameItem.STATE_PAUSED);
						sendStatus(DownloadConstants.STATE_STOPPED);
					}
    			} catch (Exception e) {
    				// Unlike downloadFile, the stored total size is kept after an error.
    				e.printStackTrace();
    				if (downloadThread != null && downloadThread.isAlive()) {
    					downloadThread.interrupt();
    				}
    				Logger.e(TAG, "下载出错了" + e.getMessage());
    				updateInfo.setDownloadedSize(downloadedBytes);
    				updateInfo.setState(GameItem.STATE_PAUSED);
    				sendStatus(DownloadConstants.STATE_STOPPED);
    			}
    		}
    	} catch (Exception e) {
    		// Always pauses the update, even when a downloaded state was already set, for example
    		// if installUpdate throws in the already-complete branch.
    		e.printStackTrace();
    		if (downloadThread != null && downloadThread.isAlive()) {
    			downloadThread.interrupt();
    		}
    		Logger.e(TAG, "下载出错了" + e.getMessage());
    		updateInfo.setDownloadedSize(downloadedBytes);
    		updateInfo.setState(GameItem.STATE_PAUSED);
    		sendStatus(DownloadConstants.STATE_STOPPED);
    		
    	} finally {
    		// Closes the stream and the file on every path; errors on close are only printed.
    		if (is != null) {
    			try {
    				is.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if (outputStream != null) {
    			try {
    				outputStream.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }

    /**
     * 发送状态给调用者
     *
     * @param code 状态码: 49 下载中, 50 下载完成, 54 已停止, 57 已安装
     */
    final void sendStatus(int code) {
    	// Download broadcasts carry the whole task object. Update broadcasts carry only the
    	// package name, so receivers must find the update item from it. Context must not be null.
    	if(taskType == TaskType.downloadTask){
    		Intent baseInfo = new Intent();
            baseInfo.setAction("ewan_gamecenter_apk_download_receiver_intent_filter");
            baseInfo.putExtra("code", code);
            baseInfo.putExtra("downloadobj", downloadInfo);
            context.sendBroadcast(baseInfo);
    	}else{
    		Intent baseInfo = new Intent();
            baseInfo.setAction("ewan_gamecenter_apk_update_receiver_intent_filter");
            baseInfo.putExtra("code", code);
            baseInfo.putExtra("updateobj_packagename", updateInfo.getPackagename());
            context.sendBroadcast(baseInfo);
    	}
        
    }
    

	/**
	 * 下载完后，向服务器回报一次.
	 */
	private void reportDownload() {
		// Called only after a completed download has been renamed. The constant 1 and the empty
		// string are passed as they are.
		ServerRequests.reportDownload(context, downloadInfo.getAppId(), downloadInfo.getSourceId(),
				1, downloadInfo.getTaskId(), "", new DownloadListener(this));
	}
    
	/**
	 * 下载完成后，如果没有安装过，则安装
	 */
	private void installIfNeeded() {
		// Reads the package name and version from the APK at the final path. If that information
		// can't be read, nothing is installed and the state is left at downloaded.
		AppUtils.AppInfo appItem = AppUtils.getApkInfo(context, downloadInfo.getFilePath());
		if (appItem != null) {
			try {
				// NameNotFoundException means the package is not installed, so the catch installs
				// it.
				PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(appItem.packageName, 0);
				if (packageInfo != null) {
					// Version names are compared as strings. A match marks the task installed and
					// broadcasts it without running the installer; any other installed version
					// triggers an install.
					if (appItem.version.equals(packageInfo.versionName)) {
						downloadInfo.setState(DownloadTask2.STATE_INSTALLED);
						sendStatus(DownloadConstants.STATE_INSTALLED);
						Logger.e(TAG, "应用已安装，无需再安装");
					} else {
						AppOperations.installApp(context, downloadInfo);
						Logger.e(TAG, "当前已安装的应用和下载的应用不一致，需再安装");
					}
				} else {
					AppOperations.installApp(context, downloadInfo);
					Logger.e(TAG, "应用未安装，无需再安装1");
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				AppOperations.installApp(context, downloadInfo);
				Logger.e(TAG, "应用未安装，无需再安装2");
			}

		} else {
			Logger.e(TAG, "获取不到当期下载的应用信息");
		}
	}
    
}
