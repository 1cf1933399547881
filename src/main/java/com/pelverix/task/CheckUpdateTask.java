/*
 * Requests cloud update info from BookService, sending a device identifier, the app version code
 * and a fixed 1. It throws at once when the network is unavailable. The device identifier comes
 * from a chain of fallbacks, each tried only while the value is still null: Wi-Fi MAC, Bluetooth
 * MAC, a concatenation of phone properties, an encoded model plus release version, and finally a
 * random UUID.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.PhoneUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.BookService;
import com.pelverix.service.SettingService;
import com.pelverix.util.old.Utilities;

import java.util.HashMap;
import java.util.UUID;

/**
 * 检查更新任务
 *
 */
public class CheckUpdateTask extends BaseRoboAsyncTask {
	
	@Inject
	BookService bookService;
	
	@Inject
	NetworkUtil networkUtil;
	
	@Inject
	PhoneUtil phoneUtil;

	@Override
	protected Object doWork() throws Exception {
		return checkUpdate();
	}

	public CheckUpdateTask(Context context) {
		super(context);
	}

	protected HashMap<String, String> checkUpdate() throws Exception {
		// Throws rather than returning null, so callers see a network error instead of an empty
		// result.
		if(!networkUtil.isAvailable())
			throw new  Exception("网络不畅通");
		String deviceUUID=getDeviceId(getContext());
		int versionCode = SettingService.getVersionCodeOf(getContext());
		return bookService.getAndroidCloudInfo(deviceUUID, versionCode, 1);
		
	}
	
	
	private String getDeviceId(Context context) {
		// networkUtil is constructed directly if injection left it null.
		if (networkUtil == null)
			networkUtil = new NetworkUtil();
		String macAddress = networkUtil
				.getLocalMacAddressFromWifi(context);
		if (macAddress == null)
			macAddress = networkUtil
					.getLocalMacAddressFromBluetooth();
		if (macAddress == null) {
			try {
				// An exception from any phone property leaves macAddress null, so the next
				// fallback runs.
				macAddress = phoneUtil.getIMEI()
						+ phoneUtil
								.getModel()
						+ phoneUtil
								.getSimSerialNumber() + phoneUtil.getReleaseVersion();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (macAddress == null)
			macAddress = Utilities.encode(phoneUtil
					.getModel()
					+ phoneUtil.getReleaseVersion());
		// A random UUID differs on every call, so this last fallback gives no identifier that is
		// stable between runs.
		if (macAddress == null)
			macAddress = UUID.randomUUID().toString();
		return macAddress;
	}

}
