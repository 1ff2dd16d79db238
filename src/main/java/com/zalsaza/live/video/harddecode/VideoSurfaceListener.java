/*
 * Callbacks through which a view hands its decoder the Surface to draw on, with its size, rotation
 * and scale settings, and tells it when that surface is redrawn or destroyed.
 */
package com.zalsaza.live.video.harddecode;

import android.view.Surface;
import android.view.View;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.video.YCSpVideoView;

/**
 * What a hardware-decoding view tells its decoder about its surface.
 */
public interface VideoSurfaceListener {
    void OnSurfaceChanged(View view, Surface surface, int width, int height, int parentWidth, int parentHeight,
                          int rotateAngle, YCSpVideoView.OrientationType orientationType, YCConstant.ScaleMode scaleMode);

    void OnSurfaceRedraw();

    void OnSurfaceDestroyed(Surface surface);
}
