/*
 * Tells whether the device model is on a list for forcing the maximum camera frame rate, with
 * separate lists for the back and front cameras. Each check matches Build.MODEL against its list
 * by prefix the first time it is called and caches the answer.
 */
package com.zalsaza.live.utils;

import android.os.Build;

import java.util.ArrayList;

public class MaxFrameRateWhiteList {
    /**
     * null means the model has not been checked yet. After the first call, the cached value is
     * returned without rescanning.
     */
    private static Boolean isBackSupport = null;
    private static Boolean isFrontSupport = null;

    private static ArrayList<String> wlBack = new ArrayList<String>() {{
        add("MI NOTE");
        add("MI 4");
        add("Lenovo K30-T"); // Lenovo K30-T

    }};

    private static ArrayList<String> wlFront = new ArrayList<String>() {{
        add("MI NOTE");
        add("MI 4");
    }};


    static public boolean isBackCameraForceMaxFrameRateSupported() {
        if (null == isBackSupport) {
            isBackSupport = false;
            for (String name : wlBack) {
                // This is a prefix match, so any model name that starts with an entry counts.
                if (Build.MODEL.startsWith(name)) {
                    isBackSupport = true;
                    break;
                }
            }
        }

        return isBackSupport;
    }

    static public boolean isFrontCameraForceMaxFrameRateSupported() {
        if (null == isFrontSupport) {
            isFrontSupport = false;
            for (String name : wlFront) {
                if (Build.MODEL.startsWith(name)) {
                    isFrontSupport = true;
                    break;
                }
            }
        }

        return isFrontSupport;
    }


}
