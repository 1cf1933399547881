/*
 * Base for background tasks that wrap a subclass's doWork in a retry loop and turn failures into
 * user-facing dialogs. The background-thread call runs doWork, retrying on failure, and rethrows
 * the last exception. The task framework then routes that exception to onException on the UI side.
 * onException checks connectivity first, then maps known network exception types to fixed alerts
 * or to silence, and otherwise shows the message. Subclasses tune the behaviour through
 * getRetryCount, shouldHandleError and getMessagePrefix.
 */
package com.pelverix.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.ui.dialog.LightNetWorkSetDialog;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.NetworkUtil;
import com.google.inject.Inject;
import com.pelverix.exception.UserNeverLoginedException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.ProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import roboguice.util.RoboAsyncTask;

public abstract class BaseRoboAsyncTask<ResultT> extends RoboAsyncTask<ResultT> {

	@Inject
	NetworkUtil networkUtil;

	protected final String tag = getClass().getSimpleName();

	public BaseRoboAsyncTask(Context context) {
		super(context);
	}

	public BaseRoboAsyncTask(Context context, Handler handler, Executor executor) {
		super(context, handler, executor);
	}

	public BaseRoboAsyncTask(Context context, Handler handler) {
		super(context, handler);
	}

	public BaseRoboAsyncTask(Context context, Executor executor) {
		super(context, executor);
	}

	/**
	 * Final so subclasses cannot skip the retry wrapper; they put their work in doWork.
	 */
	@Override
	public final ResultT call() throws Exception {
		ResultT resultT = null;
		Exception error = null;
		try {
			resultT = doWork();
		} catch (Exception e) {
			error = e;
		}
		if (error != null) {
			// With the default retry count of 1 there are at most two attempts in total; a count
			// of 0 or less skips the loop, so the first failure is rethrown.
			for (int i = 1; i <= getRetryCount(); i++) {
				try {
					resultT = doWork();
					error = null;
				} catch (Exception e) {
					error = e;
				}
				if (error == null) {
					break;
				}
			}
			// Only the exception from the last attempt reaches the caller; earlier ones are
			// dropped.
			if (error != null) {
				throw error;
			}
		}

		return resultT;
	}

	protected int getRetryCount() {
		return 1;
	}

	protected abstract ResultT doWork() throws Exception;

	/**
	 * Tracks only the network-settings dialog, so dismissDialog never closes alerts made by
	 * showAlert.
	 */
	AlertDialog dialog = null;

	protected AlertDialog showNetworkSetDialog(String title, String message) {
		// Dismisses any earlier settings dialog first, so at most one is tracked at a time.
		if (dialog != null) {
			dismissDialog();
		}
		dialog = LightNetWorkSetDialog.create(context, title, message);
		dialog.show();
		return dialog;
	}

	protected void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		// When errors are not to be shown, the exception is still logged so it is not lost.
		if (!shouldHandleError()) {
			LogUtil.e(tag, "Exception:", e);
			return;
		}
		// Connectivity is checked before the exception type, so while offline every failure shows
		// the settings prompt.
		if (!networkUtil.isAvailable()) {
			showNetworkSetDialog("网络已断开", "当前网络不可用!是否现在就设置?");
			return;
		}
		if (e instanceof HttpHostConnectException) {
			showAlert("网络不稳定,请检查网络或稍后重试");
			return;
		}

		if (e instanceof ConnectTimeoutException) {
			showAlert("网络超时");
			return;
		}

		if (e instanceof SocketTimeoutException) {
			// 读取超时不提示
			return;
		}

		if (e instanceof UnknownHostException) {
			showAlert("网络不稳定,请重试[103]");
			return;
		}

		if (e instanceof SSLException) {
			// SSL异常不提示
			return;
		}

		if (e instanceof ProtocolException) {
			showAlert("网络不稳定,请重试[101]");
			return;
		}

		if (e instanceof NoHttpResponseException) {
			showAlert("网络不稳定,请重试[102]");
			return;
		}

		if (e instanceof UserNeverLoginedException) {
			return;
		}

		// A blank message falls back to the stack trace, so the alert is never empty.
		String errMsg = e.getMessage();
		if (errMsg == null || errMsg.trim().length() == 0) {
			errMsg = ExceptionUtil.getStackTrace(e);
		}
		if (errMsg != null) {
			// Matches are case-insensitive, so failures whose text mentions these phrases produce
			// no alert.
			boolean illegalstateexception = errMsg.toLowerCase().indexOf("illegalstateexception") != -1;
			boolean beginobjectException = errMsg.toLowerCase().indexOf("begin_object") != -1;
			boolean failed_to_respond = errMsg.toLowerCase().indexOf("failed to respond") != -1;
			if (illegalstateexception || beginobjectException || failed_to_respond)
				return;
		}
		showAlert(errMsg);
	}

	/**
	 * 是否处理错误
	 * 
	 * @return true表示会弹出错误提示,false表示不弹错误提示
	 */
	protected boolean shouldHandleError() {
		return true;
	}

	protected void showAlert(String message) {
		AlertDialog dialog = LightAlertDialog.create(getContext());
		dialog.setTitle("提示");
		String prefix = getMessagePrefix();
		// A non-empty prefix is joined with "#": prefix "Login" and message "网络超时" give
		// "Login#网络超时"; an empty prefix leaves the message alone.
		if (!TextUtils.isEmpty(prefix)) {
			prefix += "#";
		}
		dialog.setMessage(prefix + message);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	protected String getMessagePrefix() {
		return "";
	}

	public String normalize(String key) {
		// Null or blank keys give "", and anything else is trimmed and lower-cased: "  AbC "
		// becomes "abc".
		if (key == null || key.trim().length() == 0) {
			return "";
		}
		return key.trim().toLowerCase();
	}

	/**
	 * 1000 × 60 × 30 = 1,800,000 ms; the long literal keeps the product in long arithmetic.
	 */
	public final static long halfHourMillis = 1000l * 60 * 30;

	/**
	 * 1000 × 60 × 60 × 4 = 14,400,000 ms.
	 */
	public final static long fourHoursMillis = 1000l * 60 * 60 * 4;

}
