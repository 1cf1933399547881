/*
 * Asks the user service to send a verification code to a phone number, together with an identifier
 * for this device. requestAuthCodeByPhone throws before any request when the network check fails,
 * then resolves a device id and returns the service's Boolean result.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.PhoneUtil;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.http.UserService;
import com.pelverix.util.old.Utilities;

import java.util.UUID;

import javax.inject.Inject;

/**
 * 通过手机号获取验证码任务<br>
 */
public class LoadAuthCodeByPhoneTask extends BaseRoboAsyncTask {
    @Override
    protected Object doWork() throws Exception {
        return requestAuthCodeByPhone();
    }

    public LoadAuthCodeByPhoneTask(Context context, String phone) {
        super(context);
        this.phone=phone;
    }

    @Inject UserService userService;
    @Inject NetworkUtil networkUtil;
    @Inject PhoneUtil phoneUtil;
    private  String phone=null;

    protected Boolean requestAuthCodeByPhone() throws Exception{
        if(!networkUtil.isAvailable()){
            throw new Exception("网络不畅通");
        }
        String deviceId=this.resolveDeviceId(getContext());
        return userService.sendValidCode(deviceId, phone);
    }

    private String resolveDeviceId(Context context) {
        if (networkUtil == null) {
            networkUtil = new NetworkUtil();
        }
        // Device id fallback order: Wi-Fi MAC, Bluetooth MAC, a string joined from phone fields, a
        // hash of model and release version, and finally a random UUID.
        String deviceId = networkUtil.getLocalMacAddressFromWifi(context);
        if (deviceId == null) {
            deviceId = networkUtil.getLocalMacAddressFromBluetooth();
        }
        if (deviceId == null) {
            try {
                // String joining never yields null, so if this line completes the later fallbacks
                // are skipped; a null field becomes the text "null" inside the id.
                deviceId = phoneUtil.getIMEI() + phoneUtil.getModel() + phoneUtil.getSimSerialNumber() + phoneUtil.getReleaseVersion();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        if (deviceId == null) {
            deviceId = Utilities.hashText(phoneUtil.getModel() + phoneUtil.getReleaseVersion());
        }

        if (deviceId == null) {
            // A random UUID is new on each call, so this last fallback gives a different id every
            // time.
            deviceId = UUID.randomUUID().toString();
        }
        return deviceId;
    }
}
