/*
 * Downloads one DownloadRequest to its target file on a pool thread, resuming from the file's
 * current length with an HTTP Range request and retrying network failures. The listener gets START
 * straight from the worker thread. DOWNLOADING percentages and the final COMPLETE or ERROR arrive
 * through AsyncTask2's Handler. pause, resume and stop set volatile flags that the copy loop
 * checks between chunks.
 */
package cn.mibetia.gamecenter.addownload;

import cn.mibetia.gamecenter.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask2 extends AsyncTask2<DownloadRequest, Integer, DownloadState> {

	private static final String TAG = DownloadTask2.class.getSimpleName();

	private DownloadEventListener listener;
	private volatile boolean paused;
	private volatile boolean stopped;
	private int reference;

	public DownloadTask2(DownloadEventListener listener) {
		super();
		if (listener == null) {
			throw new IllegalArgumentException("DownloadEventListener can not be null!");
		}
		this.listener = listener;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void stop() {
		stopped = true;
	}

	@Override
	protected DownloadState doInBackground(DownloadRequest... params) {
		DownloadState result = DownloadState.ERROR;
		if (params.length == 1) {
			DownloadRequest request = params[0];
			if (request != null) {
				reference = request.getReference();
				result = DownloadState.START;
				//开始下载
				listener.onDownloadEvent(new DownloadEvent(reference, result));
				int count = 0;
				// Up to 10 network failures in a row are retried. count resets to 0 whenever a
				// chunk is written, so only consecutive failures use it up.
				while (count < 10) {
					if (result == DownloadState.COMPLETE) {
						break;
					}
					URL url;
					RandomAccessFile raf = null;
					InputStream in = null;
					HttpURLConnection connect = null;
					int downloaded;
					try {
						url = new URL(request.getUrl());
						raf = new RandomAccessFile(request.getTargetFile(), "rw");
						int totalLength = fetchContentLength(url);
						//记录已经下载的字节数, 即目标文件的大小
						downloaded = (int) raf.length();
						// A file already as long as the server's length skips the network and
						// counts as complete.
						if (downloaded != totalLength) {
							connect = (HttpURLConnection) url.openConnection();
							//允许用户交互, 如弹出身份验证对话框.
							connect.setAllowUserInteraction(true);
							connect.setRequestMethod("GET");
							//设置读取超时.单位:ms
							connect.setReadTimeout(5000);
							connect.setRequestProperty("User-Agent", "CWSDK");
							//从指定的位置继续下载
							connect.setRequestProperty("Range", "bytes=" + downloaded + "-");

							in = connect.getInputStream();
							// A 200 means the server ignored Range and is sending the whole file,
							// so the file is truncated and writing restarts at 0. A 206 keeps the
							// offset.
							if (connect.getResponseCode() == HttpURLConnection.HTTP_OK) {
								downloaded = 0;
								raf.setLength(0);
							}
							//定位文件到指定位置
							raf.seek(downloaded);

							byte[] buff = new byte[1024 * 100];
							int data = in.read(buff);
							int progress = 0;
							while ((data != -1) && !stopped) {
								if (paused) {
									// While paused nothing is read; the loop sleeps in 1 s steps
									// and still exits on stop.
									Thread.sleep(1000L);
								} else {
									count = 0;
									raf.write(buff, 0, data);

									downloaded += data;
									// Float math avoids int overflow of downloaded*100. For
									// example, 512000 of 1024000 bytes gives 50, and an event goes
									// out only when the whole percent changes.
									int currentProgress = (int) ((downloaded * 100f) / totalLength);
									if (currentProgress != progress) {
										progress = currentProgress;
										publishProgress(progress);
									}
									if (downloaded == totalLength) {
										break;
									}
									data = in.read(buff);
								}
							}

							in.close();
							raf.close();
							if (connect != null) {
								connect.disconnect();
							}
						} else {
							raf.close();
						}
						// A stopped task ends as ERROR and is not retried.
						if (stopped) {
							result = DownloadState.ERROR;
							break;
						}
						result = DownloadState.COMPLETE;
					} catch (Exception e) {
						Logger.e(TAG, e.toString());
						result = DownloadState.ERROR;
						try {
							if (in != null) {
								in.close();
							}
							if (raf != null) {
								raf.close();
							}
							if (connect != null) {
								connect.disconnect();
							}
						} catch (Exception ex) {
							//do nothing
						}
						// 如果发生网络异常重新连接
						if (e instanceof IOException && !(e instanceof FileNotFoundException)) {
							try {
								Thread.sleep(5000L);
							} catch (InterruptedException ie) {
								Thread.currentThread().interrupt();
							}
							count++;
						} else {
							break;
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * 获取将要下载文件的内容长度,
	 *
	 * @return 返回文件的长度, 如果此过程中出现异常,就返回0.
	 */
	private int fetchContentLength(URL url) {
		// Uses a separate connection only to read the length. getContentLength gives -1 when the
		// server sends none, and an exception leaves 0.
		int length = 0;
		HttpURLConnection connect = null;
		try {
			connect = (HttpURLConnection) url.openConnection();
			length = connect.getContentLength();
		} catch (Exception e) {
			//do nothing.
		} finally {
			if (connect != null) {
				connect.disconnect();
			}
		}

		return length;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		reportProgress(values);
	}

	@Override
	protected void onPostExecute(DownloadState downloadState) {
		reportState(downloadState);
	}

	protected void reportProgress(Integer... values) {
		listener.onDownloadEvent(new DownloadEvent(reference, DownloadState.DOWNLOADING, values[0]));
	}

	protected void reportState(DownloadState downloadState) {
		// doInBackground only returns ERROR or COMPLETE, so the two branches map them one to one.
		if (downloadState == DownloadState.ERROR) {
			listener.onDownloadEvent(new DownloadEvent(reference, DownloadState.ERROR));
		} else {
			listener.onDownloadEvent(new DownloadEvent(reference, DownloadState.COMPLETE));
		}
	}
}
