/*
 * Builds MediaInvokeEvent values, each an int event code plus a byte payload. Events that take
 * arguments have a nested HPMarshaller subclass. It holds the arguments, and its marshall() pushes
 * the event code and then each field in a fixed order. The matching static factory creates that
 * marshaller and runs HPmarshall into a new MshBuffer. That buffer is 4096 bytes, or 16384 for
 * encoded video frames, and uses the pool from MediaByteBufferPool.get(). The factory then frees
 * the buffer and returns the event, or logs and returns null if anything throws. Events without
 * arguments carry only the code and the one-byte array set by the MediaInvokeEvent constructor.
 */
package com.zalsaza.live;

import com.zalsaza.live.utils.YCLog;
import com.zalsaza.live.yyproto.HPMarshaller;
import com.zalsaza.live.yyproto.MediaByteBufferPool;
import com.zalsaza.live.yyproto.MshBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static nested types and static factory methods and declares no static fields, so the
 * factories share no state and need no call order among themselves.
 */
public class MediaInvoke {
    /**
     * Integer codes for every event kind, grouped by hundreds: 0–17, 101–106, 201–213, 301–330 and
     * 401–438. The numbering has gaps (211, 319–322, 411, 418–420, 435–437). Events in this class
     * are told apart only by this int, so a new code must not reuse any value listed here.
     */
    public static class MediaInvokeEventType
    {
        /**
         * Zero is also the default evtType of a freshly built MediaInvokeEvent, so an event whose
         * type was never assigned reads as MIET_INVALID.
         */
        public static final int MIET_INVALID                         = 0;
        /**
         * Sent with signalPort by createInfo; releaseInfo's code 2 carries no payload at all.
         */
        public static final int MIET_CREATE                          = 1;
        public static final int MIET_RELEASE                         = 2;
        public static final int MIET_PREPARE                         = 3;
        public static final int MIET_UN_PREPARE                      = 4;
        public static final int MIET_CHANGE_SUB_CHANNEL              = 5;
        public static final int MIET_SWITCH_VOICE                    = 6;
        public static final int MIET_IS_VOICE_ENABLED                = 7;
        public static final int MIET_OPEN_MIC                        = 8;
        public static final int MIET_CLOSE_MIC                       = 9;
        public static final int MIET_IS_MIC_OPENED                   = 10;
        public static final int MIET_IS_PREPARED                     = 11;
        public static final int MIET_LOGIN                           = 12;
        public static final int MIET_START_SERVER_RECORD             = 13;
        public static final int MIET_STOP_SERVER_RECORD              = 14;
        /**
         * Join and leave share this one code; MIEJoinChannel carries a boolean that tells them
         * apart.
         */
        public static final int MIET_JOIN_CHANNEL                    = 15;
        public static final int MIET_SWITCH_VOICE_BY_UID             = 16;
        /**
         * Built by diagnoseAudioIssueInfo with MIEAudioDiagnose, whose class is declared near the
         * end of this file.
         */
        public static final int MIET_AUDIO_DIAGNOSE                  = 17;

        /**
         * Codes 101–106 cover view and stream events whose payloads carry long context handles or
         * a pair of 64-bit group and stream ids.
         */
        public static final int MIET_ADD_VIEW                        = 101;
        public static final int MIET_REMOVE_VIEW                     = 102;
        public static final int MIET_OPEN_STREAM                     = 103;
        public static final int MIET_CLOSE_STREAM                    = 104;
        public static final int MIET_START_VIDEO_RECORD              = 105;
        public static final int MIET_STOP_VIDEO_RECORD               = 106;

        /**
         * Codes 201–213 are the capture and live-push group; the 208–210 codes inside it are the
         * signal forwarding events built by signal2MediaInfo, changeCodeRateInfo and
         * signalBroadcast.
         */
        public static final int MIET_SET_WATER_MARK                  = 201;
        public static final int MIET_VIDEO_LIVE_OPEN                 = 202;
        public static final int MIET_VIDEO_LIVE_CLOSE                = 203;
        public static final int MIET_VIDEO_LIVE_START                = 204;
        public static final int MIET_VIDEO_LIVE_STOP                 = 205;
        public static final int MIET_SWITCH_CAMERA                   = 206;
        public static final int MIET_SET_CAMERA_TOUCH_MODE           = 207;

        public static final int MIET_SIGNAL_2_MEDIA                  = 208;
        public static final int MIET_CHANGE_CODE_RATE                = 209;
        public static final int MIET_SIGNAL_BROADCAST                = 210;


        public static final int MIET_PAUSE_CAMERA_CAPTURE            = 212;
        public static final int MIET_RESUME_CAMERA_CAPTURE           = 213;

        /**
         * Codes 301–330 cover render buffers, configuration, network notifications, stream
         * parameters and extra metadata. Several of them are paired set/get codes with matching
         * payload layouts.
         */
        public static final int MIET_ADD_RENDER_FRAME_BUFFER         = 301;
        public static final int MIET_REMOVE_RENDER_FRAME_BUFFER      = 302;

        public static final int MIET_SET_VIDEO_CONFIG                = 303;
        public static final int MIET_SET_AUDIO_CONFIG                = 304;
        public static final int MIET_SET_COMMON_CONFIG               = 305;
        public static final int MIET_GET_COMMON_CONFIG               = 306;

        public static final int MIET_ON_NETWORK_STATE_CHANGE         = 307;
        public static final int MIET_ON_PROTO_LINK_CONNECTED         = 308;
        public static final int MIET_ON_SERVICE_TYPE                 = 309;
        public static final int MIET_ON_SERVICE_LINK_CONNECTED       = 310;
        public static final int MIET_NOTIFY_PLAY_STATUS              = 311;
        public static final int MIET_UPDATE_LBS_WANIP                = 312;
        public static final int MIET_SET_AUDIO_MODE                   = 313;
        public static final int MIET_UPDATE_WIFI_INFO                = 314;
        public static final int MIET_NOTIFY_PIC_ADD_TO_RENDER        = 315;
        public static final int MIET_NOTIFY_VIDEO_DRAWN              = 316;
        public static final int MIET_ON_APP_BACKGROUND               = 317;
        public static final int MIET_SWITCH_SUBSID                   = 318;
        public static final int MIET_SET_FLV_PARAM                   = 323;
        public static final int MIET_SET_EXTRA_META_DATA             = 324;
        public static final int MIET_SET_EXTRA_ANCHOR_BROADCAST_DATA = 325;
        public static final int MIET_GET_AUDIO_MODE                  = 326;
        public static final int MIET_GET_RUNNING_DATA                = 327;
        public static final int MIET_SET_CONFIGS                     = 328;
        public static final int MIET_SEND_CHAT_TEXT                  = 329;
        public static final int MIET_UPDATE_TOKEN                    = 330;


        /**
         * Codes 401–410 and 412–413 cover pushing already-encoded or raw media.
         * MIET_PUSH_ENCODED_VIDEO_DATA is the only event whose factory allocates a 16 KiB buffer
         * instead of 4 KiB.
         */
        public static final int MIET_START_ENCODED_VIDEO_LIVE        = 401;
        public static final int MIET_STOP_ENCODED_VIDEO_LIVE         = 402;
        public static final int MIET_PUSH_ENCODED_VIDEO_DATA         = 403;
        public static final int MIET_START_ENCODED_AUDIO_LIVE        = 404;
        public static final int MIET_STOP_ENCODED_AUDIO_LIVE         = 405;
        public static final int MIET_PUSH_ENCODED_AUDIO_DATA         = 406;
        public static final int MIET_PUSH_PCM_AUDIO_DATA             = 407;
        public static final int MIET_GET_TICK_COUNT                  = 408;
        public static final int MIET_GET_ACTUALLY_BITRATE            = 409;
        public static final int MIET_GET_ACTUALLY_FPS                = 410;
        public static final int MIET_PUSH_OUTER_AUDIO_DATA           = 412;
        public static final int MIET_PUSH_BITRATE                    = 413;

        public static final int MIET_PAUSE_GPU_CAMERA                = 414;
        public static final int MIET_RESUME_GPU_CAMERA               = 415;
        public static final int MIET_SET_GPU_ORIENT                  = 416;
        public static final int MIET_SET_DEFAULT_AUDIO_PROXY_ADDR    = 417;
        public static final int MIET_GET_VIDEO_ZOOM_FACTOR           = 421;
        public static final int MIET_SET_VIDEO_ZOOM_FACTOR           = 422;
        public static final int MIET_VIEW_PLAY_EVENT_NOTIFY          = 423;

        /**
         * Built by media2SignalPingRes, whose payload is one int stamp followed by four 64-bit
         * timestamps.
         */
        public static final int MIET_MEDIA_SIGNAL_PING_RES           = 424;
        public static final int MIET_AUDIO_SET_VIRTUAL_VOLUME        = 425;
        public static final int MIET_AUDIO_SET_VIRTUAL_MIC_VOLUME    = 426;
        public static final int MIET_ENABLE_REVERB                   = 427;
        public static final int MIET_ENABLE_VOICE_CHANGER            = 428;
        public static final int MIET_SET_REVERB_MODE                 = 429;
        public static final int MIET_SET_VOICHANGER_TONE             = 430;

        /**
         * Mic connect and disconnect use 431 and 432, separate from the open and close mic codes 8
         * and 9. All four are sent without a payload.
         */
        public static final int MIET_CONNECT_MIC                     = 431;
        public static final int MIET_DISCONNECT_MIC                  = 432;
        public static final int MIET_SETUIDVOLUME                    = 433;

        /**
         * Code 434 is the batched render notification (a count, then four longs per item). Code
         * 438 below is the single-item form built by videoRenderNotify.
         */
        public static final int MIET_VIDEO_RENDER_EVENT_NOTIFY       = 434;

        public static final int MIET_RENDER_NOTIFY                   = 438;




    }

    /**
     * Corner codes 0–3 that callers pass as OrigType to setVideoWaterMarkInfo. The value 3
     * (OrigRightBottom) is also the field default in MIESetWaterMark.
     */
    public static class WaterMarkOrig{
        public static final int OrigLeftTop             = 0;
        public static final int OrigLeftBottom          = 1;
        public static final int OrigRightTop            = 2;
        public static final int OrigRightBottom         = 3;
    }

    /**
     * Result type of every factory in this class: the event code in evtType and the marshalled
     * bytes in data. Factories that fail return null instead of an instance.
     */
    public static class MediaInvokeEvent
    {
        public MediaInvokeEvent()
        {
            evtType = 0;
            // Starting data as a one-byte array means factories that attach no payload
            // (releaseInfo, openMicInfo and the like) still hand out a non-null data array, of
            // length 1.
            data = new byte[1];
        }
        /**
         * Defaults to 0 (MIET_INVALID); every factory overwrites it with its own code.
         */
        public int evtType = 0;
        public byte[] data;
    }

    /**
     * Payload for MIET_CREATE: the event code followed by one int taken from the factory's serial
     * argument.
     */
    public static class  MIECreate extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_CREATE;
        private int signalPort = 0;

        /**
         * The constructor argument is named _serial but is stored as signalPort; createInfo passes
         * its serial parameter through unchanged.
         */
        public MIECreate(int _serial)
        {
            signalPort = _serial;
        }

        /**
         * The order of the push calls is the order of fields in the produced bytes; reordering
         * them changes the layout any reader of this payload must decode.
         */
        @Override
        public byte[] marshall()
        {
            // Each marshall override in this class pushes its evtType first, so the code appears
            // both in MediaInvokeEvent.evtType and at the head of the payload.
            pushInt(evtType);
            pushInt(signalPort);

            // The pushed values are handed to the superclass marshall, whose return value becomes
            // the method's result.
            return  super.marshall();
        }
    }

    /**
     * Template followed by every payload-carrying factory below. It builds the marshaller and sets
     * evtType, then marshals into a fresh buffer, releases the buffer and returns the event.
     * Callers must check for null, which signals that any step threw.
     */
    public static MediaInvokeEvent createInfo(int serial)
    {
        MIECreate mie = new MIECreate(serial);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_CREATE;

        try{
            // 1024*4 gives a 4096-byte initial capacity; the buffer draws on the pool returned by
            // MediaByteBufferPool.get().
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            // HPmarshall writes the marshaller's fields into the given buffer; the byte array it
            // returns replaces the one-byte placeholder in evt.data.
            evt.data = mie.HPmarshall(buffer);
            // The buffer is freed only after its bytes have been taken into evt.data, and it is
            // not touched again afterwards.
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            // Any exception from buffer creation or marshalling ends here. Only the event code is
            // logged, the exception itself is dropped, and null is returned instead of a partly
            // filled event.
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * No marshaller is involved: the event carries MIET_RELEASE and the constructor's one-byte
     * data array.
     */
    public static MediaInvokeEvent releaseInfo()
    {
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_RELEASE;

        return evt;
    }

    /**
     * Payload for MIET_JOIN_CHANNEL: code, the join flag as a bool, then uid, topSid and subSid as
     * ints. A false flag reuses the same code and layout to request leaving.
     */
    public static class  MIEJoinChannel extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_JOIN_CHANNEL;
        private boolean bJoin = false;
        private int uid = 0;
        private int topSid = 0;
        private int subSid = 0;

        public MIEJoinChannel(boolean _bJoin, int _uid, int _topSid, int _subSid)
        {
            this.bJoin = _bJoin;
            this.uid = _uid;
            this.topSid = _topSid;
            this.subSid = _subSid;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            // The boolean goes out before the three ints; moving it would shift every following
            // field in the payload.
            pushBool(bJoin);
            pushInt(uid);
            pushInt(topSid);
            pushInt(subSid);

            return  super.marshall();
        }
    }

    /**
     * Same build steps as createInfo, with MIEJoinChannel carrying the flag and three ids. For
     * example, joinInfo(true, uid, top, sub) produces code 15 followed by the flag and the three
     * ints in that order.
     */
    public static MediaInvokeEvent joinInfo(boolean bJoin, int uid, int topSid, int subSid)
    {
        MIEJoinChannel mie = new MIEJoinChannel(bJoin, uid, topSid, subSid);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_JOIN_CHANNEL;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Batches several render notifications into one MIET_VIDEO_RENDER_EVENT_NOTIFY event. evtType
     * is read from the marshaller instead of the constant table, which gives the same value, 434.
     * A null list makes size() throw inside marshall, so the catch below turns it into a null
     * result.
     */
    public static MediaInvokeEvent videoRenderEvent(ArrayList<VideoRenderNotify> notifys)
    {
        MIEVideoRenderEvent mie = new MIEVideoRenderEvent(notifys);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_PREPARE: code, then uid, topSid, subSid, wanIp, mIsp and networkType as
     * ints, then the cookie bytes.
     */
    public static class  MIEPrepare extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_PREPARE;
        private int uid = 0;
        private int topSid = 0;
        private int subSid = 0;
        private int wanIp = 0;
        private int mIsp = 0;
        private int networkType = 0;
        private byte[] cookie = null;

        /**
         * The constructor takes cookie before networkType, but marshall writes networkType first
         * and the cookie last. The argument order is not the payload order.
         */
        public MIEPrepare(int _uid, int _topSid, int _subSid, int _wanIp, int _mIsp, byte[] _cookie, int _networkType)
        {
            this.uid = _uid;
            this.topSid = _topSid;
            this.subSid = _subSid;
            this.wanIp = _wanIp;
            this.mIsp = _mIsp;
            this.networkType = _networkType;
            this.cookie = _cookie;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(uid);
            pushInt(topSid);
            pushInt(subSid);
            pushInt(wanIp);
            pushInt(mIsp);
            pushInt(networkType);
            // The variable-length cookie is written after all fixed-size ints, through the same
            // pushBytes32 call used for the other byte fields in this class.
            pushBytes32(cookie);

            return  super.marshall();
        }
    }

    /**
     * Builds the MIET_PREPARE event in the createInfo pattern. Arguments go to MIEPrepare in the
     * same order they are received here.
     */
    public static MediaInvokeEvent prepareInfo(int uid,
                                               int topSid,
                                               int subSid,
                                               int wanIp,
                                               int mIsp,
                                               byte[] cookie,
                                               int networkType)
    {
        MIEPrepare mie = new MIEPrepare(uid, topSid, subSid, wanIp, mIsp, cookie, networkType);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_PREPARE;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_LOGIN: code, appid, uid, topSid, wanIp, wanIsp and areaType as ints, imsi
     * as a 64-bit value, then the token bytes.
     */
    public static class  MIELogin extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_LOGIN;
        private int appid = 0;
        private int uid = 0;
        private int topSid = 0;
        private int wanIp = 0;
        private int wanIsp = 0;
        private int areaType = 0;
        private long imsi = 0;
        private byte[] token = null;

        public MIELogin(int _appid, int _uid, int _topSid, int _wanIp, int _wanIsp, int _areaType, long _imsi, byte[] _token)
        {
            this.appid = _appid;
            this.uid = _uid;
            this.topSid = _topSid;
            this.wanIp = _wanIp;
            this.wanIsp = _wanIsp;
            this.areaType = _areaType;
            this.imsi = _imsi;
            this.token = _token;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(appid);
            pushInt(uid);
            pushInt(topSid);
            pushInt(wanIp);
            pushInt(wanIsp);
            pushInt(areaType);
            // imsi is a long, so it uses pushInt64 rather than pushInt; it sits between the six
            // ints and the trailing token.
            pushInt64(imsi);
            pushBytes32(token);

            return  super.marshall();
        }
    }

    /**
     * Builds MIET_LOGIN with the createInfo pattern. The argument order matches both the MIELogin
     * constructor and the payload order.
     */
    public static MediaInvokeEvent loginInfo(int appid,
                                                 int uid,
                                                 int topSid,
                                                 int wanIp,
                                                 int wanIsp,
                                                 int areaType,
                                                 long imsi,
                                                 byte[] token)
    {
        MIELogin mie = new MIELogin(appid, uid, topSid, wanIp, wanIsp, areaType, imsi, token);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_LOGIN;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Carries only MIET_UN_PREPARE and the placeholder one-byte data; nothing is marshalled.
     */
    public static MediaInvokeEvent unPrepareInfo()
    {
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_UN_PREPARE;

        return evt;
    }

    /**
     * Payload for MIET_CHANGE_SUB_CHANNEL: code, then the new subSid and its parentSid, in the
     * same order as the constructor arguments.
     */
    public static class  MIEChangeSubChannel extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_CHANGE_SUB_CHANNEL;
        private int subSid = 0;
        private int parentSid = 0;

        public MIEChangeSubChannel(int _subSid, int _parentSid)
        {
            this.subSid = _subSid;
            this.parentSid = _parentSid;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(subSid);
            pushInt(parentSid);

            return  super.marshall();
        }
    }

    /**
     * Builds the sub-channel change event; the subSid argument comes first, matching its place in
     * the payload.
     */
    public static MediaInvokeEvent changeSubChannelInfo(int subSid, int parentSid)
    {
        MIEChangeSubChannel mie = new MIEChangeSubChannel(subSid, parentSid);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_CHANGE_SUB_CHANNEL;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_SWITCH_VOICE: the code followed by a single bool enable flag.
     */
    public static class  MIESwitchVoice extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SWITCH_VOICE;
        private boolean enable = false;

        public MIESwitchVoice(boolean _enable)
        {
            this.enable = _enable;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushBool(enable);

            return  super.marshall();
        }
    }

    /**
     * Builds the channel-wide voice switch. For a single user, switchChannelVoiceByUidInfo sends
     * code 16 with the uid in front of the flag.
     */
    public static MediaInvokeEvent switchChannelVoiceInfo(boolean enable)
    {
        MIESwitchVoice mie = new MIESwitchVoice(enable);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_SWITCH_VOICE;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Builds MIET_AUDIO_DIAGNOSE with the createInfo pattern; the payload is the code followed by
     * the single int nDiagnose.
     */
    public static MediaInvokeEvent diagnoseAudioIssueInfo(int nDiagnose)
    {
        MIEAudioDiagnose mie = new MIEAudioDiagnose(nDiagnose);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_AUDIO_DIAGNOSE;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_SWITCH_VOICE_BY_UID: code, uid as an int, then the enable flag as a bool.
     */
    public static class  MIESwitchVoiceByUid extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SWITCH_VOICE_BY_UID;
        private int uid = 0;
        private boolean enable = false;

        public MIESwitchVoiceByUid(int _uid, boolean _enable)
        {
            this.uid = _uid;
            this.enable = _enable;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(uid);
            pushBool(enable);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo; uid and enable reach the payload in argument order.
     */
    public static MediaInvokeEvent switchChannelVoiceByUidInfo(int uid, boolean enable)
    {
        MIESwitchVoiceByUid mie = new MIESwitchVoiceByUid(uid, enable);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_SWITCH_VOICE_BY_UID;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Marshals nothing but its own code. Unlike the mic query below, this query's payload is
     * non-empty and starts with the code.
     */
    public static class  MIEIsVoiceEnabled extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_IS_VOICE_ENABLED;

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo; the resulting data holds only the event code as pushed by
     * MIEIsVoiceEnabled.
     */
    public static MediaInvokeEvent isChannelVoiceEnabledInfo()
    {
        MIEIsVoiceEnabled mie = new MIEIsVoiceEnabled();
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_IS_VOICE_ENABLED;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * openMicInfo, closeMicphoneInfo, ConnectMic, DisConnectMic and isMicphoneOpenedInfo attach no
     * payload. Their data stays the one-byte array from the constructor, and only evtType
     * distinguishes them.
     */
    public static MediaInvokeEvent openMicInfo()
    {
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_OPEN_MIC;

        return evt;
    }

    public static MediaInvokeEvent closeMicphoneInfo()
    {
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_CLOSE_MIC;

        return evt;
    }

    /**
     * Uses code 431, not the open-mic code 8; the two kinds of mic event are not interchangeable.
     */
    public static MediaInvokeEvent ConnectMic()
    {
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_CONNECT_MIC;

        return evt;
    }

    public static MediaInvokeEvent DisConnectMic()
    {
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_DISCONNECT_MIC;

        return evt;
    }

    /**
     * A query event with no payload, unlike isChannelVoiceEnabledInfo, whose data contains the
     * marshalled code.
     */
    public static MediaInvokeEvent isMicphoneOpenedInfo()
    {
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_IS_MIC_OPENED;

        return evt;
    }

    /**
     * Payload for MIET_SIGNAL_2_MEDIA: code, msgId as an int, then the opaque data bytes, which
     * are forwarded without inspection.
     */
    public static class  MIESignal2Media extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SIGNAL_2_MEDIA;
        private int msgId = 0;
        private byte[] data = null;

        public MIESignal2Media(int _msgId, byte[] _data)
        {
            this.msgId = _msgId;
            this.data = _data;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(msgId);
            pushBytes32(data);

            return  super.marshall();
        }
    }

    /**
     * Wraps a message id and its raw bytes in the createInfo pattern. The bytes must fit the
     * 4096-byte starting buffer or whatever growth MshBuffer allows.
     */
    public static MediaInvokeEvent signal2MediaInfo(int msgId, byte[] data)
    {
        MIESignal2Media mie = new MIESignal2Media(msgId, data);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_SIGNAL_2_MEDIA;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_SIGNAL_BROADCAST: code followed only by the data bytes, with no message id,
     * unlike MIESignal2Media.
     */
    public static class  MIESignalBroadcast extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SIGNAL_BROADCAST;
        private byte[] data = null;

        public MIESignalBroadcast(byte[] _data)
        {
            this.data = _data;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushBytes32(data);

            return  super.marshall();
        }
    }

    /**
     * Builds the broadcast event with the createInfo pattern; data is marshalled as given.
     */
    public static MediaInvokeEvent signalBroadcast(byte[] data)
    {
        MIESignalBroadcast mie = new MIESignalBroadcast(data);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_SIGNAL_BROADCAST;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_ON_PROTO_LINK_CONNECTED: code followed by wanIp as a single int.
     */
    public static class  MIEOnProtoLinkConnected extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_ON_PROTO_LINK_CONNECTED;
        private int wanIp = 0;

        public MIEOnProtoLinkConnected(int _wanIp)
        {
            this.wanIp = _wanIp;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(wanIp);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo, carrying the one wanIp int.
     */
    public static MediaInvokeEvent onProtoLinkConnectedInfo(int wanIp)
    {
        MIEOnProtoLinkConnected mie = new MIEOnProtoLinkConnected(wanIp);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_ON_PROTO_LINK_CONNECTED;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Has no marshaller: carries MIET_ON_SERVICE_LINK_CONNECTED and the placeholder byte, while
     * the proto-link variant above sends a wanIp.
     */
    public static MediaInvokeEvent onServiceLinkConnectedInfo()
    {
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_ON_SERVICE_LINK_CONNECTED;

        return evt;
    }

    /**
     * Payload for MIET_ADD_VIEW: code followed by viewCtx as a 64-bit value, so a long handle
     * passes through without truncation.
     */
    public static class  MIEAddView extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_ADD_VIEW;
        private long viewCtx = 0;

        public MIEAddView(long _viewCtx)
        {
            this.viewCtx = _viewCtx;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt64(viewCtx);

            return  super.marshall();
        }
    }

    /**
     * Builds the add-view event; removeVideoViewInfo sends the same layout under code 102.
     */
    public static MediaInvokeEvent addVideoViewInfo(long viewCtx)
    {
        MIEAddView mie = new MIEAddView(viewCtx);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_ADD_VIEW;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Same layout as MIEAddView (code, then viewCtx as int64) but with MIET_REMOVE_VIEW, so add
     * and remove differ only by code.
     */
    public static class  MIERemoveView extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_REMOVE_VIEW;
        private long viewCtx = 0;

        public MIERemoveView(long _viewCtx)
        {
            this.viewCtx = _viewCtx;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt64(viewCtx);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo. Passing the viewCtx used when adding refers to the same view.
     */
    public static MediaInvokeEvent removeVideoViewInfo(long viewCtx)
    {
        MIERemoveView mie = new MIERemoveView(viewCtx);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_REMOVE_VIEW;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_ADD_RENDER_FRAME_BUFFER: code followed by the 64-bit renderFrameBufferCtx.
     */
    public static class  MIEAddRenderFrameBuffer extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_ADD_RENDER_FRAME_BUFFER;
        private long renderFrameBufferCtx = 0;

        public MIEAddRenderFrameBuffer(long _renderFrameBufferCtx)
        {
            this.renderFrameBufferCtx = _renderFrameBufferCtx;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt64(renderFrameBufferCtx);

            return  super.marshall();
        }
    }

    /**
     * Builds the add-render-buffer event; the context long is marshalled as int64.
     */
    public static MediaInvokeEvent addRenderFrameBufferInfo(long renderFrameBufferCtx)
    {
        MIEAddRenderFrameBuffer mie = new MIEAddRenderFrameBuffer(renderFrameBufferCtx);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_ADD_RENDER_FRAME_BUFFER;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Mirror of MIEAddRenderFrameBuffer with code 302; the layout is identical apart from the
     * code.
     */
    public static class  MIERemoveRenderFrameBuffer extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_REMOVE_RENDER_FRAME_BUFFER;
        private long renderFrameBufferCtx = 0;

        public MIERemoveRenderFrameBuffer(long _renderFrameBufferCtx)
        {
            this.renderFrameBufferCtx = _renderFrameBufferCtx;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt64(renderFrameBufferCtx);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo, for removing a render frame buffer by its context value.
     */
    public static MediaInvokeEvent removeRenderFrameBufferInfo(long renderFrameBufferCtx)
    {
        MIERemoveRenderFrameBuffer mie = new MIERemoveRenderFrameBuffer(renderFrameBufferCtx);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_REMOVE_RENDER_FRAME_BUFFER;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_SET_VIDEO_CONFIG: code, appId, configKey, configVal. Unlike the audio and
     * common config payloads, it starts with an appId.
     */
    public static class  MIESetVideoConfig extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SET_VIDEO_CONFIG;
        private int appId = 0;
        private int configKey = 0;
        private int configVal = 0;

        public MIESetVideoConfig(int _appId, int _configKey, int _configVal)
        {
            this.appId = _appId;
            this.configKey = _configKey;
            this.configVal = _configVal;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(appId);
            pushInt(configKey);
            pushInt(configVal);

            return  super.marshall();
        }
    }

    /**
     * Builds a single video key/value setting; the key/value ints are passed through unchanged.
     */
    public static MediaInvokeEvent setVideoConfigInfo(int appId, int configKey, int configVal)
    {
        MIESetVideoConfig mie = new MIESetVideoConfig(appId, configKey, configVal);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_SET_VIDEO_CONFIG;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_SET_AUDIO_CONFIG: code, configKey, configVal, with no appId.
     */
    public static class  MIESetAudioConfig extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SET_AUDIO_CONFIG;
        private int configKey = 0;
        private int configVal = 0;

        public MIESetAudioConfig(int _configKey, int _configVal)
        {
            this.configKey = _configKey;
            this.configVal = _configVal;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(configKey);
            pushInt(configVal);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo for one audio key/value pair.
     */
    public static MediaInvokeEvent setAudioConfigInfo(int configKey, int configVal)
    {
        MIESetAudioConfig mie = new MIESetAudioConfig(configKey, configVal);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_SET_AUDIO_CONFIG;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_SET_COMMON_CONFIG: code, configKey, configVal. The layout is identical to
     * the audio config, so only the code separates them.
     */
    public static class  MIESetCommonConfig extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SET_COMMON_CONFIG;
        private int configKey = 0;
        private int configVal = 0;

        public MIESetCommonConfig(int _configKey, int _configVal)
        {
            this.configKey = _configKey;
            this.configVal = _configVal;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(configKey);
            pushInt(configVal);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo for one common key/value pair.
     */
    public static MediaInvokeEvent setCommonConfigInfo(int configKey, int configVal)
    {
        MIESetCommonConfig mie = new MIESetCommonConfig(configKey, configVal);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_SET_COMMON_CONFIG;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_GET_COMMON_CONFIG. It has the same three-int layout as the set variant, but
     * the second int is a default value instead of a value to store.
     */
    public static class  MIEGetCommonConfig extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_GET_COMMON_CONFIG;
        private int configKey = 0;
        private int defaultVal = 0;

        public MIEGetCommonConfig(int _configKey, int _defaultVal)
        {
            this.configKey = _configKey;
            this.defaultVal = _defaultVal;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(configKey);
            pushInt(defaultVal);

            return  super.marshall();
        }
    }

    /**
     * Builds the common config query. Sending getCommonConfigInfo(k, d) produces code 306, then k,
     * then d.
     */
    public static MediaInvokeEvent getCommonConfigInfo(int configKey, int defaultVal)
    {
        MIEGetCommonConfig mie = new MIEGetCommonConfig(configKey, defaultVal);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_GET_COMMON_CONFIG;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_GET_RUNNING_DATA: code followed by the single configKey being queried.
     */
    public static class  MIEGetRunningData extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_GET_RUNNING_DATA;
        private int configKey = 0;

        public MIEGetRunningData(int _configKey)
        {
            this.configKey = _configKey;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(configKey);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo with the single key.
     */
    public static MediaInvokeEvent getRunningData(int configKey)
    {
        MIEGetRunningData mie = new MIEGetRunningData(configKey);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_GET_RUNNING_DATA;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_ON_NETWORK_STATE_CHANGE: code followed by netState as an int.
     */
    public static class  MIEOnNetworkStateChange extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_ON_NETWORK_STATE_CHANGE;
        private int netState = 0;

        public MIEOnNetworkStateChange(int _netState)
        {
            this.netState = _netState;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(netState);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo; the netState value is passed through without checking its range.
     */
    public static MediaInvokeEvent onNetworkStateChangeInfo(int netState)
    {
        MIEOnNetworkStateChange mie = new MIEOnNetworkStateChange(netState);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_ON_NETWORK_STATE_CHANGE;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_ON_SERVICE_TYPE: code followed by the type int.
     */
    public static class  MIEOnServiceType extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_ON_SERVICE_TYPE;
        private int type = 0;

        public MIEOnServiceType(int _type)
        {
            this.type = _type;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(type);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo with the single type value.
     */
    public static MediaInvokeEvent onServiceTypeInfo(int type)
    {
        MIEOnServiceType mie = new MIEOnServiceType(type);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_ON_SERVICE_TYPE;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_NOTIFY_PLAY_STATUS: code, groupId and streamId as int64, then status as an
     * int, in that order.
     */
    public static class  MIENotifyPlayStatus extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_NOTIFY_PLAY_STATUS;
        private long groupId = 0;
        private long streamId = 0;
        private int status = 0;

        public MIENotifyPlayStatus(long _groupId, long _streamId, int _status)
        {
            this.groupId = _groupId;
            this.streamId = _streamId;
            this.status = _status;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt64(groupId);
            pushInt64(streamId);
            pushInt(status);

            return  super.marshall();
        }
    }

    /**
     * Builds the play status event; the two longs keep their full 64-bit range in the payload.
     */
    public static MediaInvokeEvent notifyPlayStatusInfo(long groupId, long streamId, int status)
    {
        MIENotifyPlayStatus mie = new MIENotifyPlayStatus(groupId, streamId, status);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_NOTIFY_PLAY_STATUS;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_UPDATE_LBS_WANIP: code, wanIp, wanIsp as two ints.
     */
    public static class  MIEUpdateLbsWanIp extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_UPDATE_LBS_WANIP;
        private int wanIp = 0;
        private int wanIsp = 0;

        public MIEUpdateLbsWanIp(int _wanIp, int _wanIsp)
        {
            this.wanIp = _wanIp;
            this.wanIsp = _wanIsp;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(wanIp);
            pushInt(wanIsp);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo for the address and provider pair.
     */
    public static MediaInvokeEvent updateLbsWanIpInfo(int wanIp, int wanIsp)
    {
        MIEUpdateLbsWanIp mie = new MIEUpdateLbsWanIp(wanIp, wanIsp);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_UPDATE_LBS_WANIP;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_OPEN_STREAM: code, then userGroupId and streamId as int64 values.
     */
    public static class  MIEOpenStream extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_OPEN_STREAM;
        private long userGroupId = 0;
        private long streamId = 0;

        public MIEOpenStream(long _userGroupId, long _streamId)
        {
            this.userGroupId = _userGroupId;
            this.streamId = _streamId;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt64(userGroupId);
            pushInt64(streamId);

            return  super.marshall();
        }
    }

    /**
     * Builds the open-stream event. closeVideoStreamInfo uses the same two ids under code 104.
     */
    public static MediaInvokeEvent openVideoStreamInfo(long userGroupId, long streamId)
    {
        MIEOpenStream mie = new MIEOpenStream(userGroupId, streamId);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_OPEN_STREAM;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Same layout as MIEOpenStream with code MIET_CLOSE_STREAM; the pair of ids should match the
     * one used when opening.
     */
    public static class  MIECloseStream extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_CLOSE_STREAM;
        private long userGroupId = 0;
        private long streamId = 0;

        public MIECloseStream(long _userGroupId, long _streamId)
        {
            this.userGroupId = _userGroupId;
            this.streamId = _streamId;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt64(userGroupId);
            pushInt64(streamId);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo for closing a stream by group and stream id.
     */
    public static MediaInvokeEvent closeVideoStreamInfo(long userGroupId, long streamId)
    {
        MIECloseStream mie = new MIECloseStream(userGroupId, streamId);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_CLOSE_STREAM;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_CHANGE_CODE_RATE: code, codeRate, then appid; the rate comes first, unlike
     * the appId-first config payloads.
     */
    public static class  MIEChangeCodeRate extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_CHANGE_CODE_RATE;
        private int codeRate = 0;
        private int appid = 0;

        public MIEChangeCodeRate(int _codeRate, int _appid)
        {
            this.codeRate = _codeRate;
            this.appid = _appid;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(codeRate);
            pushInt(appid);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo; argument order matches payload order.
     */
    public static MediaInvokeEvent changeCodeRateInfo(int codeRate, int appid)
    {
        MIEChangeCodeRate mie = new MIEChangeCodeRate(codeRate, appid);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_CHANGE_CODE_RATE;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_START_VIDEO_RECORD: code, appId, the businessId bytes, mode, then the uid
     * array through pushIntArray. The variable-length bytes sit between fixed ints.
     */
    public static class  MIEStartVideoRecord extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_START_VIDEO_RECORD;
        private int appId = 0;
        private byte[] businessId = null;
        private int mode = 0;
        private int[] recordUidSet = null;

        public MIEStartVideoRecord(int _appId, byte[] _businessId, int _mode, int[] _recordUidSet)
        {
            this.appId = _appId;
            this.businessId = _businessId;
            this.mode = _mode;
            this.recordUidSet = _recordUidSet;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(appId);
            pushBytes32(businessId);
            pushInt(mode);
            // The uid set is the last field; its element count is handled by pushIntArray.
            pushIntArray(recordUidSet);

            return  super.marshall();
        }
    }

    /**
     * The recordUids array is stored by reference in the marshaller and read only when HPmarshall
     * runs inside this method.
     */
    public static MediaInvokeEvent startVideoRecordInfo(int appId, byte[] businessId, int mode, int[] recordUids)
    {
        MIEStartVideoRecord mie = new MIEStartVideoRecord(appId, businessId, mode, recordUids);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_START_VIDEO_RECORD;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_STOP_VIDEO_RECORD: code followed only by appId.
     */
    public static class  MIEStopVideoRecord extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_STOP_VIDEO_RECORD;
        private int appId = 0;

        public MIEStopVideoRecord(int _appId)
        {
            this.appId = _appId;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(appId);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo with the single appId.
     */
    public static MediaInvokeEvent stopVideoRecordInfo(int appId)
    {
        MIEStopVideoRecord mie = new MIEStopVideoRecord(appId);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_STOP_VIDEO_RECORD;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_SET_WATER_MARK: code, the image bytes, then width, height, nOffsetX,
     * nOffsetY and OrigType as ints. The variable-length data leads the fixed fields.
     */
    public static class  MIESetWaterMark extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SET_WATER_MARK;
        private byte[] data = null;
        private int width = 0;
        private int height = 0;
        private int nOffsetX = 0;
        private int nOffsetY = 0;
        /**
         * The default 3 equals WaterMarkOrig.OrigRightBottom, but the only constructor overwrites
         * it, so the marshalled value is always the caller's OrigType.
         */
        private int OrigType = 3;

        public MIESetWaterMark(byte[] _data, int _width, int _height, int _nOffsetX, int _nOffsetY, int _OrigType)
        {
            this.data = _data;
            this.width = _width;
            this.height = _height;
            this.nOffsetX = _nOffsetX;
            this.nOffsetY = _nOffsetY;
            this.OrigType = _OrigType;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushBytes32(data);
            pushInt(width);
            pushInt(height);
            pushInt(nOffsetX);
            pushInt(nOffsetY);
            pushInt(OrigType);

            return  super.marshall();
        }
    }

    /**
     * Builds the watermark event. OrigType is expected to be one of the WaterMarkOrig codes 0–3,
     * though nothing here checks the range.
     */
    public static MediaInvokeEvent setVideoWaterMarkInfo(byte[] data,
                                                         int width,
                                                         int height,
                                                         int nOffsetX,
                                                         int nOffsetY,
                                                         int OrigType)
    {
        MIESetWaterMark mie = new MIESetWaterMark(data, width, height, nOffsetX, nOffsetY, OrigType);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_SET_WATER_MARK;
        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_VIDEO_LIVE_OPEN. Both constructors lead to the same ten marshalled fields
     * after the code, so the layout does not depend on which one was used.
     */
    public static class  MIEVideoLiveOpen extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_VIDEO_LIVE_OPEN;
        private int recordQuality = 0;
        private long viewCtx = 0;

        /**
         * These defaults survive only with the three-argument constructor. For example,
         * videoLiveOpenInfo(q, ctx, t) sends 640, 480, 15 and 800 here, and 0 for encodePreset,
         * captureVideoOrientation and encodeRotation.
         */
        private int videoWidth = 640;
        private int videoHeight = 480;
        private int frameRate = 15;
        private int bitrate = 800;

        private int encodePreset = 0;
        private int captureVideoOrientation = 0;

        private int cameraType = 0;
        private int encodeRotation = 0;

        /**
         * Stores only quality, view context and the camera type (parameter t); every size, rate
         * and encoder field keeps its field default.
         */
        public MIEVideoLiveOpen(int _recordQuality,
                                long _viewCtx,int t)
        {
            this.recordQuality = _recordQuality;
            this.viewCtx = _viewCtx;
            this.cameraType = t;
        }

        /**
         * Overwrites every field, and recordQuality is set to a fixed value instead of taken from
         * the caller.
         */
        public MIEVideoLiveOpen(long _viewCtx,
                                int _videoWidth,
                                int _videoHeight,
                                int _frameRate,
                                int _bitrate,
                                int _encodePreset,
                                int _captureVideoOrientation,
                                int _cameraType,
                                int _encodeRotation)
        {
            // 4 marks a custom configuration
            this.recordQuality = 4;
            this.viewCtx = _viewCtx;

            this.videoWidth = _videoWidth;
            this.videoHeight = _videoHeight;
            this.frameRate = _frameRate;
            this.bitrate = _bitrate;
            this.encodePreset = _encodePreset;
            this.captureVideoOrientation = _captureVideoOrientation;
            this.cameraType = _cameraType;
            this.encodeRotation = _encodeRotation;
        }

        @Override
        public byte[] marshall()
        {
            // The field order is fixed whichever constructor ran: quality, view context as int64,
            // width, height, frame rate, bitrate, preset, orientation, camera type, rotation.
            pushInt(evtType);
            pushInt(recordQuality);
            pushInt64(viewCtx);
            pushInt(videoWidth);
            pushInt(videoHeight);
            pushInt(frameRate);
            pushInt(bitrate);
            pushInt(encodePreset);
            pushInt(captureVideoOrientation);
            pushInt(cameraType);
            pushInt(encodeRotation);

            return  super.marshall();
        }
    }

    /**
     * Preset form of video live open. Only quality, view context and camera type come from the
     * caller, and the defaults fill the rest.
     */
    public static MediaInvokeEvent videoLiveOpenInfo(int recordQuality,
                                                         long viewCtx,int type)
    {
        MIEVideoLiveOpen mie = new MIEVideoLiveOpen(recordQuality, viewCtx,type);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_VIDEO_LIVE_OPEN;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Custom form of video live open. All encoder parameters come from the caller, and the
     * marshaller fixes recordQuality itself.
     */
    public static MediaInvokeEvent videoLiveOpenCustomInfo(long viewCtx,
                                                           int _videoWidth,
                                                           int _videoHeight,
                                                           int _frameRate,
                                                           int _bitrate,
                                                           int _encodePreset,
                                                           int _captureVideoOrientation,
                                                           int _cameraType,
                                                           int _encodeRotation)
    {
        MIEVideoLiveOpen mie = new MIEVideoLiveOpen(viewCtx, _videoWidth, _videoHeight, _frameRate, _bitrate, _encodePreset,_captureVideoOrientation,_cameraType,_encodeRotation);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_VIDEO_LIVE_OPEN;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Closes video live with a code-only event; no appId is sent, unlike the start and stop events
     * below.
     */
    public static MediaInvokeEvent videoLiveCloseInfo()
    {
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_VIDEO_LIVE_CLOSE;

        return evt;
    }

    /**
     * Payload for MIET_VIDEO_LIVE_START: code followed by appId.
     */
    public static class  MIEVideoLiveStart extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_VIDEO_LIVE_START;
        private int appId = 0;

        public MIEVideoLiveStart(int _appId)
        {
            this.appId = _appId;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(appId);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo with the single appId.
     */
    public static MediaInvokeEvent videoLiveStartInfo(int appId)
    {
        MIEVideoLiveStart mie = new MIEVideoLiveStart(appId);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_VIDEO_LIVE_START;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_VIDEO_LIVE_STOP, with the same code-plus-appId layout as the start event.
     */
    public static class  MIEVideoLiveStop extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_VIDEO_LIVE_STOP;
        private int appId = 0;

        public MIEVideoLiveStop(int _appId)
        {
            this.appId = _appId;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(appId);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo; pairs with videoLiveStartInfo through the appId value.
     */
    public static MediaInvokeEvent videoLiveStopInfo(int appId)
    {
        MIEVideoLiveStop mie = new MIEVideoLiveStop(appId);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_VIDEO_LIVE_STOP;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Marshals only its code. Pause and resume differ by code alone (212 and 213).
     */
    public static class  MIEPauseCameraCapture extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_PAUSE_CAMERA_CAPTURE;

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);

            return  super.marshall();
        }
    }

    /**
     * Unlike the mic events, runs the full marshal path even though the payload holds only the
     * code.
     */
    public static MediaInvokeEvent pauseCameraCaptureInfo()
    {
        MIEPauseCameraCapture mie = new MIEPauseCameraCapture();
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_PAUSE_CAMERA_CAPTURE;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Code-only counterpart of MIEPauseCameraCapture.
     */
    public static class  MIEResumeCameraCapture extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_RESUME_CAMERA_CAPTURE;

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as pauseCameraCaptureInfo, producing a payload of just code 213.
     */
    public static MediaInvokeEvent resumeCameraCaptureInfo()
    {
        MIEResumeCameraCapture mie = new MIEResumeCameraCapture();
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_RESUME_CAMERA_CAPTURE;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_SWITCH_CAMERA: code followed by the frontCamera flag as a bool.
     */
    public static class  MIESwitchCamera extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SWITCH_CAMERA;
        private boolean frontCamera = false;

        public MIESwitchCamera(boolean _frontCamera)
        {
            this.frontCamera = _frontCamera;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushBool(frontCamera);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo with the one flag.
     */
    public static MediaInvokeEvent switchCameraInfo(boolean frontCamera)
    {
        MIESwitchCamera mie = new MIESwitchCamera(frontCamera);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_SWITCH_CAMERA;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_SET_CAMERA_TOUCH_MODE: code followed by touchMode as an int.
     */
    public static class  MIESetCameraTouchMode extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SET_CAMERA_TOUCH_MODE;
        private int touchMode = 0;

        public MIESetCameraTouchMode(int _touchMode)
        {
            this.touchMode = _touchMode;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(touchMode);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo with the single mode value.
     */
    public static MediaInvokeEvent setCameraTouchModeInfo(int touchMode)
    {
        MIESetCameraTouchMode mie = new MIESetCameraTouchMode(touchMode);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_SET_CAMERA_TOUCH_MODE;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_UPDATE_WIFI_INFO: code followed by the rssi int, which may be negative and
     * is passed as given.
     */
    public static class  MIEUpdateWifiInfo extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_UPDATE_WIFI_INFO;
        private int rssi = 0;

        public MIEUpdateWifiInfo(int _rssi)
        {
            this.rssi = _rssi;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(rssi);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo with the single rssi value.
     */
    public static MediaInvokeEvent updateWifiInfo(int rssi)
    {
        MIEUpdateWifiInfo mie = new MIEUpdateWifiInfo(rssi);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_UPDATE_WIFI_INFO;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }

    }

    /**
     * Payload for MIET_SET_FLV_PARAM: code, appid, uid, publishId and flvId as ints, the url
     * bytes, then coderate and proxyType.
     */
    public static class  MIESetFlvParam extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SET_FLV_PARAM;
        private int appid = 0;
        private int uid = 0;
        private int publishId = 0;
        private int flvId = 0;
        private byte[] url = null;
        private int coderate = 0;
        private int proxyType = 0;

        public MIESetFlvParam(int _appid,
                              int _uid,
                              int _publishId,
                              int _flvId,
                              byte[] _url,
                              int _coderate,
                              int _proxyType)
        {
            this.appid = _appid;
            this.uid = _uid;
            this.publishId = _publishId;
            this.flvId = _flvId;
            this.url = _url;
            this.coderate = _coderate;
            this.proxyType = _proxyType;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(appid);
            pushInt(uid);
            pushInt(publishId);
            pushInt(flvId);
            // The url goes through pushBytes, while every other byte field in this class uses
            // pushBytes32. Switching the call changes how the url is encoded in the payload.
            pushBytes(url);
            pushInt(coderate);
            pushInt(proxyType);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo; the seven arguments map one to one onto the marshaller fields.
     */
    public static MediaInvokeEvent setFlvParam(int _appid,
                                               int _uid,
                                               int _publishId,
                                               int _flvId,
                                               byte[] _url,
                                               int _coderate,
                                               int _proxyType)
    {
        MIESetFlvParam mie = new MIESetFlvParam(_appid, _uid, _publishId, _flvId, _url, _coderate, _proxyType);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_SET_FLV_PARAM;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Payload for MIET_START_ENCODED_VIDEO_LIVE: code, then appid, encodeType, roomType,
     * videoWidth, videoHeight, frameRate and bitrate as seven ints.
     */
    public static class  MIEStartEncodedVideoLive extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_START_ENCODED_VIDEO_LIVE;
        private int appid = 0;
        private int encodeType = 0;
        private int roomType = 0;
        private int videoWidth = 0;
        private int videoHeight = 0;
        private int frameRate = 0;
        private int bitrate = 0;

        public MIEStartEncodedVideoLive(int _appid, int _encodeType, int _roomType, int _videoWidth, int _videoHeight, int _frameRate, int _bitrate)
        {
            this.appid = _appid;
            this.encodeType = _encodeType;
            this.roomType = _roomType;
            this.videoWidth = _videoWidth;
            this.videoHeight = _videoHeight;
            this.frameRate = _frameRate;
            this.bitrate = _bitrate;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(appid);
            pushInt(encodeType);
            pushInt(roomType);
            pushInt(videoWidth);
            pushInt(videoHeight);
            pushInt(frameRate);
            pushInt(bitrate);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo, but evtType comes from the marshaller, which holds the same
     * constant.
     */
    public static MediaInvokeEvent startEncodedVideoLive(int appid, int encodeType, int roomType, int videoWidth, int videoHeight, int frameRate, int bitrate)
    {
        MIEStartEncodedVideoLive mie = new MIEStartEncodedVideoLive(appid, encodeType, roomType, videoWidth, videoHeight, frameRate, bitrate);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Payload for MIET_STOP_ENCODED_VIDEO_LIVE: code followed by appid.
     */
    public static class  MIEStopEncodedVideoLive extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_STOP_ENCODED_VIDEO_LIVE;
        private int appid = 0;

        public MIEStopEncodedVideoLive(int _appid)
        {
            this.appid = _appid;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(appid);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo for ending an encoded video push.
     */
    public static MediaInvokeEvent stopEncodedVideoLive(int appid)
    {
        MIEStopEncodedVideoLive mie = new MIEStopEncodedVideoLive(appid);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Payload for one encoded video frame: code, frame type, encode type, pts and dts as ints,
     * then the frame bytes. Timestamps are 32-bit here, not int64.
     */
    public static class  MIEPushEncodedVideoData extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_PUSH_ENCODED_VIDEO_DATA;
        private int iFrameType = 0;
        private int iEncodeType = 0;
        private int iPts = 0;
        private int iDts = 0;
        private byte[] iData = null;

        public MIEPushEncodedVideoData(int _iFrameType,
                                       int _iEncodeType,
                                       int _iPts,
                                       int _iDts,
                                       byte[] _iData)
        {
            this.iFrameType = _iFrameType;
            this.iEncodeType = _iEncodeType;
            this.iPts = _iPts;
            this.iDts = _iDts;
            this.iData = _iData;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(iFrameType);
            pushInt(iEncodeType);
            pushInt(iPts);
            pushInt(iDts);
            pushBytes32(iData);

            return  super.marshall();
        }
    }

    /**
     * Marshals one encoded frame per call, so it runs once per frame pushed.
     */
    public static MediaInvokeEvent pushEncodedVideoData(int iFrameType, int iEncodeType, int iPts, int iDts, byte[] iData)
    {
        MIEPushEncodedVideoData mie = new MIEPushEncodedVideoData(iFrameType, iEncodeType, iPts, iDts, iData);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            // 1024*16 gives 16384 bytes, four times the 4096 used elsewhere, because this payload
            // carries a whole compressed video frame.
            MshBuffer buffer = new MshBuffer(1024*16, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Payload for MIET_START_ENCODED_AUDIO_LIVE: code, channels, sampleRate.
     */
    public static class  MIEStartEncodedAudioLive extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_START_ENCODED_AUDIO_LIVE;
        private int channels = 0;
        private int sampleRate = 0;

        public MIEStartEncodedAudioLive(int _channels, int _sampleRate)
        {
            this.channels = _channels;
            this.sampleRate = _sampleRate;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(channels);
            pushInt(sampleRate);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo with channel count and sample rate.
     */
    public static MediaInvokeEvent startEncodedAudioLive(int channels, int sampleRate)
    {
        MIEStartEncodedAudioLive mie = new MIEStartEncodedAudioLive(channels, sampleRate);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Code-only payload ending the encoded audio push; no parameters accompany it.
     */
    public static class  MIEStopEncodedAudioLive extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_STOP_ENCODED_AUDIO_LIVE;

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);

            return  super.marshall();
        }
    }

    /**
     * Runs the full marshal path for a payload consisting of the code alone.
     */
    public static MediaInvokeEvent stopEncodedAudioLive()
    {
        MIEStopEncodedAudioLive mie = new MIEStopEncodedAudioLive();
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Payload for one encoded audio packet: code, codec id, 32-bit timestamp, then the packet
     * bytes.
     */
    public static class  MIEPushEncodedAudioData extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_PUSH_ENCODED_AUDIO_DATA;
        private int iRawCodecId = 0;
        private int ts = 0;
        private byte[] data = null;

        public MIEPushEncodedAudioData(int _iRawCodecId, int _ts, byte[] _data)
        {
            this.iRawCodecId = _iRawCodecId;
            this.ts = _ts;
            this.data = _data;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(iRawCodecId);
            pushInt(ts);
            pushBytes32(data);

            return  super.marshall();
        }
    }

    /**
     * Encoded audio packets use the 4096-byte starting buffer, unlike the 16384 used for video
     * frames.
     */
    public static MediaInvokeEvent pushEncodedAudioData(int iRawCodecId, int ts, byte[] data)
    {
        MIEPushEncodedAudioData mie = new MIEPushEncodedAudioData(iRawCodecId, ts, data);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Payload for MIET_PUSH_PCM_AUDIO_DATA: code, timestamp, path count, denoise flag, then the
     * PCM bytes.
     */
    public static class  MIEPushPcmAudioData extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_PUSH_PCM_AUDIO_DATA;
        private int timeStamp = 0;
        private byte[] data = null;
        /**
         * The field defaults of 1 path and denoise off never reach the payload, because the only
         * constructor assigns both fields.
         */
        private int mPathNum = 1;//默认为1
        private int mDenoiseEnable = 0; //默认不降噪

        /**
         * The data argument comes third in the constructor but is marshalled last, after pathNum
         * and denoiseEnable.
         */
        public MIEPushPcmAudioData(int _ts, int pathNum, byte[] _data,int denoiseEnable)
        {
            this.timeStamp = _ts;
            this.data = _data;
            this.mPathNum = pathNum;
            this.mDenoiseEnable = denoiseEnable;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(timeStamp);
            pushInt(mPathNum);
            pushInt(mDenoiseEnable);
            pushBytes32(data);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo; each call marshals one block of raw samples into a fresh
     * 4096-byte buffer.
     */
    public static MediaInvokeEvent pushPcmAudioData(int ts, int pathNum, byte[] data,int denoiseEnable)
    {
        MIEPushPcmAudioData mie = new MIEPushPcmAudioData(ts, pathNum, data,denoiseEnable);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Payload for MIET_PUSH_OUTER_AUDIO_DATA: code, mixType, sampleRate and channel ints, then the
     * audio bytes. The constructor takes data first, but it is written last.
     */
    public static class  MIEPushOuterAudioData extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_PUSH_OUTER_AUDIO_DATA;
        private byte[] data = null;
        private int mixType = 0; //默认为0
        private int sampleRate = 0;
        private int channel = 0;

        public MIEPushOuterAudioData(byte[] data_,int mixType_,int sampleRate_, int channel_)
        {
            this.data = data_;
            this.mixType = mixType_;
            this.sampleRate = sampleRate_;
            this.channel = channel_;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(mixType);
            pushInt(sampleRate);
            pushInt(channel);
            pushBytes32(data);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo; argument order differs from payload order as noted on the
     * marshaller.
     */
    public static MediaInvokeEvent pushOuterAudioData(byte[] data,int mixType,int sampleRate, int channel)
    {
        MIEPushOuterAudioData mie = new MIEPushOuterAudioData(data,mixType,sampleRate,channel);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Code-only query payload for MIET_GET_TICK_COUNT.
     */
    public static class  MIEGetTickCount extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_GET_TICK_COUNT;

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);

            return  super.marshall();
        }
    }

    /**
     * Sends a query carrying only its code; the value asked for is not part of this event.
     */
    public static MediaInvokeEvent getTickCount()
    {
        MIEGetTickCount mie = new MIEGetTickCount();
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Code-only query payload for MIET_GET_ACTUALLY_BITRATE.
     */
    public static class  MIEGetActuallyBitrate extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_GET_ACTUALLY_BITRATE;

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);

            return  super.marshall();
        }
    }

    /**
     * Produces a payload holding the code, whereas getActuallyBitrateInfo further down sends the
     * same code with only the placeholder byte.
     */
    public static MediaInvokeEvent getActuallyBitrate()
    {
        MIEGetActuallyBitrate mie = new MIEGetActuallyBitrate();
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Code-only query payload for MIET_GET_ACTUALLY_FPS.
     */
    public static class  MIEGetActuallyFps extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_GET_ACTUALLY_FPS;

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as getActuallyBitrate, for the frame rate query.
     */
    public static MediaInvokeEvent getActuallyFps()
    {
        MIEGetActuallyFps mie = new MIEGetActuallyFps();
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Payload for MIET_PUSH_BITRATE: code followed by the bitrate in kbps as an int.
     */
    public static class  MIEPushBitrate extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_PUSH_BITRATE;
        private int mBitRateInKbps = 0;

        public MIEPushBitrate(int bitRateInKbps)
        {
            this.mBitRateInKbps = bitRateInKbps;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(mBitRateInKbps);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo. A value of 800 goes out as the int 800 with no unit conversion.
     */
    public static MediaInvokeEvent pushBitrate(int bitRateInKbps)
    {
        MIEPushBitrate mie = new MIEPushBitrate(bitRateInKbps);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Payload for MIET_SET_EXTRA_META_DATA: code followed by a map with Byte keys and Integer
     * values.
     */
    public static class  MIESetExtraMetaData extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SET_EXTRA_META_DATA;
        public Map<Byte, Integer> metaDatas = null;

        public MIESetExtraMetaData(Map<Byte, Integer> datas)
        {
            this.metaDatas = datas;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            // Integer.class tells pushMap the value type, since the map's generic type is not
            // available at run time.
            pushMap(metaDatas, Integer.class);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo. The map is read only during HPmarshall inside this method, so
     * later changes by the caller do not affect the returned bytes.
     */
    public static MediaInvokeEvent SetExtraMetaData(Map<Byte, Integer> metaDatas)
    {
        MIESetExtraMetaData mie = new MIESetExtraMetaData(metaDatas);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Payload for MIET_SET_EXTRA_ANCHOR_BROADCAST_DATA: code, the int-valued map, then the
     * string-valued map. Each map is pushed with its own value class.
     */
    public static class  MIESetExtraAnchorBroadcastData extends HPMarshaller
    {
        public final int evtType = MediaInvokeEventType.MIET_SET_EXTRA_ANCHOR_BROADCAST_DATA;
        public Map<Integer, Integer> intDatas = null;
        public Map<Integer, String> stringDatas = null;

        public MIESetExtraAnchorBroadcastData(Map<Integer, Integer> iDatas, Map<Integer, String> strDatas)
        {
            this.intDatas = iDatas;
            this.stringDatas = strDatas;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushMap(intDatas, Integer.class);
            pushMap(stringDatas, String.class);

            return  super.marshall();
        }
    }

    /**
     * Same pattern as createInfo; both maps are marshalled during this call in int-then-string
     * order.
     */
    public static MediaInvokeEvent setExtraAnchorBroadcastData(Map<Integer, Integer> intDatas, Map<Integer, String> stringDatas)
    {
        MIESetExtraAnchorBroadcastData mie = new MIESetExtraAnchorBroadcastData(intDatas, stringDatas);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Builds MIET_VIEW_PLAY_EVENT_NOTIFY with the createInfo pattern, using MIEViewPlayEvent
     * declared further down.
     */
    public static MediaInvokeEvent viewPlayEvent(long userGroupId, long streamId, int playEventType, long happenTime)
    {
        MIEViewPlayEvent mie = new MIEViewPlayEvent(userGroupId, streamId, playEventType, happenTime);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Builds the ping response with MIEMedia2SignalPingRes. The int stamp is followed by four long
     * timestamps in the order given here.
     */
    public static MediaInvokeEvent media2SignalPingRes(int stamp,
                                                       long signalJavaRecvReqStamp,
                                                       long signalCppRecvSReqtamp,
                                                       long signalJavaRecvRspStamp,
                                                       long mediaJavaRecvRspStamp)
    {
        MIEMedia2SignalPingRes mie = new MIEMedia2SignalPingRes(stamp,
                                                                signalJavaRecvReqStamp,
                                                                signalCppRecvSReqtamp,
                                                                signalJavaRecvRspStamp,
                                                                mediaJavaRecvRspStamp);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Sends a whole map of integer settings for one appId in a single MIET_SET_CONFIGS event,
     * instead of one setVideoConfigInfo call per key.
     */
    public static MediaInvokeEvent setConfigsInfo(int appId, Map<Integer, Integer> configs)
    {
        MIESetConfigs mie = new MIESetConfigs(appId, configs);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Builds MIET_SEND_CHAT_TEXT: color and height ints followed by the text bytes.
     */
    public static MediaInvokeEvent sendChatTextInfo(int color, int height, byte[] text)
    {
        MIESendChatText mie = new MIESendChatText(color, height, text);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Builds MIET_UPDATE_TOKEN, whose payload is the code followed by the token bytes.
     */
    public static MediaInvokeEvent updateTokenInfo(byte[] token)
    {
        MIEUpdateToken mie = new MIEUpdateToken(token);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Shares the code with getActuallyBitrate but skips marshalling, so data is the one-byte
     * placeholder instead of a payload starting with the code.
     */
    public static MediaInvokeEvent getActuallyBitrateInfo()
    {
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = MediaInvokeEventType.MIET_GET_ACTUALLY_BITRATE;

        return evt;
    }

    /**
     * Single-item render notification with code 438. For several frames at once, videoRenderEvent
     * sends code 434 with a count prefix.
     */
    public static MediaInvokeEvent videoRenderNotify(long userGroupId, long streamId, long pts, long renderStamp)
    {
        MIEVideoRenderNotify mie = new MIEVideoRenderNotify(userGroupId, streamId, pts, renderStamp);
        MediaInvokeEvent evt = new MediaInvokeEvent();
        evt.evtType = mie.evtType;

        try{
            MshBuffer buffer = new MshBuffer(1024*4, MediaByteBufferPool.get());
            evt.data = mie.HPmarshall(buffer);
            buffer.freeBuffer();

            return evt;

        }catch(Exception e){
            YCLog.info("MeidaSdk", "[InvokeEvent] exception, evtType:" + evt.evtType);
            return null;
        }
    }

    /**
     * Plain value holder for one rendered frame; it does no marshalling itself and is batched by
     * MIEVideoRenderEvent.
     */
    public static class VideoRenderNotify
    {
        public VideoRenderNotify(long userGroupId,long streamId, long pts, long renderStamp)
        {
            this.mUserGroupId = userGroupId;
            this.mStreamId = streamId;
            this.mPts = pts;
            this.mRenderStamp = renderStamp;
        }
        public long mUserGroupId = 0;
        public long mStreamId = 0;
        public long mPts = 0;
        public long mRenderStamp = 0;
    }

    /**
     * Batched render notification. The payload is the code, the item count as an int, then four
     * int64 values per item.
     */
    public static class MIEVideoRenderEvent extends HPMarshaller
    {
        public MIEVideoRenderEvent(ArrayList<VideoRenderNotify> notifys)
        {
            this.mItems = notifys;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            // The count is written before the items so the item sequence can be split from it. For
            // example, two items yield the count 2 followed by eight int64 values.
            int len = mItems.size();
            pushInt(len);

            // Each item writes userGroupId, streamId, pts and renderStamp in that order; an empty
            // list produces just the code and a count of 0.
            for(VideoRenderNotify item : mItems)
            {
                pushInt64(item.mUserGroupId);
                pushInt64(item.mStreamId);
                pushInt64(item.mPts);
                pushInt64(item.mRenderStamp);
            }

            return  super.marshall();
        }

        /**
         * Declared after the constructor, but Java runs field initializers before the constructor
         * body, so evtType is set before marshall can run.
         */
        public final int evtType = MediaInvokeEventType.MIET_VIDEO_RENDER_EVENT_NOTIFY;
        /**
         * Declared as List while the constructor accepts ArrayList; the list is kept by reference
         * and read when marshall runs.
         */
        public List<VideoRenderNotify> mItems = null;
    }


    /**
     * Payload for MIET_MEDIA_SIGNAL_PING_RES. The fields are written in constructor order: one int
     * stamp, then four int64 timestamps.
     */
    public static class MIEMedia2SignalPingRes extends HPMarshaller
    {
        public MIEMedia2SignalPingRes(int stamp,
                                      long signalJavaRecvReqStamp,
                                      long signalCppRecvSReqtamp,
                                      long signalJavaRecvRspStamp,
                                      long mediaJavaRecvRspStamp)
        {
            this.mStamp = stamp;
            this.mSignalJavaRecvReqStamp = signalJavaRecvReqStamp;
            this.mSignalCppRecvSReqtamp = signalCppRecvSReqtamp;
            this.mSignalJavaRecvRspStamp = signalJavaRecvRspStamp;
            this.mMediaJavaRecvRspStamp = mediaJavaRecvRspStamp;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);

            // mStamp is the only 32-bit field; the four timestamps after it use pushInt64.
            pushInt(mStamp);
            pushInt64(mSignalJavaRecvReqStamp);
            pushInt64(mSignalCppRecvSReqtamp);
            pushInt64(mSignalJavaRecvRspStamp);
            pushInt64(mMediaJavaRecvRspStamp);

            return  super.marshall();
        }

        public final int evtType = MediaInvokeEventType.MIET_MEDIA_SIGNAL_PING_RES;

        private int mStamp = 0;
        private long mSignalJavaRecvReqStamp = 0;
        private long mSignalCppRecvSReqtamp = 0;
        private long mSignalJavaRecvRspStamp = 0;
        private long mMediaJavaRecvRspStamp = 0;
    }

    /**
     * Payload for MIET_VIEW_PLAY_EVENT_NOTIFY: code, userGroupId and streamId as int64,
     * playEventType as an int, then happenTime as int64.
     */
    public static class MIEViewPlayEvent extends HPMarshaller
    {

        public MIEViewPlayEvent(long userGroupId, long streamId, int playEventType, long happenTime)
        {
            this.mUserGroupId = userGroupId;
            this.mStreamId = streamId;
            this.mPlayEventType = playEventType;
            this.mHappenTime = happenTime;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt64(mUserGroupId);
            pushInt64(mStreamId);
            // The 32-bit event type sits between 64-bit fields, so swapping it with happenTime
            // changes the layout.
            pushInt(mPlayEventType);
            pushInt64(mHappenTime);



            return  super.marshall();
        }

        public final int evtType = MediaInvokeEventType.MIET_VIEW_PLAY_EVENT_NOTIFY;

        private long mUserGroupId = 0;
        private long mStreamId = 0;
        private int mPlayEventType = 0;
        private long mHappenTime = 0;

    }

    /**
     * Payload for MIET_SET_CONFIGS: code, appId, then the map of integer key/value settings.
     */
    public static class MIESetConfigs extends HPMarshaller
    {

        public MIESetConfigs(int _appId, Map<Integer, Integer> _configs)
        {
            this.appId = _appId;
            this.configs = _configs;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(appId);
            pushMap(configs, Integer.class);


            return  super.marshall();
        }

        public final int evtType = MediaInvokeEventType.MIET_SET_CONFIGS;

        private int appId = 0;
        public Map<Integer, Integer> configs = null;
    }

    /**
     * Payload for MIET_SEND_CHAT_TEXT: code, color, height, then the text bytes last.
     */
    public static class MIESendChatText extends HPMarshaller
    {

        public MIESendChatText(int _color, int _height, byte[] _text)
        {
            this.color = _color;
            this.height = _height;
            this.text = _text;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(color);
            pushInt(height);
            pushBytes32(text);


            return  super.marshall();
        }

        public final int evtType = MediaInvokeEventType.MIET_SEND_CHAT_TEXT;

        private int color = 0;
        private int height = 0;
        private byte[] text = null;
    }

    /**
     * Payload for MIET_UPDATE_TOKEN: code followed by the token bytes. Unlike MIELogin, no other
     * identity fields travel with it.
     */
    public static class MIEUpdateToken extends HPMarshaller
    {

        public MIEUpdateToken(byte[] _token){
            this.token = _token;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushBytes32(token);


            return  super.marshall();
        }

        public final int evtType = MediaInvokeEventType.MIET_UPDATE_TOKEN;

        private byte[] token;
    }

    /**
     * Payload for MIET_AUDIO_DIAGNOSE: code followed by the single diagnose int given to
     * diagnoseAudioIssueInfo.
     */
    public static class MIEAudioDiagnose extends HPMarshaller
    {

        public MIEAudioDiagnose(int diagnose)
        {
            this.mAudioDiagnose = diagnose;
        }

        @Override
        public byte[] marshall()
        {
            pushInt(evtType);
            pushInt(mAudioDiagnose);

            return  super.marshall();
        }
        public final int evtType = MediaInvokeEventType.MIET_AUDIO_DIAGNOSE;
        private int mAudioDiagnose = 0;
    }


    /**
     * Same four int64 fields as one VideoRenderNotify item, but without a count prefix and under
     * code 438 instead of 434.
     */
    public static class MIEVideoRenderNotify extends HPMarshaller
    {
        public MIEVideoRenderNotify(long userGroupId,long streamId,long pts,long renderStamp)
        {
            this.mUserGroupId = userGroupId;
            this.mStreamId = streamId;
            this.mPts = pts;
            this.mRenderStamp = renderStamp;
        }

        @Override
        public byte[] marshall()
        {
            // As in every marshaller here, the code goes first, followed by the four longs in
            // constructor order.
            pushInt(evtType);
            pushInt64(mUserGroupId);
            pushInt64(mStreamId);
            pushInt64(mPts);
            pushInt64(mRenderStamp);

            return  super.marshall();
        }
        public final int evtType = MediaInvokeEventType.MIET_RENDER_NOTIFY;
        public long mUserGroupId = 0;
        public long mStreamId = 0;
        public long mPts = 0;
        public long mRenderStamp = 0;
    }


}
