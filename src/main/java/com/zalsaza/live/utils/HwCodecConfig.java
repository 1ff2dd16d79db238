package com.zalsaza.live.utils;

import android.content.Context;

import com.zalsaza.live.ChannelSession;
import com.zalsaza.live.YCConstant;

/**
 * Whether remote video is decoded in hardware, as the held session's common config
 * YCConstant.ConfigKey.VIDEO_HARDWARE_DECODE says.
 */
public class HwCodecConfig {
    private static ChannelSession sChannelSession = null;
    private static boolean sHw264DecodeEnabled = false;

    public static synchronized void HoldChannelSession(ChannelSession session) {
        sChannelSession = session;
        sHw264DecodeEnabled = false;
    }

    public void AsyncLoad(Context context) {
        ThreadPool.asyncRun(new Runnable() {
            @Override
            public void run() {
                doCodecConfigOnce();
            }
        });
    }

    /**
     * Reads the config once more from the held session; a view is picked right after.
     */
    public static synchronized void doCodecConfigOnce() {
        if (sChannelSession == null) {
            return;
        }
        sHw264DecodeEnabled = sChannelSession.getCommonConfig(YCConstant.ConfigKey.VIDEO_HARDWARE_DECODE) == 1;
        YCLog.info("HwCodecConfig", "hardware h264 decode enabled: %b", sHw264DecodeEnabled);
    }

    public static synchronized boolean isHw264DecodeEnabled() {
        return sHw264DecodeEnabled;
    }
}
