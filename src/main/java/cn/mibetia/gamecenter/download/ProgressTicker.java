/*
 * Body of the progress thread that DownloadWorker starts during a transfer. While the worker's
 * running flag is true, it sleeps one second and then broadcasts the downloading state, which
 * carries the current byte count. An interrupt from the worker ends it.
 */
package cn.mibetia.gamecenter.download;

import cn.mibetia.gamecenter.util.Logger;

class ProgressTicker implements Runnable {
	final DownloadWorker owner;

	ProgressTicker(DownloadWorker worker) {
		this.owner = worker;
	}

	@Override
	public void run() {

		while (this.owner.running) {
			if (owner.taskType == DownloadWorker.TaskType.downloadTask) {
				// The sleep and the broadcast both run while this thread holds the task object's
				// monitor.
				synchronized (this.owner.downloadInfo) {
					try {
						Thread.sleep(1000);
						this.owner.sendStatus(DownloadConstants.STATE_DOWNLOADING);
					} catch (InterruptedException e) {
						Logger.d(DownloadWorker.TAG,
								"InterruptedException");
						break;
					}
				}
			}else{
				synchronized (this.owner.updateInfo) {
					try {
						Thread.sleep(1000);
						this.owner.sendStatus(DownloadConstants.STATE_DOWNLOADING);
					} catch (InterruptedException e) {
						Logger.d(DownloadWorker.TAG,
								"InterruptedException");
						break;
					}
				}
			}

		}

	}
}
