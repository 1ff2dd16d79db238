/*
 * Wraps a native media engine behind one process-wide instance that owns a single worker thread.
 * init loads the native libraries and starts a HandlerThread. It then posts a task that creates
 * the MediaInterface and ChannelSession on that thread. A signal handler on the same looper relays
 * protocol events into the session, and a connectivity receiver posts network state changes to it.
 * Requests, notifications and listener changes are posted to the work thread, while many simple
 * getters and setters call the session directly on the caller's thread. Results go back to the app
 * as Messages sent to every Handler registered through addMsgHandler.
 */
package com.zalsaza.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.zalsaza.live.file.FilePlayer;
import com.zalsaza.live.file.FileRecorder;
import com.zalsaza.live.utils.NetworkMonitor;
import com.zalsaza.live.utils.YCLog;
import com.zalsaza.live.video.RenderFrameBuffer;
import com.zalsaza.live.video.YCCameraStatusListener;
import com.zalsaza.live.yyproto.ProtoEvent;
import com.zalsaza.live.yyproto.ProtoReq;
import com.ycsignal.base.YYHandler;
import com.ycsignal.outlet.IProtoMgr;
import com.ycsignal.outlet.SigBinFmtEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Exchanger;

import yc.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * State lives in instance fields shared by caller threads and the work thread. Only the singleton
 * creation, the first checks in init and the message handler list are guarded by locks.
 */
public class YCMedia {
    private final String TAG = "YCMedia";
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static YCMedia sInstance = null;
    /**
     * Set once by init. init treats a non-null value as already initialized and refuses to run
     * again.
     */
    private Context mAppContext = null;

    private IProtoMgr mProtoMgr = null;

    /**
     * The work thread, the Handler that posts to it and the signal handler all share one looper.
     * Posted tasks and signal events therefore run one at a time, in queue order.
     */
    private HandlerThread mWorkThread = null;
    private Handler mThreadHandler = null;
    private YYHandler mSignalHandler = null;

    /**
     * Created on the first addMsgHandler call. Every access is guarded by the lock on this
     * instance.
     */
    private ArrayList<Handler> mMsgHandlers = null;
    /**
     * Assigned on the work thread by the startup task, so it is null until that task has run.
     */
    private MediaInterface mMediaInterface;
    /**
     * Assigned on the work thread by the startup task. Until then every wrapper that checks for
     * null returns its default or does nothing.
     */
    private ChannelSession mChannelSession = null;
    private IChannelSessionCallback mChannelSessionCallback = null;

    private BroadcastReceiver mNetReceiver = null;

    /**
     * Becomes true only after init has finished every step. unInit does nothing while it is false.
     */
    private boolean mIsInited = false;
    private boolean mIsUserOpenmic = false;
    /**
     * Taken from the login request before the login call, whatever the login result.
     */
    private int mUid = 0;

    private BroadcastReceiver mHeadsetPlugReceiver = null;

    public static String getSdkVersion() {
        // Converts the integer version from MediaInterface to its decimal text.
        return Integer.toString(MediaInterface.getSdkVersion());
    }

    /**
     * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
     * second test under the class lock keeps two racing threads from both creating an instance.
     */
    public static YCMedia getInstance() {
        if (sInstance == null) {
            synchronized (YCMedia.class) {
                if (sInstance == null) {
                    sInstance = new YCMedia();
                }
            }
        }

        return sInstance;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public IProtoMgr getProtoMgr() {
        return mProtoMgr;
    }

    private void initSignalHandler() {
        // Bound to the work thread's looper, so every annotated method below runs on the same
        // thread as the posted tasks. Each method handles the message id given in its annotation.
        mSignalHandler = new YYHandler(mWorkThread.getLooper()) {
            @MessageHandler(message = 1)
            public void onEvent(byte[] data) {
                // Only the common header is unmarshalled here to read eventType. onLoginRes parses
                // the same bytes again as the full event, and event types other than 1 are
                // ignored.
                ProtoEvent.ProtoEventBase base = new ProtoEvent.ProtoEventBase();
                base.unmarshal(data);

                switch(base.eventType) {
                    case 1:
                        onLoginRes(data);
                        break;
                }
            }

            @MessageHandler(message = 2)
            public void onSrvNameData(final SigBinFmtEvent.SigBinSrvNameData data) {
                // Only payloads for these two service names reach the session. Data for any other
                // service name is dropped without a log.
                if (data.srvName.equals("ycVideoAlloc") || data.srvName.equals("ycAudioAlloc")) {
                    YCLog.info(this, "[call] signal2Media, uri:"+data.innerUri+" binPayload.size="+data.binPayload.length+"now = "+System.currentTimeMillis());

                    //send to service
                    if (null != mChannelSession) {
                        mChannelSession.signal2Media(data.innerUri, data.binPayload);
                    }
                }
            }

            @MessageHandler(message = 3)
            public void onBroadCastData(final SigBinFmtEvent.SigBinBroadcastMsg data) {
                YCLog.info(this, "[signal] broadcast evtType:3,svcType:"+data.svcType);
            }

            @MessageHandler(message = 4)
            public void onUnicastData(final SigBinFmtEvent.SigBinUnicastMsg data) {
                YCLog.info(this, "[signal] unicast evtType:4,svcType:"+data.svcType+",innerUri:"+data.innerUri);

                // Unicast payloads are forwarded whatever their svcType. Nothing happens before
                // the session exists.
                if (null != mChannelSession) {
                    mChannelSession.signal2Media(data.innerUri, data.binPayload);
                }
            }

            @MessageHandler(message = 5)
            public void onUserBroadCast(final SigBinFmtEvent.UserBroadcastMsg data) {
                YCLog.info(this, "[signal] userbroadcast evtType:5,svcType:"+data.svcType+",from:"+data.from+",sid:"+data.topSid+",subsid:"+data.subSid+",payloadlength:"+data.binPayload.length);

                //send to service
                if (null != mChannelSession && data.binPayload.length > 0) {
                    mChannelSession.signalBroadcast(data.binPayload);
                }
            }

            @MessageHandler(message = 6)
            public void onPingSdkRes(final Object data) {
                long now = System.currentTimeMillis();
                // The event arrives untyped and is cast here. The media-side stamp is unmarshalled
                // from the payload and passed with the three signal-side times and the local
                // receive time, giving the session five timestamps for the round trip.
                SigBinFmtEvent.ProtoPingSdkWithDataBinRes msg  = (SigBinFmtEvent.ProtoPingSdkWithDataBinRes) data;
                MediaEvent.METMedia2SignalPing evt = new MediaEvent.METMedia2SignalPing();
                evt.unmarshall(msg.binPayload);

                if (null != mChannelSession)
                    mChannelSession.onMedia2SignalPingRes(evt.stamp, msg.javaRecvReqTime, msg.cppRecvTime, msg.javaRecvResTime, now);

                YCLog.info(this, "[call] onPingSdkRes stamp %d signalJavaRecvReqStamp %d signalCppRecvSReqtamp %d signalJavaRecvRspStamp %d mediaJavaRecvRspStamp %d", evt.stamp, msg.javaRecvReqTime, msg.cppRecvTime, msg.javaRecvResTime , now);
            }
        };

    }

    /**
     * Classifies the current mobile radio type as fast or slow. NETWORK_TYPE_UNKNOWN and any type
     * not listed return false. For example, LTE returns true and is reported as 3G, while EDGE
     * returns false and is reported as 2G.
     */
    private static boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context .getSystemService(Context.TELEPHONY_SERVICE);
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return false;
        }
    }

    /**
     * Returns false when context or protoMgr is null, on a repeat call, or when the native
     * libraries fail to load. Otherwise it returns true once the receivers and the signal watcher
     * are registered. A true result does not mean the engine initialized: that outcome arrives
     * later as MET_INIT_RESULT.
     */
    public boolean init(Context context, IProtoMgr protoMgr, String logFilePath) {
        // The class lock lets only the first of several concurrent callers pass the mAppContext
        // check. The others see it already set and return false.
        synchronized (YCMedia.class) {
            if (context == null) {
                YCLog.info(TAG, "context is null.");
                return false;
            }
            if (protoMgr == null) {
                YCLog.info(TAG, "protoMgr is null.");
                return false;
            }

            if (mAppContext != null) {
                YCLog.info(TAG, "sdk initialled.");
                return false;
            }

            // Both fields are set inside the lock, before any slow work. A second caller is
            // therefore rejected even while the first is still loading libraries.
            mAppContext = context;
            mProtoMgr = protoMgr;
        }
        // 日志文件路径
        String logPath = null;
        // With no path given, the log path becomes the external storage root plus
        // DEFAULT_LOG_PATH, a slash and the package name. For example, root R, constant C and
        // package P give R + C + "/" + P.
        if (null == logFilePath) {
            File esdf = Environment.getExternalStorageDirectory();
            logPath = esdf.getAbsolutePath();
            if (null != logPath) {
                logPath += YCConstant.DEFAULT_LOG_PATH;
                logPath += "/";
                logPath += context.getPackageName();
            }
        } else {
            logPath = logFilePath;
        }
        YCLog.setFilePath(logPath);

        // 默认关闭调试模式
        YCLog.setDebug(false);

        YCLog.info(TAG, "Brand:" + Build.BRAND + ", model:" + Build.MODEL + ", Sdk Version:" + Build.VERSION.SDK_INT + ", system Version:" + Build.VERSION.RELEASE + ", media sdk version:" + getSdkVersion());

        long time = System.currentTimeMillis();

        // Created here but attached to the session only later, on the work thread, by the startup
        // task.
        mChannelSessionCallback = new ChannelSessionCallbackImp();
        // On failure init returns before the work thread starts, with mAppContext and mProtoMgr
        // already set. Any later init call then also returns false.
        if (ChannelSession.loadLibraries() == false)
            return false;

        // The thread and its handlers must exist before startMediaInterface posts to it and before
        // mSignalHandler is given to the proto manager.
        initWorkThread();

        // 启动 MediaInterface
        startMediaInterface(logPath);

        // The same filter is used for this receiver and for NetworkMonitor below.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Connectivity changes map to network states as follows: Wi-Fi, no usable network as
        // disconnected, slow mobile as 2G, fast mobile as 3G. Other network types are only logged.
        mNetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Queries the connectivity service through the stored application context
                    // rather than the receiver's context.
                    ConnectivityManager connectivityManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    // A null or unavailable network is reported as disconnected.
                    if (info != null && info.isAvailable()) {
                        int nType = info.getType();
                        if (nType == ConnectivityManager.TYPE_MOBILE) {
                            int netState = YCMessage.NetState.SYSNET_2G;
                            // The fast or slow test uses the receiver's own context argument.
                            if( isFastMobileNetwork(context))
                                netState = YCMessage.NetState.SYSNET_3G;
                            onNetworkStateChange(netState);
                        } else if (nType == ConnectivityManager.TYPE_WIFI) {
                            onNetworkStateChange(YCMessage.NetState.SYSNET_WIFI);
                        }

                        YCLog.info(TAG, "current network: " + info.getTypeName());
                    } else {
                        onNetworkStateChange(YCMessage.NetState.SYSNET_DISCONNECT);
                    }
                }
            }
        };

        mAppContext.registerReceiver(mNetReceiver, mFilter);
        mAppContext.registerReceiver(NetworkMonitor.instance(), mFilter);

        // Because mSignalHandler runs on the work looper, signal events are handled on the same
        // thread as the startup task posted above.
        mProtoMgr.addHandlerWatcher(mSignalHandler);

        mIsInited = true;
        YCLog.info("TAG", "sdk init done,%d", System.currentTimeMillis()-time);
        return true;
    }

    public void unInit() {
        if (!mIsInited)
            return;
        // The signal watcher and both receivers are detached before the engine teardown is queued.
        mProtoMgr.removeHandlerWatcher(mSignalHandler);

        mAppContext.unregisterReceiver(mNetReceiver);
        mAppContext.unregisterReceiver(NetworkMonitor.instance());
        // close only posts the uninitialize. It runs later on the work thread, after any tasks
        // already queued, and then the work thread ends. mAppContext is left set, so init still
        // returns false after this.
        close();
        // quitSafely lets tasks already queued, including the uninitialize posted by close, finish
        // first. A task posted after this point is not run.
        mWorkThread.quitSafely();
        mIsInited = false;
    }

    ///////////////////////////////
    // 内部私有方法
    ///////////////////////////////

    private void initWorkThread() {
        // Starts a dedicated looper thread; every posted session call below runs on it.
        mWorkThread = new HandlerThread("MediaVideoImp");
        mWorkThread.start();

        // HandlerThread.getLooper waits until the started thread has prepared its looper, so the
        // handler is bound to a live looper.
        mThreadHandler = new Handler(mWorkThread.getLooper());

        // Must come after the thread starts, because the signal handler is built on this looper.
        initSignalHandler();
    }

    private void startMediaInterface(final String logFilePath) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                mMediaInterface = MediaInterface.getInstance();
                YCLog.info(this, "MediaInterface to initialize");
                // A non-null log path is passed as bytes in the platform default charset; a null
                // path is passed as null.
                boolean succ = mMediaInterface.initialize(mAppContext, logFilePath != null ? logFilePath.getBytes() : null);

                YCLog.debug(this, "MediaInterface to get ChannelSession");
                // The session receives the work thread's handler, tying its callbacks to the same
                // thread.
                mChannelSession = mMediaInterface.getChannelSession(mThreadHandler);
                YCLog.debug(this, "got ChannelSession");

                // The callback is attached before MET_INIT_RESULT is announced, so listeners that
                // react to it already see session callbacks wired.
                mChannelSession.setChannelSessionCallback(mChannelSessionCallback);

                // The session is still created and wired even when initialize returned false. Only
                // the succ flag in this message tells listeners the outcome.
                MediaEvent.METInitResult result = new MediaEvent.METInitResult();
                result.succ = succ;
                // The init result goes out as message MET_INIT_RESULT to the registered handlers
                // only. If addMsgHandler has not been called by the time this runs, the message is
                // dropped with a warning.
                sendMessage(MediaEvent.evtType.MET_INIT_RESULT, result);
            }
        });
    }

    /**
     * Tasks run one by one on the work thread, in the order they were posted.
     */
    private void submitTask(Runnable runnable) {
        mThreadHandler.post(runnable);
    }

    /**
     * Posts the task to run on the work thread after delayMillis milliseconds.
     */
    private void submitDelayTask (Runnable runnable, int delayMillis) {
        mThreadHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * The list is created even when msgHandler is null, and adding the same handler twice keeps
     * one entry. The lock is the one sendMessage holds, so an add made during a fan-out waits
     * until it ends.
     */
    public void addMsgHandler(Handler msgHandler) {
        synchronized (this) {
            if (mMsgHandlers == null) {
                mMsgHandlers = new ArrayList<Handler>();
            }

            if (msgHandler == null)
                return;

            if (mMsgHandlers.contains(msgHandler) == false) {
                mMsgHandlers.add(msgHandler);

                YCLog.info(this, "[call] addMsgHandler %d", mMsgHandlers.size());
            }
        }
    }

    /**
     * Unknown or null handlers are ignored. Messages already sent to a removed handler stay in its
     * queue and are still delivered.
     */
    public void removeMsgHandler(Handler msgHandler) {
        synchronized (this) {
            if (msgHandler == null || mMsgHandlers == null)
                return;

            if (mMsgHandlers.contains(msgHandler)) {
                mMsgHandlers.remove(msgHandler);

                YCLog.info(this, "[call] removeMsgHandler %d", mMsgHandlers.size());
            }
        }
    }

    /**
     * Each handler gets its own Message from obtainMessage, because one Message cannot be queued
     * to several handlers. With no handler registered, the call only logs a warning.
     */
    public void sendMessage(int msgid) {
        synchronized (this) {
            if (mMsgHandlers == null || mMsgHandlers.isEmpty()) {
                YCLog.warn(this, "[call] sendMessage 1 error");
                return;
            }

            for (Handler handler : mMsgHandlers) {
                Message msg = handler.obtainMessage();
                msg.what = msgid;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Same fan-out, with arg1 set on every copy.
     */
    public void sendMessage(int msgid, int arg1) {
        synchronized (this) {
            if (mMsgHandlers == null || mMsgHandlers.isEmpty()) {
                YCLog.warn(this, "[call] sendMessage 2 error");
                return;
            }

            for (Handler handler : mMsgHandlers) {
                Message msg = handler.obtainMessage();
                msg.what = msgid;
                msg.arg1 = arg1;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Same fan-out, with arg1 and arg2 set on every copy.
     */
    public void sendMessage(int msgid, int arg1, int arg2) {
        synchronized (this) {
            if (mMsgHandlers == null || mMsgHandlers.isEmpty()) {
                YCLog.warn(this, "[call] sendMessage 3 error");
                return;
            }

            for (Handler handler : mMsgHandlers) {
                Message msg = handler.obtainMessage();
                msg.what = msgid;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Every handler's message holds the same para object, so all receivers see one shared
     * instance.
     */
    public void sendMessage(int msgid, Object para) {
        synchronized (this) {
            if (mMsgHandlers == null || mMsgHandlers.isEmpty()) {
                YCLog.warn(this, "[call] sendMessage 4 error");
                return;
            }

            for (Handler handler : mMsgHandlers) {
                Message msg = handler.obtainMessage();
                msg.what = msgid;
                msg.obj = para;
                handler.sendMessage(msg);
            }
        }
    }

    // 关闭退出相关资源
    private void close() {
        YCLog.info(this, "[call] close");
        submitTask(new Runnable() {
            public void run() {
                YCLog.info(this, "MediaInterface to uninitialize");

                // uninitialize MediaInterface
                mMediaInterface.uninitialize();
            }
        });
    }

    /**
     * The session is checked when the task runs, not at call time, so a notify made before startup
     * finishes can still be delivered.
     */
    public void onViewPlayEventNotify(final long userGroupId, final long streamId, final int type, final long happenTime) {
        YCLog.info(this, "[videoPlay] onViewPlayEventNotify userGroupId %d streamId %d eventType %d",userGroupId,streamId,type,happenTime);
        submitTask(new Runnable() {
            @Override
            public void run() {
                if (mChannelSession != null) {
                    mChannelSession.onViewPlayEventNotify(userGroupId, streamId, type, happenTime);
                }
            }
        });
    }

    /**
     * Posted so render notifications keep their order relative to other session work.
     */
    public void onVideoRenderNotify(final long userGroupId, final long streamId, final long pts, final long renderTimeStamp) {
        submitTask(new Runnable() {
            @Override
            public void run() {
                if (mChannelSession != null) {
                    mChannelSession.onVideoRenderNotify(userGroupId, streamId, pts, renderTimeStamp);
                }
            }
        });
    }

    public void onVideoRenderNotify(ArrayList<MediaInvoke.VideoRenderNotify> notifys) {
        // A shallow copy is queued, so the caller may clear or reuse its own list after this
        // returns. The notify objects themselves are shared.
        final ArrayList<MediaInvoke.VideoRenderNotify> videoRenderNotifys = new ArrayList<MediaInvoke.VideoRenderNotify>(notifys);
        submitTask(new Runnable() {
            @Override
            public void run() {
                if (mChannelSession != null) {
                    mChannelSession.onVideoRenderNotify(videoRenderNotifys);
                }
            }
        });
    }

    /**
     * The zoom calls go straight to the session on the caller's thread. Before the session exists
     * they return 0, 0, false, or do nothing.
     */
    public int getZoom() {
        if (mChannelSession != null) {
            return mChannelSession.getZoom();
        }
        return 0;
    }

    public int getMaxZoom() {
        if (mChannelSession != null) {
            return mChannelSession.getMaxZoom();
        }
        return 0;
    }

    public boolean isZoomSupported() {
        if (mChannelSession != null) {
            return mChannelSession.isZoomSupported();
        }
        return false;
    }

    public void setZoom(int value) {
        if (mChannelSession != null) {
            mChannelSession.setZoom(value);
        }
    }

    /**
     * With no session the bitrate and fps getters return -1, unlike the zoom getters, which return
     * 0.
     */
    public int getActuallyBitrate() {
        if (mChannelSession != null) {
            return mChannelSession.getActuallyBitrate();
        }
        return -1;
    }

    public int getActuallyFps() {
        if (mChannelSession != null) {
            return mChannelSession.getActuallyFps();
        }
        return -1;
    }

    /**
     * Needs both an initialized context and a created session; either missing gives false.
     */
    public boolean detectMicPermission () {
        if(mAppContext == null){
            YCLog.info(TAG, "detect mic permission failed, because appcontext is null.");
            return false;
        }

        if (mChannelSession != null) {
            return mChannelSession.detectMicPermission(mAppContext);
        }
        return false;
    }

    public boolean ConnectMic () {
        if (mChannelSession != null) {
            // Always passes 0 to the session.
            return mChannelSession.ConnectMic(0);
        }
        return false;
    }

    public boolean DisConnectMic () {
        if (mChannelSession != null) {
            return mChannelSession.DisConnectMic();
        }
        return false;
    }

    /**
     * These audio effect, saver, bitrate and render setters call the session directly on the
     * caller's thread and are ignored before the session exists.
     */
    public void SetPlayBackModeOn (boolean enable){
        if (mChannelSession != null) {
            mChannelSession.SetPlayBackModeOn(enable);
        }
    }

    public void EnableReverb (boolean enable){
        if (mChannelSession != null) {
            mChannelSession.EnableReverb(enable);
        }
    }

    public void EnableVoiceChanger (boolean enable){
        if (mChannelSession != null) {
            mChannelSession.EnableVoiceChanger(enable);
        }
    }

    public void SetVirtualMicVolume (int volume){
        if (mChannelSession != null) {
            mChannelSession.SetVirtualMicVolume(volume);
        }
    }

    public void SetReverbMode (int mode){
        if (mChannelSession != null) {
            mChannelSession.SetReverbMode(mode);
        }
    }

    public void SetVoiceChangeSemitone (int val){
        if (mChannelSession != null) {
            mChannelSession.SetVoiceChangeSemitone(val);
        }
    }

    public boolean StartAudioSaver (String fileName){
        if (mChannelSession != null) {
            return mChannelSession.StartAudioSaver(fileName);
        }
        return false;
    }

    public boolean StopAudioSaver (){
        if (mChannelSession != null) {
            return mChannelSession.StopAudioSaver();
        }
        return false;
    }

    public void setBitrate (final int btInKbps) {
        if (mChannelSession != null) {
            mChannelSession.setBitrate(btInKbps);
        }
    }

    public void setGPUImageFilter(final GPUImageFilter filter) {
        if (mChannelSession != null) {
            mChannelSession.setGPUImageFilter(filter);
        }
    }
    
    public void switchGpuRender(boolean enable){
        if(mChannelSession!=null){
            mChannelSession.switchGpuRender(enable);
        }
    }

    /**
     * When true, requestMethod logs start and end lines with the elapsed milliseconds for each
     * call.
     */
    private boolean isMatchPerformance = false;

    /**
     * Blocks until the other thread exchanges too. An interrupt is rethrown as an unchecked
     * RuntimeException, so callers need no checked exception handling.
     */
    private static <T> T exchange(Exchanger<T> exchanger, T value) {
        try {
            return exchanger.exchange(value);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private final Object waitOnMe = new Object();

    /////////////////////提供给外部接口调用/////////////////////

    public boolean onPauseCamera() {
        // The caller blocks until the work thread has run stopCamera. The caller offers false and
        // receives the session's result, while the work thread receives the caller's value and
        // drops it. The work thread itself must not call this, since the posted task would queue
        // behind the blocked call.
        final Exchanger<Boolean> result = new Exchanger<Boolean>();
        submitTask(new Runnable() {
            @Override
            public void run() {
                boolean ret = mChannelSession.stopCamera();
                exchange(result, ret);
            }
        });

        return exchange(result, false);
    }

    /**
     * Asynchronous requests are queued and the method returns true at once; their result is only
     * logged, and only when timing is on. Synchronous requests run on the caller's thread and
     * return false only when no session exists. In both paths START_CAMERA is refused below API
     * 18.
     */
    public boolean requestMethod(final YCMediaRequest.YCMethodRequest request) {
        YCLog.info(this, "[call] method: " + request.getTag() );

        // 缺乏 api18 接口的系统上面不允许启动摄像头
        if (request.getMethodId() == YCMediaRequest.YCMethodRequest.START_CAMERA) {
            // JELLY_BEAN_MR2 is API level 18.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                YCLog.error(this, "current sdk version is too low:" + Build.VERSION.SDK_INT);
                return false;
            }
        }

        if (request.isAsync()) {
            submitTask(new Runnable() {
                @Override
                public void run() {
                    // The session is checked when the queued task runs, so a request made during
                    // startup succeeds if the startup task was queued ahead of it.
                    if (mChannelSession == null) {
                        YCLog.error(this, "requestMethod, channel session not prepare");
                        return;
                    }
                    long beginTime = 0;
                    if (isMatchPerformance) {
                        beginTime = System.currentTimeMillis();
                        YCLog.debug(this, "async method call begin, id:" + request.getMethodId() + ", tag: " + request.getTag());
                    }

                    boolean ret = false;
                    switch (request.getMethodId()) {
                        case YCMediaRequest.YCMethodRequest.LOGIN:
                            YCMediaRequest.YCLogin loginRequest = (YCMediaRequest.YCLogin) request;
                            // The unicast subscription is sent even when login returns false.
                            mUid = loginRequest.getUid();
                            ret = login(loginRequest);
                            joinUnicast();
                            break;
                        case YCMediaRequest.YCMethodRequest.LOGOUT:
                            // The unicast unsubscription is sent even when logout returns false.
                            ret = logout();
                            leaveUnicast();
                            break;
                        case YCMediaRequest.YCMethodRequest.SET_CONFIGS:
                            YCMediaRequest.YCSetConfigs audioConfig = (YCMediaRequest.YCSetConfigs) request;
                            ret = mChannelSession.setConfigs(audioConfig.getAppId(), audioConfig.getConfigs());
                            break;
                        case YCMediaRequest.YCMethodRequest.UPDATETOKEN:
                            YCMediaRequest.YCUpdateToken updateToken = (YCMediaRequest.YCUpdateToken)request;
                            ret = mChannelSession.updateToken(updateToken.getToken());
                            break;
                        case YCMediaRequest.YCMethodRequest.APP_BACKGROUD:
                            YCMediaRequest.YCAppBackgroud req = (YCMediaRequest.YCAppBackgroud)request;
                            // ret stays false here, so the timing log shows false for background
                            // and foreground changes.
                            onAppBackground(req.getToBackground());
                            break;

                        case YCMediaRequest.YCMethodRequest.OPEN_MIC:
                            ret = openMic();
                            break;
                        case YCMediaRequest.YCMethodRequest.CLOSE_MIC:
                            ret = closeMic();
                            break;

                        case YCMediaRequest.YCMethodRequest.MUTE_AUDIO:
                            YCMediaRequest.YCMuteAudio muteAudio = (YCMediaRequest.YCMuteAudio)request;
                            // Mute is the opposite of voice on: getEnable() true calls
                            // switchChannelVoice(false), and false calls switchChannelVoice(true).
                            ret = mChannelSession.switchChannelVoice(!muteAudio.getEnable());
                            break;
                        case YCMediaRequest.YCMethodRequest.SWITCH_VOICE_BY_UID:

                            YCMediaRequest.YCMuteAudioByUid datas =  (YCMediaRequest.YCMuteAudioByUid)request;
                            // ret is set to true whatever the session did with the call.
                            mChannelSession.switchVoiceByUid(datas.getUid(), datas.getEnable());
                            ret = true;
                            break;
                        case YCMediaRequest.YCMethodRequest.AUDIO_DIAGNOSE:
                            YCMediaRequest.YCAudioDiagnose diagnoseRequest = (YCMediaRequest.YCAudioDiagnose) request;
                            ret = mChannelSession.diagnoseAudioIssue(diagnoseRequest.getDiagnose());
                            break;
                        case YCMediaRequest.YCMethodRequest.START_ENCODED_AUDIO_LIVE:
                            YCMediaRequest.YCStartEncodedAudioLive startAudioLive = (YCMediaRequest.YCStartEncodedAudioLive)request;
                            ret = startEncodedAudioLive(startAudioLive.getChannels(), startAudioLive.getSampleRate());
                            break;
                        case YCMediaRequest.YCMethodRequest.STOP_ENCODED_AUDIO_LIVE:
                            ret = stopEncodedAudioLive();
                            break;
                        case YCMediaRequest.YCMethodRequest.PUSH_ENCODED_AUDIO_DATA:
                            YCMediaRequest.YCPushEncodedAudioData pushEncodeData = (YCMediaRequest.YCPushEncodedAudioData)request;
                            ret = pushEncodedAudioData(pushEncodeData);
                            break;
                        case YCMediaRequest.YCMethodRequest.PUSH_PCM_AUDIO_DATA:
                            YCMediaRequest.YCPushPcmAudioData pushPcmData = (YCMediaRequest.YCPushPcmAudioData)request;
                            ret = pushPcmAudioData(pushPcmData);
                            break;
                        case YCMediaRequest.YCMethodRequest.PUSH_OUTER_AUDIO_DATA:
                            YCMediaRequest.YCPushOuterAudioData pushOuterData = (YCMediaRequest.YCPushOuterAudioData)request;
                            ret = PushOuterAudioData(pushOuterData);
                            break;

                        case YCMediaRequest.YCMethodRequest.START_CAMERA:
                            YCMediaRequest.YCStartCamera startCamera =  (YCMediaRequest.YCStartCamera)request;
                            ret = mChannelSession.startCamera(mAppContext,startCamera.getCameraType());
                            break;
                        case YCMediaRequest.YCMethodRequest.STOP_CAMERA:
                            ret = mChannelSession.stopCamera();
                            break;
                        case YCMediaRequest.YCMethodRequest.SWITCH_CAMERA:
                            YCMediaRequest.YCSwitchCamera switchCamera =  (YCMediaRequest.YCSwitchCamera)request;
                            ret = mChannelSession.switchCamera(switchCamera.getCameraType());
                            break;
                        case YCMediaRequest.YCMethodRequest.START_PUBLISH_VIDEO:
                            ret = mChannelSession.startPublishVideo();
                            break;
                        case YCMediaRequest.YCMethodRequest.STOP_PUBLISH_VIDEO:
                            ret = mChannelSession.stopPublishVideo();
                            break;
                        case YCMediaRequest.YCMethodRequest.START_SUBSCRIBE_VIDEO:
                            YCMediaRequest.YCStartSubscribeVideo startVideo = (YCMediaRequest.YCStartSubscribeVideo) request;
                            ret = mChannelSession.startSubcribeVideo(startVideo.getUserGroupId(), startVideo.getStreamId());
                            break;
                        case YCMediaRequest.YCMethodRequest.STOP_SUBSCRIBE_VIDEO:
                            YCMediaRequest.YCStopSubscribeVideo stopVideo = (YCMediaRequest.YCStopSubscribeVideo) request;
                            ret = mChannelSession.stopSubcribeVideo(stopVideo.getUserGroupId(), stopVideo.getStreamId());
                            break;
                        case YCMediaRequest.YCMethodRequest.START_SERVER_RECORD:
                            YCMediaRequest.YCStartServerRecord startRecord = (YCMediaRequest.YCStartServerRecord) request;
                            ret = mChannelSession.startServerRecord(startRecord.getMode(), startRecord.getBusinessId(), startRecord.getRecordUidSet());
                            break;
                        case YCMediaRequest.YCMethodRequest.STOP_SERVER_RECORD:
                            ret = mChannelSession.stopServerRecord();
                            break;
                        case YCMediaRequest.YCMethodRequest.CHANGE_VIDEO_CODE_RATE:
                            YCMediaRequest.YCChangeVideoCodeRate changeCodeRate = (YCMediaRequest.YCChangeVideoCodeRate) request;
                            mChannelSession.changeCodeRate(changeCodeRate.getCodeRate());
                            ret = true;
                            break;
                        case YCMediaRequest.YCMethodRequest.CHANGE_TORCH_MODE:
                            YCMediaRequest.YCChangeTorchMode changeTorchMode = (YCMediaRequest.YCChangeTorchMode) request;
                            // The boolean picks one of the two session torch constants; ret is
                            // then forced to true.
                            if (changeTorchMode.getTorchMode()) {
                                mChannelSession.setCameraTorchMode(ChannelSession.kCameraTorchModeTorchOn);
                            } else {
                                mChannelSession.setCameraTorchMode(ChannelSession.kCameraTorchModeTorchOff);
                            }
                            ret = true;
                            break;

                        case YCMediaRequest.YCMethodRequest.SET_EXTTRA_META_DATA:
                            YCMediaRequest.YCSetExtraMetaData datas1 =  (YCMediaRequest.YCSetExtraMetaData)request;
                            mChannelSession.setExtraMetaData(datas1.getMetaDatas());
                            ret = true;
                            break;
                        case YCMediaRequest.YCMethodRequest.START_ENCODED_VIDEO_LIVE:
                            YCMediaRequest.YCStartEncodedVideoLive startVideoLive = (YCMediaRequest.YCStartEncodedVideoLive) request;
                            ret = startEncodedVideoLive(startVideoLive);
                            break;
                        case YCMediaRequest.YCMethodRequest.STOP_ENCODED_VIDEO_LIVE:
                            YCMediaRequest.YCStopEncodedVideoLive stopVideoLive = (YCMediaRequest.YCStopEncodedVideoLive) request;
                            ret = stopEncodedVideoLive(stopVideoLive.getAppid());
                            break;
                        case YCMediaRequest.YCMethodRequest.PUSH_ENCODED_VIDEO_DATA:
                            YCMediaRequest.YCPushEncodedVideoData pushVideoData = (YCMediaRequest.YCPushEncodedVideoData) request;
                            ret = pushEncodedVideoData(pushVideoData);
                            break;
                        case YCMediaRequest.YCMethodRequest.SEND_CHAT_TEXT:
                            YCMediaRequest.YCSendChatText chatText = (YCMediaRequest.YCSendChatText) request;
                            ret = mChannelSession.sendChatText(chatText.getText(), chatText.getColor(), chatText.getHeight());
                            break;
                        // Unknown ids are logged and leave ret false.
                        default:
                            YCLog.warn(this, "can't find method proccess %d", request.getMethodId());
                            break;
                    }

                    if (isMatchPerformance) {
                        long endTime = System.currentTimeMillis();
                        YCLog.debug(this, "method call end, id:" + request.getMethodId() + ", tag: " + request.getTag() + ", result: " + ret + ", spend time:" + (endTime-beginTime));
                    }
                }
            });
        }
        else {
            // From here the request runs on the caller's thread, not the work thread.
            if (mChannelSession == null) {
                YCLog.error(this, "requestMethod, channel session not prepare");
                return false;
            }

            long beginTime = 0;
            if (isMatchPerformance) {
                beginTime = System.currentTimeMillis();
                YCLog.debug(this, "method call begin, id:" + request.getMethodId() + ", tag: " + request.getTag());
            }

            boolean ret = false;
            switch (request.getMethodId()) {
                // Only the ids listed here are handled synchronously. View add and remove exist
                // only in this path, and ids handled only by the async path fall to the default
                // warning here.
                case YCMediaRequest.YCMethodRequest.STOP_CAMERA:
                    ret = mChannelSession.stopCamera();
                    break;
                case YCMediaRequest.YCMethodRequest.START_CAMERA:
                    YCMediaRequest.YCStartCamera startCamera = (YCMediaRequest.YCStartCamera) request;
                    ret = mChannelSession.startCamera(mAppContext, startCamera.getCameraType());
                    break;
                case YCMediaRequest.YCMethodRequest.ADD_VIDEO_VIEW:
                    YCMediaRequest.YCAddVideoView addView = (YCMediaRequest.YCAddVideoView) request;
                    ret = mChannelSession.addVideoView(addView.getView());
                    break;
                case YCMediaRequest.YCMethodRequest.REMOVE_VIDEO_VIEW:
                    YCMediaRequest.YCRemoveVideoView removeView = (YCMediaRequest.YCRemoveVideoView) request;
                    ret = mChannelSession.removeVideoView(removeView.getView());
                    break;
                case YCMediaRequest.YCMethodRequest.ADD_SP_VIDEO_VIEW:
                    YCMediaRequest.YCAddSpVideoView addSpView = (YCMediaRequest.YCAddSpVideoView) request;
                    ret = mChannelSession.addSpVideoView(addSpView.getView());
                    break;
                case YCMediaRequest.YCMethodRequest.REMOVE_SP_VIDEO_VIEW:
                    YCMediaRequest.YCRemoveSpVideoView removeSpView = (YCMediaRequest.YCRemoveSpVideoView) request;
                    ret = mChannelSession.removeSpVideoView(removeSpView.getView());
                    break;

                // Both encode ids are accepted but do nothing, leaving ret false.
                case YCMediaRequest.YCMethodRequest.PAUSE_ENCODE:
                    break;
                case YCMediaRequest.YCMethodRequest.RESUME_ENCODE:
                    break;
                case YCMediaRequest.YCMethodRequest.PAUSE_CAMERA_CAPTURE:
                    ret = mChannelSession.pauseCameraCapture();
                    break;
                case YCMediaRequest.YCMethodRequest.RESUME_CAMERA_CAPTURE:
                    ret = mChannelSession.resumeCameraCapture();
                    break;
                default:
                    YCLog.warn(this, "can't find method proccess %d", request.getMethodId());
                    break;
            }

            if (isMatchPerformance) {
                long endTime = System.currentTimeMillis();
                YCLog.debug(this, "method call end, id:" + request.getMethodId() + ", tag: " + request.getTag() + ", result: " + ret + ", spend time:" + (endTime-beginTime));
            }
        }
        // Reached by both paths, so callers learn only that the request was accepted, not whether
        // it succeeded.
        return true;
    }

    /**
     * Static, so it can be read before any instance is initialized.
     */
    public static long getTickCount() {
        return ChannelSession.getTickCountLong();
    }

    /**
     * With no session, audio counts as muted.
     */
    public boolean isAudioMuted() {
        if (mChannelSession == null)
            return true;

        return !mChannelSession.isChannelVoiceEnabled();
    }

    /**
     * The IMSI value passed to login is 0 until MediaInterface has been created.
     */
    private boolean login(YCMediaRequest.YCLogin loginReq) {
        YCLog.info(this, "YCMedia login");
        long nImsi = 0L;
        if (mMediaInterface != null) {
            nImsi = mMediaInterface.getImsi();
        }
        return mChannelSession.login(loginReq.getAppid(),loginReq.getSid(), loginReq.getUid(), loginReq.getWanIp(),
                loginReq.getWanIsp(), loginReq.getAreaType(), nImsi, loginReq.getToken());
    }

    /**
     * The mic is closed before logout and that result is ignored. No mic state message is sent,
     * unlike closeMic.
     */
    private boolean logout() {
        YCLog.info(this, "YCMedia loginout");
        mChannelSession.closeMicphone();
        return mChannelSession.logout();
    }

    /**
     * The mic state is Open after a successful open and Close if opening failed, and it is sent
     * as onMicStateInfoNotify. The user flag is set even when opening failed.
     */
    private boolean openMic() {
        boolean ret = mChannelSession.openMicphone();
        int micState = ret ? YCMessage.MicStateInfo.Open : YCMessage.MicStateInfo.Close;
        sendMessage(YCMessage.MsgType.onMicStateInfoNotify, new YCMessage.MicStateInfo(micState));

        mIsUserOpenmic = true;

        return ret;
    }

    /**
     * The mic state is Close after a successful close and Open if closing failed. This always
     * returns true.
     */
    private boolean closeMic() {
        boolean ret = mChannelSession.closeMicphone();
        int micState = ret ? YCMessage.MicStateInfo.Close : YCMessage.MicStateInfo.Open;
        sendMessage(YCMessage.MsgType.onMicStateInfoNotify, new YCMessage.MicStateInfo(micState));

        mIsUserOpenmic = false;
        return true;
    }

    /**
     * The session is queried on the work thread, and the state is reported asynchronously as
     * onMicStateInfoNotify.
     */
    public void queryMicState () {
        if (mChannelSession == null)
            return;

        submitTask(new Runnable() {
            public void run() {
                boolean ret = mChannelSession.isMicphoneOpened();
                int micState = ret ? YCMessage.MicStateInfo.Open : YCMessage.MicStateInfo.Close;
                sendMessage(YCMessage.MsgType.onMicStateInfoNotify, new YCMessage.MicStateInfo(micState));
            }
        });
    }

    /**
     * Changes the system audio mode through AudioManager, either MODE_NORMAL or MODE_IN_CALL.
     * Needs a completed init, since it uses mAppContext.
     */
    @Deprecated
    public void setAudioMode(boolean isModeNormal) {
        AudioManager audiomanager = (AudioManager)mAppContext.getSystemService(Context.AUDIO_SERVICE);
        if (isModeNormal) {
            audiomanager.setMode(AudioManager.MODE_NORMAL);
            YCLog.info(this, "setAudioMode %b", isModeNormal);
        } else {
            audiomanager.setMode(AudioManager.MODE_IN_CALL);
            YCLog.info(this, "setAudioMode %b", isModeNormal);
        }
    }

    //摄像头状态回调
    public void setCameraStatusListener(final YCCameraStatusListener cameraStatusListener) {
        // The null check runs at call time, so a listener set before the session exists is
        // dropped; otherwise it is attached on the work thread.
        if (mChannelSession == null)
            return;

        submitTask(new Runnable() {
            public void run() {
                mChannelSession.setCameraStatusListener(cameraStatusListener);
            }
        });
    }

    /**
     * Buffers given before the session exists are dropped; otherwise the add runs on the work
     * thread in posting order.
     */
    public void addRenderFrameBuffer(final RenderFrameBuffer buf) {
        if (mChannelSession == null)
            return;
        submitTask(new Runnable() {
            public void run() {
                mChannelSession.addRenderFrameBuffer(buf);
            }
        });
    }

    /**
     * Each of these encoded and PCM helpers runs on the work thread from requestMethod. It returns
     * false with no session, else the session's own result.
     */
    private boolean startEncodedVideoLive(YCMediaRequest.YCStartEncodedVideoLive startVideo) {
        YCLog.info(this, "YCMedia start encoded video live.");
        if (mChannelSession == null)
            return false;
        return mChannelSession.encodedVideoLiveStart(startVideo.getAppid(), startVideo.getEncodeType(),2,
                                            startVideo.getVideoWidth(), startVideo.getVideoHeight(), startVideo.getFrameRate(), startVideo.getBitrate());
    }

    private boolean stopEncodedVideoLive(int appid) {
        YCLog.info(this, "YCMedia stop encoded video live.");
        if (mChannelSession == null)
            return false;
        return mChannelSession.encodedVideoLiveStop(appid);
    }

    private boolean pushEncodedVideoData(YCMediaRequest.YCPushEncodedVideoData pushVideoData) {
        if (mChannelSession == null)
            return false;
        return mChannelSession.pushEncodedVideoData(pushVideoData.getVideoData(), pushVideoData.getDataLen(),pushVideoData.getPts(),
                                    pushVideoData.getDts(),pushVideoData.getFrameType(),pushVideoData.getEncodeType());
    }

    private boolean startEncodedAudioLive(int channels, int sampleRate) {
        YCLog.info(this, "YCMedia start encoded audio live.");
        if (mChannelSession == null)
            return false;
        return mChannelSession.encodedAudioLiveStart(channels, sampleRate);
    }

    private boolean stopEncodedAudioLive() {
        YCLog.info(this, "YCMedia stop encoded audio live.");
        if (mChannelSession == null)
            return false;
        return mChannelSession.encodedAudioLiveStop();
    }

    private boolean pushEncodedAudioData(YCMediaRequest.YCPushEncodedAudioData pushAudioData) {
        if (mChannelSession == null)
            return false;
        return mChannelSession.pushEncodedAudioData(pushAudioData.getAudioData(), pushAudioData.getDataLen(),
                                    pushAudioData.getRawCodecId(), pushAudioData.getTimeStamp());
    }

    private boolean pushPcmAudioData(YCMediaRequest.YCPushPcmAudioData pushAudioData) {
        if (mChannelSession == null)
            return false;
        return mChannelSession.pushPcmAudioData(pushAudioData.getAudioData(), pushAudioData.getDataLen(),
                pushAudioData.getPathNum(), pushAudioData.getTimeStamp(), pushAudioData.getDenoiseEnable());
    }


    private boolean PushOuterAudioData(YCMediaRequest.YCPushOuterAudioData pushAudioData) {
        if (mChannelSession == null)
            return false;
        return mChannelSession.PushOuterAudioData(pushAudioData.getAudioData(), pushAudioData.getLength(),
                pushAudioData.getSampleRate(), pushAudioData.getChannel(), pushAudioData.getEnable());
    }

    /**
     * Posted so the removal runs after any add already queued for the same buffer.
     */
    public void removeRenderFrameBuffer (final RenderFrameBuffer buf) {
        if (mChannelSession == null)
            return;

        submitTask(new Runnable() {
            public void run() {
                mChannelSession.removeRenderFrameBuffer(buf);
            }
        });
    }

    //开始音频录制
    private FileRecorder mRecorder = null;

    public void startRecorderAudio(String fileName) {
        if (fileName == null) {
            YCLog.info(this, "[Audio record and play] startRecorderAudio error because fileName is null ");
            return;
        }
        YCLog.info(this, "[Audio record and play] startRecorderAudio fileName: " + fileName);

        // A start while recording is ignored, so stopRecorderAudio still reaches the recorder that
        // runs.
        if (FileRecorder.isRecordStarted()) {
            YCLog.info(this, "[Audio record and play] startRecorderAudio ignored, already recording");
            return;
        }
        // A new recorder replaces the reference on every accepted start, with fixed arguments 0
        // and null.
        mRecorder = new FileRecorder();
        mRecorder.startRecordToFile(0, fileName, null);
        YCLog.info(this, "[Audio record and play] startRecorderAudio ok");
    }

    //停止音频录制
    public void stopRecorderAudio(String fileName) {
        // A null fileName stops nothing, even while a recorder is running.
        if (fileName == null) {
            YCLog.info(this, "[Audio record and play] stopRecorderAudio error because fileName is null ");
            return;
        }
        if (mRecorder == null) {
            YCLog.info(this, "[Audio record and play] stopRecorderAudio error because mRecorder is null ");
            return;
        }
        YCLog.info(this, "[Audio record and play] stopRecorderAudio fileName: " + fileName);

        mRecorder.stopRecordToFile(fileName);
        YCLog.info(this, "[Audio record and play] stopRecorderAudio ok");
    }

    //开始播放音频录制文件
    private FilePlayer mPlayer = null;
    /**
     * Each call builds a new FilePlayer and replaces mPlayer, so stopPlayAudio reaches only the
     * most recently started player.
     */
    public void startPlayAudio(String fileName) {
        if (fileName == null) {
            YCLog.info(this, "[Audio record and play] startPlayAudio error because fileName is null ");
            return;
        }
        YCLog.info(this, "[Audio record and play] startPlayAudio fileName: " + fileName);

        mPlayer = new FilePlayer(0L);
        mPlayer.startPlayback(fileName);

        YCLog.info(this, "[Audio record and play] startPlayAudio ok");
    }

    //停止播放音频录制文件
    public void stopPlayAudio() {
        if (mPlayer == null) {
            YCLog.info(this, "[Audio record and play] startPlayAudio error because mPlayer is null ");
            return;
        }
        YCLog.info(this, "[Audio record and play] stopPlayAudio ");

        mPlayer.stopPlayback();
        YCLog.info(this, "[Audio record and play] stopPlayAudio ok");
    }

    /**
     * The session is checked when the state change arrives, so changes before startup finishes are
     * dropped. Later changes are applied on the work thread in arrival order.
     */
    private void onNetworkStateChange(final int netState) {
        if (mChannelSession == null)
            return;

        submitTask(new Runnable() {
            public void run() {
                mChannelSession.onNetworkStateChange(netState);
            }
        });
    }

    /**
     * Runs directly on the caller's thread and returns false before the session exists.
     */
    public boolean adjustSystemVol(int speakerVolume) {
        if (mChannelSession == null)
            return false;

        return mChannelSession.setSpeakerVolume(speakerVolume);
    }

    public int getSpeakerVolumeRange() {
        if (mChannelSession == null)
            return 0;

        return mChannelSession.getSpeakerVolumeRange();
    }

    public boolean getTorchMode() {
        if (mChannelSession == null)
            return false;

        return mChannelSession.getCameraTorchMode();
    }

    public boolean isCameraStarted() {
        if(null == mChannelSession)
            return false;
        return mChannelSession.isCameraStarted();
    }

    public boolean setLoudspeakerStatus(boolean enable) {
        if(mChannelSession == null){
            return false;
        }
        return mChannelSession.setLoudspeakerStatus(enable);
    }

    /**
     * Static native switch, reachable through setNewEngineOn without an instance.
     */
    static native void NativeSetNewAecOn(boolean bOn);

    public static void setNewEngineOn(boolean bOn) {
        NativeSetNewAecOn(bOn);
    }

    /**
     * Instance native reset, exposed through audioEngineReset.
     */
    native void NativeAudioEngineReset();

    public void audioEngineReset() {
        NativeAudioEngineReset();
    }

    /////////////////////////
    // Server 消息回调
    /////////////////////////
    private void onLoginRes(byte[] data) {
        // The full login event is parsed from the bytes the dispatcher already read. Only res
        // equal to 200 forwards the client IP to the session; other results are only logged.
        ProtoEvent.ProtoEvtLoginRes evt = new ProtoEvent.ProtoEvtLoginRes();
        evt.unmarshal(data);
        YCLog.info(this, "[applogin] loginRes:" + evt.res + " innerUid:" + evt.uid);

        if (evt.res == 200) {
            // notify media login res
            mChannelSession.onProtoLinkConnected(evt.uClientIp);
        }
    }

    private void joinUnicast() {
        YCLog.info(this, "[call] media joinUnicast");

        // Builds a subscription request with argument 1 and sends its bytes through the proto
        // manager. leaveUnicast sends the matching unsubscription with the same argument.
        ProtoReq.SubSvcType srvUnicast = new ProtoReq.SubSvcType(1);
        srvUnicast.context = "for unicast";
        mProtoMgr.sendRequest(srvUnicast.getBytes());
    }

    private void leaveUnicast() {
        YCLog.info(this, "[call] media leaveUnicast");

        ProtoReq.UnSubSvcType srvUnicast = new ProtoReq.UnSubSvcType(1);
        srvUnicast.context = "for unicast";
        mProtoMgr.sendRequest(srvUnicast.getBytes());
    }

    /**
     * Acts only when both the interface and the session exist. An UnsatisfiedLinkError from the
     * native call is caught and logged instead of propagating to the work thread.
     */
    private void onAppBackground(boolean toBackground) {
        YCLog.info(this, "[call] YCMedia.onAppBackground %d", toBackground);
        if (mMediaInterface != null && mChannelSession != null) {


            try {
                if (toBackground) {
                    mMediaInterface.handleAppBackgroundEvent();
                } else  {
                    mMediaInterface.handleAppForegroundEvent();
                }
            } catch (UnsatisfiedLinkError e) {
                YCLog.info(this, "[call] YCMedia.onAppBackground UnsatisfiedLinkError msg %s", (e==null)?"null":e.getMessage());
            }
        } else {
            YCLog.info(this, "[call] YCMedia.onAppBackground mMediaInterface is null");
        }
    }
}
