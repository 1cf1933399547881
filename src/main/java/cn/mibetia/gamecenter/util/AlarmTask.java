/*
 * Base for schedulable tasks; the scheduler sets repeating and period, and uses the reference as
 * both the map key and the alarm request code.
 */
package cn.mibetia.gamecenter.util;

import java.util.Random;

/**
 * 定时任务基类
 * 
 */
public abstract class AlarmTask implements Runnable {

	private boolean repeating;
	private long period;
	
	/** 任务标识 */
	private int reference;

	protected AlarmTask() {
		// A random int that is not checked for uniqueness and may be negative.
		reference = new Random().nextInt();
	}

	public int getReference() {
		return reference;
	}

	public boolean isRepeating() {
		return repeating;
	}

	public void setRepeating(boolean repeating) {
		this.repeating = repeating;
	}
	
	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("AlarmTask{");
		sb.append("reference=").append(reference);
		sb.append('}');
		return sb.toString();
	}
}
