package com.zalsaza.live.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.utils.VideoSizeUtils;

/**
 * SurfaceView preview of the GPU and hardware-encode paths. The camera's renderer draws the
 * picture fitted into this surface itself (CameraClient hands it the surface size and the scale
 * mode read here), so the view keeps no sizes and is never scaled or turned.
 */
public class YCSurfVideoPreview extends SurfaceView implements YCVideoPreview {
    private final CameraClient mCameraClient;
    private YCConstant.ScaleMode mScaleMode = YCConstant.ScaleMode.AspectFit;
    private VideoSizeUtils.Size mEncodeSize;

    public YCSurfVideoPreview(Context context, CameraClient cameraClient) {
        super(context);
        mCameraClient = cameraClient;
    }

    public void setPicSize(int picWidth, int picHeight, int srcPicWidth, int srcPicHeight) {
    }

    public VideoSizeUtils.Size getVideoEncodeSize() {
        return mEncodeSize;
    }

    public void setVideoEncodeSize(VideoSizeUtils.Size encodeSize) {
        mEncodeSize = encodeSize;
    }

    public void setSurfaceSize(int width, int height) {
    }

    public void setScaleMode(YCConstant.ScaleMode scaleMode) {
        mScaleMode = scaleMode;
    }

    public YCConstant.ScaleMode getScaleMode() {
        return mScaleMode;
    }

    public void setOrientation(YCSpVideoView.OrientationType type, int rotateAngle, boolean adjustImmediately) {
    }

    public void adjustScale() {
    }

    public Bitmap getPreviewScreenshot() {
        return mCameraClient.getPreviewScreenshot();
    }
}
