package com.zalsaza.live.video.glutils.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

/**
 * The device's OpenGL ES version, read once from its configuration. Until then no GLES 2.0 is
 * assumed.
 */
public class GLVersionUtils {
    private static int sGlEsVersion = 0;

    public static void holdGLVersion(Context context) {
        if (context == null) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        if (info != null) {
            sGlEsVersion = info.reqGlEsVersion;
        }
    }

    public static boolean isGLES20Supported() {
        return sGlEsVersion >= 0x20000;
    }
}
