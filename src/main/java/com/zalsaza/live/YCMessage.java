/*
 * Defines the integer codes and plain payload classes used for media-engine notifications. MsgType
 * lists event codes grouped by hundreds, and the nested classes carry the data for those events
 * along with their own state, reason or key constants. None of the classes does more than store
 * its constructor arguments or set up empty maps, except ChatText, which decodes its text bytes as
 * UTF-16LE. The classes share no state with one another. Several groups reuse the same numbers,
 * such as 101 in both config keys, the metadata keys and MsgType, so a code means something only
 * together with the class it is read from.
 */
package com.zalsaza.live;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class YCMessage {

	// 这里的网络状态的定义需要跟c++的一致
	public static class NetState {
		/**
		 * The numbers run densely from 0 to 5 and then jump to 127 for SYSNET_UNKNOWN, so any code
		 * that indexes an array by these values has to handle 127 on its own.
		 */
		public static final int SYSNET_WIFI = 0;
		public static final int SYSNET_MOBILE = 1;
		public static final int SYSNET_DISCONNECT = 2;
		public static final int SYSNET_2G = 3;
		public static final int SYSNET_3G = 4;
		public static final int SYSNET_4G = 5;
		public static final int SYSNET_UNKNOWN = 127;
	}
	
	public static class VideoConfigKey {
		/**
		 * This has the same number, 101, as AudioConfigKey.ACK_MIN_BUFFER; the two keys are told
		 * apart only by which class they are taken from.
		 */
		public static final int VCK_MIN_BUFFER = 101;
	};
	
	public static class AudioConfigKey {
		public static final int ACK_MIN_BUFFER = 101;
	};
	
	/**
	 * The numbering has gaps, for example 115 to 120, 122, 125 to 128 and 208 to 209, so a switch
	 * over these codes sends any unlisted value to its default branch.
	 */
	public static class MsgType {
		// 以下是媒体信息消息类型
        public final static int onVideoLinkInfoNotity = 101;
        public final static int onVideoStreamInfoNotify = 102;
        public final static int onVideoRenderInfoNotify = 103;
        public final static int onVideoDownlinkPlrNotify = 104;
        public final static int onVideoliveBroadcastNotify = 105;
        public final static int onVideoCodeRateNotify = 106;
        public final static int onVideoCodeRateChange = 107;
        public final static int onVideoMetaInfoNotify = 108;
        public final static int onNoVideoNotify = 109; 
        public final static int onVideoDecodeSlowNotify = 110;
        public final static int onVideoFrameLossNotify = 111;
        public final static int onVideoCodeRateLevelSuggest = 112;
        public final static int onVideoPublishStatus = 113;
        public final static int onVideoUplinkLossRateNotify = 114;
        public final static int onServerRecodRes = 121;
        public final static int onVideoViewerStatInfo = 123;
        public final static int onVideoPublisherStatInfo = 124;
        public final static int onVideoMetaDataInfo = 129;
        
        public final static int onAudioLinkInfoNotity = 201;
        public final static int onAudioSpeakerInfoNotity = 202;
        public final static int onMicStateInfoNotify = 203;
        public final static int onAudioStreamVolume = 204;
        public final static int onChannelAudioStateNotify = 205;
        public final static int onPlayAudioStateNotify = 206;
        public final static int onAudioLinkStatics = 207;
        public final static int onAudioCaptureStatus = 210;
        public final static int onAudioRendStatus = 211;
        public final static int onAudioCaptureVolume = 212;
        
        public final static int onMediaInnerCommandNotify = 300;
        public final static int onMediaSdkReady = 301;
        
        public final static int onChatTextNotify = 302;
        
        // 内部器件每隔一个udpRTT周期，把上行码率传给sdk底层
        public final static int onAppUplinkFlowNotify = 303;
        // 输出音频诊断信息
        public final static int onAudioDiagnoseResInfo = 304;
	}

    public static class ServerRecordMode {
        /**
         * These fields are static but not final, so they are not compile-time constants: they
         * cannot be case labels in a switch, and any code can reassign them at runtime.
         */
        public static int SRM_SPEAKER = 0;                //谁上麦录谁的
        public static int SRM_CHANNEL = 1;                //频道中的人录；所以录制不随麦的关闭而关闭
        public static int SRM_OLD = 2;                    //与原来逻辑保持一致；独播院校场均使用
    }
	
	// stream meta data key
	public static class VideoMetaDataKey {
		/**
		 * Like ServerRecordMode, these keys are non-final statics, so they can serve as map keys
		 * but not as switch labels.
		 */
		public static int MST_VIDEO_STREAM_FLAG = 0x01;
		public static int MST_VIDEO_CLIENNT_TYPE = 0x02;
		public static int MST_VIDEO_RESOLUTION = 0x03;
		public static int MST_VIDEO_BIT_RATE = 0x04;
		public static int MST_VIDEO_FRAME_RATE = 0x05;
		public static int MST_VIDEO_ENCODE_TYPE = 0x06;
		public static int MST_VIDEO_AUTO_SUBSCRIBE = 0x07;
		/**
		 * From here on, each value equals the ExtraMetaDataId constant with the same suffix; for
		 * example, MST_SERVER_TRANSCODE and SERVER_TRANSCODE are both 105, and both classes skip
		 * 106 to 110.
		 */
		public static int MST_PUBLISHER_APP_RESERVE1 = 80; // app 业务层扩展字段
		public static int MST_PUBLISHER_APP_RESERVE2 = 81; // app 业务层扩展字段
		public static int MST_PUBLISHER_APP_RESERVE3 = 82; // app 业务层扩展字段
		public static int MST_PUBLISHER_APP_RESERVE4 = 83; // app 业务层扩展字段
		public static int MST_PUBLISHER_APP_RESERVE5 = 84;
		public static int MST_PUBLISHER_APP_RESERVE6 = 85;
		public static int MST_PUBLISHER_APP_RESERVE7 = 86;
		public static int MST_PUBLISHER_APP_RESERVE8 = 87;
		public static int MST_PUBLISHER_APP_RESERVE9 = 88;
		public static int MST_PUBLISHER_APP_RESERVE10 = 89;
		public static int MST_PUBLISHER_APP_RESERVE11 = 90;
		public static int MST_PUBLISHER_APP_RESERVE12 = 91;
		public static int MST_PUBLISHER_APP_RESERVE13 = 92;
		public static int MST_PUBLISHER_APP_RESERVE14 = 93;
		public static int MST_PUBLISHER_APP_RESERVE15 = 94;
		public static int MST_PUBLISHER_APP_RESERVE16 = 95;
		public static int MST_PUBLISHER_RESERVE_META7 = 96;
		public static int MST_PUBLISHER_RESERVE_META6 = 97;
		public static int MST_PUBLISHER_RESERVE_META5 = 98;
		public static int MST_PUBLISHER_RESERVE_META4 = 99;
		public static int MST_PUBLISHER_MC_POS = 100; //值为ExtraMetaDataId-》PUBLISHER_MC_POS
		public static int MST_PUBLISHER_CODERATE_TYPE = 101; //值为ExtraMetaDataId-》PUBLISHER_CODERATE_TYPE
		public static int MST_PUBLISHER_RESERVE_META1 = 102; //for IOS
		public static int MST_PUBLISHER_RESERVE_META2 = 103; //for IOS
		public static int MST_PUBLISHER_RESERVE_META3 = 104; //for IOS
		public static int MST_SERVER_TRANSCODE = 105; //值为ExtraMetaDataId-》SERVER_TRANSCODE
		public static int MST_SERVER_TRANSCODE_TRANS_LEVEL = 111; //值为ExtraMetaDataId-》SERVER_TRANSCODE_TRANS_LEVEL
	};

	
	public static class VideoViewerStatKey
	{
		/**
		 * The keys are sparse (311, 523, 528) and non-final, in the same way as VideoMetaDataKey.
		 */
		public static int Q_ALL_RECV_PACKET_FLOW            =  311 ;

		public static int Q_VIDEO_BAD_QUALITY_COUNT 		= 523; /* 视频质量差次数*/
		public static int Q_STAY_TIME_IN_20S_CYCLE  		= 528; /* 策略运行时间*/
	};

	public static class VideoPublisherStatKey
	{
		public static int VPSK_APPID        = 0;             /* 业务的ID*/
		public static int VPSK_UPLINK_FLOW  = 1;             /* 上行流量*/
		public static int VPSK_PUBLISH_RATE = 2;             /* 推流码率*/
	};

	/**
	 * These hold the same numbers as the MST_ keys in VideoMetaDataKey, but they are final
	 * constants, so they can be used as switch labels.
	 */
	public static class ExtraMetaDataId {
		public static final int PUBLISHER_APP_RESERVE1 = 80; // app 业务层扩展字段
		public static final int PUBLISHER_APP_RESERVE2 = 81; // app 业务层扩展字段
		public static final int PUBLISHER_APP_RESERVE3 = 82; // app 业务层扩展字段
		public static final int PUBLISHER_APP_RESERVE4 = 83; // app 业务层扩展字段
		public static final int PUBLISHER_APP_RESERVE5 = 84;
		public static final int PUBLISHER_APP_RESERVE6 = 85;
		public static final int PUBLISHER_APP_RESERVE7 = 86;
		public static final int PUBLISHER_APP_RESERVE8 = 87;
		public static final int PUBLISHER_APP_RESERVE9 = 88;
		public static final int PUBLISHER_APP_RESERVE10 = 89;
		public static final int PUBLISHER_APP_RESERVE11 = 90;
		public static final int PUBLISHER_APP_RESERVE12 = 91;
		public static final int PUBLISHER_APP_RESERVE13 = 92;
		public static final int PUBLISHER_APP_RESERVE14 = 93;
		public static final int PUBLISHER_APP_RESERVE15 = 94;
		public static final int PUBLISHER_APP_RESERVE16 = 95;
		public static final int PUBLISHER_RESERVE_META7 = 96;
		public static final int PUBLISHER_RESERVE_META6 = 97;
		public static final int PUBLISHER_RESERVE_META5 = 98;
		public static final int PUBLISHER_RESERVE_META4 = 99;
		public static final int PUBLISHER_MC_POS = 100; //videoRoute路由
		public static final int PUBLISHER_CODERATE_TYPE = 101; //码率选择值
		public static final int PUBLISHER_RESERVE_META1 = 102; //for IOS
		public static final int PUBLISHER_RESERVE_META2 = 103; //for IOS
		public static final int PUBLISHER_RESERVE_META3 = 104; //for IOS
		public static final int SERVER_TRANSCODE = 105; //服务端转码标识，0：不转码，1：转码
		public static final int SERVER_TRANSCODE_TRANS_LEVEL = 111; //服务端转码级别 1:highSpeed(枣红)，2:medium(公益)，3:superb(鸭板)
	};
	
	// 视频推流的编码格式类型
	public static class VideoEncodecType {
		/**
		 * Here H264 is 1 and H265 is 2, while VideoStreamType uses 0 and 1 for them, so a value
		 * from one class cannot be passed where the other is expected.
		 */
		public static final int ENCODE_UNKNOW = 0; // 未知
		public static final int ENCODE_H264 = 1;
		public static final int ENCODE_H265 = 2;
		public static final int ENCODE_VP8 = 3;
		public static final int ENCODE_VP9 = 4;
	};
	
	// stream info
	//
	/*"packet comment,
	 * [client cmd]{16bit}:
	          [value]{32bit} send_id +
	          {32bit} recv_format_id +
	          [body] {8bit}mst_new_header_ver +
        {64bit} video stream id +
	          {32bit}mst_video_tran_plat +
	          {16bit}mst_meta_count +
	          {16bit}mst_meta_type_bit
	          //bit0 mst_video_stream_pid
	          //bit1 mst_video_resolution_width
	          //bit2 mst_video_resolution_height
	          //bit3 mst_video_bit_rate
	          //bit4 mst_video_frame_rate
	          //bit5 mst_video_pt
	          //bit6 mst_video_ext_compare //f-4#g-3
	[server cmd]{16bit}:
	          {8bit}mst_auth_result(1成功 0失败)
	          [mst_auth_failed_reason]{string}(mst_auth_result为0才有mst_auth_failed_reason)
	           fail reason
             /010:VIDEOStremSubscribe no app permit
	*/
	public static class VideoStreamInfo {
		/**
		 * These are the state codes for this class; a fresh instance has state 0, which matches
		 * none of them.
		 */
		public static final int Arrive = 1;
		public static final int Start = 2;
		public static final int Stop =3;
		
		public long userGroupId = 0;
		/**
		 * streamId is a long to hold the 64-bit video stream id in the packet layout above, while
		 * publishId stays a 32-bit int.
		 */
		public long streamId = 0;
		public int publishId = 0;
		public int state = 0;
		public int audoSubscribe = 0; // 是否是自动订阅
	};
	
	// mediasdk ready info
	public static class MediaSdkReadyInfo {
		public static final int Ready = 0;
		/**
		 * Ready is 0 and state defaults to 0, so a freshly built instance already reads as Ready.
		 * The constructor is package-private, so only code in com.zalsaza.live can create one.
		 */
		MediaSdkReadyInfo(){
			sid =0;
			subSid =0;
			state =0;
		}
		/**
		 * Field initializers run before the constructor body, so each field is set to 0 twice with
		 * the same result.
		 */
		public int sid = 0;
		public int subSid = 0;
		public int state = Ready;
	};
	
	// 视频推流端的类型，也就是客户端的类型
	public static class PublisherClientType {
		public static final int PC_YY = 0;
		public static final int WEB_YY = 1;
		public static final int ANDROID_YY = 2;
		public static final int IOS_YY = 3;
		public static final int MOB_YY = 4;
		public static final int KNOWN_TYPE = 5;
	};
	
	public static class ServerRecodRes {
		/**
		 * Package-private, so only com.zalsaza.live creates these. The ids start as empty strings
		 * rather than null.
		 */
		ServerRecodRes() {
			appId = 0;
			businessId = "";
			programId = "";
		}

		public int appId = 0;
		public String businessId = "";
		public String programId = "";
	};
	
	/**
	 * 增加上行消息
	 */
    public static class AppUplinkFlowInfo {
        /**
         * Every field is assigned from its argument, so the zero initializers below never survive
         * construction.
         */
        public AppUplinkFlowInfo(int appid, int uid, int flow, int nPublishRate) {
            this.appid = appid;
            this.uid = uid;
            this.flow = flow;
            this.nPublishRate = nPublishRate;
        }

        public int appid = 0;
        public int uid = 0;
        public int flow = 0;
        public int nPublishRate = 0;
    }

    /**
     * 采集设备异常
     */
    public static class AudioCaptureErrorInfo {

        public AudioCaptureErrorInfo(int uid, int errorType) {
            this.uid = uid;
            this.errorType = errorType;
        }

        public int uid = 0;
        public int errorType = 0;
    };

    /**
     * 回调采集音量
     */
    public static class AudioCaptureVolumeInfo {

        public AudioCaptureVolumeInfo(int volume) {
            this.volume = volume;
        }

        public int volume = 0;
    };
	
	public static class AudioLinkStatics {
		/**
		 * The three flags are distinct bits (1, 2, 4), so a combined value is tested with &: a
		 * value of 0x5 has kRttBad and kDownLinkLoss set and kUplinkLoss clear.
		 */
		public static final int kRttBad = 0x00000001;         // 网络rtt大
		public static final int kUplinkLoss = 0x00000002;     // 上行网络丢包严重
		public static final int kDownLinkLoss = 0x00000004;   // 下行网络丢包严重
		
		/**
		 * Each argument is copied to the field of the same name with no check, so negative or
		 * inconsistent counts pass through unchanged.
		 */
		public AudioLinkStatics(int rtt,int upSendNum,int upRecvNum,int downSendNum,int downRecvNum,int state) {
			this.rtt = rtt;
			this.upSendNum = upSendNum;
			this.upRecvNum = upRecvNum;
			this.downSendNum = downSendNum;
			this.downRecvNum = downRecvNum;
			this.state = state;
		}
		public int rtt = 0;
		public int upSendNum = 0;
		public int upRecvNum = 0;
		public int downSendNum = 0;
		public int downRecvNum = 0;
		public int state = 0; // 0 正常
	}
	
	// 键盘说话信息，Mic状态信息
	public static class MicStateInfo {
		/**
		 * Open and Close start at 1, so a state of 0 matches neither of them.
		 */
		public static final int Open = 1;
		public static final int Close = 2;
		
		/**
		 * The argument overwrites the Open default, so whatever the caller passes becomes the
		 * state, including values other than Open and Close.
		 */
		public MicStateInfo(int state) {
			this.state = state;
		}
		public int state = Open;
	};
	
	public static class ChannelAudioStateInfo {
		/**
		 * The codes run from 1 to 3; the field default is NoAudio, but the constructor always
		 * replaces it.
		 */
		public static final int NoAudio = 1;
		public static final int RecvAudio = 2;
		public static final int RecvNoAudio = 3;
		
		public ChannelAudioStateInfo(int sid,int subSid,int state) {
			this.sid = sid;
			this.subSid = subSid;
			this.state = state;
		}
		public int sid = 0;
		public int subSid = 0;
		public int state = NoAudio;
	};
	
	public static class PlayAudioStateInfo {
		/**
		 * There is no constructor, so every counter starts at 0 and is filled in by direct
		 * assignment.
		 */
		public int speakerUid = 0;
	    public int playFrameCount = 0;
	    public int lossFrameCount = 0; //包丢了
	    public int discardFrameCount = 0; //这里面包含了丢包+偏差太大被丢弃了。
	    public int duration = 0;
	};
			
	// Link Info
	/*
	 * {16bit}: [value]{32bit} send_id + {32bit} recv_format_id//请求的sendid与返回上的sendid一致，上报与这个一致上报0 + {8bit}endpointType + [body] {32bit} sid +  {32bit} subsid + {8bit} linked //0:未连上1:连上2断开
	 */
	public static class AudioLinkInfo {
		/**
		 * Connect is 0, the same as the field default, so a new instance reads as Connect until
		 * state is assigned.
		 */
		public static final int Connect = 0;
		public static final int Connected = 1;
		public static final int Disconnected = 2;
		
		public int state = Connect;
		public int ip = 0;
		/**
		 * Java's short is signed, so a port above 32767 is stored as a negative number and is read
		 * back with port & 0xFFFF; for example, 50000 is held as -15536, and -15536 & 0xFFFF gives
		 * 50000.
		 */
		public short port = 0;
	};
	
	public static class AudioSpeakerInfo {
		/**
		 * Here Start is 1 and Stop is 2, while VideoRenderInfo uses Start 0 and Stop 1, so these
		 * constants are not interchangeable across classes.
		 */
		public static final int Start = 1;
		public static final int Stop = 2;
		public AudioSpeakerInfo(int uid,int state)
		{
			this.uid = uid;
			this.state = state;
		}
		public int uid = 0;
		public int state = Start;
	};
	
	
	public static class AudioVolumeInfo {
		public AudioVolumeInfo(int uid,int volume) {
			this.uid = uid;
			this.volume = volume;
		}
		public int uid = 0;
		public int volume = 0;
	};
	
	public static class VideoLinkInfo {
		public static final int Connect = 0;
		public static final int Connected = 1;
		public static final int Disconnected = 2;
		/**
		 * This adds a fourth state after the three that AudioLinkInfo shares.
		 */
		public static final int ServerReject = 3;
		
		public int appId = 0;
		public int state = Connect;
		public int ip = 0;
		/**
		 * This is the same signed short as AudioLinkInfo.port, so ports above 32767 need the same
		 * & 0xFFFF when read.
		 */
		public short port =0;
	};
	
	// 视频的渲染状态
	public static class VideoRenderInfo {
		public VideoRenderInfo(int state){
			this.state = state;
		}
		/**
		 * Start is 0, the same as a zeroed field, unlike AudioSpeakerInfo.Start, which is 1.
		 */
		public static final int Start = 0;
		public static final int Stop = 1;
		public int state = Start;
	};


	public static class VideoDownlinkPlrInfo {

		/**
		 * The second argument is stored into plr unchanged, with no scaling or range check.
		 */
		public VideoDownlinkPlrInfo(int uid,float per) {
			this.uid = uid;
			plr = per;
		}

		public int uid;
		public float plr;
	};
	
	// Video 直播开始和结束广播
	public static class VideoliveBroadcastInfo {
		public VideoliveBroadcastInfo(boolean hasVideo) {
			this.hasVideo = hasVideo;
		}
		public boolean hasVideo;
	};
	
	//Video 可用码率通知，从高码率到低码率都包含，收到传送给播放器
	public static class VideoCodeRateInfo {
		/**
		 * The caller's map object itself is stored, not a copy, so later changes to that map show
		 * through codeRateList, and a null argument is stored as null.
		 */
		public VideoCodeRateInfo(int appid, Map<Integer, Integer> codeRateList) {
			this.appid = appid;
			this.codeRateList = codeRateList;
		}
		public int appid;
		public Map<Integer, Integer> codeRateList;
	};
	
	// 直播过程中码率无法切换的通知
	public static class VideoCodeRateChange {
		/**
		 * These are the two values expected in result.
		 */
		public final static int unchanged = 0;
		public final static int changed = 1;
		public VideoCodeRateChange(int codeRate, int result) {
			this.codeRate = codeRate;
			this.result = result;
		}
		public int codeRate;
		public int result;
	};

	//音频质量差给策略的提醒。
	public static class VideoCodeRateLevelSuggest
	{
		public final static int decrease = 0;
		public final static int increase = 1;
		/**
		 * result is given -1 as a field default, which matches neither decrease nor increase, but
		 * this constructor always overwrites it.
		 */
		public VideoCodeRateLevelSuggest( int  recvNum, int recvRange, int rtt, int result) {
			this.recvNum = recvNum;
			this.recvRange = recvRange;
			this.rtt = rtt;
			this.result = result;
		}
		public int recvNum = 0;
		public int recvRange = 0;
		public int rtt = 0;
		public int result = -1;
	};

	// Stream meta info 上报
	public static class VideoMetaInfo {
		/**
		 * There is no constructor, so streamId, bitRate and frameRate start at 0 until they are
		 * assigned.
		 */
		public long streamId;
		public int bitRate; // bps
		public int frameRate; // fps
	};
	
	// 视频无输出的本地通知消息，用于日志统计
	public static class NoVideoInfo {
		public long streamId;
		public int reason;
		
		// sub reason
		public static final int HAS_VIDEO_PLAY = 0; // 正常播放，作为一个统计
		/**
		 * The reason codes run from 0 to 13 with no gaps, so a lookup table of 14 entries covers
		 * every listed code.
		 */
		public static final int NO_VIDEO_SUBSCRIBE = 1; // 音频订阅，但是没有视频订阅
		public static final int NO_VIDEO_PACKET = 2; // 有订阅但是没有视频包
		public static final int NO_VIDEO_FRAME = 3; // 有视频包还是没有视频帧输出
		public static final int NO_VIDEO_PUSH_TO_DECODE = 4; // 有视频帧但是没有传给解码器
		public static final int NO_VIDEO_ON_PLAY = 5; // 调用了onPlay但是没有视频数据出现
		public static final int VIDEO_DECODE_ERROR = 6; // 视频解码出现错误了
		public static final int NOT_SUBSCRIBE_BY_PLUGIN = 7; // 因为正在特性时，订阅被丢弃
		public static final int NO_VIDEO_I_FRAME = 8; //找不到或者接收不到关键帧
		public static final int NO_VIDEO_VIEW = 9;
		public static final int NO_FETCH_VIDEO_PROXY =10; 
		public static final int NO_VIDEO_LIVE =11;  
		public static final int TCP_LOGIN_FAILED =12;
		public static final int NO_RECV_STREAM_ID =13;
	};
	
	//"4c21ebd0-3e54-6000-000d-0847bfb84b00 vidyo_strmsg_mst_video_decodeslow_notify,   
	// uint64_t stream_id +
    //uint16_t frame_rate [0::60]帧速率 
    //uint16_t decode_rate [0::60]解码速率
    //[body break 通知客户端]
    // 16bit 分辨率width +
    //16bit 分辨率height +
    //64bit 视频码率 bps +
    
	// 解码跟不上给客户端的通知
	public static class VideoDecodeSlowInfo {
		/**
		 * Like VideoMetaInfo, this class has no constructor, and all six fields start at 0.
		 */
		public long streamId;
		public int frameRate; // 帧速率
		public int decodeRate; // 解码速率
		public int width;
		public int height;
		public int bitRate; // bps
	};
	
	// 视频丢帧报告
	// *"4c21ebd0-3e54-6000-000d-0847bfb84b00 vidyo_strmsg_mst_video_framelose_notify,   
	// uint64_t stream_id +
    //uint16_t publish_rate [0::60]推流速率
    //uint16_t play_rate [0::60]播放速率
    //uint16_t loss_rate [0::60] 丢帧概率%(丢帧占比)（运营统计值）
    //uint32_t duration time(微妙) 开始
	
	// 视频丢帧报告
	public static class VideoFrameLossInfo {
		public long streamId;
		public int playCnt; // 本次返回时间内的播放帧数
		public int netLossCnt; // 本次返回时间内的丢帧数
		public int discardCnt; // 本次返回时间内的因为字节或者时间戳被丢弃的视频帧数目
		public int frameRate; // 帧速率
		/**
		 * An int counting microseconds tops out at 2,147,483,647, which is about 35.8 minutes.
		 */
		public int duration; // 持续时间 单位微秒
	};
	
	//(视频没播出来，不知道是在处理前丢的，还是在处理后丢的)
	public static class VideoFrameStatus {
		/**
		 * The two codes are 1 and 2, so a zeroed field matches neither of them.
		 */
		public final static int kVideoDecoded = 1;
		public final static int kVideoRendered = 2;		
	};
		
	public static class ApplicationsType {
		public static final int huya = 1;
		public static final int mobileYY = 2;
	};
	
	// 客户端点对点聊天
	public static class ChatText {
	
		/**
		 * The bytes are decoded as UTF-16LE, two bytes per character with the low byte first, so
		 * {0x41, 0x00} becomes "A". A null array throws NullPointerException from the String
		 * constructor. If the charset lookup failed, the stack trace would be printed and text
		 * would stay null, but every Java platform is required to support UTF-16LE.
		 */
		public ChatText(int uid, int color, int height, byte[] text) {
			this.uid = uid;
			this.color = color;
			this.height = height;
			try {
				this.text = new String(text, "utf-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		public int uid;
		public int color;
		public int height;
		public String text;		
	}; 
	
	//推流状态通知
	public static class VideoPublishStatus {
		/**
		 * The value is stored as given, so values other than 0 and 1 are kept without complaint.
		 */
		public VideoPublishStatus(int status) {
			this.status = status;
		}
		public static final int kVideoPublishFailed  = 0;         
		public static final int kVideoPublishSucceed = 1;
		public int status;
	}
	
	//发送网络丢包率的通知
	public static class VideoUplinkLossRateInfo {
        /**
         * Both values are stored as given, with no range check.
         */
        public VideoUplinkLossRateInfo(int lossRate, int rtt) {
	    this.lossRate = lossRate;
	    this.rtt = rtt;
	}
		
	public int lossRate;
	public int rtt;
    }
	
	// MediaSdk内部执行ccp相关命令的通知
	public static class MediaInnerCommandInfo {
		public static final int kCommandStopVideo = 1;
		public static final int kCommandStopAudio = 2;
		
		/**
		 * Values other than kCommandStopVideo and kCommandStopAudio are stored without a check.
		 */
		public MediaInnerCommandInfo(int command) {
			this.command = command;
		}
		
		public int command; // 具体命令值 1 stop video sdk por
	}

	public static class StreamStatInfo {
	    /**
	     * The map starts empty rather than null, so entries can be put without a check; HashMap is
	     * not synchronized, so concurrent writers need their own locking.
	     */
	    public
	    Map<Integer, Integer> dataMap = new HashMap<Integer, Integer>();
	    
	};
	/**
	 * Both maps start empty. Per-stream values sit inside each StreamStatInfo, so a reading is
	 * reached as streamMap.get(id).dataMap.get(key), and the first get returns null for an id that
	 * has no entry.
	 */
	public static class VideoViewerStatInfo {
		public
		int uid = 0;
		public
		Map<Integer, Integer> statMap = new HashMap<Integer, Integer>();
		public
		Map<Long, StreamStatInfo> streamMap = new HashMap<Long, StreamStatInfo>();
	};

	public static class VideoPublisherStatInfo {
		public
		int uid;
		public
		Map<Integer, Integer> statMap;
		public
		Map<Long, StreamStatInfo> streamMap;
		/**
		 * This builds the same empty maps that VideoViewerStatInfo gets from field initializers,
		 * so both classes start with uid 0 and non-null empty maps.
		 */
		public
		VideoPublisherStatInfo()
		{
			uid = 0;
			statMap = new HashMap<Integer, Integer>();
			streamMap = new HashMap<Long, StreamStatInfo>();
		}
	}
	public static class VideoMetaDataInfo {
		public
		int publishId = 0;
		public
		long streamId = 0;
		public
		long userGroupId = 0;
		/**
		 * The keys are Byte, so lookups need a byte key: metaDatas.get((byte) 105) finds an entry
		 * put under (byte) 105, but metaDatas.get(105) boxes to Integer and always returns null.
		 * Every VideoMetaDataKey value, up to 111, fits in a byte without wrapping.
		 */
		public
		Map<Byte, Integer> metaDatas = new HashMap<Byte, Integer>();
	};
	
	//这里的参数用于上报、挂麦情况通知
	public static class AudioDiagnResult
	{
		public static final int  E_AD_UID          			= 0;   //某个人的上下行诊断结果都为OK；（表示挂麦等用户）
		public static final int  E_AD_APPDIAGN    			= 1;   //本轮诊断是否已开始了有效诊断
		public static final int  E_AD_DIAGNRESULT  			= 2;   //本轮诊断结果为OK
		public static final int  E_AD_UPSTATE      			= 3;   //本轮诊断到的上行链路正常
		public static final int  E_AD_DNSTATE     			= 4;   //本轮诊断到的下行链路正常
		public static final int  E_AD_LINKSTATE   			= 5;   //麦的连接状态
	};	

	/**
	 * The map is keyed by Byte while the AudioDiagnResult codes are ints, so they must be cast
	 * before use, as in mapDiagnoseRes.get((byte) AudioDiagnResult.E_AD_LINKSTATE); passing the
	 * int boxes to Integer and finds nothing.
	 */
	public static class AudioDiagnoseResInfo
	{
		// 键为AudioDiagnResult中的定义
	 	public Map<Byte, Integer> mapDiagnoseRes = new HashMap<Byte, Integer>();
	};
   public static class VideoStreamType
   {
	    /**
	     * Here -1 means unset and 0 is H264, whereas VideoEncodecType uses 0 for unknown and 1 for
	     * H264.
	     */
	    public static final int  NOT_SET        		= -1;  		//stream标志不可知
		public static final int  H264          		= 0;   		//stream标志是publish到yy通道
		public static final int  H265       		= 1;   		//stream标志是publish到rtmp通道
   };

}
