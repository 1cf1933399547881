/*
 * A Runnable whose run method returns at once without doing anything.
 */
package cn.uc.un.sdk.common.log;

/**
 * 空任务
 */

final class NoopTask implements Runnable {

	@Override
	public void run() {
	}

}
