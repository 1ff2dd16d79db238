/*
 * Holds one server address as an int, with its TCP and UDP port lists, an ISP type and a public
 * use counter. Setters store the given lists by reference, the ForJni methods unbox them into int
 * arrays, and toString renders the address through NetworkUtils.getIpString along with both port
 * lists.
 */
package com.zalsaza.live.utils;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class IPInfo implements Serializable {
    private int IP = 0;
    private List<Integer> tcpPorts;
    private List<Integer> udpPorts;
    private int ispType;
    public int usedCount;

    /**
     * ISP types are 0 for auto-detect and a distinct power of two for each of the others, so no
     * two types share a bit.
     */
    public static int ISP_AUTO_DETECT = 0;
    public static int ISP_CTL = 1;
    public static int ISP_CNC = 2;
    public static int ISP_CNII = 4;
    public static int ISP_EDU = 8;
    public static int ISP_WBN = 16;

    public IPInfo() {
        ispType = ISP_AUTO_DETECT;
        IP = 0;
        tcpPorts = null;
        udpPorts = null;
        usedCount = 0;
    }

    public void setIP(int _IP) {
        IP = _IP;
    }

    public void setTcpPorts(List<Integer> _tcpPorts) {
        tcpPorts = _tcpPorts;
    }

    public void setUdpPorts(List<Integer> _udpPorts) {
        udpPorts = _udpPorts;
    }

    public int getIP() {
        return IP;
    }

    public List<Integer> getTcpPorts() {
        return tcpPorts;
    }

    public List<Integer> getUdpPorts() {
        return udpPorts;
    }

    /**
     * Needs setTcpPorts to have been called with a non-null list that has no null elements,
     * otherwise size() or unboxing throws NullPointerException; the list order is kept.
     */
    public int[] getTcpPortsForJni(){
        int[] result = new int[tcpPorts.size()];
        int count = 0;
        for(int port : tcpPorts) {
            result[count++] = port;
        }
        return result;
    }

    /**
     * Same contract as the TCP variant, applied to the UDP list.
     */
    public int[] getUdpPortsForJni() {
        int[] result = new int[udpPorts.size()];
        int count = 0;
        for (int port : udpPorts) {
            result[count++] = port;
        }
        return result;
    }

    public int getIspType() {
        return ispType;
    }

    public void setIspType(int isp) {
        this.ispType = isp;
    }

    public String getLog(){
        return this.toString();
    }

    @Override
    public String toString() {
        // Ports are joined with ", ", for example "[80, 443]"; a list never set shows as "[]".
        return String.format("%s | Tcp ports: [%s] Udp ports: [%s]", NetworkUtils.getIpString(IP),
                tcpPorts == null ? "" : TextUtils.join(", ", tcpPorts),
                udpPorts == null ? "" : TextUtils.join(", ", udpPorts));
    }
}
