/*
 * Wraps the native media engine behind one lazily created instance. Loading the class loads four
 * native libraries. initialize stores the application Context, hands it to the native audio layer,
 * starts a TaskQueue, finds the app's native library directory and passes it to InitMediaLibrary,
 * whose returned handle marks success when above zero. uninitialize reverses these steps and
 * clears the instance state so initialize can run again. Network queries read mContext and task
 * calls need mTaskQueue, so both depend on initialize having run.
 */
package com.zalsaza.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import com.zalsaza.live.utils.HwCodecConfig;
import com.zalsaza.live.utils.NetworkUtils;
import com.zalsaza.live.utils.TaskQueue;
import com.zalsaza.live.utils.YCLog;
import com.zalsaza.live.video.glutils.tools.GLVersionUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class MediaInterface {
	private static MediaInterface sInterfaceInstance = null;
	/**
	 * Handle returned by InitMediaLibrary; 0 means not initialized, and both uninitialize and an
	 * exception during init reset it to 0.
	 */
	private long mMediaInterfaceCtx = 0;
	private String mMedialibraryPath = null;
	private Context mContext = null;
	private ChannelSession mChannelSession = null;
	private TaskQueue mTaskQueue = null;

    static final int kLogTrace      = 0;
    static final int kLogDebug      = 1;
    static final int kLogInfo       = 2;
    static final int kLogWarning    = 3;
    static final int kLogError      = 4;
    static final int kLogAssert     = 5;
    static final String TAG         = "ZalsaZaLive";

    static {
        // A missing library makes System.loadLibrary throw UnsatisfiedLinkError here, which fails
        // class initialization, so no member of this class, static or not, can be used afterwards.
        System.loadLibrary("audioengine");
        System.loadLibrary("ffmpeg-neon");
        System.loadLibrary("mediatrans");
        System.loadLibrary("ZalsaZaLive");
    }
	
	/**
	 * Lazily creates the single instance on first call; later calls return the same object, and
	 * uninitialize does not clear it.
	 */
	public static MediaInterface getInstance() {
		if (sInterfaceInstance == null) {
			sInterfaceInstance = new MediaInterface();
		}
		return sInterfaceInstance;
	}
	
	public static int getSdkVersion(){
		return GetSdkVersion();
	}
	
	private MediaInterface() {
		
	}
	
	/**
	 * Creates the session once with the first caller's Handler; later Handlers are ignored and the
	 * same session is returned until uninitialize drops it. The GL version and hardware codec
	 * setup read mContext, so call this after initialize or they receive null.
	 */
	public ChannelSession getChannelSession(Handler callerThreadHandler) {
		if (mChannelSession == null) {
			mChannelSession = new ChannelSession(callerThreadHandler);
			//hold OPENGL version
			GLVersionUtils.holdGLVersion(mContext);
			//hold ChannelSession for hardware codec config
			HwCodecConfig.HoldChannelSession(mChannelSession);
			//async load hardware codec config
			HwCodecConfig hc = new HwCodecConfig();
			hc.AsyncLoad(mContext);
		}
	
		return mChannelSession;
	}
	
	private native boolean NativeSetAndroidAudioDeviceObjects(Context context);

	@SuppressLint("UseSparseArrays")
	public boolean initialize(Context context, byte[] logPath) {
		// Later calls return true without repeating any step, whatever the first call's native
		// result was, until uninitialize sets mContext back to null.
		if (mContext != null) {
			YCLog.info(this, "mediainterface init mContext no null");
			return true;
		}
		
		// Set before GetLibraryPath, because both library directory lookups read mContext.
		mContext = context;
		NativeSetAndroidAudioDeviceObjects(mContext);

		YCLog.debug(this,"InitTaskQueue");
		mTaskQueue = new TaskQueue();
		mTaskQueue.startQueue();

		
		// Get library path
		String libraryPath = GetLibraryPath();
		if (libraryPath == null) {
			YCLog.info(this, "Library path is null");
		} else {
			YCLog.info(this, "Library path: %s", libraryPath);
		}
		
		// Init media library
		tryInitMediaLibrary(Build.VERSION.SDK_INT, libraryPath, logPath);
		// Success means a positive handle; 0, whether from the native side or from a caught
		// exception, counts as failure.
		if (mMediaInterfaceCtx <= 0) {
			YCLog.error(this,"Init media library failed.");
		}
		
		return mMediaInterfaceCtx > 0;
	}
	
	public boolean uninitialize() {
		// Native teardown runs first, then the audio device objects are cleared by passing null.
		int result = DeinitMediaLibrary();	
		NativeSetAndroidAudioDeviceObjects(null);
		if (result < 0) {
			YCLog.error(this,"Deinit media library failed.");
		}
		// Clearing mContext lets initialize run again, and dropping the cached ChannelSession
		// makes the next getChannelSession build a fresh one.
		mMediaInterfaceCtx = 0;
		mContext = null;
		mChannelSession = null;
		if (mTaskQueue != null) {
			mTaskQueue.release();
			mTaskQueue = null;
		}
		// Only a result of exactly 0 counts as success; a positive result returns false without
		// the error log above.
		return result == 0;
	}

	public static boolean isLibraryLoaded() {
		if (null != sInterfaceInstance) {
			// Tests for any non-zero handle, while initialize requires a positive one.
			return sInterfaceInstance.mMediaInterfaceCtx != 0;
		}
		return false;
	}

	
	public void tryInitMediaLibrary(int platformVersion, String libraryPath, byte []logPath) {
		try {
			if (libraryPath == null) {
				mMediaInterfaceCtx = InitMediaLibrary(platformVersion, null, logPath);
			} else {
				// String.getBytes uses the platform default charset; a null path reaches the
				// native side as null, not as an empty array.
				mMediaInterfaceCtx = InitMediaLibrary(platformVersion, libraryPath.getBytes(), logPath);
			}
		} catch (Exception err) {
			mMediaInterfaceCtx = 0;
			YCLog.error(this, "InitMediaLibrary failed!");
		}
	}
	
	public void handleAppForegroundEvent(){
		HandleAppBecomeForeground();
	}
	
	public void handleAppBackgroundEvent(){
		HandleAppGotoBackground();
	}
	
	public long getImsi(){
		return NetworkUtils.getImsi(mContext);
	}
	
    /**
     * Prefers the package's nativeLibraryDir and falls back to a lib folder beside the files
     * directory, each used only if the directory exists; returns null when neither exists.
     */
    private String GetLibraryPath(){
        YCLog.debug(this,"PLATFORM_VERSION = %d",Build.VERSION.SDK_INT);
        String libraryDir = null;
        String nativeDir = getNativeLibDir();
        if(isValidLibDir(nativeDir)){
            libraryDir = nativeDir;
        } else {
        	String globalLibDir = getGlobalLibDir();
            if(isValidLibDir(globalLibDir)){
                libraryDir = globalLibDir;
            }else {
                YCLog.error(this, "Failed to find lib dir.");
            }
        }
       // Adds a trailing separator, so a/lib becomes a/lib/, while a path that already ends in one
       // is left as is.
       if (libraryDir != null && !libraryDir.endsWith(File.separator)) {
    	   libraryDir += File.separator;
       }
        return libraryDir;
    }
    
    private String getNativeLibDir()
    {
    	try {
            PackageInfo pInfo;
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // Reads the public field nativeLibraryDir by reflection; any failure here, including a
            // null mContext, is logged and yields null.
            Field f = ApplicationInfo.class.getField("nativeLibraryDir");
            return (String)f.get(pInfo.applicationInfo);
        } catch (Exception e) {
        	YCLog.error(this, "Cant get field for native lib dir",e);
        	return null;
        }
    }
    
    private boolean isValidLibDir(String dir){
        if(dir == null)
            return false;
        File file = new File(dir);
        return file.exists();
    }
    
    private String getGlobalLibDir()
    {
    	if(null == mContext)
    		return null;
        File dir = mContext.getFilesDir();
        if(null == dir){
            YCLog.error(this, "in getGlobalLibDir dir for context is null");
            return null;
        }
        try {
            // Built from the parent of getFilesDir, so a files directory D/files gives D/lib; the
            // path is returned even if it does not exist, and GetLibraryPath checks that.
            File myFile = new File(dir.getParent(), "lib");
            return myFile.getAbsolutePath();
        }catch (Exception e) {
        	YCLog.error(this, "Failed to new File in getGlobalLibDir.");
        }
        return null;
    }

	
	/**
	 * Maps the numeric levels 0 to 5 onto YCLog; assert shares the error output, and any other
	 * level is dropped without a log.
	 */
	private void logText(int level, int module, String text) {
		switch(level) {
		case kLogTrace:
			YCLog.verbose(TAG, "[module:%d] V: %s", module, text);
			break;
		case kLogDebug:
			YCLog.debug(TAG, "[module:%d] D: %s", module, text);
			break;
		case kLogInfo:
			YCLog.info(TAG, "[module:%d] I: %s", module, text);
			break;
		case kLogWarning:
			YCLog.warn(TAG, "[module:%d] W: %s", module, text);
			break;
		case kLogError:
		case kLogAssert:
			YCLog.error(TAG, "[module:%d] E: %s", module, text);
			break;
		}
	}

	/**
	 * This and the next two methods forward to the TaskQueue started in initialize; before
	 * initialize or after uninitialize they only log a failure.
	 */
	private void putToQueue(long id, int callback, int context, int delay, int pri) {
		if (mTaskQueue != null) {
			mTaskQueue.putToQueue(id, callback, context,pri, delay);
		} else {
			YCLog.info(this, "[failed] failed to call MediaInterface.putToQueue");
		}
	}
	private void putToExecutor(long id, int callback, int context, int pri) {
		if (mTaskQueue != null) {
			mTaskQueue.putToExecutor(id, callback, context, pri);
		} else {
			YCLog.info(this, "[failed] failed to call MediaInterface.putToExecutor");
		}
	}
	private void cancelTask(long id) {
		if (mTaskQueue != null) {
			mTaskQueue.cancelTask(id);
		} else {
			YCLog.info(this, "[failed] failed to call MediaInterface.cancelTask");
		}
	}

	private int getNetworkType() {
		return NetworkUtils.getMyNetworkType(mContext);
	}
	
	
	/**
	 * Packs four octets with b[0] in the lowest byte, so {1,2,3,4} gives 0x04030201. The 0xFF mask
	 * stops a negative byte from sign-extending over higher bits, and a b[3] of 128 or more, such
	 * as 200, makes the result negative.
	 */
	private int packAddress(byte b[]) {
		int val = 0;
		for (int i = 0; i < 4; ++i) {
			val |= (b[i] & 0xFF) << (8 * i);
		}
		return val;
	}
	
	public synchronized int getLocalAddress(int type) {
		// -1 means no address was found; a 0 from WifiInfo is treated the same way by the scan
		// check below.
		int ipAddress = -1;
		
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null) {
				// The Wi-Fi path runs only when Wi-Fi is active and the caller asked for Wi-Fi; an
				// active mobile network returns -1 at once and skips the interface scan.
				if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
						type == ConnectivityManager.TYPE_WIFI) {
					WifiManager myWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
					WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
					ipAddress = myWifiInfo.getIpAddress();
				}else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
					//TODO: support me
					YCLog.error(this, "Not Support yet");
					return ipAddress;
				} 
			}
			
			// This scan is used whenever the Wi-Fi branch gave no address. Addresses are packed
			// as Wi-Fi gives them, first octet in the low byte, so they may be negative.
			if (ipAddress == 0 || ipAddress == -1){
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            ipAddress = packAddress(inetAddress.getAddress());
                            // This break takes the first non-loopback IPv4 address of the current
                            // interface; the check below then stops the outer loop.
                            break;
                        }
                    }
                    if (ipAddress != 0 && ipAddress != -1){
                    	break;
                    }
                }
			}
		}catch (Exception ex) {
			// Any failure, including a null mContext, ends the lookup and returns whatever
			// ipAddress held at that point, usually -1.
			ex.printStackTrace();
		}
		
		return ipAddress;
	}
	
	public synchronized int getSignalLevel(int type) {
		// Returns 0 to 4 for an active Wi-Fi network when type asks for Wi-Fi, and -1 in every
		// other case or on any exception.
		int level = -1;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			
			if (activeNetworkInfo != null) {
				if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
						type == ConnectivityManager.TYPE_WIFI) {
					WifiManager myWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
					WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
					// Calculates signal strength as a number between 0 and levels-1.
					level = WifiManager.calculateSignalLevel(myWifiInfo.getRssi(), 5);
					YCLog.debug(this, "getSignalLevel %d", level);
				} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
					//support me
					return level;
				} 
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return level;
	}

	
	/* Native Functions */
	private native long InitMediaLibrary(int platformVersion, byte[] libraryPath, byte []logPath);
	private native int DeinitMediaLibrary();
	private native int HandleAppBecomeForeground();
	private native int HandleAppGotoBackground();

	private static native int GetSdkVersion();

}
