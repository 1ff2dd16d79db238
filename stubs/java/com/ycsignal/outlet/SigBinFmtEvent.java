// Stand-in for the signalling SDK's SigBinFmtEvent: only the classes and fields this library reads.
package com.ycsignal.outlet;

public class SigBinFmtEvent {

    public static class SigBinSrvNameData {
        public String srvName;
        public int innerUri;
        public byte[] binPayload;
    }

    public static class SigBinBroadcastMsg {
        public int svcType;
    }

    public static class SigBinUnicastMsg {
        public int svcType;
        public int innerUri;
        public byte[] binPayload;
    }

    public static class UserBroadcastMsg {
        public int svcType;
        public int from;
        public int topSid;
        public int subSid;
        public byte[] binPayload;
    }

    public static class ProtoPingSdkWithDataBinRes {
        public byte[] binPayload;
        public long javaRecvReqTime;
        public long cppRecvTime;
        public long javaRecvResTime;
    }
}
