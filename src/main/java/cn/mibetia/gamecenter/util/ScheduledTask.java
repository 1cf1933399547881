/*
 * Repeats onTick on the main thread at a fixed interval through one Handler and one Runnable;
 * schedule starts or restarts the cycle and cancel stops it.
 */
package cn.mibetia.gamecenter.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上按固定间隔重复执行的任务
 */
public abstract class ScheduledTask {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			onTick(ScheduledTask.this);
			// Reposted only after onTick returns, so each wait starts when a tick ends and uses
			// the latest interval passed to schedule.
			handler.postDelayed(this, interval);
		}
	};

	public abstract void onTick(ScheduledTask task);

	/** 每隔interval毫秒执行一次onTick，重复调用时重新计时 */
	public void schedule(long interval) {
		this.interval = interval;
		// Dropping any pending tick first keeps a single chain running when schedule is called
		// again.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, interval);
	}

	/** 停止计时，schedule可再次启动 */
	public void cancel() {
		handler.removeCallbacks(tick);
	}

}
