/*
 * Maps each numeric peer-to-peer and stream statistic ID to the short text key it is reported
 * under. The IDs are int constants in the nested P2pMobStatKey class, and a static initializer
 * fills the public map once, when MediaStaticsItem is first initialized. Lookups go from ID to key
 * through P2pMobStatKeyMap, and an ID with no entry returns null from get.
 */
package com.zalsaza.live;

import java.util.HashMap;
import java.util.Map;

public class MediaStaticsItem {
	/**
	 * Holds 39 entries, one per put below, for 44 defined IDs; REACH_UP_STREAM_LIMIT, the three
	 * subscription counts at 56 to 58 and SDK_VERSION have no key, so a lookup for any of them
	 * gives null.
	 */
	public final static Map<Integer, String> P2pMobStatKeyMap = new HashMap<Integer, String>(); //p2p stat item to mobStat key	
	static {
		// The P2pMobStatKey values are compile-time constants, so they are inlined here and the
		// nested class does not need to be initialized first.
		P2pMobStatKeyMap.put(P2pMobStatKey.P2P_TOTAL_STREAM_FLOW, "totalstreamflow");
		P2pMobStatKeyMap.put(P2pMobStatKey.P2P_VALID_STREAM_FLOW, "validstreamflow");
		P2pMobStatKeyMap.put(P2pMobStatKey.SERVER_TOTAL_STREAM_FLOW, "sertotalstreamflow");
		P2pMobStatKeyMap.put(P2pMobStatKey.SERVER_VALID_STREAM_FLOW, "servalidstreamflow");
		P2pMobStatKeyMap.put(P2pMobStatKey.SIGNAL_UP_FLOW, "signalupflow");
		P2pMobStatKeyMap.put(P2pMobStatKey.SIGNAL_DOWN_FLOW, "signaldownflow");
		// Key text does not always echo the constant name: REAL_UPLINK_STREAM_SUM is reported as
		// realupstreamnum, so search by the string when tracing a reported value back to its ID.
		P2pMobStatKeyMap.put(P2pMobStatKey.REAL_UPLINK_STREAM_SUM, "realupstreamnum");
		P2pMobStatKeyMap.put(P2pMobStatKey.MAX_UPLINK_STREAM_SUM, "maxupstreamnum");
		P2pMobStatKeyMap.put(P2pMobStatKey.SUBSCRIBE_TIMEOUT_TIMES, "subscribetimeouttimes");
		P2pMobStatKeyMap.put(P2pMobStatKey.SUBSCRIBE_FAILED_TIMES, "subscribefailtimes");
		P2pMobStatKeyMap.put(P2pMobStatKey.SUBSCRIBE_SUCCESS_TIMES, "subscribesuccesstimes");
		P2pMobStatKeyMap.put(P2pMobStatKey.IS_SUPPORT_UPNP, "issupportupnp");
		P2pMobStatKeyMap.put(P2pMobStatKey.IS_WAN_IP, "iswanip");
		P2pMobStatKeyMap.put(P2pMobStatKey.TOTAL_PEER_NODES, "totalpeernodes");
		P2pMobStatKeyMap.put(P2pMobStatKey.ACTIVE_PUNCH_NODES, "activepunchnodes");
		P2pMobStatKeyMap.put(P2pMobStatKey.PASSIVE_PUNCH_NODES, "passivepunchnodes");
		P2pMobStatKeyMap.put(P2pMobStatKey.IS_ONLY_PUNCH_OUT, "isonlypunchout");
		// WITHIN_NET_PEER_NODES is reported under lanpeernodes.
		P2pMobStatKeyMap.put(P2pMobStatKey.WITHIN_NET_PEER_NODES, "lanpeernodes");
		P2pMobStatKeyMap.put(P2pMobStatKey.TOTAL_ELIMINATE_NODES, "totaleliminatenodes");
		P2pMobStatKeyMap.put(P2pMobStatKey.CURRENT_ELIMINATE_NODES, "cureliminatenodes");
		P2pMobStatKeyMap.put(P2pMobStatKey.TRY_PUNCH_NUM, "trypunchnum");
		P2pMobStatKeyMap.put(P2pMobStatKey.PUNCH_FAIL_NUM, "punchfailnum");
		// USE_UDP_RECV_DATA is reported under isudpconnected.
		P2pMobStatKeyMap.put(P2pMobStatKey.USE_UDP_RECV_DATA, "isudpconnected");
		P2pMobStatKeyMap.put(P2pMobStatKey.SUBSTREAM_MAX_DELAY, "substreammaxdelay");
		P2pMobStatKeyMap.put(P2pMobStatKey.SUBSCRIBE_LOST_RATIO, "subscribelostratio");
		P2pMobStatKeyMap.put(P2pMobStatKey.SUBSTREAM_MAX_TOPROXY_DELAY, "maxtoproxydelay");
		P2pMobStatKeyMap.put(P2pMobStatKey.SERVER_SIGNAL_UP_FLOW, "serversignalupflow");
		P2pMobStatKeyMap.put(P2pMobStatKey.SERVER_P2P_SIGNAL_UP_FLOW, "serverp2psignalupflow");
		P2pMobStatKeyMap.put(P2pMobStatKey.SERVER_P2P_SIGNAL_DOWN_FLOW, "serverp2psignaldownflow");
		P2pMobStatKeyMap.put(P2pMobStatKey.INVALID_PACKET_NUM, "invalidpacketnum");
		P2pMobStatKeyMap.put(P2pMobStatKey.P2P_PLUGIN_TYPE, "p2pplugintype");
		P2pMobStatKeyMap.put(P2pMobStatKey.SEND_VIDEO_NUM, "sendvideonum");
		// SPEAKER_LOST_PACK_COUNTS is reported under spklosscount.
		P2pMobStatKeyMap.put(P2pMobStatKey.SPEAKER_LOST_PACK_COUNTS, "spklosscount");
		P2pMobStatKeyMap.put(P2pMobStatKey.LATE_PACK_COUNTS, "latepackcount");
		P2pMobStatKeyMap.put(P2pMobStatKey.VIDEO_SEND_COUNT, "videosendcount");
		P2pMobStatKeyMap.put(P2pMobStatKey.VIDEO_RECV_COUNT, "videorecvcount");
		P2pMobStatKeyMap.put(P2pMobStatKey.TOO_MUCH_SINAL_UPLINK_FLOW, "toomuchsignalupflow");
		P2pMobStatKeyMap.put(P2pMobStatKey.TOO_MUCH_SINAL_DOWNLINK_FLOW, "toomuchsignaldownflow");
		P2pMobStatKeyMap.put(P2pMobStatKey.UPLOAD_NUM_DIFF, "uploadnumdiff");
	}

	/**
	 * IDs are sparse, with no constant for 7, 14, 15, 19, 32 and several wider ranges, and each
	 * value must stay unique because it is used as the map key; a duplicate would make the later
	 * put replace the earlier key.
	 */
	public static class P2pMobStatKey {
		public static final int P2P_TOTAL_STREAM_FLOW = 1; //p2p链接的总流量
		public static final int P2P_VALID_STREAM_FLOW = 2; //p2p链接的有效流量
		public static final int SERVER_TOTAL_STREAM_FLOW = 3; //server链接的总流量
		public static final int SERVER_VALID_STREAM_FLOW = 4; //server链接的有效流量
		public static final int SIGNAL_UP_FLOW = 5; //订阅发送的流量，字节
		public static final int SIGNAL_DOWN_FLOW = 6; //token取回的流量，字节
		public static final int REAL_UPLINK_STREAM_SUM = 8;  // 当前上行节点个数
		public static final int MAX_UPLINK_STREAM_SUM = 9;  // 可提供的最大上行节点个数
		public static final int SUBSCRIBE_TIMEOUT_TIMES = 10;  // 订阅超时
		public static final int SUBSCRIBE_FAILED_TIMES = 11;  // 订阅失败
		public static final int SUBSCRIBE_SUCCESS_TIMES = 12;  // 订阅成功

		public static final int INVALID_PACKET_NUM = 13;  // 处理的无效的数据包数目
		
		public static final int SERVER_SIGNAL_UP_FLOW = 16; //server发送流程的总流量
		public static final int SERVER_P2P_SIGNAL_UP_FLOW = 17; //server发送饿方向的p2p信令流量
		public static final int SERVER_P2P_SIGNAL_DOWN_FLOW = 18; //server接收的方向的p2p信令流量
		
		public static final int IS_SUPPORT_UPNP = 20;  // 是否支持UPNP
		public static final int IS_WAN_IP = 21;  // 是否外网IP
		
		public static final int TOTAL_PEER_NODES = 22;  // 总下行节点个数
		public static final int ACTIVE_PUNCH_NODES = 23;  // 主动穿透的下行节点个数
		public static final int PASSIVE_PUNCH_NODES = 24;  // 被动穿透的下行节点个数
		public static final int IS_ONLY_PUNCH_OUT = 25;  // 是否只主动穿透（内网节点）
		public static final int WITHIN_NET_PEER_NODES = 26;  // 局域网下行个数
		
		public static final int TOTAL_ELIMINATE_NODES = 27;  // 被厂商限制过的总次数（内网）
		public static final int CURRENT_ELIMINATE_NODES = 28;  // 当前被厂商限制的个数（内网）
		public static final int TRY_PUNCH_NUM = 29;  // 尝试穿透次数
		public static final int PUNCH_FAIL_NUM = 30;  // 穿透失败个数
		public static final int USE_UDP_RECV_DATA = 31;  // 是否收到过UDP数据包
		public static final int SEND_VIDEO_NUM = 33;  //推流视频流量
	    
		public static final int SUBSTREAM_MAX_DELAY = 50;  // 子码流客户端到源的最大delay
		public static final int SUBSCRIBE_LOST_RATIO = 51;  // 订阅断流率
		public static final int SUBSTREAM_MAX_TOPROXY_DELAY = 52;//子码流客户端到父节点的delay
		
		/**
		 * The IDs 55 to 58 here and 60 below have constants but no entry in P2pMobStatKeyMap.
		 */
		public static final int REACH_UP_STREAM_LIMIT = 55; //是否上传流个数超过限制
		
		public static final int TOTAL_SUBSCRIPTIONS = 56; //总的订阅接口
		public static final int FORCE_SUBSCRIPTIONS = 57; //强制订阅次数
		public static final int SUPER_NODE_SUBSCRIPTIONS = 58; //超级节点订阅次数
		public static final int P2P_PLUGIN_TYPE = 59; //插件类型
	    public static final int SDK_VERSION = 60; //当前sdk的版本信息

		public static final int SPEAKER_LOST_PACK_COUNTS = 80; ///< 连麦对方包丢包数
		public static final int LATE_PACK_COUNTS = 81; ///< 迟到包个数
	    
	    /**
	     * The five IDs 85 to 89 run without gaps and are all mapped, to videosendcount through
	     * uploadnumdiff.
	     */
	    public static final int VIDEO_SEND_COUNT = 85;
	    public static final int VIDEO_RECV_COUNT = 86;
	    public static final int TOO_MUCH_SINAL_UPLINK_FLOW = 87;
	    public static final int TOO_MUCH_SINAL_DOWNLINK_FLOW = 88;
	    public static final int UPLOAD_NUM_DIFF = 89;
	}
}
