/*
 * Defines the typed notifications that the media layer delivers as byte buffers, along with the
 * numeric codes that tag them. Each event class extends MediaBaseEvent and sets mEvtType to one
 * evtType code in its constructor. Its unmarshall lets the base class read its own part of the
 * buffer first, then pulls its fields one after another with argument-less pop calls, so the order
 * of those calls is the buffer layout. The toString methods render the decoded fields for logging.
 * METMedia2SignalPing is the only type that also overrides marshall. ChatTextItem, METStreamStat
 * and StreamStat are plain holders filled by the events that contain them.
 */
package com.zalsaza.live;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only a namespace: every member is static, so each nested event is created on its own, without an
 * outer MediaEvent instance.
 */
public class MediaEvent {

	/**
	 * These four connection codes are mutable statics, unlike the final codes in evtType.
	 * MET_CONNECT (0) is the starting value of logined in METAudioLinkStatus and
	 * METVideoLinkStatus.
	 */
	public static int MET_CONNECT = 0; // 开始连接服务器
	public static int MET_CONNECTED = 1; // 连接服务器成功
	public static int MET_DISCONNECTED = 2; // 与服务器的连接断开
	public static int MET_SERVER_REJECT = 3; // 服务器拒绝连接
	
	/**
	 * The event codes are not contiguous: 120–126, 135–139, 142 and 156–158 are unused. Any table
	 * keyed by these codes therefore can't assume a dense range starting at 100.
	 */
	public static class evtType {
		public final static int MET_META_DATA = 100; // 媒体流的元数据得到
		public final static int MET_NO_VIDEO = 101; // 没有得到视频数据
		public final static int MET_DECODE_SLOW = 102; // 视频解码处理超时
		public final static int MET_VIDEO_FRAME_LOSS = 103; // 视频丢帧
		public final static int MET_AUDIO_LINK_STATUS = 104; // 音频连接状态
		public final static int MET_AUDIO_STREAM_STARTED = 105; // 有新的音频流到来
		public final static int MET_AUDIO_STREAM_STOPPED = 106; // 有音频流结束
		public final static int MET_AUDIO_VOLUME = 107; // 某一路音量信息
		public final static int MET_VIDEO_LINK_STATUS = 108; // 视频连接状态
		public final static int MET_VIDEO_STREAM_ARRIVED = 109; // 有新的视频流到来
		public final static int MET_VIDEO_STREAM_CLOSED = 110; // 有视频流结束
		public final static int MET_VIDEO_DL_LOSS_RATE = 111; // 下行丢包率
		public final static int MET_VIDEO_LIVE_NOTIFY = 112; // 视频流状态通知
		public final static int MET_MEDIA_TO_SIGNAL = 113;
		public final static int MET_VIDEO_CODERATE_LEVELS = 114;
		public final static int MET_VIDEO_CODERATE_CHANGED = 115;
		public final static int MET_AUDIO_STATE = 116;
		public final static int MET_VIDEO_RENDER_STATUS = 117;
		public final static int MET_VIDEO_STREAM_STARTED = 118;
		public final static int MET_VIDEO_CODE_RATE_LEVEL_SUGGEST = 119;//关于降码率的系列参数

		public final static int MET_MEDIA_SDK_READY = 127; // 准备和demo交互
		public final static int MET_VIDEO_PUBLISH_STATUS = 128; // 推流连接状态
		public final static int MET_VIDEO_UPLINK_LOSS_RATE = 129; // 上行丢包率
		public final static int MET_VIDEO_DECODER = 130; // 硬解信息通知
		public final static int MET_AUDIO_LINK_STATICS = 131;
		public final static int MET_NOTIFY_AUDIO_QUALITY = 132;
		public final static int MET_CHAT_TEXT = 133;
		public final static int MET_AUDIO_SPEAKER_STOP_MIC = 134;
		public final static int MET_FLV_OVER_HTTP_STATUS	= 140;	// flv over http status
		public final static int MET_FLV_PROXY_ADDR = 141;	// flv over http proxy addr
		public final static int MET_ANCHOR_BROADCAST_DATA = 143;
		public final static int MET_PER_SEC_VIDEO_P2P_STAT = 144;
		public final static int MET_AUDIO_CAPTURE_ERROR = 145;
		public final static int MET_AUDIO_RENDER_ERROR = 146;
		public final static int MET_NOTIFY_INNER_COMMAND = 147;//通知内部指令
		public final static int MET_SIGNAL_BROADCAST = 148;

		public final static int MET_SERVER_RECORD_RES = 149;//没有开通录制业务引起的错误，上报打点
		public final static int MET_VIDEO_DYNAMIC_BITRATE = 150;
		public final static int MET_APP_UPLINK_FLOW = 151;
		public final static int MET_MEDIA_SIGNAL_PING = 152;

		public final static int MET_MEDIA_STAT = 153;
		public final static int MET_VIDEO_SIZE = 154;
		public final static int MET_AUDIO_RENDER_VOLUME = 155;
		public final static int MET_VIDEO_PUBLISHER_META_DATA = 159;
		public final static int MET_AUDIO_CAPTURE_VOLUME = 160;

		public final static int MET_INIT_RESULT = 161;
		public final static int MET_AUDIO_DIAGNOSE_RESULT = 162;
	}
	
	/**
	 * Two command codes, 1 and 2. They are declared here but none of the code shown reads them.
	 */
	public static class MediaInnerCommandType
    {
        public final static int kMediaCmd_StopVideoPublish = 1;  //表示停止推流
        public final static int kMediaCmd_StopAudioPublish = 2;  //表示阻止讲话
    };
	

	/**
	 * A fresh instance reports sid, subsid and state as 0 until unmarshall overwrites all three.
	 */
	public static class METMediaSdkReady extends MediaBaseEvent {
		public int sid; // 直播主房间id
		public int subsid; // 直播子房间id
		public int state; // 直播状态

		public METMediaSdkReady() {
			sid = 0;
			subsid = 0;
			state = 0;
			mEvtType = evtType.MET_MEDIA_SDK_READY;
		}

		/**
		 * The base class reads its part of buf first. After that, each popInt takes the next
		 * value, so the three reads must stay in this order (sid, subsid, state) to match the
		 * buffer.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			sid = popInt();
			subsid = popInt();
			state = popInt();
		}

		@Override
		public String toString() {
			return "sid: " + sid + " subsid: " + subsid + " state: " + state;
		}
	};

	/**
	 * Layout after the base part: one 64-bit stream id, then two 32-bit ints for bit rate and
	 * frame rate.
	 */
	public static class METMetaData extends MediaBaseEvent {
		public long streamId; // 哪个流的元数据
		public int bitRate; // 视频码率
		public int frameRate; // 视频帧率

		public METMetaData() {
			streamId = 0;
			bitRate = 0;
			frameRate = 0;
			mEvtType = evtType.MET_META_DATA;
		}

		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			// popInt64 fills the long id. Swapping it for popInt would shift every later field by
			// four bytes' worth of data.
			streamId = popInt64();
			bitRate = popInt();
			frameRate = popInt();
		}

		@Override
		public String toString() {
			return "streamId: " + streamId + " bitRate: " + bitRate
					+ " frameRate: " + frameRate;
		}
	};

	/**
	 * Carries a 64-bit stream id and a reason code. The reason values aren't interpreted anywhere
	 * in this code.
	 */
	public static class METNoVideo extends MediaBaseEvent {
		public long streamId; // 哪个流的无视频
		public int reason; // 无视频的原因

		public METNoVideo() {
			// 0l is the long literal zero, matching the long type of streamId.
			streamId = 0l;
			reason = 0;
			mEvtType = evtType.MET_NO_VIDEO;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			streamId = popInt64();
			reason = popInt();
		}

		@Override
		public String toString() {
			return "streamId: " + streamId + " reason: " + reason;
		}
	};

	/**
	 * Layout after the base part: a 64-bit stream id, then five ints in order: bit rate, frame
	 * rate, decode rate, width, height.
	 */
	public static class METDecodeSlow extends MediaBaseEvent {
		public long streamId; // 哪个流的视频解码慢
		public int bitRate; // 码率
		public int frameRate; // 帧率
		public int decodeRate; // 解码速度
		public int width; // 视频分辨率宽
		public int height; // 视频分辨率高

		public METDecodeSlow() {
			streamId = 0;
			bitRate = 0;
			frameRate = 0;
			decodeRate = 0;
			width = 0;
			height = 0;
			mEvtType = evtType.MET_DECODE_SLOW;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			streamId = popInt64();
			bitRate = popInt();
			frameRate = popInt();
			decodeRate = popInt();
			width = popInt();
			height = popInt();
		}

		@Override
		public String toString() {
			return "streamId: " + streamId + " bitRate: " + bitRate
					+ " frameRate: " + frameRate + " decodeRate: " + decodeRate
					+ " width " + width + " height " + height;
		}
	};

	/**
	 * Layout after the base part: a 64-bit stream id, then five ints in order: duration,
	 * frameRate, playCnt, netLossCnt, discardCnt. Duration is read second, so it must stay in that
	 * position even though toString never shows it.
	 */
	public static class METVideoFrameLoss extends MediaBaseEvent {
		public long streamId; // 哪个流的视频丢帧
		public int duration;
		public int frameRate; // 帧率
		public int playCnt; // 播放帧数
		public int netLossCnt; // 丢掉的帧数
		public int discardCnt; // 丢掉的帧数

		public METVideoFrameLoss() {
			streamId = 0;
			duration = 0;
			frameRate = 0;
			playCnt = 0;
			netLossCnt = 0;
			discardCnt = 0;
			mEvtType = evtType.MET_VIDEO_FRAME_LOSS;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			streamId = popInt64();
			duration = popInt();
			frameRate = popInt();
			playCnt = popInt();
			netLossCnt = popInt();
			discardCnt = popInt();
		}

		/**
		 * Prints five of the six decoded values and labels netLossCnt as "lossCnt". A log line
		 * therefore shows no duration.
		 */
		@Override
		public String toString() {
			return "streamId: " + streamId + " frameRate " + frameRate
					+ " playCnt: " + playCnt + " lossCnt: " + netLossCnt
					+ " discardCnt " + discardCnt;
		}
	};
	/**
	 * Unlike most events here, the constructor leaves the seven int fields at Java's default of 0
	 * instead of assigning them. The event is tagged with MET_NOTIFY_AUDIO_QUALITY.
	 */
	public static class MEAudioPlayStateNotify extends MediaBaseEvent
    {
        public int              m_uSid;                                 ///< 房间号
        public int              m_uSubSid;                              ///< 子房间号
        public int              m_uSpeakerUid;                          ///< 发言者id
        public int              m_uPlayFrameCount;                      ///< 播放帧数量
        public int              m_uLossFrameCount;                      ///< 丢失帧数量
        public int              m_uDiscardFrameCount;                   ///< 丢弃帧数量
        public int              m_uDuration;                            ///< 上报周期时间,单位ms
        
        public MEAudioPlayStateNotify()
        {
        	mEvtType = evtType.MET_NOTIFY_AUDIO_QUALITY;
        }
        
        @Override
        public void unmarshall(byte[] buf)
        {
        	// After the base part, seven ints are read in declaration order. The trailing comments
        	// on the following lines repeat the field comments above.
        	super.unmarshall(buf);
        	m_uSid = popInt();
        	m_uSubSid = popInt();
        	m_uSpeakerUid = popInt(); 
        	m_uPlayFrameCount = popInt();                      ///< 播放帧数量
        	m_uLossFrameCount = popInt();                      ///< 丢失帧数量
        	m_uDiscardFrameCount = popInt();                   ///< 丢弃帧数量
        	m_uDuration = popInt();                            ///< 上报周期时间,单位ms
        }
          
        public String toString()
        {
        	String str = "m_uSid: " + m_uSid + 
    		" m_uSubSid " + m_uSubSid +
    		" m_uSpeakerUid: " + m_uSpeakerUid + 
    		" m_uPlayFrameCount: " + m_uPlayFrameCount + 
    		" m_uLossFrameCount " + m_uLossFrameCount + 
    		" m_uDiscardFrameCount " + m_uDiscardFrameCount +
    		" m_uDuration " + m_uDuration
        	;
        	return str;
        }
    }
    
	/**
	 * Carries a login code plus an address as a 32-bit ip and a 16-bit port. The layout is int,
	 * int, short after the base part.
	 */
	public static class METAudioLinkStatus extends MediaBaseEvent {
		public int logined;
		public int ip;
		/**
		 * Because the port is a signed short, any value above 32767 shows as negative. For
		 * example, 50000 is stored as 50000 − 65536 = −15536, and toString prints −15536.
		 */
		public short port;

		public METAudioLinkStatus() {
			// Starts at MET_CONNECT (0), which is also the value a zero read from the buffer would
			// give.
			logined = MET_CONNECT;
			ip = 0;
			port = 0;
			mEvtType = evtType.MET_AUDIO_LINK_STATUS;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			logined = popInt();
			ip = popInt();
			// popShort reads the one 16-bit field in this layout, so it has to come last, after
			// the two popInt calls.
			port = popShort();
		}

		@Override
		public String toString() {
			// The ip is printed as one signed decimal int, not split into parts.
			return "logined: " + logined + " ip: " + ip + " port: " + port;
		}
	};

	/**
	 * Holds a single uid, read right after the base part.
	 */
	public static class METAudioStreamStarted extends MediaBaseEvent {
		public int uid; // 哪路流开始了

		public METAudioStreamStarted() {
			uid = 0;
			mEvtType = evtType.MET_AUDIO_STREAM_STARTED;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			uid = popInt();
		}

		@Override
		public String toString() {
			return "uid: " + uid;
		}
	};

	/**
	 * Has the same single-uid layout as METAudioStreamStarted; only mEvtType tells the two apart.
	 */
	public static class METAudioStreamStopped extends MediaBaseEvent {
		public int uid; // 哪路流结束了

		public METAudioStreamStopped() {
			uid = 0;
			mEvtType = evtType.MET_AUDIO_STREAM_STOPPED;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			uid = popInt();
		}

		@Override
		public String toString() {
			return "uid: " + uid;
		}
	};
	/**
	 * Layout after the base part: uid first, then sid. The existing comment on sid repeats the one
	 * from METAudioStreamStopped.
	 */
	public static class METAudioSpeakerStopMic extends MediaBaseEvent {
		public int uid;
		public int sid; // 哪路流结束了

		public METAudioSpeakerStopMic() {
			uid = 0;
			sid = 0;
			mEvtType = evtType.MET_AUDIO_SPEAKER_STOP_MIC;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			uid = popInt();
			sid = popInt();
		}

		@Override
		public String toString() {
			return "uid: " + uid + " sid: "+sid;
		}
	};

	/**
	 * Layout after the base part: a uid, then a volume int.
	 */
	public static class METAudioVolume extends MediaBaseEvent {
		public int uid; // 哪路流的音量信息
		public int volume; // 当前音量

		public METAudioVolume() {
			uid = 0;
			volume = 0;
			mEvtType = evtType.MET_AUDIO_VOLUME;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			uid = popInt();
			volume = popInt();
		}

		@Override
		public String toString() {
			return "uid: " + uid + " volume: " + volume;
		}
	};

	/**
	 * Has the same fields as METAudioLinkStatus, with one extra int, appId, read before them. The
	 * layout is int, int, int, short.
	 */
	public static class METVideoLinkStatus extends MediaBaseEvent {
		public int appId;
		public int logined;
		public int ip;
		public short port;

		public METVideoLinkStatus() {
			appId = 0;
			logined = MET_CONNECT;
			ip = 0;
			port = 0;
			mEvtType = evtType.MET_VIDEO_LINK_STATUS;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			appId = popInt();
			logined = popInt();
			ip = popInt();
			port = popShort();
		}

		@Override
		public String toString() {
			return "appId: " + appId + " logined: " + logined + " ip: " + ip
					+ " port: " + port;
		}
	};

	/**
	 * Layout after the base part: two 64-bit ids (userGroupId, then streamId), then two ints
	 * (publishId, autoSubscribe).
	 */
	public static class METVideoStreamArrived extends MediaBaseEvent {
		public long userGroupId; // 哪个用户的有新流到来
		public long streamId; // 哪个流ID
		public int publishId;
		public int autoSubscribe; // 该流是否会自动订阅

		public METVideoStreamArrived() {
			userGroupId = 0;
			streamId = 0;
			publishId = 0;
			autoSubscribe = 0;
			mEvtType = evtType.MET_VIDEO_STREAM_ARRIVED;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			userGroupId = popInt64();
			streamId = popInt64();
			publishId = popInt();
			autoSubscribe = popInt();
		}

		@Override
		public String toString() {

			String content = "userGroupId: " + userGroupId + " streamId: "
					+ streamId + " publishId: " + publishId
					+ " autoSubscribe: " + autoSubscribe + " extraMetaDatas: (";
			return content;
		}
	};

	/**
	 * Layout after the base part: userGroupId and streamId as 64-bit values, then a type int. It
	 * is tagged MET_VIDEO_DECODER.
	 */
	public static class METVideoDecoderInfo extends MediaBaseEvent {
		public long userGroupId; 
		public long streamId; 
		public int type;

		public METVideoDecoderInfo() {
			userGroupId = 0;
			streamId = 0;
			type = 0;
			mEvtType = evtType.MET_VIDEO_DECODER;
		}

		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			userGroupId = popInt64();
			streamId = popInt64();
			type = popInt();
		}

		@Override
		public String toString() {
			String content = "userGroupId: " + userGroupId + " streamId: "
					+ streamId + " type: " + type;
			return content;
		}
	};

	/**
	 * Holds only the two 64-bit ids, in the same order as METVideoStreamArrived: group first, then
	 * stream.
	 */
	public static class METVideoStreamClosed extends MediaBaseEvent {
		public long userGroupId; // 哪个用户的流结束
		public long streamId; // 哪个流ID

		public METVideoStreamClosed() {
			userGroupId = 0;
			streamId = 0;
			mEvtType = evtType.MET_VIDEO_STREAM_CLOSED;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			userGroupId = popInt64();
			streamId = popInt64();
		}

		@Override
		public String toString() {
			return "userGroupId: " + userGroupId + " streamId: " + streamId;
		}
	};

	/**
	 * Layout after the base part: three ints, read as appId, uid, plr.
	 */
	public static class METVideoDLLossRate extends MediaBaseEvent {
		public int appId;
		public int uid;
		public int plr;

		public METVideoDLLossRate() {
			appId = 0;
			uid = 0;
			plr = 0;
			mEvtType = evtType.MET_VIDEO_DL_LOSS_RATE;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			appId = popInt();
			uid = popInt();
			plr = popInt();
		}

		@Override
		public String toString() {
			return "appId: " + appId + " uid: " + uid + " plr: " + plr;
		}
	};

	/**
	 * Layout after the base part: three ints, read as appId, subSid, hasVideo.
	 */
	public static class METVideoLiveNotify extends MediaBaseEvent {
		public int appId;
		public int subSid;
		public int hasVideo;

		public METVideoLiveNotify() {
			appId = 0;
			subSid = 0;
			hasVideo = 0;
			mEvtType = evtType.MET_VIDEO_LIVE_NOTIFY;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			appId = popInt();
			subSid = popInt();
			hasVideo = popInt();
		}

		@Override
		public String toString() {
			return "appId: " + appId + " subSid: " + subSid + " hasVideo: "
					+ hasVideo;
		}
	};
	
	/**
	 * Carries an opaque payload with a module and message id. data stays null until unmarshall
	 * runs, and toString leaves it out, so logs show only the two ids.
	 */
	public static class METMediaToSignal extends MediaBaseEvent {
		public int module;
		public int msgId;
		public byte[] data;
		public METMediaToSignal()
		{
			module = 0;
			msgId = 0;
			mEvtType = evtType.MET_MEDIA_TO_SIGNAL;
		}
		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			module = popInt();
			msgId = popInt();
			// popBytes32 reads the payload last. Any field added after it would have to be read
			// after this call.
			data = popBytes32();
		}
		@Override
		public String toString() {
			return "module: " + module + " msgId: " + msgId;
		}
	}
	/**
	 * codeRates has package access, not public. It starts as an empty HashMap, and unmarshall
	 * replaces it with the map that popMap returns.
	 */
	public static class METVideoCodeRateLevels extends MediaBaseEvent {
		public int appId;
		Map<Integer, Integer> codeRates = new HashMap<Integer, Integer>();
		public METVideoCodeRateLevels()
		{
			appId = 0;
			mEvtType = evtType.MET_VIDEO_CODERATE_LEVELS;
		}
		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			appId = popInt();
			// The map follows appId. toString reports only its size, for example "appId: 3
			// codeRateSize 4" for a four-entry map.
			codeRates = popMap(Integer.class, Integer.class);
		}
		@Override
		public String toString() {
			return "appId: " + appId + " codeRateSize " + codeRates.size();
		}
	}
	
	/**
	 * Layout after the base part: three ints, read as appId, codeRate, result.
	 */
	public static class METVideoCodeRateChanged extends MediaBaseEvent {
		public int appId;
		public int codeRate;
		public int result;
		public METVideoCodeRateChanged()
		{
			appId = 0;
			codeRate = 0;
			result = 0;
			mEvtType = evtType.MET_VIDEO_CODERATE_CHANGED;
		}
		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			appId = popInt();
			codeRate = popInt();
			result = popInt();
		}
		@Override
		public String toString() {
			return "appId: " + appId + " codeRate: " + codeRate + " result: " + result;
		}
	}
	/**
	 * Layout after the base part: three ints, read as sid, subSid, state, the same shape as
	 * METMediaSdkReady.
	 */
	public static class METAudioState extends MediaBaseEvent {
		public int sid;
		public int subSid;
		public int state;

		public METAudioState() {
			sid = 0;
			subSid = 0;
			state = 0;
			mEvtType = evtType.MET_AUDIO_STATE;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			sid = popInt();
			subSid = popInt();
			state = popInt();
		}

		@Override
		public String toString() {
			return "sid: " + sid + " subSid: " + subSid + " state: " + state;
		}
	}
	
	/**
	 * Holds a single state int, read after the base part.
	 */
	public static class METVideoRenderStatus extends MediaBaseEvent {
		public int state; 
		
		public METVideoRenderStatus() {
			state = 0;
			mEvtType = evtType.MET_VIDEO_RENDER_STATUS;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			state = popInt();
		}

		@Override
		public String toString() {
			return "state: " + state;
		}
	}
	
	/**
	 * Layout after the base part: two 64-bit values, groupId then streamId.
	 */
	public static class METVideoStreamStarted extends MediaBaseEvent {
		public long groupId; 
		public long streamId; 

		public METVideoStreamStarted() {
			groupId = 0;
			streamId = 0;
			mEvtType = evtType.MET_VIDEO_STREAM_STARTED;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			groupId = popInt64();
			streamId = popInt64();
		}

		@Override
		public String toString() {
			return "groupId: " + groupId + " streamId: " + streamId;
		}
	}
	
	/**
	 * Layout after the base part: five ints, read as appId, recvNum, recvRange, rtt, result.
	 */
	public static class METCodeRateLevelSuggest extends MediaBaseEvent {
		public int appId;
		public int recvNum;
		public int recvRange;
		public int rtt;
		public int result;
		public METCodeRateLevelSuggest()
		{
			appId = 0;
			recvNum = 0;
			recvRange = 0;
			rtt = 0;
			// result starts at −1 rather than 0, so an instance that was never unmarshalled can be
			// told apart from one that read a zero.
			result = -1;
			mEvtType = evtType.MET_VIDEO_CODE_RATE_LEVEL_SUGGEST;
		}
		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			appId = popInt();
			recvNum = popInt();
			recvRange = popInt();
			rtt = popInt();
			result = popInt();
		}
		@Override
		public String toString() {
			return "appId: " + appId + " recvNum: " + recvNum + " recvRange: " + recvRange + " rtt: " + rtt + " result: " + result;
		}
	}
	
	
	/**
	 * A plain value holder, not an event. METChatText creates and fills these while unmarshalling.
	 * toString leaves out the text bytes.
	 */
	public static class ChatTextItem {
		public int uid;
		public int sid;
		public int color;
		public int height;
		public byte[] text;
		public ChatTextItem()
		{
			uid = 0;
			sid = 0;
			color = 0;
			height = 0;
		}
		@Override
		public String toString() {
			return "uid: " + uid + " sid: " + sid + " color: " + color + " height: " + height;
		}
	}

	/**
	 * The constructor has package access, so only code in com.zalsaza.live can create this event.
	 */
	public static class METChatText extends MediaBaseEvent {
		public List<ChatTextItem> mTextItems;

		/**
		 * This constructor is package-private, so only code in com.zalsaza.live can create this
		 * event.
		 */
		METChatText() {
			mTextItems = new ArrayList<ChatTextItem>();
			mEvtType = evtType.MET_CHAT_TEXT;
		}

		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			// The buffer first gives an item count, then that many items in a row. A count of zero
			// or a negative count leaves the loop unrun and adds no items.
			int len = popInt();
			for (int i = 0; i < len; ++i) {
				ChatTextItem item = new ChatTextItem();
				// Each item is read as four ints (uid, sid, color, height) followed by a
				// length-prefixed byte block for the text.
				item.uid = popInt();
				item.sid = popInt();
				item.color = popInt();
				item.height = popInt();
				item.text = popBytes32();
				// Items are appended and mTextItems is never cleared. Calling unmarshall twice on
				// one instance therefore keeps the first batch and adds the second after it.
				mTextItems.add(item);
			}
		}

		@Override
		public String toString() {
			// Builds a count header, then one bracketed item per entry. For example, two items
			// print as "textItemCnt: 2 (uid: ...); (uid: ...); ".
			String contents = "textItemCnt: " + mTextItems.size() + " ";
			for (int i = 0; i < mTextItems.size(); ++i) {
				ChatTextItem item = mTextItems.get(i);
				contents += "(" + item.toString() + "); ";
			}
			return contents;
		}
	}
	
	/**
	 * Layout after the base part: six ints, read as rtt, uplinkSent, uplinkRecv, downlinkSent,
	 * downlinkRecv, state. The constructor has package access.
	 */
	public static class METAudioLinkStatics extends MediaBaseEvent {
		/**
		 * Each nonzero code is a distinct single bit, so an OR of them can be split back apart.
		 * For example, 1 | 4 = 5 contains both kAudioRttBad and kAudioDownlinkLoss.
		 */
		final static int kAudioNormal 		= 0;
	    final static int kAudioRttBad      	= 1;
	    final static int kAudioUpLinkLoss  	= 2;
	    final static int kAudioDownlinkLoss	= 4;
		public int rtt;
		public int uplinkSent;
		public int uplinkRecv;
		public int downlinkSent;
		public int downlinkRecv;
		public int state;

		/**
		 * This constructor is package-private, so instances are created only inside
		 * com.zalsaza.live.
		 */
		METAudioLinkStatics() {
			rtt = 0;
			uplinkSent = 0;
			uplinkRecv = 0;
			downlinkSent = 0;
			downlinkRecv = 0;
			state = 0;
			mEvtType = evtType.MET_AUDIO_LINK_STATICS;
		}

		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			rtt = popInt();
			uplinkSent = popInt();
			uplinkRecv = popInt();
			downlinkSent = popInt();
			downlinkRecv = popInt();
			state = popInt();
		}

		@Override
		public String toString() {
			return "rtt: " + rtt + " uplinkSent: " + uplinkSent + " uplinkRecv: " + uplinkRecv +
					" downlinkSent: " + downlinkSent + " downlinkRecv: " + downlinkRecv + " state: " + state;
		}
	}
	

	/**
	 * Holds a single status int, read after the base part.
	 */
	public static class METVideoPublishStatus extends MediaBaseEvent {
		public int status;

		public METVideoPublishStatus() {
			status = 0;
			mEvtType = evtType.MET_VIDEO_PUBLISH_STATUS;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
			status = popInt();
		}

		@Override
		public String toString() {
			return "status: " + status;
		}
	};
	
	/**
	 * Layout after the base part: lossRate first, then rtt.
	 */
	public static class METVideoUplinkLossRate extends MediaBaseEvent{
		public int lossRate;
		public int rtt;

		public METVideoUplinkLossRate(){
			lossRate = 0;
			rtt = 0;
			mEvtType = evtType.MET_VIDEO_UPLINK_LOSS_RATE;
		}

		@Override
		public void unmarshall(byte[] buf){
			super.unmarshall(buf);
			lossRate = popInt();
			rtt = popInt();
		}

		@Override
		public String toString(){
			 return "lossRate: " + lossRate + ", rtt: " + rtt;
		}
	}
	
	/**
	 * Layout after the base part: four ints, read as uid, publishId, flvId, status.
	 */
	public static class METFlvOverHttpLinkStatus extends MediaBaseEvent{
		public int uid;
		public int publishId;
		public int flvId;
		public int status;

		public METFlvOverHttpLinkStatus(){
			uid = 0;
			publishId = 0;
			flvId = 0;
			status = 0;
			mEvtType = evtType.MET_FLV_OVER_HTTP_STATUS;
		}

		@Override
		public void unmarshall(byte[] buf){
			super.unmarshall(buf);
			uid = popInt();
			publishId = popInt();
			flvId = popInt();
			status = popInt();
		}

		/**
		 * Prints only uid and status. publishId and flvId are decoded but don't appear in the log
		 * line.
		 */
		@Override
		public String toString(){
			 return "uid: " + uid + ", status: " + status;
		}
	}
	
	/**
	 * Layout after the base part: a uid int, two 64-bit ids, then an Integer→Integer map and an
	 * Integer→String map. The constructor has package access.
	 */
	public static class METAnchorBroadcastData extends MediaBaseEvent{
		public int uid;
		public long userGroupId;
		public long streamId;
		public Map<Integer, Integer> intDatas;
		public Map<Integer, String> strDatas;

		METAnchorBroadcastData(){
			uid = 0;
			userGroupId = 0;
			streamId = 0;
			intDatas = new HashMap<Integer, Integer>();
			strDatas = new HashMap<Integer, String>();
			mEvtType = evtType.MET_ANCHOR_BROADCAST_DATA;
		}
		
		@Override
		public void unmarshall(byte[] buf){
			super.unmarshall(buf);
			uid = popInt();
			userGroupId = popInt64();
			streamId = popInt64();
			// The old maps are emptied before both fields are pointed at the newly popped maps.
			// Any caller still holding a reference to the old maps will see them empty.
			intDatas.clear();
			strDatas.clear();
			intDatas = popMap(Integer.class, Integer.class);
			strDatas = popMap(Integer.class, String.class);
		}

		@Override
		public String toString(){
			// Appends int entries as " key:value," and string entries as " key:\"value\",", each
			// group in map iteration order. For example, {1=5} and {2="a"} give "... 1:5,
			// 2:\"a\",".
			String content = "uid:" + uid + " userGroupId:" + userGroupId + " streamId:" + streamId;
            for(Map.Entry<Integer, Integer> entry: intDatas.entrySet()){
                content += " " + entry.getKey() + ":" + entry.getValue() + ",";
            }

            for(Map.Entry<Integer, String> entry: strDatas.entrySet()){
                content += " " + entry.getKey() + ":\"" + entry.getValue() + "\",";
            }
            return content;
		}
	}
	
	/**
	 * Layout after the base part: appId, then an Integer→Integer map. toString prints only appId,
	 * not the map contents.
	 */
	public static class METPerSecVideoP2PStat extends MediaBaseEvent{
		public int appId;
		public Map<Integer, Integer> statItems;

		METPerSecVideoP2PStat(){
			appId = 0;
			statItems = new HashMap<Integer, Integer>();
			mEvtType = evtType.MET_PER_SEC_VIDEO_P2P_STAT;
		}
		
		@Override
		public void unmarshall(byte[] buf){
			super.unmarshall(buf);
			appId = popInt();
			statItems = popMap(Integer.class, Integer.class);
		}

		@Override
		public String toString(){
			return "appid:" + appId;
		}
	}
	
	/**
	 * Holds a single command int, read after the base part. It is tagged MET_NOTIFY_INNER_COMMAND.
	 */
	public static class METMediaInnerCmd extends MediaBaseEvent
	{
		public int command;
		 
		public METMediaInnerCmd(){
			command = 0;
			mEvtType = evtType.MET_NOTIFY_INNER_COMMAND;
		}
		
		public void unmarshall(byte[] buf)
		{
			super.unmarshall(buf);
			command = popInt();
		}
		    
	   public String toString(){
		   return "command: " + command;	
	   }
		  
	}
	
	/**
	 * Layout after the base part: a uid int, then an errorType int. It is tagged
	 * MET_AUDIO_CAPTURE_ERROR.
	 */
	public static class METAudioCapture extends MediaBaseEvent
	{
		public int uid;
		public int errorType;
		    
		public METAudioCapture(){
			uid = 0;
			errorType = 0;
			mEvtType = evtType.MET_AUDIO_CAPTURE_ERROR;
		}
		public void unmarshall(byte[] buf){
			super.unmarshall(buf);
			uid = popInt();
			errorType = popInt();
		}
		  
			 
	  public String toString(){
		  return "uid: " + uid + "errorType: " + errorType;
	  }
	}
	
	/**
	 * Holds a single volume int, read after the base part. It is tagged MET_AUDIO_CAPTURE_VOLUME.
	 */
	public static class METAudioCaptureVolume extends MediaBaseEvent
	{
		public int volume;
		         
		public METAudioCaptureVolume(){
			volume = 0;
			mEvtType = evtType.MET_AUDIO_CAPTURE_VOLUME;
		}
		public void unmarshall(byte[] buf){
			super.unmarshall(buf);
		    volume = popInt();
		}
		   
		          
		 public String toString(){
			 return "volume: " + volume;
		 }
	}
	
	/**
	 * Layout after the base part: appId, then two length-prefixed strings read with popString32.
	 * Both strings start as empty strings rather than null.
	 */
	public static class METServerRecordRes extends MediaBaseEvent {
		 public int appId;
		 public String businessId;
		 public String programId;
		   
		 public METServerRecordRes(){
			 appId = 0;
			 businessId = "";
			 programId = "";
			 mEvtType = evtType.MET_SERVER_RECORD_RES;
		 }
		   
		 public void unmarshall(byte[] buf){
			super.unmarshall(buf);
			appId = popInt();
			businessId = popString32();
			programId = popString32();
		 }
		   
		 public String toString(){
			 return "appId: " + appId + " businessId:" + businessId + " programId:" + programId;
		 }
	}
	
	/**
	 * Layout after the base part: three ints, read as appid, uid, bitrate.
	 */
	public static class METDynamicBitRate extends MediaBaseEvent {
		 public int appid;
		 public int uid;
		 public int bitrate;
		   
		 public METDynamicBitRate(){
			 appid = 0;
			 uid = 0;
			 bitrate = 0;
			 mEvtType = evtType.MET_VIDEO_DYNAMIC_BITRATE;
		 }
		   
		 public void unmarshall(byte[] buf){
			super.unmarshall(buf);
			appid = popInt();
			uid = popInt();
			bitrate = popInt();
		 }
		   
		 public String toString(){
			 return "appId: " + appid + " uid:" + uid + " bitrate:" + bitrate;
		 }
	}
	
	/**
	 * The one event here that is also written as well as read. The stamp is the only field after
	 * the base part in both directions.
	 */
	public static class METMedia2SignalPing extends MediaBaseEvent {
		 public int stamp;
		   
		 public METMedia2SignalPing(){
			 stamp = 0;
			 mEvtType = evtType.MET_MEDIA_SIGNAL_PING;
		 }
		 
		 /**
		  * The stamp is pushed before delegating, so it is already queued when the base marshall
		  * builds the returned array.
		  */
		 public byte[] marshall(){
			 pushInt(stamp);
			 return super.marshall();
		 }
		   
		 public void unmarshall(byte[] buf){
			super.unmarshall(buf);
			stamp = popInt();
		 }
		   
		 public String toString(){
			 return "stamp: " + stamp;
		 }
	}
	
	
	/**
	 * Layout after the base part: four ints (msgId, from, sid, subSid), then a length-prefixed
	 * byte payload. data stays null until unmarshall and isn't printed.
	 */
	public static class MEtSignalBroadcast extends MediaBaseEvent
    {
		public int msgId;
		public int from;
		public int sid;
		public int subSid;
		public byte[] data;
		
		public MEtSignalBroadcast()
		{
			msgId = 0;
			from = 0;
			sid = 0;
			subSid = 0;
			mEvtType = evtType.MET_SIGNAL_BROADCAST;
		}
		
		/**
    	 * 反序列化.
    	 */
		public void unmarshall(byte[] buf)
		{
			super.unmarshall(buf);
			msgId = popInt();
			from = popInt();
			sid = popInt();
			subSid = popInt();
			data = popBytes32();
		}
		
		
		public String toString()
		{
			return "msgId: " + msgId + " from: " + from + " sid: " + sid + " subSid: " + subSid;
		}
    }
	
	/**
	 * Layout after the base part: four ints, read as appid, uid, flow, nPublishRate.
	 */
	public static class METAppUplinkFlow extends MediaBaseEvent {
		 public int appid;
		 public int uid;
		 public int flow;
		 public int nPublishRate;
		   
		 public METAppUplinkFlow(){
			 appid = 0;
			 uid = 0;
			 flow = 0;
			 // nPublishRate starts at 100, not 0, unlike every other field in this class.
			 nPublishRate = 100;
			 mEvtType = evtType.MET_APP_UPLINK_FLOW;
		 }
		   
		 public void unmarshall(byte[] buf){
			super.unmarshall(buf);
			appid = popInt();
			uid = popInt();
			flow = popInt();
			nPublishRate = popInt();
		 }
		   
		 public String toString(){
			 return "appid: " + appid + ", uid: " + uid + ", flow: " + flow + ", nPublishRate:" + nPublishRate;
		 }
	}
	
	/**
	 * A plain holder, not an event; statMap has no initializer. toString lists entries as
	 * "key:value " in map iteration order, for example {1=5} gives "1:5 ".
	 */
	public static class METStreamStat {
		public Map<Integer, Integer> statMap;
		
		public String toString() {
			String str = "";
			for (Map.Entry<Integer, Integer> entry : statMap.entrySet()) {
				str += entry.getKey() + ":" + entry.getValue() + " ";
			}
			return str;
		}
	}
	
	/**
	 * A per-stream holder used by METMediaStat. For example, {1=5, 2=7} prints as "dataMap[1:5 2:7
	 * ] ", in map iteration order.
	 */
	public static class StreamStat {
		public Map<Integer, Integer> dataMap = new HashMap<Integer, Integer>();
		
		public String toString() {
			String str = "dataMap[";
			for (Map.Entry<Integer, Integer> entry : dataMap.entrySet()) {
				str += entry.getKey() + ":" + entry.getValue()+ " ";
			}
			str += "] ";
			return str;
		}
	} 
	
	/**
	 * Combines overall statistics with statistics per stream. Both maps start empty, so toString
	 * works even before unmarshall.
	 */
	public static class METMediaStat extends MediaBaseEvent {
		public int statType;
		public int uid;
		public Map<Integer, Integer> statMap = new HashMap<Integer, Integer>();
		public Map<Long, StreamStat> streamMap = new HashMap<Long, StreamStat>();
		
		public METMediaStat(){
			statType = 0;
			uid = 0;
			mEvtType = evtType.MET_MEDIA_STAT;
		}
		
		public void unmarshall(byte[] buf){
			super.unmarshall(buf);
			statType = popInt();
			uid = popInt();
			// After statType and uid comes one Integer→Integer map, which replaces the initial
			// empty statMap.
			statMap = popMap(Integer.class, Integer.class);
			// 每个流: 流ID后跟其统计数据
			int streamCnt = popInt();
			for (int i = 0; i < streamCnt; ++i) {
				StreamStat streamStat = new StreamStat();
				long streamId = popInt64();
				streamStat.dataMap = popMap(Integer.class, Integer.class);
				// put replaces any earlier entry with the same id, so a repeated stream id keeps
				// only its last map. streamMap isn't cleared, so entries from a previous
				// unmarshall of the same instance stay.
				streamMap.put(streamId, streamStat);
			}
		 }
		 
		 /**
		  * For example, statType 1, uid 2, {3=4} and one stream 9 with {5=6} print as "statType 1
		  * uid 2 statMap(3:4 ) streamMap(9:dataMap[5:6 ]  ) ".
		  */
		 public String toString(){
			 String str = "statType " + statType + " uid " + uid + " statMap(";
			 for (Map.Entry<Integer, Integer> entry : statMap.entrySet()) {
				 str += entry.getKey() + ":" + entry.getValue() + " ";
				}
			 str += ") " + "streamMap(";
			 for (Map.Entry<Long, StreamStat> entry : streamMap.entrySet()) {
				 str += entry.getKey() + ":" + entry.getValue().toString() + " ";
				}
			 str += ") "; 
			 return str;
		 }
	}
	
	/**
	 * The read order is publishId, then streamId, then userGroupId. That puts the stream id before
	 * the group id, the reverse of METVideoStreamArrived.
	 */
	public static class METVideoMetaData extends MediaBaseEvent {
	
		public int publishId; 
		public long streamId; 
		public long userGroupId;
		public Map<Byte,Integer> metaDatas ;
		
	
		public METVideoMetaData() {
			publishId = 0;
			streamId = 0;
			userGroupId = 0;
			metaDatas =  new HashMap<Byte, Integer>();
			mEvtType = evtType.MET_VIDEO_PUBLISHER_META_DATA;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
		
			publishId = popInt();
			streamId = popInt64();
			userGroupId = popInt64();
			// The map keys are Byte, so key values range from −128 to 127 and print in signed
			// form.
			metaDatas = popMap(Byte.class,Integer.class);
		}

		@Override
		public String toString() {	
			String content ="publishId: " + publishId + " streamId: "+ streamId + " userGroupId: " + userGroupId+ " metaDatas: (";
			for(Map.Entry<Byte, Integer> entry : metaDatas.entrySet()) {
				content += " " + entry.getKey() + ":" + entry.getValue()+",";
			}
			content += ")";
			return content; 
		}
	}
	
	/**
	 * Holds one boolean, read with popBool after the base part. It stays false until unmarshall
	 * sets it.
	 */
	public static class METInitResult extends MediaBaseEvent {
		public boolean succ;

		public METInitResult() {
			succ = false;
			mEvtType = evtType.MET_INIT_RESULT;
		}
		
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);
		
			succ = popBool();
		}

		@Override
		public String toString() {	
			String content ="init succ: "+ succ ;
			
			return content; 
		}
	}
	
	/**
	 * Holds only a Byte→Integer map, which replaces the initial empty map on unmarshall. toString
	 * prints it as " key:value," pairs inside parentheses.
	 */
	public static class METAudioDiagnoseRes extends MediaBaseEvent {
		public Map<Byte,Integer> mapDiagnoseRes;

		public METAudioDiagnoseRes() {
			mapDiagnoseRes = new HashMap<Byte, Integer>();
			mEvtType = evtType.MET_AUDIO_DIAGNOSE_RESULT;
		}

		/**
		 * 反序列化.
		 */
		@Override
		public void unmarshall(byte[] buf) {
			super.unmarshall(buf);

			mapDiagnoseRes = popMap(Byte.class, Integer.class);
		}

		@Override
		public String toString() {
			String content ="mapDiagnoseRes: (";
			for(Map.Entry<Byte, Integer> entry : mapDiagnoseRes.entrySet()) {
				content += " " + entry.getKey() + ":" + entry.getValue()+",";
			}
			content += ")";
			return content;
		}
	}
}
