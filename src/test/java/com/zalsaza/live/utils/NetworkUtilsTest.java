/*
 * Under Robolectric, sets the active network through the ConnectivityManager shadow and checks
 * which NetState NetworkUtils.getMyNetworkType reports for Wi-Fi, for two mobile subtypes and for
 * no network. It also checks the text IPInfo.getLog builds from an address and its port lists.
 */
package com.zalsaza.live.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.zalsaza.live.YCMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void mapsTheActiveNetworkToNetState() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Wi-Fi is given subtype 0; only the mobile cases below pass a telephony subtype.
        setActive(cm, ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(YCMessage.NetState.SYSNET_WIFI, NetworkUtils.getMyNetworkType(context));
        // For mobile networks the telephony subtype picks the generation: LTE maps to 4G here and
        // EDGE below maps to 2G.
        setActive(cm, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(YCMessage.NetState.SYSNET_4G, NetworkUtils.getMyNetworkType(context));
        setActive(cm, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(YCMessage.NetState.SYSNET_2G, NetworkUtils.getMyNetworkType(context));
        // With no active network info at all, the result is SYSNET_DISCONNECT.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(YCMessage.NetState.SYSNET_DISCONNECT, NetworkUtils.getMyNetworkType(context));
    }

    @Test
    public void ipInfoLogsPortListsThatWereNeverSet() {
        IPInfo info = new IPInfo();
        // The int holds the address low byte first: 0xC0 = 192, 0xA8 = 168, 0x00 = 0, 0x01 = 1,
        // which getLog prints as 192.168.0.1.
        info.setIP(0x0100A8C0);
        // Port lists that were never set still print as empty brackets, not as null.
        assertEquals("192.168.0.1 | Tcp ports: [] Udp ports: []", info.getLog());
        info.setTcpPorts(java.util.Arrays.asList(80, 443));
        // Setting only the TCP list leaves the UDP list printing empty.
        assertEquals("192.168.0.1 | Tcp ports: [80, 443] Udp ports: []", info.getLog());
    }

    /**
     * Builds a connected, available NetworkInfo with the given type and subtype, and makes it the
     * one the manager returns as active.
     */
    private static void setActive(ConnectivityManager cm, int type, int subtype) {
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }
}
