/*
 * Keeps a locked or idle flag per request key in a static concurrent map, with integer uids turned
 * into their decimal strings as keys. tryLock refuses a key that is locked. Otherwise it locks the
 * key and posts a message to the main looper that returns it to idle after 30 seconds, so a lock
 * that is never released still expires. releaseUid clears the flag at once.
 */
package cn.mibetia.gamecenter.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.mibetia.gamecenter.util.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RequestThrottle {
	private static final String TAG = RequestThrottle.class.getSimpleName();
	public static final int STATE_LOCKED = 1;
	private static final int STATE_IDLE = 0;
	private static final int LOCK_DURATION_SECONDS = 30;

	// request type (uid) to state map
	private static Map<String, Integer> lockMap = new ConcurrentHashMap<String, Integer>();

	private static Handler handler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					String typeString = msg.obj.toString();

					if (getState(typeString) == STATE_LOCKED) {
						setState(typeString, STATE_IDLE);
					}

					return false;
				}
			});

	static int getState(String typeString) {
		int result = STATE_IDLE;
		Integer temp = lockMap.get(typeString);

		if (temp != null) {
			result = temp;
		}

		return result;
	}

	private static void setState(String typeString, int state) {
		lockMap.put(typeString, state);
	}

	private static void scheduleUnlock(String typeString, int lockSeconds) {
		Message msg = new Message();
		// Interned so equal keys share one instance, which removeMessages needs because Handler
		// matches the message object by identity.
		msg.obj = typeString.intern();
		handler.sendMessageDelayed(msg, lockSeconds * 1000);
	}

	/**
	 * 锁定指定的请求类别
	 * @param typeString 请求类别
	 * @param lockSeconds 锁定的时间（单位：秒）
	 */
	private static void lockKey(String typeString, int lockSeconds) {
		setState(typeString, STATE_LOCKED);
		// Dropping the pending unlock restarts the timer: locking at 0 s and again at 20 s unlocks
		// at 50 s, not 30 s.
		handler.removeMessages(0, typeString.intern());
		scheduleUnlock(typeString, lockSeconds);
	}

	public static void lockUid(int uid, int lockSeconds) {
		lockKey(uid + "", lockSeconds);
	}

	/**
	 * 解除锁定
	 * @param typeString 请求类别
	 */
	public static void unlockKey(String typeString) {
		// The queued timed unlock stays in place; when it fires it finds the key idle and changes
		// nothing, unless the next lockKey has already removed it.
		setState(typeString, STATE_IDLE);
	}

	public static void unlockUid(int uid) {
		unlockKey(uid + "");
	}

	/**
	 * 检查该请求类别是否已被锁定
	 * @param typeString 请求类别
	 */
	public static boolean isLocked(String typeString) {
		return (getState(typeString) == STATE_LOCKED);
	}

	public static boolean isUidLocked(int uid) {
		return isLocked(uid + "");
	}

	/**
	 * 尝试锁定该请求类别
	 * @param uid 锁定该uid对应的请求
	 * @return 锁定状态，true-可锁定，false-已锁定
	 */
	public static boolean tryLock(int uid) {

		if (isUidLocked(uid)) {
			Logger.e(TAG, "=================>当前请求已锁定---uid = "
					+ uid);
			return false;
		} else {
			lockUid(uid, LOCK_DURATION_SECONDS);
			return true;
		}
	}

	/**
	 * 释放该请求类别的锁定
	 * @param uid 锁定该uid对应的请求
	 */
	public static void releaseUid(int uid) {
		unlockUid(uid);
	}
}
