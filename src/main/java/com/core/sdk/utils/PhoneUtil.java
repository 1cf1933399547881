/*
 * Reads device and SIM identifiers through the telephony service of the injected context, and
 * reads the model and OS release from Build.
 */
package com.core.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.inject.Inject;

/**
 * Phone properties; injected with the context it reads them from.
 */
public class PhoneUtil {

    @Inject
    Context context;

    /**
     * Looked up on each call, so the context must be injected before any telephony getter runs.
     */
    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getIMEI() {
        return telephony().getDeviceId();
    }

    public String getSimSerialNumber() {
        return telephony().getSimSerialNumber();
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }
}
