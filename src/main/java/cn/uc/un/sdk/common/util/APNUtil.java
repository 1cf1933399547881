/*
 * Classifies the active network connection into an access point type and answers proxy questions
 * about it. getMProxyType does the classing: it reads the active NetworkInfo, returns the Wi-Fi
 * type, or matches the lowercased extra info against known name prefixes, and falls back to
 * whether a proxy host exists. getApnName turns that type into a name, while needSetProxy and
 * getDefaultProxyHost build on it. The getApn* readers query the preferred carrier row on older
 * platforms and the system default proxy on newer ones.
 */
package cn.uc.un.sdk.common.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import cn.uc.un.sdk.common.log.SDKLogger;

import org.apache.http.HttpHost;

public class APNUtil {

    private static final String TAG = APNUtil.class.getSimpleName();

    /**
     * 未知网络类型
     */
    private static final int PROXYTYPE_DEFAULT = 0x0080;

    /**
     * 移动手机接入点类型
     */
    private static final int PROXYTYPE_CMWAP = 0x0001;
    /**
     * Each type constant is a distinct single-bit value, but the code here only ever compares them
     * with ==.
     */
    private static final int PROXYTYPE_CMNET = 0x0004;
    private static final int PROXYTYPE_UNINET = 0x0008;
    private static final int PROXYTYPE_UNIWAP = 0x0010;
    private static final int PROXYTYPE_NET = 0x0020;
    private static final int PROXYTYPE_WAP = 0x0040;
    /**
     * WIFI类型
     */
    private static final int PROXYTYPE_WIFI = 0x0002;

    /**
     * 移动手机接入点名称
     */
    private static final String APN_NAME_CMNET = "cmnet";
    /**
     * Most of these names are also the lowercase prefixes that getMProxyType matches in the
     * network's extra info, and getApnName returns them as results.
     */
    private static final String APN_NAME_CMWAP = "cmwap";
    private static final String APN_NAME_UNINET = "uninet";
    private static final String APN_NAME_UNIWAP = "uniwap";
    private static final String APN_NAME_NET = "net";
    private static final String APN_NAME_WAP = "wap";
    /**
     * WIFI类型
     */
    private static final String APN_NAME_WIFI = "wifi";

    /**
     * 移动手机类型（三网）
     */
    private static final int PROXYTYPE_CTWAP = 0x0200;
    private static final int PROXYTYPE_CTNET = 0x0100;
    private static final int PROXYTYPE_3GNET = 0x0800;
    private static final int PROXYTYPE_3GWAP = 0x0400;

    /**
     * 移动手机接入点名称（三网）
     */
    private static final String APN_NAME_CTWAP = "ctwap";
    private static final String APN_NAME_CTNET = "ctnet";
    private static final String APN_NAME_3GNET = "3gnet";
    private static final String APN_NAME_3GWAP = "3gwap";
    private static final String APN_NAME_NONE = "none";

    /**
     * Preferred APN row of the telephony content provider; the cursor readers below take the apn,
     * port and proxy columns from its first row.
     */
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private static final String APN_PROP_APN = "apn";
    private static final String APN_PROP_PORT = "port";
    private static final String APN_PROP_PROXY = "proxy";

    /**
     * 当前网络接入点名称
     */
    public static String getApnName(Context context) {
        String apnName;
        // Example: an active network whose extra info begins with "uniwap" gives PROXYTYPE_UNIWAP
        // and so the name "uniwap"; Wi-Fi gives "wifi".
        int proxyType = getMProxyType(context);
        if (proxyType == PROXYTYPE_WIFI) {
            apnName = APN_NAME_WIFI;
        } else if (proxyType == PROXYTYPE_CMWAP) {
            apnName = APN_NAME_CMWAP;
        } else if (proxyType == PROXYTYPE_CMNET) {
            apnName = APN_NAME_CMNET;
        } else if (proxyType == PROXYTYPE_UNIWAP) {
            apnName = APN_NAME_UNIWAP;
        } else if (proxyType == PROXYTYPE_UNINET) {
            apnName = APN_NAME_UNINET;
        } else if (proxyType == PROXYTYPE_WAP) {
            apnName = APN_NAME_WAP;
        } else if (proxyType == PROXYTYPE_NET) {
            apnName = APN_NAME_NET;
        } else if (proxyType == PROXYTYPE_CTWAP) {
            apnName = APN_NAME_CTWAP;
        } else if (proxyType == PROXYTYPE_CTNET) {
            apnName = APN_NAME_CTNET;
        } else if (proxyType == PROXYTYPE_3GNET) {
            apnName = APN_NAME_3GNET;
        } else if (proxyType == PROXYTYPE_3GWAP) {
            apnName = APN_NAME_3GWAP;
        } else {
            // Only PROXYTYPE_DEFAULT reaches this branch, because every other value getMProxyType
            // returns is matched above. That happens with no active network or no extra info, and
            // then the carrier row is read, which getApn does only on older platforms.
            apnName = getApn(context);
            // The "none" fallback means the method never returns null or an empty string.
            if ((apnName == null) || (apnName.length() <= 0)) {
                apnName = APN_NAME_NONE;
            }
        }
        return apnName;
    }

    /**
     * 当前网络
     *
     * @param context
     * @return
     */
    public static String getNetWorkName(Context context) {
        ConnectivityManager conn = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // With no active network the name defaults to "MOBILE" rather than null.
        return networkInfo != null ? networkInfo.getTypeName() : "MOBILE";
    }

    /**
     * 是否需要代理
     *
     * @param context
     * @return
     */
    public static boolean needSetProxy(Context context) {
        // Wi-Fi never needs a proxy. Every other type, including no network at all, depends on
        // whether getApnProxyIP reports a non-empty host.
        int proxyType = getMProxyType(context);
        if (proxyType == PROXYTYPE_WIFI) {
            return false;
        }
        return hasProxy(context);
    }

    /**
     * 是否有可用的网络链接
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conn = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // This needs the CONNECTED state, unlike isActiveNetworkAvailable below, which only asks
        // NetworkInfo.isAvailable.
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * 当前活动网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isActiveNetworkAvailable(Context context) {

        ConnectivityManager conn = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable();
    }

    /**
     * 当前是否有代理
     *
     * @param context
     * @return
     */
    public static boolean hasProxy(Context context) {
        String proxyIP = getApnProxyIP(context);
        // A null or empty host means no proxy. Any other value is logged and counts as a proxy.
        if ((proxyIP != null) && (proxyIP.length() > 0)) {
            SDKLogger.debug(TAG, "hasProxy", "当前网络接入点需要代理:" + proxyIP);
            return true;
        }
        return false;
    }

    public static String getApnProxyIP(Context context) {
        String proxy = null;
        // From API 17 on, the system default proxy host is returned and the carrier table is not
        // queried. Below that, the proxy column of the preferred APN row is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            proxy = Proxy.getDefaultHost();
            return proxy;
        }
        // A null cursor or an empty one leaves proxy as null, which hasProxy treats as no proxy.
        Cursor mCur = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
        if (mCur != null) {
            SDKLogger.debug(TAG, "getApnProxyIP", "open cursor");
        }
        if (mCur != null) {
            mCur.moveToFirst();
            if (!mCur.isAfterLast()) {
                proxy = mCur.getString(mCur.getColumnIndex(APN_PROP_PROXY));
            }
            if (mCur != null) {
                mCur.close();
                SDKLogger.debug(TAG, "getApnProxyIP", "close cursor");
            }
        }
        return proxy;
    }


    /**
     * 移动网络接入点类型
     *
     * @param context
     * @return
     */
    public static int getMProxyType(Context context) {

        // The lookups sit in a try, so an exception here does not propagate and control falls to
        // the proxy-based choice at the end.
        try {
            ConnectivityManager conn = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conn.getActiveNetworkInfo();
            if (networkInfo == null) {
                return PROXYTYPE_DEFAULT;
            }

            // Wifi网络
            String networkName = networkInfo.getTypeName();
            // Wi-Fi is recognised by its type name, compared in upper case, before extra info is
            // read at all.
            if (networkName.toUpperCase().equals("WIFI")) {
                return PROXYTYPE_WIFI;
            }

            String extraInfo = networkInfo.getExtraInfo();
            if (extraInfo == null) {
                return PROXYTYPE_DEFAULT;
            }

            extraInfo = extraInfo.toLowerCase();
            Log.d(TAG, "extraInfo:" + extraInfo);

            // 移动网络
            if (extraInfo.startsWith(APN_NAME_CMWAP)) {
                return PROXYTYPE_CMWAP;
            } else if (extraInfo.startsWith(APN_NAME_CMNET) || extraInfo.startsWith("epc.tmobile.com")) {
                return PROXYTYPE_CMNET;
            } else if (extraInfo.startsWith(APN_NAME_UNIWAP)) {
                return PROXYTYPE_UNIWAP;
            } else if (extraInfo.startsWith(APN_NAME_UNINET)) {
                return PROXYTYPE_UNINET;
            } else if (extraInfo.startsWith(APN_NAME_3GWAP)) {
                return PROXYTYPE_3GWAP;
            } else if (extraInfo.startsWith(APN_NAME_3GNET)) {
                return PROXYTYPE_3GNET;
            } else if (extraInfo.startsWith(APN_NAME_CTWAP)) {
                return PROXYTYPE_CTWAP;
            } else if (extraInfo.startsWith(APN_NAME_CTNET)) {
                return PROXYTYPE_CTNET;
            } else if (extraInfo.startsWith(APN_NAME_WAP)) {
                return PROXYTYPE_WAP;
            } else if (extraInfo.startsWith("internet")) {
                // An APN beginning with "internet" is typed by whether a proxy host is reported:
                // WAP with one, NET without.
                return hasProxy(context) ? PROXYTYPE_WAP : PROXYTYPE_NET;
            } else if (extraInfo.startsWith(APN_NAME_NET)) {
                return PROXYTYPE_NET;
            } else if (extraInfo.startsWith("#777")) {
                // An APN beginning with "#777" is split the same way, into CTWAP with a proxy host
                // and CTNET without one.
                String proxy = getApnProxyIP(context);
                if (proxy != null && proxy.length() > 0) {
                    return PROXYTYPE_CTWAP;
                } else {
                    return PROXYTYPE_CTNET;
                }
            }
        } catch (Exception e) {
            SDKLogger.warn(TAG, "getMProxyType", "", e);
        }
        // Extra info that matches no prefix ends here, as does any exception caught above, with
        // the same proxy-based choice between WAP and NET.
        return hasProxy(context) ? PROXYTYPE_WAP : PROXYTYPE_NET;
    }

    /**
     * 获取手机当前接入点
     *
     * @param context
     * @return
     */
    public static String getApn(Context context) {
        String apn = null;

        // The carrier row is read only up to API 16. On newer platforms the method returns null,
        // which getApnName turns into "none".
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) { // android4.2以下
            Cursor mCur = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);

            if (mCur != null) {
                mCur.moveToFirst();
                if (!mCur.isAfterLast()) {
                    apn = mCur.getString(mCur.getColumnIndex(APN_PROP_APN));
                }
                if (mCur != null) {
                    mCur.close();
                    SDKLogger.debug(TAG, "getApn", "close cursor");
                }
            }
        }

        return apn;
    }

    /**
     * 获取手机当前接入点端口
     *
     * @param context
     * @return
     */
    public static String getApnPort(Context context) {
        String port = null;

        // Up to API 16 the port column is read as a string. Later platforms use the system default
        // port, and only a positive value is returned as text; otherwise port stays null.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            Cursor mCur = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);

            if (mCur != null) {
                SDKLogger.debug(TAG, "getApnPort", "open cursor");
            }

            if (mCur != null) {
                mCur.moveToFirst();
                if (!mCur.isAfterLast()) {
                    port = mCur.getString(mCur.getColumnIndex(APN_PROP_PORT));
                }
                if (mCur != null) {
                    mCur.close();
                    SDKLogger.debug(TAG, "getApnPort", "close cursor");
                }
            }
        } else {
            int pt = Proxy.getDefaultPort();
            if (pt > 0) {
                port = String.valueOf(pt);
            }
        }

        return port;
    }

    /**
     * 获取手机当前接入点端口
     *
     * @param context
     * @return
     */
    public static int getApnPortInt(Context context) {

        // Same platform split as getApnPort, but as an int. It gives -1 when the cursor is null or
        // empty, otherwise the column's integer; on newer platforms it returns the system default
        // port unchanged.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) { // android 4.2以下
            int port = -1;
            Cursor mCur = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);

            if (mCur != null) {
                SDKLogger.debug(TAG, "getApnPortInt", "open cursor");
            }
            if (mCur != null) {
                mCur.moveToFirst();
                if (!mCur.isAfterLast()) {
                    port = mCur.getInt(mCur.getColumnIndex(APN_PROP_PORT));
                }
                if (mCur != null) {
                    mCur.close();
                    SDKLogger.debug(TAG, "getApnPortInt", "close cursor");
                }
            }
            return port;
        } else {
            return Proxy.getDefaultPort();
        }
    }

    /**
     * 获取网络链接的代理
     *
     * @param context
     * @return
     */
    public static HttpHost getDefaultProxyHost(Context context) {
        HttpHost proxy = null;
        // A host is built only when needSetProxy is true and the system default host is non-null.
        // Otherwise the method returns null.
        if (needSetProxy(context)) {
            String host = Proxy.getDefaultHost(); // 获取网络链接使用的代理主机ip
            int port = Proxy.getDefaultPort(); // 获取网络链接使用的代理主机端口
            if (host != null) {
                proxy = new HttpHost(host, port);
            }
        }

        return proxy;
    }
}
