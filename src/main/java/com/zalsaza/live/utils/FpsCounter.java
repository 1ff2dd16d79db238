/*
 * Measures frame rate over fixed intervals. initCounting sets the interval and start time and must
 * come before comeOne, which is called once per frame and refreshes the rate each time an interval
 * has passed.
 */
package com.zalsaza.live.utils;

public class FpsCounter {
    private long mIntervalInMilliSecs;
    private int mFrames;
    private float mFps;
    private long t1;

    public boolean comeOne() {
        ++mFrames;
        // t1 is the start time of the current counting interval
        long t2 = System.currentTimeMillis();
        if (t2 - t1 >= mIntervalInMilliSecs) {
            // Divides by the real elapsed time, not the nominal interval, so 45 frames over 1500
            // ms gives 30 fps.
            mFps = 1000.f * mFrames / (t2 - t1);
            // reset for count again
            mFrames = 0;
            t1 = t2;
            return true; // calculated
        }

        return false;
    }

    /**
     * Holds the value from the last finished interval, and 0 until one ends.
     */
    public float getCurrentFps() {
        return mFps;
    }

    public void initCounting(long IntervalInMilliSecs) {
        mIntervalInMilliSecs = IntervalInMilliSecs;
        t1 = System.currentTimeMillis();
        mFrames = 0;
        mFps = 0.f;
    }
}
