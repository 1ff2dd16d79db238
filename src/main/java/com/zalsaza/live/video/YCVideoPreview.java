/*
 * Preview contract: callers set the picture, surface and encode sizes, the scale mode and
 * orientation, then call adjustScale to refit the view.
 */
package com.zalsaza.live.video;

import android.graphics.Bitmap;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.utils.VideoSizeUtils;

public interface YCVideoPreview {

    void setPicSize(int picWidth, int picHeight, int srcPicWidth, int srcPicHeight);
    VideoSizeUtils.Size getVideoEncodeSize();
    void setVideoEncodeSize(VideoSizeUtils.Size encodeSize);
    void setSurfaceSize(int width, int height);
    void setScaleMode(YCConstant.ScaleMode scaleMode);
    YCConstant.ScaleMode getScaleMode();
    void setOrientation(YCSpVideoView.OrientationType type, int rotateAngle, boolean adjustImmediately);
    /**
     * Applies the stored sizes, mode and orientation to the view.
     */
    void adjustScale();

    Bitmap getPreviewScreenshot();
}
