/*
 * Defines the command objects for a live audio and video session. One interface holds integer
 * method ids, grouped into ranges by the section comments, and three accessors. Each nested static
 * class implements that interface, pairing one fixed id with the arguments its command needs. A
 * caller builds an instance with constructor arguments and can pass it around as a
 * YCMethodRequest. The interface exposes only the tag, the id and the async flag, so reading a
 * command's payload requires casting to the concrete class and using its getters. The classes
 * share no state; each instance holds only what its constructor or setters put in.
 */
package com.zalsaza.live;

import com.zalsaza.live.video.YCSpVideoView;
import com.zalsaza.live.video.YCVideoView;

import java.util.Map;
import java.util.Set;

public class YCMediaRequest {

    //用来定义method id
    public interface YCMethodRequest {
        //Basic [1, 100)
        final int UNKNOW                    = 0;
        /**
         * Interface constants are implicitly public static final, so every implementing class
         * below reads them unqualified, as in returning LOGIN. Each id lies inside the range its
         * section comment names, and UNKNOW at 0 lies outside every range. All values are
         * currently distinct, which keeps one id tied to one kind of request whenever ids are
         * compared; a new id should keep that.
         */
        final int LOGIN                     = 1;
        final int LOGOUT                    = 2;
        final int UPDATE_TOKEN              = 3;
        final int SET_CONFIGS               = 4;
        /**
         * UPDATETOKEN (5) and UPDATE_TOKEN (3) are separate ids. YCUpdateToken below reports 5, so
         * anything matching token updates by id must use UPDATETOKEN to see it.
         */
        final int UPDATETOKEN               = 5;
        final int APP_BACKGROUD             = 6;
        
        //LiveAudio [100,200)
        final int OPEN_MIC                  = 101;
        final int CLOSE_MIC                 = 102;
        final int MUTE_AUDIO                = 103;
        final int LOUDSPEAKER_STATUS        = 104;
        final int SPEAKER_VOLUME            = 105;
        /**
         * SWITCH_VOICE_BY_UID is the id that YCMuteAudioByUid returns, so the per-user mute
         * request is matched by this constant.
         */
        final int SWITCH_VOICE_BY_UID       = 106;
        final int AUDIO_DIAGNOSE            = 107;
        final int START_ENCODED_AUDIO_LIVE  = 108;
        final int STOP_ENCODED_AUDIO_LIVE   = 109;
        final int PUSH_ENCODED_AUDIO_DATA   = 110;
        final int PUSH_PCM_AUDIO_DATA       = 111;
        final int PUSH_OUTER_AUDIO_DATA     = 112;
        
        //LiveVideo [200,300)
        final int START_CAMERA              = 201;
        final int STOP_CAMERA               = 202;
        final int SWITCH_CAMERA             = 203;
        final int START_PUBLISH_VIDEO       = 204;
        final int STOP_PUBLISH_VIDEO        = 205;
        final int START_SUBSCRIBE_VIDEO     = 206;
        final int STOP_SUBSCRIBE_VIDEO      = 207;
        final int ADD_VIDEO_VIEW            = 208;
        final int REMOVE_VIDEO_VIEW         = 209;
        final int START_SERVER_RECORD       = 210;
        final int STOP_SERVER_RECORD        = 211;
        final int CHANGE_VIDEO_CODE_RATE    = 212;
        final int CHANGE_TORCH_MODE         = 213;
        final int ADD_SP_VIDEO_VIEW         = 214;
        final int REMOVE_SP_VIDEO_VIEW      = 215;
        final int GET_BITRATE               = 216;
        final int GET_FPS                   = 217;
        final int PAUSE_ENCODE              = 218;
        final int RESUME_ENCODE             = 219;
        final int SET_EXTTRA_META_DATA      = 220;
        final int START_ENCODED_VIDEO_LIVE  = 221;
        final int STOP_ENCODED_VIDEO_LIVE   = 222;

        /**
         * The video range continues after the blank line up to 225. A new video id has to stay
         * below 300 to remain inside this section's range.
         */
        final int PUSH_ENCODED_VIDEO_DATA   = 223;
        final int PAUSE_CAMERA_CAPTURE      = 224;
        final int RESUME_CAMERA_CAPTURE     = 225;

        //LiveData [300, 400)
        final int SEND_CHAT_TEXT            = 301;


        /**
         * Every request class in this document implements these three methods. getTag gives a
         * short label, getMethodId gives one of the constants above, and isAsync gives a flag
         * fixed per class. None of them takes arguments, so code holding only the interface can
         * identify a request but cannot reach its payload.
         */
        String getTag();
        int getMethodId();
        boolean isAsync();
    }

    //[1,100) 基础命令
    public static class YCLogin implements YCMethodRequest {
        private final String TAG = "Login";
        /**
         * The login fields start at zero or null and the constructor overwrites all of them. The
         * setters below can change any field afterward, so whoever reads the request sees the last
         * values set, which may differ from the constructor arguments.
         */
        private int mAppid  = 0;
        private int mSid    = 0;
        private int mUid    = 0;
        private int mWanIp	= 0;
        private int mWanIsp	= 0;
        private int mAreaType = 0;
        /**
         * The token array is kept by reference, not copied. Writes into the caller's array after
         * construction therefore show through getToken.
         */
        private byte[] mToken = null;

        /**
         * Arguments are stored in order as appid, sid, uid, wanIp, WanIsp, AreaType, token. The
         * two capitalised parameters are ordinary parameters that land in mWanIsp and mAreaType.
         */
        public YCLogin(int appid, int sid, int uid, int wanIp, int WanIsp, int AreaType, byte[] token) {
            mAppid      = appid;
            mSid        = sid;
            mUid        = uid;
            mWanIp      = wanIp;
            mWanIsp     = WanIsp;
            mAreaType   = AreaType;
            mToken      = token;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return LOGIN;
        }

        public boolean isAsync() {
            return true;
        }

        public void setAppid(int appId){ 
            mAppid = appId;
        }

        public int getAppid() {
            return mAppid;
        }
        
        public int getSid() {
            return mSid;
        }

        public void setSid(int sid) {
            mSid = sid;
        }

        public int getUid() {
            return mUid;
        }

        public void setUid(int uid) {
            mUid = uid;
        }

        public int getWanIp() {
            return mWanIp;
        }

        public void setWanIp(int wanIp) {
            mWanIp = wanIp;
        }

        public int getWanIsp() {
            return mWanIsp;
        }

        public void setWanIsp(int wanIsp) {
            mWanIsp = wanIsp;
        }

        public int getAreaType() {
            return mAreaType;
        }

        public void setAreaType(int areaType) {
            mAreaType = areaType;
        }

        public void setToken(byte[] token){ 
            mToken = token;
        }

        public byte[] getToken() {
            return mToken;
        }
    }

    /**
     * Logout carries no arguments. The LOGOUT id alone tells it apart from the other basic
     * commands.
     */
    public static class YCLogout implements YCMethodRequest {
        private final String TAG = "Logout";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return LOGOUT;
        }

        public boolean isAsync() {
            return true;
        }
    }

    public static class YCSetConfigs implements YCMethodRequest{
        private final String TAG = "SetConfigs";

        /**
         * The config map is stored as given. Entries the caller adds or removes later are visible
         * through getConfigs, and a null map is kept and returned as null.
         */
        public YCSetConfigs(int appId, Map<Integer, Integer> configs) {
            mAppId   = appId;
            mConfigs = configs;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return SET_CONFIGS;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public Map<Integer, Integer> getConfigs() {
            return mConfigs;
        }

        public int getAppId() {
            return mAppId;
        }

        /**
         * The fields are declared after the methods but are still set by the constructor. The null
         * initializer runs before the constructor body, so getConfigs returns null only when null
         * was passed in.
         */
        private Map<Integer, Integer> mConfigs = null;
        private int mAppId;

    }

    public static class YCUpdateToken implements YCMethodRequest {
        private final String TAG = "UpdateToken";
        private byte[] mToken = null;

        /**
         * Like YCLogin, the token is held by reference. The same array object is what getToken
         * hands back.
         */
        public YCUpdateToken(byte[] token) {
            mToken = token;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return UPDATETOKEN;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public void setToken() {

        }

        public byte[] getToken() {
            return mToken;
        }
    }
    
    public static class YCAppBackgroud implements YCMethodRequest {
        private final String TAG = "AppBackgroud";
        private boolean mToBackground = false;

        /**
         * The flag is fixed at construction and no setter exists, so getToBackground always
         * returns the constructor argument.
         */
        public YCAppBackgroud(boolean toBackground) {
            mToBackground = toBackground;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return APP_BACKGROUD;
        }

        @Override
        public boolean isAsync() {
            return true;
        }


        public boolean getToBackground() {
            return mToBackground;
        }
    }

    //[100,200) 音频相关接口命令
    public static class YCOpenMic implements YCMethodRequest {
        private final String TAG = "OpenMic";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return OPEN_MIC;
        }

        @Override
        public boolean isAsync() {
            return true;
        }
    }

    /**
     * OpenMic and CloseMic carry no arguments. Which of the two is meant comes only from OPEN_MIC
     * versus CLOSE_MIC, since the labels are free text.
     */
    public static class YCCloseMic implements YCMethodRequest {
        private final String TAG = "closemic";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return CLOSE_MIC;
        }

        @Override
        public boolean isAsync() {
            return true;
        }
    }

    public static class YCMuteAudio implements YCMethodRequest {
        private final String TAG = "MuteAudio";
        private boolean mEnable = false;

        /**
         * The boolean is stored once; getEnable returns it, and no setter can change it later.
         */
        public YCMuteAudio(boolean enable) {
            this.mEnable = enable;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return MUTE_AUDIO;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public boolean getEnable() {
            return mEnable;
        }
    }
    
    public static class YCAudioDiagnose implements YCMethodRequest {
        private final String TAG = "AudioDiagnose";
        private int mDiagnose;

        /**
         * Any int is accepted without a range check and returned unchanged by getDiagnose.
         */
        public YCAudioDiagnose(int nDiagnose) {
            this.mDiagnose = nDiagnose;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return AUDIO_DIAGNOSE;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public int getDiagnose() {
            return mDiagnose;
        }
    }

    public static class YCMuteAudioByUid implements YCMethodRequest {
        private int mUid = 0;
        private int mEnable = 0;

        /**
         * Both values are ints, enable included, unlike YCMuteAudio's boolean. Neither is checked,
         * so any int reaches getEnable. The tag is returned as a literal rather than from a field.
         */
        public YCMuteAudioByUid(int _uid, int _enable) {
            mUid = _uid;
            mEnable = _enable;
        }

        @Override
        public String getTag() {
            return "YCMuteAudioByUid";
        }

        @Override
        public int getMethodId() {
            return SWITCH_VOICE_BY_UID;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public int getUid() {
            return mUid;
        }

        public int getEnable() {
            return mEnable;
        }
    }

    public static class YCStartEncodedVideoLive implements YCMethodRequest {
        private int appid      = 0;
        private int encodeType = 0;
        private int videoWidth = 0;
        private int videoHeight = 0;
        private int frameRate  = 0;
        private int bitrate    = 0;

        /**
         * All six values are ints stored without checks. A zero width, height, frame rate or
         * bitrate passes through unchanged to the getters.
         */
        public YCStartEncodedVideoLive(int _appid, int _encodeType, int _videoWidth, int _videoHeight, int _frameRate, int _bitrate) {
            this.appid      = _appid;
            this.encodeType = _encodeType;
            this.videoWidth = _videoWidth;
            this.videoHeight= _videoHeight;
            this.frameRate  = _frameRate;
            this.bitrate    = _bitrate;
        }

        @Override
        public String getTag() {
            return "StartEncodedVideoLive";
        }

        @Override
        public int getMethodId() {
            return START_ENCODED_VIDEO_LIVE;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public int getAppid() {
            return appid;
        }

        public int getEncodeType() {
            return encodeType;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public int getFrameRate() {
            return frameRate;
        }

        public int getBitrate() {
            return bitrate;
        }
    }
    
    public static class YCStopEncodedVideoLive implements YCMethodRequest {
        private int appid = 0;

        /**
         * Stopping encoded video takes only the appid, matching the appid given to
         * YCStartEncodedVideoLive.
         */
        public YCStopEncodedVideoLive(int _appid) {
            this.appid = _appid;

        }

        @Override
        public String getTag() {
            return "StopEncodedVideoLive";
        }

        @Override
        public int getMethodId() {
            return STOP_ENCODED_VIDEO_LIVE;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public int getAppid() {
            return appid;
        }
    }

    public static class YCPushEncodedVideoData implements YCMethodRequest {
        private byte [] data   = null;
        private int     len    = 0;
        private int     pts    = 0;
        private int     dts    = 0;
        private int     frameType   = 0;
        private int     encodeType  = 0;

        /**
         * The frame length is stored apart from the array and never compared with data.length. The
         * buffer may therefore be longer than the frame, with getDataLen giving the byte count.
         * The array is held by reference, so writes into it after construction show through
         * getVideoData.
         */
        public YCPushEncodedVideoData(byte[] _data, int _len, int _pts, int _dts, int _frameType, int _encodeType) {
            this.data   = _data;
            this.len    = _len;
            this.pts    = _pts;
            this.dts    = _dts;
            this.frameType  = _frameType;
            this.encodeType = _encodeType;

        }

        @Override
        public String getTag() {
            return "StartEncodedVideoLive";
        }

        @Override
        public int getMethodId() {
            return PUSH_ENCODED_VIDEO_DATA;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        /**
         * The getter names differ from the fields: getDataLen returns len and getVideoData returns
         * data.
         */
        public int getDataLen() {
            return len;
        }

        public int getPts() {
            return pts;
        }

        public int getDts() {
            return dts;
        }

        public int getFrameType() {
            return frameType;
        }

        public int getEncodeType() {
            return encodeType;
        }

        public byte[] getVideoData() {
            return data;
        }
    }

    public static class YCStartEncodedAudioLive implements YCMethodRequest {
        private int channels = 0;
        private int sampleRate  = 0;

        /**
         * Starting encoded audio takes channel count and sample rate only, with no appid, unlike
         * the encoded video start.
         */
        public YCStartEncodedAudioLive(int _channels, int _sampleRate) {
            this.channels   = _channels;
            this.sampleRate = _sampleRate;
        }

        @Override
        public String getTag() {
            return "StartEncodedAudioLive";
        }

        @Override
        public int getMethodId() {
            return START_ENCODED_AUDIO_LIVE;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public int getChannels() {
            return channels;
        }

        public int getSampleRate() {
            return sampleRate;
        }
    }

    /**
     * Stopping encoded audio needs no arguments, while the encoded video stop carries an appid.
     */
    public static class YCStopEncodedAudioLive implements YCMethodRequest {

        @Override
        public String getTag() {
            return "StopEncodedAudioLive";
        }

        @Override
        public int getMethodId() {
            return STOP_ENCODED_AUDIO_LIVE;
        }

        @Override
        public boolean isAsync() {
            return true;
        }
    }

    public static class YCPushEncodedAudioData implements YCMethodRequest {
        private byte [] data = null;
        private int iDataLen = 0;
        private int iRawCodecId = 0;
        private int timeStamp = 0;

        /**
         * Each audio packet has one timestamp, unlike the separate pts and dts of the video push.
         * The array is held by reference and its length is given separately in _iDataLen.
         */
        public YCPushEncodedAudioData(byte[] _data, int _iDataLen, int _iRawCodecId, int _timeStamp) {
            this.data = _data;
            this.iDataLen = _iDataLen;
            this.iRawCodecId = _iRawCodecId;
            this.timeStamp = _timeStamp;
        }

        @Override
        public String getTag() {
            return "PushEncodedAudioData";
        }

        @Override
        public int getMethodId() {
            return PUSH_ENCODED_AUDIO_DATA;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public byte[] getAudioData() {
            return data;
        }

        public int getDataLen() {
            return iDataLen;
        }

        public int getRawCodecId() {
            return iRawCodecId;
        }

        public int getTimeStamp() {
            return timeStamp;
        }
    }

    public static class YCPushPcmAudioData implements YCMethodRequest {
        private byte [] data = null;
        private int iDataLen = 0;
        private int pathNum = 0;
        private int timeStamp = 0;
        private int denoiseEnable = 0;

        /**
         * pathNum and denoiseEnable are plain ints stored without checks. denoiseEnable is an int
         * flag, not a boolean.
         */
        public YCPushPcmAudioData(byte[] _data, int _iDataLen, int _pathNum, int _timeStamp, int _denoiseEnable) {
            this.data = _data;
            this.iDataLen = _iDataLen;
            this.pathNum = _pathNum;
            this.timeStamp = _timeStamp;
            this.denoiseEnable = _denoiseEnable;
        }

        @Override
        public String getTag() {
            return "PushPcmAudioData";
        }

        @Override
        public int getMethodId() {
            return PUSH_PCM_AUDIO_DATA;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public byte[] getAudioData() {
            return data;
        }

        public int getDataLen() {
            return iDataLen;
        }

        public int getPathNum() {
            return pathNum;
        }

        public int getTimeStamp() {
            return timeStamp;
        }

        public int getDenoiseEnable() {
            return denoiseEnable;
        }
    }

    public static class YCPushOuterAudioData implements YCMethodRequest {
        private byte [] data = null;
        private int length = 0;
        private int sampleRate = 0;
        private int channel = 0;
        private int enable = 0;

        /**
         * The byte count sits in length here, read through getLength, whereas the other push
         * requests use getDataLen. The array is kept by reference.
         */
        public YCPushOuterAudioData(byte[] _data, int _length, int _sampleRate, int _channel, int _enable) {
            this.data = _data;
            this.length = _length;
            this.sampleRate = _sampleRate;
            this.channel = _channel;
            this.enable = _enable;
        }

        @Override
        public String getTag() {
            return "PushOuterAudioData";
        }

        @Override
        public int getMethodId() {
            return PUSH_OUTER_AUDIO_DATA;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public byte[] getAudioData() {
            return data;
        }

        public int getLength() {
            return length;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getChannel() {
            return channel;
        }

        public int getEnable() {
            return enable;
        }
    }

    //[200,300) 视频接口命令
    public static class YCStartCamera implements YCMethodRequest {
        private final String TAG = "StartCamera";

        public YCStartCamera(int cameraType) {
            mCameraType = cameraType;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return START_CAMERA;
        }

        /**
         * Camera start reports false. The same holds for the other camera and encode controls, the
         * bitrate and fps queries, and the view add and remove requests below; the torch and
         * camera-switch requests report true.
         */
        @Override
        public boolean isAsync() {
            return false;
        }

        public int getCameraType() {
            return mCameraType;
        }

        /**
         * mCameraType has no access modifier and is not final, so code in this package can read or
         * overwrite it directly without going through getCameraType.
         */
        int mCameraType;
    }

    public static class YCStopCamera implements YCMethodRequest {
        private final String TAG = "StopCamera";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return STOP_CAMERA;
        }

        @Override
        public boolean isAsync() {
            return false;
        }
    }
    /**
     * Pausing and resuming camera capture carry no arguments, and both report false from isAsync
     * like StopCamera.
     */
    public static class YCPauseCameraCapture implements YCMethodRequest {
        private final String TAG = "pauseCameraCapture";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return PAUSE_CAMERA_CAPTURE;
        }

        @Override
        public boolean isAsync() {
            return false;
        }
    }
    public static class YCResumeCameraCapture implements YCMethodRequest {
        private final String TAG = "resumeCameraCapture";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return RESUME_CAMERA_CAPTURE;
        }

        @Override
        public boolean isAsync() {
            return false;
        }
    }
    public static class YCResumeEncode implements YCMethodRequest {
        private final String TAG = "StartEncode";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return RESUME_ENCODE;
        }

        @Override
        public boolean isAsync() {
            return false;
        }
    }

    /**
     * Pause and resume encode carry no arguments. The pair is told apart only by PAUSE_ENCODE and
     * RESUME_ENCODE.
     */
    public static class YCPauseEncode implements YCMethodRequest {
        private final String TAG = "PauseEncode";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return PAUSE_ENCODE;
        }

        @Override
        public boolean isAsync() {
            return false;
        }
    }

    /**
     * These queries carry neither arguments nor a field for an answer. Only the id and the false
     * async flag identify them.
     */
    public static class YCGetBitrate implements YCMethodRequest {
        private final String TAG = "GetBitrate";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return GET_BITRATE;
        }

        @Override
        public boolean isAsync() {
            return false;
        }
    }

    public static class YCGetFps implements YCMethodRequest {
        private final String TAG = "GetFps";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return GET_FPS;
        }

        @Override
        public boolean isAsync() {
            return false;
        }
    }

    public static class YCChangeTorchMode implements YCMethodRequest {
        private final String TAG = "ChangeTorchMode";

        /**
         * The torch flag is stored in mOn, which is package-private and not final, so package code
         * can change it after construction.
         */
        public YCChangeTorchMode(boolean on) {
            mOn = on;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return CHANGE_TORCH_MODE;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public boolean getTorchMode() {
            return mOn;
        }

        boolean mOn;
    }

    public static class YCSwitchCamera implements YCMethodRequest {
        private final String TAG = "SwitchCamera";
        private int mCameraType = 0;

        /**
         * Switching camera takes a camera type just as StartCamera does, but it reports true from
         * isAsync where StartCamera reports false.
         */
        public YCSwitchCamera(int cameraType) {
            this.mCameraType = cameraType;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return SWITCH_CAMERA;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public int getCameraType() {
            return mCameraType;
        }
    }

    /**
     * Start and stop publish carry no arguments; the ids alone distinguish them.
     */
    public static class YCStartPublishVideo implements YCMethodRequest {
        private final String TAG = "StartPublishVideo";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return START_PUBLISH_VIDEO;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

    }

    public static class YCStopPublishVideo implements YCMethodRequest {
        private final String TAG = "StopPublicVideo";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return STOP_PUBLISH_VIDEO;
        }

        @Override
        public boolean isAsync() {
            return true;
        }
    }

    public static class YCStartSubscribeVideo implements YCMethodRequest {
        private final String TAG = "StartSubscribeVideo";

        /**
         * Both ids are longs held in final fields, so a subscribe request cannot be changed once
         * built.
         */
        public YCStartSubscribeVideo(long userGroupId, long streamId) {
            mUserGroupId = userGroupId;
            mStreamId = streamId;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return START_SUBSCRIBE_VIDEO;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public long getUserGroupId() {
            return mUserGroupId;
        }

        public long getStreamId() {
            return mStreamId;
        }

        private final long mUserGroupId;
        private final long mStreamId;
    }

    public static class YCStopSubscribeVideo implements YCMethodRequest {
        private final String TAG = "StopSubscribeVideo";

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return STOP_SUBSCRIBE_VIDEO;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        /**
         * The stop request carries the same user group and stream pair as the subscribe request.
         * Its fields are declared in the other order, but the constructor assigns them by name, so
         * the order does not matter.
         */
        public YCStopSubscribeVideo(final long userGroupId, final long streamId) {
            mUserGroupId = userGroupId;
            mStreamId = streamId;
        }

        public long getStreamId() {
            return mStreamId;
        }

        public long getUserGroupId() {
            return mUserGroupId;
        }

        private final long mStreamId;
        private final long mUserGroupId;
    }

    public static class YCStartServerRecord implements  YCMethodRequest {
        private final int mMode;
        private final String mBusinessId;
        private final Set<Integer> mRecordUidSet;

        /**
         * All three fields are final, which fixes the references but not the set's contents. The
         * caller's set is kept as given, so later changes to it show through getRecordUidSet, and
         * a null set or business id is stored as null.
         */
        public YCStartServerRecord(int mode, String businessId, Set<Integer> recordUidSet) {
            mMode = mode;
            mBusinessId = businessId;
            mRecordUidSet = recordUidSet;
        }

        @Override
        public String getTag() {
            return "YCStartServerAVRecord";
        }

        @Override
        public int getMethodId() {
            return START_SERVER_RECORD;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public int getMode() { return mMode; }

        public String getBusinessId() { return mBusinessId; }

        public Set<Integer> getRecordUidSet() { return mRecordUidSet; }
    }

    public static class YCStopServerRecord implements  YCMethodRequest {
        /**
         * The explicit empty constructor does what the default one would. Stopping a server record
         * needs no arguments.
         */
        public YCStopServerRecord() { }
        @Override
        public String getTag() {
            return "YCStopServerAVRecord";
        }

        @Override
        public int getMethodId() {
            return STOP_SERVER_RECORD;
        }

        @Override
        public boolean isAsync() {
            return true;
        }
    }

    public static class YCChangeVideoCodeRate implements YCMethodRequest {
        /**
         * Any int is accepted as the code rate without a range check and returned by getCodeRate.
         */
        public YCChangeVideoCodeRate(int codeRate) {
            mCodeRate = codeRate;
        }

        @Override
        public String getTag() {
            return "YCChangeVideoCodeRate";
        }

        @Override
        public int getMethodId() {
            return CHANGE_VIDEO_CODE_RATE;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public int getCodeRate() {
            return mCodeRate;
        }

        private int mCodeRate;
    }

    public static class YCSetExtraMetaData implements YCMethodRequest {
        /**
         * Keys are Byte, so each key lies in -128 to 127. The map is stored as given and is
         * visible to later changes by the caller.
         */
        public YCSetExtraMetaData(Map<Byte, Integer> metaDatas) {
            mMetaDatas = metaDatas;
        }

        @Override
        public String getTag() {
            return "YCSetExtraMetaData";
        }

        @Override
        public int getMethodId() {
            return SET_EXTTRA_META_DATA;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public Map<Byte, Integer> getMetaDatas() {
            return mMetaDatas;
        }

        private Map<Byte, Integer> mMetaDatas;
    }

    //[300,400) 数据接口命令
    public static class YCSendChatText implements YCMethodRequest {
        private final String TAG = "SendChatText";

        /**
         * Only mText is final, but no setters exist for color or height, so all three keep their
         * constructor values.
         */
        public YCSendChatText(String text, int color, int height) {
            mText = text;
            mColor = color;
            mHeight = height;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return SEND_CHAT_TEXT;
        }

        @Override
        public boolean isAsync() {
            return true;
        }

        public int getColor() {
            return mColor;
        }

        public int getHeight() {
            return mHeight;
        }

        public String getText() {
            return mText;
        }

        private final String mText;
        private int mColor;
        private int mHeight;
    }

    public static class YCAddVideoView implements YCMethodRequest {
        private final String TAG = "AddVideoView";

        /**
         * The view is held by a final reference, and the request reports false from isAsync like
         * the other view requests.
         */
        public YCAddVideoView(YCVideoView videoView) {
            mVideoView = videoView;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return ADD_VIDEO_VIEW;
        }

        @Override
        public boolean isAsync() {
            return false;
        }

        public YCVideoView getView(){
            return mVideoView;
        }

        private final YCVideoView mVideoView;
    }

    public static class YCAddSpVideoView implements YCMethodRequest {
        private final String TAG = "AddSpVideoView";

        /**
         * This is the same shape as YCAddVideoView but typed for YCSpVideoView, with its own id
         * ADD_SP_VIDEO_VIEW.
         */
        public YCAddSpVideoView(YCSpVideoView videoView) {
            mVideoView = videoView;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return ADD_SP_VIDEO_VIEW;
        }

        @Override
        public boolean isAsync() {
            return false;
        }

        public YCSpVideoView getView(){
            return mVideoView;
        }

        private final YCSpVideoView mVideoView;
    }

    public static class YCRemoveVideoView implements YCMethodRequest {
        private final String TAG = "RemoveVideoView";

        /**
         * Removal holds the same view type as YCAddVideoView, so the instance passed to an add
         * request can be passed here to name the view to remove.
         */
        public YCRemoveVideoView(YCVideoView videoView) {
            mVideoView = videoView;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return REMOVE_VIDEO_VIEW;
        }

        @Override
        public boolean isAsync() {
            return false;
        }

        public YCVideoView getView(){
            return mVideoView;
        }

        private final YCVideoView mVideoView;
    }

    public static class YCRemoveSpVideoView implements YCMethodRequest {
        private final String TAG = "RemoveSpVideoView";

        /**
         * This is the removal counterpart of YCAddSpVideoView, taking a YCSpVideoView and
         * reporting REMOVE_SP_VIDEO_VIEW.
         */
        public YCRemoveSpVideoView(YCSpVideoView videoView) {
            mVideoView = videoView;
        }

        @Override
        public String getTag() {
            return TAG;
        }

        @Override
        public int getMethodId() {
            return REMOVE_SP_VIDEO_VIEW;
        }

        @Override
        public boolean isAsync() {
            return false;
        }

        public YCSpVideoView getView(){
            return mVideoView;
        }
        private final YCSpVideoView mVideoView;
    }
}
