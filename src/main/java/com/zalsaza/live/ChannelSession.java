/*
 * Wraps one native media engine session behind a Java facade. The constructor gets a native handle
 * through handleInvoke. Most operations pack their arguments into a MediaInvoke event and pass it,
 * with that handle, to the native HandleInvokeEvent; a return of 1 means success. A few audio
 * settings call their own native methods directly instead. login and logout keep an isPrepared
 * flag under the object's monitor and cache the appid, uid and sid that later calls reuse. Camera
 * capture is a Java CameraClient that startCamera creates and stopCamera releases. Camera changes
 * and native media events are posted to the owner thread's Handler.
 */
package com.zalsaza.live;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;

import com.zalsaza.live.utils.YCLog;
import com.zalsaza.live.video.CameraClient;
import com.zalsaza.live.video.RenderFrameBuffer;
import com.zalsaza.live.video.YCCameraStatusListener;
import com.zalsaza.live.video.YCSpVideoView;
import com.zalsaza.live.video.YCVideoView;
import com.zalsaza.live.video.glvideo.YCGLVideoView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import yc.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ChannelSession {

    private final String TAG = "ChannelSession";

    /**
     * Owner thread's Handler: camera filter and render changes and native media events all run on
     * it, and startCamera hands it to each CameraClient.
     */
    private Handler callerThreadHandler = null;
    /**
     * Native session handle from createInfo, passed on every HandleInvokeEvent call; 0 means
     * creation failed, and finalize resets it to 0 after releasing the session.
     */
    private long context = 0;
    /**
     * Read and written only inside synchronized (this) blocks; the cached ids below are not
     * guarded by the monitor.
     */
    private boolean isPrepared = false;
    /**
     * Static, so the library load is shared by all instances; once it is true, loadLibraries
     * returns without loading again.
     */
    private static boolean mInit = false;

    /**
     * Cached by login; mAppid is reused by changeCodeRate, recording, publishing and
     * setCommonConfig, and stays 0 until the first login.
     */
    private int mAppid = 0;
    private int mUid = 0;
    private int mSid = 0;
    private int mWanIp = 0;
    private int mWanIsp = 0;
    private int mAreaType = 0;

    /**
     * Created by startCamera and released by stopCamera or the next startCamera; while it is null,
     * the camera getters return 0 or false and the setters do nothing.
     */
    private CameraClient camera = null;
    private YCCameraStatusListener mCameraStatusListener = null;

    /**
     * Defaults for the preferred encode size and rate; handleSeverVideoEncConfig overwrites the
     * mPrefer copies.
     */
    private final int kPreferVideoWidth = 320;
    private final int kPreferVideoHeight = 240;
    private final int kPreferFrameRate = 10;
    private int mPreferFrameRate = kPreferFrameRate;
    private int mPreferVideoWidth = kPreferVideoWidth;
    private int mPreferVideoHeight = kPreferVideoHeight;

    AudioManager audiomanager;

    /**
     * When the native libraries are not loaded, handleInvoke returns 0, so context stays 0 and
     * only an error is logged; the object is still built and later calls pass a 0 handle.
     */
    public ChannelSession(Handler ownerThreadHandler)
    {
        callerThreadHandler = ownerThreadHandler;
        context = handleInvoke(MediaInvoke.createInfo(0));
        if (0 == context)
        {
            YCLog.error(this, "channelsession create failed");
        }
    }

    /**
     * Loads the libraries in a fixed order, and a later library may depend on an earlier one. If
     * one throws UnsatisfiedLinkError, mInit stays false and the method returns false. Libraries
     * loaded before the failure stay loaded, and only that error type is caught.
     */
    public static boolean loadLibraries() {
        if (mInit) {
            return true;
        }

        try {
            System.loadLibrary("audioengine");
            System.loadLibrary("ffmpeg-neon");
            System.loadLibrary("mediatrans");
            System.loadLibrary("ZalsaZaLive");
            mInit = true;
        } catch(UnsatisfiedLinkError err) {
            mInit = false;
            YCLog.error(ChannelSession.class, "ChannelSession LoadLibrary failed " + err.getMessage());
        }

        return mInit;
    }

    /**
     * Runs on the finalizer thread when the object is collected; it releases the native session
     * first, then clears the handle so any later handleInvoke carries 0.
     */
    @Override
    public void finalize() throws Throwable {

        YCLog.info(this, "channelsession release");

        handleInvoke(MediaInvoke.releaseInfo());

        context = 0;

        super.finalize();
    }

    /**
     * Same uid and sid while prepared returns true without a native call, and the new token and
     * other arguments are ignored; a different uid or sid logs out first. On a native result other
     * than 1, isPrepared ends false but the cached ids keep the new values.
     */
    public boolean login(int appid, int sid, int uid, int wanIp, int wanIsp, int areaType, long imsi, byte[] token) {
        YCLog.info(this, "[call] session login appid=%d sid =%d, uid=%d, wanIp=%d, wanIsp=%d, areaType=%d, imsi=%d start", appid, sid, uid, wanIp, wanIsp, areaType, imsi);
        if (isPrepared())
        {
            if (uid == mUid && sid == mSid)
            {
                YCLog.info(this, "[call] Channel session has logined uid =%d,sid=%d",uid,sid);
                return true;
            }
            else
            {
                YCLog.info(this, "[call] Channel session has logined but uinfo changed uid =%d %d,topSid=%d %d",uid,mUid,sid,mSid);
                logout();
            }
        }

        // Marks the session prepared before the native login, so isPrepared() already reports true
        // while that call runs.
        synchronized (this) {
            isPrepared = true;
        }
        mAppid = appid;
        mUid = uid;
        mSid = sid;
        mWanIp = wanIp;
        mWanIsp = wanIsp;
        mAreaType = areaType;
        long ret = handleInvoke(MediaInvoke.loginInfo(mAppid, mUid, mSid, mWanIp, mWanIsp, mAreaType, imsi, token));
        YCLog.info(this, "channelsession appid=%d sid =%d, uid=%d, wanIp=%d, wanIsp=%d, areaType=%d, result=%d", appid, sid, uid, wanIp, wanIsp, areaType, ret);
        synchronized (this) {
            // Only a native result of exactly 1 keeps the session prepared; for example, 0 or 2
            // both leave it false.
            isPrepared = (1 == ret);
        }
        return 1 == ret;
    }

    /**
     * Camera is checked on the calling thread and again when the runnable runs, because stopCamera
     * may release it in between. If there is no camera at call time, the filter is dropped rather
     * than kept for a later camera.
     */
    public void setGPUImageFilter(final GPUImageFilter filter){
        if(null!=camera) {
            callerThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != camera) {
                        camera.setGPUImageFilter(filter);
                    }
                }
            });
        }
    }

    /**
     * Same double check as setGPUImageFilter, so a render switch posted before stopCamera does
     * nothing once the camera is gone.
     */
    public void switchGpuRender(final boolean bOpen) {
        if(null!=camera) {
            callerThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != camera) {
                        camera.switchRender(bOpen);
                    }
                }
            });
        }
    }

    /**
     * Copies the flag under the monitor so callers on other threads see the latest login or
     * logout.
     */
    public boolean isPrepared() {
        boolean prepared = false;
        synchronized (this) {
            prepared = isPrepared;
        }
        return prepared;
    }

    /**
     * When not prepared, returns true without a native call, so repeated logouts are harmless. The
     * flag and uid/sid are cleared before the native unPrepare, so a following login with the old
     * ids does not return early.
     */
    public boolean logout() {
        if (!isPrepared()) {
            YCLog.error(this,"channelsession Unprepare failed, channel session is not prepared");
            return true;
        }
        synchronized (this) {
            isPrepared = false;
        }
        YCLog.info(this,"channelsession Unprepare.");
        mUid = 0;
        mSid = 0;

        return 1 == handleInvoke(MediaInvoke.unPrepareInfo());
    }

    public boolean switchChannelVoice(boolean bOn) {
        return 1 == handleInvoke(MediaInvoke.switchChannelVoiceInfo(bOn));
    }

    public boolean diagnoseAudioIssue(int nDiagnose) {
        return 1 == handleInvoke(MediaInvoke.diagnoseAudioIssueInfo(nDiagnose));
    }

    public boolean isChannelVoiceEnabled() {
        return 1 == handleInvoke(MediaInvoke.isChannelVoiceEnabledInfo());
    }

    public boolean openMicphone() {
        return 1 == handleInvoke(MediaInvoke.openMicInfo());
    }

    public boolean closeMicphone() {
        return 1 == handleInvoke(MediaInvoke.closeMicphoneInfo());
    }
    public boolean ConnectMic(int iChRoomId ) {
        return 1 == handleInvoke(MediaInvoke.ConnectMic());
    }
    public boolean encodedVideoLiveStart(int appid, int encodeType, int roomType, int videoWidth, int videoHeight, int frameRate, int bitrate){
        return 1 == handleInvoke(MediaInvoke.startEncodedVideoLive(appid, encodeType, roomType, videoWidth, videoHeight, frameRate, bitrate));
    }
    public boolean encodedVideoLiveStop(int appid){
        return 1 == handleInvoke(MediaInvoke.stopEncodedVideoLive(appid));
    }

    /**
     * Arguments are passed in the order frameType, encodeType, pts, dts, data, so the positions
     * must stay matched with MediaInvoke.pushEncodedVideoData.
     */
    public boolean pushEncodedVideoData(byte[] data, int len, int pts, int dts, int frameType, int encodeType){
        return 1 == handleInvoke(MediaInvoke.pushEncodedVideoData(frameType, encodeType, pts, dts, data));
    }

    public boolean encodedAudioLiveStart(int channels, int sampleRate){
        return 1 == handleInvoke(MediaInvoke.startEncodedAudioLive(channels, sampleRate));
    }
    public boolean encodedAudioLiveStop(){
        return 1 == handleInvoke(MediaInvoke.stopEncodedAudioLive());
    }

    public boolean pushEncodedAudioData(byte[] data, int iDataLen, int iRawCodecId, int ts)
    {
        return 1 == handleInvoke(MediaInvoke.pushEncodedAudioData(iRawCodecId, ts, data));
    }

    /**
     * Passed in the order timeStamp, pathNum, data, denoiseEnable, unlike this method's own
     * parameter order.
     */
    public boolean pushPcmAudioData(byte[] data, int iDataLen, int pathNum, int timeStamp, int denoiseEnable)
    {
        return 1 == handleInvoke(MediaInvoke.pushPcmAudioData(timeStamp, pathNum, data, denoiseEnable));
    }
    /**
     * Passed in the order data, mixType, sampleRate, channel.
     */
    public boolean PushOuterAudioData(byte[] data, int length, int sampleRate, int channel, int mixType) {
        return 1 == handleInvoke(MediaInvoke.pushOuterAudioData(data, mixType, sampleRate, channel));
    }
    public boolean DisConnectMic() {
        return 1 == handleInvoke(MediaInvoke.DisConnectMic());
    }

    public boolean isMicphoneOpened() {
        return 1 == handleInvoke(MediaInvoke.isMicphoneOpenedInfo());
    }

    /**
     * These native setters bypass handleInvoke: no session handle is sent, and an
     * UnsatisfiedLinkError is not caught here.
     */
    private native boolean NativeSetSpeakerVolume(int volume);
    public boolean setSpeakerVolume(int volume) {
        return NativeSetSpeakerVolume(volume);
    }

    private native int NativeGetSpeakerVolumeRange();
    public int getSpeakerVolumeRange() {
        return NativeGetSpeakerVolumeRange();
    }

    private native boolean NativeSetLoudspeakerStatus(boolean enable);
    public boolean setLoudspeakerStatus(boolean enable) {
        return NativeSetLoudspeakerStatus(enable);
    }

    /**
     * Fire-and-forget: the native result is discarded.
     */
    public void signal2Media(int req_id, byte[] data) {
        handleInvoke(MediaInvoke.signal2MediaInfo(req_id, data));
    }

    public void signalBroadcast(byte[] data) {
        handleInvoke(MediaInvoke.signalBroadcast(data));
    }

    /**
     * Forwards the four receive and send timestamps of a ping round trip to the engine unchanged.
     */
    public void onMedia2SignalPingRes(int stamp, long mediaRecvPingJava, long mediaRecvPingCpp, long mediaSendPongCpp, long mediaSendPongJava){
        handleInvoke(MediaInvoke.media2SignalPingRes(stamp, mediaRecvPingJava, mediaRecvPingCpp, mediaSendPongCpp, mediaSendPongJava));
    }
    /*
     * 返回扬声器开/关状态
     */
    private native boolean NativeGetLoudspeakerStatus();
    public boolean getLoudspeakerStatus() {
        return NativeGetLoudspeakerStatus();
    }

    private native int NativeGetSpeakerVolume();
    public int getSpeakerVolume() {
        return NativeGetSpeakerVolume();
    }

    public void onProtoLinkConnected(int nIp)
    {
        handleInvoke(MediaInvoke.onProtoLinkConnectedInfo(nIp));
    }

    /**
     * view must be non-null here, because getViewContext is called without a check;
     * removeVideoView instead returns false for null.
     */
    public boolean addVideoView(YCVideoView view) {
        return 1 == handleInvoke(MediaInvoke.addVideoViewInfo(view.getViewContext()));
    }

    public boolean removeVideoView(YCVideoView view) {
        long ret = 0;
        if (view != null) {
            ret = handleInvoke(MediaInvoke.removeVideoViewInfo(view.getViewContext()));
        }

        return 1 == ret;
    }

    /**
     * GLView registers the view's RenderFrameBuffer, and SFView registers the view as a
     * YCVideoView surface. Any other type returns true with nothing registered. A view whose type
     * does not match its class throws ClassCastException.
     */
    public boolean addSpVideoView(YCSpVideoView view) {
        if (YCSpVideoView.ViewType.GLView == view.getViewType()){
            YCGLVideoView glView = (YCGLVideoView)view;
            RenderFrameBuffer rfb = glView.getRenderFrameBuffer();
            return addRenderFrameBuffer(rfb);
        }else if (YCSpVideoView.ViewType.SFView == view.getViewType()){
            YCVideoView yvView = (YCVideoView)view;
            return addVideoView(yvView);
        }

        //empty view type
        return true;
    }

    /**
     * Mirrors addSpVideoView, so a view must be removed with the same type it was added with.
     */
    public boolean removeSpVideoView(YCSpVideoView view) {
        if (YCSpVideoView.ViewType.GLView == view.getViewType()){
            YCGLVideoView glView = (YCGLVideoView)view;
            RenderFrameBuffer rfb = glView.getRenderFrameBuffer();
            return removeRenderFrameBuffer(rfb);
        }else if (YCSpVideoView.ViewType.SFView == view.getViewType()){
            YCVideoView yvView = (YCVideoView)view;
            return removeVideoView(yvView);
        }

        //empty view type
        return true;
    }

    /**
     * buf must be non-null; removeRenderFrameBuffer tolerates null and returns false.
     */
    public boolean addRenderFrameBuffer(RenderFrameBuffer buf) {
        return 1 == handleInvoke(MediaInvoke.addRenderFrameBufferInfo(buf.getContext()));
    }

    public boolean removeRenderFrameBuffer(RenderFrameBuffer buf) {
        long res = 0;
        if (null != buf){
            res = handleInvoke(MediaInvoke.removeRenderFrameBufferInfo(buf.getContext()));
        }

        return 1 == res;
    }

    public void onNetworkStateChange(int isConnected) {
        handleInvoke(MediaInvoke.onNetworkStateChangeInfo(isConnected));
    }

    public boolean startSubcribeVideo(long userGroupId, long streamId) {
        return 1 == handleInvoke(MediaInvoke.openVideoStreamInfo(userGroupId, streamId));
    }

    public boolean stopSubcribeVideo(long userGroupId, long streamId) {
        return 1 == handleInvoke(MediaInvoke.closeVideoStreamInfo(userGroupId, streamId));
    }

    /**
     * Sends the appid from the last login, so before any login it sends 0.
     */
    public void changeCodeRate(final int codeRate) {
        handleInvoke(MediaInvoke.changeCodeRateInfo(codeRate, mAppid));
    }

    /**
     * Copies the set into an int array in iterator order; for example, a set {5, 9} gives a
     * two-element array. A null or empty set sends null. bizid must be non-null, and it is encoded
     * with the platform default charset.
     */
    public boolean startServerRecord(int nVideoVersion,String bizid, Set<Integer> uids)
    {
        int[] uids_a=null;
        if (null!=uids&&!uids.isEmpty())
        {
            uids_a=new int[uids.size()];
            Iterator<Integer> iterator =uids.iterator();
            for (int i=0;iterator.hasNext();++i)
            {
                Integer uid=iterator.next();
                uids_a[i]=uid.intValue();
            }
        }
        return 1 == handleInvoke(MediaInvoke.startVideoRecordInfo(mAppid, bizid.getBytes(), nVideoVersion, uids_a));
    }

    public boolean stopServerRecord() {
        return 1 == handleInvoke(MediaInvoke.stopVideoRecordInfo(mAppid));
    }

    /**
     * Only the image bytes and size vary per call; the other three arguments are fixed constants.
     */
    public boolean setVideoWaterMark(byte[] data, int width, int height)
    {
        return 1 == handleInvoke(MediaInvoke.setVideoWaterMarkInfo(data, width, height, 0, 0, 3));
    }

    /**
     * Registers through the static CameraClient.setStatusListener rather than the current camera
     * instance, so it can be called before startCamera.
     */
    public void setCameraStatusListener(YCCameraStatusListener cameraStatusListener) {
        mCameraStatusListener = cameraStatusListener;
        CameraClient.setStatusListener(mCameraStatusListener);
    }


    /**
     * Any previous CameraClient is released before a new one is created. If the native open does
     * not return 1, the new CameraClient stays allocated until stopCamera or the next startCamera.
     */
    public boolean startCamera(Context ctx, int cameraType) {
        if (camera != null) {
            camera.release();
            camera = null;
        }

        camera = new CameraClient(ctx, callerThreadHandler);

        return 1 == handleInvoke(MediaInvoke.videoLiveOpenInfo(0, 0L, cameraType));
    }

    /**
     * Closes the native video path first, then releases the Java camera even if that close failed;
     * the result reflects only the native call.
     */
    public boolean stopCamera() {
        long ret = handleInvoke(MediaInvoke.videoLiveCloseInfo());
        if (camera != null) {
            camera.release();
            camera = null;
        }

        return 1 == ret;
    }
    /**
     * Pauses the Java capture before the native pause; resumeCameraCapture keeps the same order
     * for resuming.
     */
    public boolean pauseCameraCapture() {
        pauseVideoCapture();
        return 1 == handleInvoke(MediaInvoke.pauseCameraCaptureInfo());
    }

    public boolean resumeCameraCapture() {
        resumeVideoCapture();
        return 1 == handleInvoke(MediaInvoke.resumeCameraCaptureInfo());
    }

    /**
     * Returns true whether or not a camera exists, so the result carries no information.
     */
    public boolean resumeVideoCapture() {
        if (camera != null) {
            camera.resumeVideoCapture();
            YCLog.info(this,"[call] channelSession,resumeVideoCapture");
        }

        return true;
    }

    public boolean pauseVideoCapture() {
        if (camera != null) {
            camera.pauseVideoCapture();
            YCLog.info(this,"[call] channelSession,pauseVideoCapture");
        }

        return true;
    }

    /**
     * Returns 0 without a camera, the same as a camera at zoom 0.
     */
    public int getZoom() {
        int ret = 0;
        if (camera != null) {
            ret = camera.getZoom();
        }

        return ret;
    }

    public int getMaxZoom() {
        int ret = 0;
        if (camera != null) {
            ret = camera.getMaxZoom();
        }

        return ret;
    }

    public boolean isZoomSupported() {
        boolean ret = false;
        if (camera != null) {
            ret = camera.isZoomSupported();
        }

        return ret;
    }

    public void setZoom(int value) {
        if (camera != null) {
            camera.setZoom(value);
        }
    }

    /**
     * Voice activity detection is turned off while video is published, and stopPublishVideo turns
     * it back on.
     */
    public boolean startPublishVideo() {
        NativeSetVADEnable(false);
        return 1 == handleInvoke(MediaInvoke.videoLiveStartInfo(mAppid));
    }

    public boolean stopPublishVideo() {
        NativeSetVADEnable(true);
        return 1 == handleInvoke(MediaInvoke.videoLiveStopInfo(mAppid));
    }

    private native void NativeSetVADEnable(boolean VADEnable);

    public boolean updateToken(byte[] data) {
        return 1 == handleInvoke(MediaInvoke.updateTokenInfo(data));
    }

    public boolean setConfigs(int type,Map<Integer, Integer> configs){
        return 1 == handleInvoke(MediaInvoke.setConfigsInfo(type,configs));
    }

    /**
     * Encodes as UTF-16LE without a byte order mark; for example, "hi" becomes 4 bytes. An
     * encoding failure leaves result 0 and returns false, and a null text throws
     * NullPointerException.
     */
    public boolean sendChatText(String text, int styleColor, int styleSize)
    {
        long result = 0;

        byte[] textUTF16 = null;
        try {
            textUTF16 = text.getBytes("utf-16LE");
            result = handleInvoke(MediaInvoke.sendChatTextInfo(styleColor, styleSize, textUTF16));
        }
        catch (UnsupportedEncodingException e)
        {
            YCLog.error(this,e);
        }

        return 1 == result;
    }

    /**
     * Guard flag for switchCamera; compareAndSet lets only one caller in at a time.
     */
    AtomicBoolean mSwitchingCamera =  new AtomicBoolean(false);

    /**
     * CAMERA_FACING_FRONT selects the front camera, and any other value selects the back. While a
     * switch is in progress, another call returns false without reaching native code.
     */
    public boolean switchCamera(int cameraType) {
        // only allow 1 switch at a time
        if (!mSwitchingCamera.compareAndSet(false, true)) {
            return false;
        }
        boolean frontCamera = cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT;
        long ret;
        // finally clears the flag even when handleInvoke throws; otherwise every later switch
        // would return false.
        try {
            ret = handleInvoke(MediaInvoke.switchCameraInfo(frontCamera));
        } finally {
            mSwitchingCamera.set(false);
        }
        return 1 == ret;
    }
    /**
     * setCameraTorchMode treats any value other than kCameraTorchModeTorchOn as off; for example,
     * 2 turns the torch off.
     */
    public static final int kCameraTorchModeTorchOff = 0;
    public static final int kCameraTorchModeTorchOn = 1;

    public boolean setCameraTorchMode(int mode) {
        boolean ret = false;
        if (camera != null) {
            ret = camera.setTorch(mode == kCameraTorchModeTorchOn);
        }

        return ret;
    }

    public boolean getCameraTorchMode() {
        boolean ret = false;
        if (camera != null) {
            ret = camera.getTorch();
        }

        return ret;
    }

    public boolean isCameraStarted() {
        boolean ret = false;
        if (camera != null) {
            ret = camera.isCameraStarted();
        }

        return ret;
    }

    /**
     * Wraps the single key and value in a map and passes mAppid as the type argument of
     * setConfigs; the success result is discarded.
     */
    public void setCommonConfig(final int configKey, final int configVal) {
        YCLog.info(this, "[call] channelSession setCommonConfig key:" + configKey + ", value:" + configVal);
        Map<Integer,Integer> configs = new HashMap<Integer,Integer>() ;
        configs.put(configKey,configVal);
        setConfigs(mAppid,configs);
    }

    /**
     * Sends -1 as the second argument and truncates the native long result to int.
     */
    public int getCommonConfig(int configKey) {
       return (int)handleInvoke(MediaInvoke.getCommonConfigInfo(configKey, -1));
    }

    /**
     * The long-to-int cast keeps only the low 32 bits of the native value.
     */
    public int getActuallyBitrate(){
        return (int) handleInvoke(MediaInvoke.getActuallyBitrateInfo());
    }

    public int getActuallyFps(){
        return (int) handleInvoke(MediaInvoke.getActuallyFps());
    }
    public int setBitrate(int btInKbps){
        return (int)handleInvoke(MediaInvoke.pushBitrate(btInKbps));
    }
    public int setExtraMetaData(Map<Byte, Integer> metaDatas){
        return (int) handleInvoke(MediaInvoke.SetExtraMetaData(metaDatas));//java里面没有uint8_t，使用byte替代
    }
    /**
     * Any positive open value enables the voice; 0 or a negative value, such as -1, disables it.
     */
    public int switchVoiceByUid(int uid,int open){
        return (int)handleInvoke(MediaInvoke.switchChannelVoiceByUidInfo(uid,open>0));
    }

    /**
     * Monotonic milliseconds from System.nanoTime rather than wall-clock time; for example,
     * 2,500,000,000 ns gives 2500.
     */
    public static long getTickCountLong() {
        return System.nanoTime() / 1000000L;
    }
    private static native long nGetTickCount();

    /**
     * A non-static inner class, so each instance needs an enclosing ChannelSession.
     */
    public class VideoSPSInfo {
        public int appId = 0;
        public long streamId = 0;
        public int fps = 0;
        public int width = 0;
        public int height = 0;
    }

    public void onViewPlayEventNotify(long userGroupId, long streamId, int eventType, long happenTime){
        YCLog.info(this,"[call] channelSession onViewPlayEventNotify userGroupId:%d streamId:%d eventType:%d happenTime:%d",userGroupId, streamId,eventType,happenTime);
        handleInvoke(MediaInvoke.viewPlayEvent(userGroupId, streamId, eventType, happenTime));
    }

    public void onVideoRenderNotify(long userGroupId, long streamId, long pts, long renderStamp) {
        handleInvoke(MediaInvoke.videoRenderNotify(userGroupId, streamId,pts,renderStamp));
    }

    /**
     * Batched form of onVideoRenderNotify: the whole list goes to the engine in one event.
     */
    public void onVideoRenderNotify (ArrayList<MediaInvoke.VideoRenderNotify> notifys) {
        handleInvoke(MediaInvoke.videoRenderEvent(notifys));
    }
    /**
     * Read when the posted runnable runs, not when the event is posted, so a callback set in
     * between still receives that event.
     */
    private IChannelSessionCallback mCallback = null;
    public void setChannelSessionCallback(IChannelSessionCallback channelSessionCallback) {
        mCallback = channelSessionCallback;
    }

    /**
     * Posts to the owner thread and passes the data array on without copying it. With no callback
     * set, the event is logged and dropped.
     */
    public void handleMediaEvent(final int eventType, final byte[] data) {
        callerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onMediaEvent(eventType, data);
                }
                else {
                    YCLog.info(this,"[callBack] bug in handleMediaEvent mChannelSessionCallback == null");
                }
            }
        });
    }
    /**
     * Frame rate is always taken, even 0, while width and height change only when both are
     * nonzero. For example, (0, 480, 15) sets the rate to 15 and keeps the 320x240 default.
     */
    public void handleSeverVideoEncConfig(int videoWidth, int videoHeight, int videoFrameRate){
        YCLog.info(this,"[callBack] handleSeverVideoEncConfig width:%d height:%d frameRate:%d",videoWidth,videoHeight,videoFrameRate);
        mPreferFrameRate = videoFrameRate;
        if(0!=videoWidth && 0!=videoHeight) {
            mPreferVideoWidth = videoWidth;
            mPreferVideoHeight = videoHeight;
        }
    }

    /*底层传递sessionctx*/
    private native long HandleInvokeEvent(long sessionctx, int evtType, byte[] evtData);
    /**
     * A null evt returns 0 with no native call. The handle is read once into a local for the call.
     * An UnsatisfiedLinkError (libraries not loaded) is logged and yields 0, so the boolean
     * wrappers report false. Other callers cast the result as a value.
     */
    public long handleInvoke(MediaInvoke.MediaInvokeEvent evt) {
        long ret = 0;
        try {
            final long sessionctx = this.context;
            if (null != evt) {
                ret = HandleInvokeEvent(sessionctx,evt.evtType, evt.data);
            }
        } catch (UnsatisfiedLinkError e) {
            YCLog.info(this,"[call] handleInvoke crash evtType:%d", evt.evtType);
        }

        return ret;
    }


    /**
     * The detector is created once and reused. Both checks must pass, and the second runs only if
     * the first returns true. The context parameter shadows the native handle field.
     */
    public boolean detectMicPermission(final Context context) {
        if(audioRecPermissionDet == null) {
            audioRecPermissionDet = new AudioRecPermissionDet();
        }
        boolean ret = audioRecPermissionDet.IsRecordPermitCase0(context)
                && audioRecPermissionDet.IsRecordPermitCase1();

        YCLog.info(this, "[call] channelSession detectMicPermission ret: %b",ret);

        return ret;
    }
    private AudioRecPermissionDet audioRecPermissionDet = null;

    /**
     * These audio effect setters log the call and then go straight to native code, without the
     * session handle or handleInvoke's error catch.
     */
    private native void NativeSetPlayBackModeOn(boolean on);
    public void SetPlayBackModeOn(boolean on) {
        YCLog.info(this, "[call] channelSession SetPlayBackModeOn %b",on);
        NativeSetPlayBackModeOn(on);
    }


    private native void NativeEnableReverb(boolean enable);
    public void EnableReverb(boolean enable) {
        YCLog.info(this, "[call] channelSession EnableReverb %b",enable);
        NativeEnableReverb(enable);
    }

    private native void NativeEnableVoiceChanger(boolean enable);
    public void EnableVoiceChanger(boolean enable) {
        YCLog.info(this, "[call] channelSession EnableVoiceChanger %b",enable);
        NativeEnableVoiceChanger(enable);
    }

    private native void NativeSetVirtualMicVolume(int volume);
    public void SetVirtualMicVolume(int volume) {
        YCLog.info(this, "[call] channelSession SetVirtualMicVolume %d",volume);
        NativeSetVirtualMicVolume(volume);
    }

    private native void NativeSetReverbMode(int mode);
    public void SetReverbMode(int mode) {
        YCLog.info(this, "[call] channelSession SetReverbMode %d",mode);
        NativeSetReverbMode(mode);
    }

    private native void NativeSetVoiceChangeSemitone(int val);
    public void SetVoiceChangeSemitone(int val) {
        YCLog.info(this, "[call] channelSession SetVoiceChangeSemitone %d",val);
        NativeSetVoiceChangeSemitone(val);
    }

    /**
     * Returns the native result directly; a failed load of the native method throws here instead
     * of returning false.
     */
    private native boolean NativeStartAudioSaver(String strFileName);
    public boolean StartAudioSaver(String strFileName) {
        YCLog.info(this, "[call] channelSession StartAudioSaver %s",strFileName);
        return NativeStartAudioSaver(strFileName);
    }
    private native boolean NativeStopAudioSaver();
    public boolean StopAudioSaver() {
        YCLog.info(this, "[call] channelSession StopAudioSaver");
        return NativeStopAudioSaver();
    }

}
