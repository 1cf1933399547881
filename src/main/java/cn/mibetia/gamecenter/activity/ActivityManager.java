/*
 * Process-wide record of the SDK's open activities: callers add one when it opens and remove it
 * when it closes, and isEmpty reports whether any remain; all three methods lock on the class, so
 * any thread may call them.
 */
package cn.mibetia.gamecenter.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK中打开着的界面
 */
public class ActivityManager {

	/**
	 * Holds strong references, so an activity stays reachable until removed; adding the same one
	 * twice stores it twice, and each remove drops one copy.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static synchronized boolean isEmpty() {
		return activities.isEmpty();
	}

}
