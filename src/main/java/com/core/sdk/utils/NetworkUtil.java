/*
 * Reports whether a network is connected and whether it is Wi-Fi, and reads the device's MAC
 * addresses and Wi-Fi IP address. The connectivity checks read the injected context field through
 * activeNetwork, so they only work after injection. The address getters take their own context or
 * none.
 */
package com.core.sdk.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;

/**
 * Network state; injected with the context it reads it from.
 */
public class NetworkUtil {

    @Inject
    Context context;

    public boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        // A null active network means no connection at all, so this returns false rather than
        // failing.
        return info != null && info.isConnected();
    }

    public boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * The parameter shadows the injected field, so this uses the caller's context, through its
     * application context.
     */
    public String getLocalMacAddressFromWifi(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    public String getLocalMacAddressFromBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getAddress();
    }

    /**
     * This device's Wi-Fi IPv4 address, such as "192.168.1.5".
     */
    public String getLocalIpAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        // The int holds the address with its first octet in the lowest byte: 0x0501A8C0 gives
        // 192.168.1.5. Masking with 0xff after each shift also drops the sign bits that the shift
        // by 24 brings in.
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }
}
