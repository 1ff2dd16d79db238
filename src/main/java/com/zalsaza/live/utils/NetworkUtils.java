/*
 * Turns the device's telephony and connectivity state into plain numbers: the subscriber id as a
 * long, the active network as a NetState code, and a packed IPv4 address as dotted text. A missing
 * context, a missing permission or an unparseable id gives a fallback value instead of an
 * exception.
 */
package com.zalsaza.live.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zalsaza.live.YCMessage;

public class NetworkUtils {

    /**
     * The subscriber id as a number; 0 when there is no context, no id, a non-numeric id or no
     * permission to read it.
     */
    public static long getImsi(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // With no telephony service there is no id, and 0 is returned.
            String imsi = tm == null ? null : tm.getSubscriberId();
            // An empty or non-numeric id throws NumberFormatException, which is caught below; any
            // id of up to 18 digits fits in a long.
            return imsi == null ? 0 : Long.parseLong(imsi);
        } catch (SecurityException e) {
            YCLog.warn("NetworkUtils", "getImsi not permitted");
        } catch (NumberFormatException e) {
            YCLog.warn("NetworkUtils", "getImsi not numeric");
        }
        return 0;
    }

    /**
     * The active network as a YCMessage.NetState code, which the native side shares.
     */
    public static int getMyNetworkType(Context context) {
        if (context == null) {
            return YCMessage.NetState.SYSNET_UNKNOWN;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reading network state needs the network-state permission; without it the
            // SecurityException below gives SYSNET_UNKNOWN.
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one not yet connected, counts as disconnected, which is kept
            // apart from SYSNET_UNKNOWN.
            if (info == null || !info.isConnected()) {
                return YCMessage.NetState.SYSNET_DISCONNECT;
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                // Ethernet is reported as Wi-Fi.
                case ConnectivityManager.TYPE_ETHERNET:
                    return YCMessage.NetState.SYSNET_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return getMobileType(info.getSubtype());
                // Other types, such as Bluetooth or VPN, are unknown.
                default:
                    return YCMessage.NetState.SYSNET_UNKNOWN;
            }
        } catch (SecurityException e) {
            YCLog.warn("NetworkUtils", "getMyNetworkType not permitted");
            return YCMessage.NetState.SYSNET_UNKNOWN;
        }
    }

    /**
     * Groups mobile radio subtypes into generations: 5G NR and IWLAN count as 4G, and any unlisted
     * subtype, NETWORK_TYPE_UNKNOWN included, gives SYSNET_MOBILE.
     */
    private static int getMobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return YCMessage.NetState.SYSNET_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return YCMessage.NetState.SYSNET_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return YCMessage.NetState.SYSNET_4G;
            default:
                return YCMessage.NetState.SYSNET_MOBILE;
        }
    }

    /**
     * An address as the Wi-Fi manager gives it, first octet in the low byte: 0x0100A8C0 is
     * "192.168.0.1".
     */
    public static String getIpString(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }
}
