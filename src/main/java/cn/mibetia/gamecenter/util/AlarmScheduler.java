/*
 * Runs Runnable tasks at wall-clock times through the system alarm service from one process-wide
 * instance. Each schedule call stores the task under its reference and sets a one-shot RTC_WAKEUP
 * alarm whose broadcast carries that reference. The receiver registered in the constructor looks
 * the task up and hands it to a thread pool; for a repeating task it then sets the next alarm one
 * period later. The running flag is shared by all tasks: cancel and purge stop every repeat, and
 * any later schedule call turns repeats back on.
 */
package cn.mibetia.gamecenter.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 定时任务调度
 */
public class AlarmScheduler {

	/**
	 * The class name doubles as the broadcast action, so the alarm intents and the receiver filter
	 * match.
	 */
	private static final String ACTION = AlarmScheduler.class.getName();
	private static final String EXTRA_REFERENCE = "REFERENCE";

	private static AlarmScheduler instance;

	private Context context;
	private AlarmManager am;
	private AlarmReceiver receiver;
	/**
	 * Keyed by task reference, so a task with an equal reference replaces the earlier entry.
	 * Entries leave only when a non-repeating or no-longer-running alarm fires, or when purge
	 * runs.
	 */
	private Map<Integer, AlarmTask> tasks = new ConcurrentHashMap<Integer, AlarmTask>();
	private boolean running = false;

	/**
	 * Tasks run here, so run() executes off the thread that delivers the broadcast.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * 获取AlarmScheduler实例
	 * 
	 * @param context Context
	 * @return AlarmScheduler
	 */
	public synchronized static AlarmScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmScheduler(context.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * 停止所有任务
	 */
	public void cancel() {
		// Alarms already set still fire once each; the receiver then runs the task and drops it
		// instead of setting the next alarm.
		running = false;
	}
	
	/**
	 * 停止指定定时任务
	 * 
	 * @param task AlarmTask
	 */
	public void stopTask(AlarmTask task) {
		if(task != null) {
			// The task still runs at its next alarm and is then removed from the map.
			task.setRepeating(false);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		context.unregisterReceiver(receiver);
		super.finalize();
	}

	/**
	 * 删除该调度器队列中所有的任务
	 * 
	 * @return The number of tasks removed from the queue, always 0.
	 */
	public int purge() {
		for(AlarmTask task : tasks.values()) {
			task.setRepeating(false);
			tasks.remove(task.getReference());
		}
		running = false;
		return 0;
	}

	/**
	 * 安排无固定周期的指定任务在指定的时间开始执行
	 * 
	 * @param time 开始执行的时间
	 * @param task 指定任务
	 */
	public void scheduleAt(AlarmTask task, Date time) {
		if (task != null && time != null) {
			running = true;
			task.setRepeating(false);
			task.setPeriod(0L);
			tasks.put(task.getReference(), task);

			Intent intent = new Intent(ACTION);
			intent.putExtra(EXTRA_REFERENCE, task.getReference());
			// The request code is the reference, so scheduling the same task again replaces its
			// pending alarm rather than adding a second one.
			PendingIntent pi = PendingIntent.getBroadcast(
					context, task.getReference(), intent, PendingIntent.FLAG_ONE_SHOT);
			am.set(AlarmManager.RTC_WAKEUP, time.getTime(), pi);
		}
	}

	
	/**
	 * 安排无固定周期的指定任务经过指定的延迟之后开始执行
	 * 
	 * @param task 指定任务
	 * @param delay 延迟毫秒数
	 */
	public void scheduleAfter(AlarmTask task, long delay) {
		scheduleAt(task, new Date(System.currentTimeMillis() + delay));
	}
	
	/**
	 * 安排定时任务在指定的延迟之后开始进行固定周期的重复执行
	 * 
	 * @param task 指定任务
	 * @param delay 延迟毫秒数
	 * @param period 执行周期
	 */
	public void scheduleRepeatingAfter(AlarmTask task, long delay, long period) {
		scheduleRepeatingAfterDelay(task, delay, period);
	}
	
	/**
	 * 安排定时任务在指定的时间开始进行固定周期的重复执行
	 * 
	 * @param task 指定任务
	 * @param time 开始执行的时间
	 * @param period 执行周期
	 */
	public void scheduleRepeatingAt(AlarmTask task, Date time, long period) {
		scheduleRepeatingAtTime(task, time, period);
	}
	
	/**
	 * 安排定时任务在指定的延迟之后开始进行固定周期的重复执行
	 * 
	 * @param task 指定任务
	 * @param delay 延迟毫秒数
	 * @param period 执行周期
	 */
	public void scheduleRepeatingAfterDelay(AlarmTask task, long delay, long period) {
		scheduleRepeatingAtTime(task, new Date(System.currentTimeMillis() + delay), period);
	}
	
	/**
	 * 安排定时任务在指定的时间开始进行固定周期的重复执行
	 * 
	 * @param task 指定任务
	 * @param time 开始执行的时间
	 * @param period 执行周期
	 */
	public void scheduleRepeatingAtTime(AlarmTask task, Date time, long period) {
		if(task != null && time != null) {
			running = true;
			task.setRepeating(true);
			task.setPeriod(period);
			tasks.put(task.getReference(), task);

			Intent intent = new Intent(ACTION);
			intent.putExtra(EXTRA_REFERENCE, task.getReference());
			PendingIntent pi = PendingIntent.getBroadcast(
					context, task.getReference(), intent, PendingIntent.FLAG_ONE_SHOT);
			am.set(AlarmManager.RTC_WAKEUP, time.getTime(), pi);
		}
	}
	
	private AlarmScheduler(Context context) {
		this.context = context;
		this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.receiver = new AlarmReceiver();
		IntentFilter filter = new IntentFilter(ACTION);
		this.context.registerReceiver(receiver, filter);
	}
	
	public class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null) {
				return;
			}

			// A missing extra reads as 0, which only matches a task whose reference happens to be
			// 0.
			int ref = intent.getIntExtra(EXTRA_REFERENCE, 0);
			
			AlarmTask task = tasks.get(ref);
			if(task != null) {
				executor.execute(task);
				
				// 重复任务在下一个周期再次设置闹钟
				if(running && task.isRepeating()) {
					PendingIntent pi = PendingIntent.getBroadcast(
							context, task.getReference(), intent, PendingIntent.FLAG_ONE_SHOT);
					// Timed from this delivery, not from the first start, so delivery delays add
					// up across repeats: with period 60000, each run is set 60 s after the
					// previous alarm arrived.
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + task.getPeriod(), pi);
				} else {
					tasks.remove(ref);
				}
			} 
		}
	}
}
