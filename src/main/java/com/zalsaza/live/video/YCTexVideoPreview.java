/*
 * Shows a camera-style preview in a TextureView and fits the picture into the view by rotating and
 * scaling the view itself. Callers give it the scaled and source picture sizes and the scale mode
 * and orientation. onSizeChanged supplies the real view size. adjustScale turns these into
 * setRotation, setScaleX and setScaleY, and getPreviewScreenshot reads the view back at the
 * picture size.
 */
package com.zalsaza.live.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.utils.VideoSizeUtils;

public class YCTexVideoPreview extends TextureView implements YCVideoPreview {
    YCConstant.ScaleMode mScaleMode = YCConstant.ScaleMode.AspectFit;
    int mPicWidth = 0; //缩放后的，显示图像的宽度
    int mPicHeight = 0; //缩放后的，显示图像的高度
    int mSrcPicWidth = 0; //原始图像的宽度
    int mSrcPicHeight = 0; //原始图像的高度
    int mSurfaceWidth = 0;
    int mSurfaceHeight = 0;
    YCSpVideoView.OrientationType  mOrientationType = YCSpVideoView.OrientationType.Normal;
    /**
     * This angle is applied only in the rotated branch of adjustScale; otherwise the rotation is
     * reset to 0.
     */
    int mRotateAngle = 90;

    /**
     * Only stored and returned; adjustScale does not read it.
     */
    VideoSizeUtils.Size mEncodeSize; // 编码的视频分辨率

    public YCTexVideoPreview(Context context) {
        super(context);
    }

    /**
     *
     * @param picWidth  缩放后的，显示图像的宽度
     * @param picHeight  缩放后的，显示图像的高度
     * @param srcPicWidth  原始图像的宽度
     * @param srcPicHeight  原始图像的高度
     */
    public void setPicSize(int picWidth, int picHeight, int srcPicWidth, int srcPicHeight) {
        // The view is not rescaled here, so adjustScale has to follow before the new sizes take
        // effect.
        mPicWidth = picWidth;
        mPicHeight = picHeight;
        mSrcPicWidth = srcPicWidth;
        mSrcPicHeight = srcPicHeight;
    }

    public VideoSizeUtils.Size getVideoEncodeSize() {
        return mEncodeSize;
    }

    public void setVideoEncodeSize(VideoSizeUtils.Size encodeSize){
        mEncodeSize = encodeSize;
    }

    public void setSurfaceSize(int width, int height) {
        // onSizeChanged overwrites these with the view's own measured size.
        mSurfaceWidth = width;
        mSurfaceHeight = height;
    }

    @Override
    public void setScaleMode(YCConstant.ScaleMode scaleMode) {
        mScaleMode = scaleMode;
    }

    public YCConstant.ScaleMode getScaleMode() {
        return mScaleMode;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each layout size change refits the picture to the new size.
        mSurfaceWidth = w;
        mSurfaceHeight = h;
        adjustScale();
    }
    public void setOrientation(YCSpVideoView.OrientationType orientationType, int rotateAngle, boolean adjustImmediately) {
        mOrientationType = orientationType;
        mRotateAngle = rotateAngle;
        // With adjustImmediately false, the new orientation waits for the next adjustScale, for
        // example from onSizeChanged.
        if (adjustImmediately)
            adjustScale();
    }

    public void adjustScale() {
        // The work is posted to the view's thread and reads the fields when it runs, so it uses
        // the latest sizes set before then.
        post(new Runnable() {
            @Override
            public void run() {
                // A zero size means the input is not ready yet; skipping the run also avoids
                // dividing by zero.
                if (mPicHeight > 0 && mPicWidth > 0 && mSurfaceWidth > 0 && mSurfaceHeight > 0) {
                    double picRate = (1.0 * mPicWidth) / mPicHeight;
                    double surfRate = 1.0f;
                    float  lastScaleX = 1, lastScaleY = 1;
                    // rotate the view when forced, or in auto mode when picture and surface orientations differ
                    if (mOrientationType == YCSpVideoView.OrientationType.Force ||
                            mOrientationType == YCSpVideoView.OrientationType.Auto && ((mPicWidth < mPicHeight) != (mSurfaceWidth < mSurfaceHeight))) {

                        // Rotated case, for a 640x360 picture on a 1080x1920 view in Auto:
                        // surfRate is 1920/1080 ≈ 1.78, lastScaleX ≈ 1.78 and lastScaleY = 0.5625.
                        // The view is stretched to 1920x1080 and then turned so that it fills the
                        // portrait bounds.
                        surfRate = (1.0 * mSurfaceHeight) / mSurfaceWidth;
                        lastScaleX = 1.0f * mSurfaceHeight / mSurfaceWidth;
                        lastScaleY = 1.0f * mSurfaceWidth / mSurfaceHeight;
                        setRotation(mRotateAngle);
                    } else {
                        surfRate = (1.0 * mSurfaceWidth) / mSurfaceHeight;
                        lastScaleX = 1.0f;
                        lastScaleY = 1.0f;
                        setRotation(0);
                    }

                    float scaleX = 1.0f, scaleY = 1.0f;

                    // Same 640x360 picture on an unrotated 1080x1920 view: picRate ≈ 1.78 is above
                    // surfRate = 0.5625, so scaleY ≈ 0.316. The picture then shows 1080x608, with
                    // bands above and below.
                    if (mScaleMode == YCConstant.ScaleMode.AspectFit) {
                        if (picRate > surfRate) {
                            scaleX = 1.0f;
                            scaleY = (float) (surfRate / picRate);
                        } else {
                            scaleX = (float) (picRate / surfRate);
                            scaleY = 1.0f;
                        }
                    } else if (mScaleMode == YCConstant.ScaleMode.ClipToBounds) {
                        // For the same case, scaleX ≈ 3.16 widens the picture to fill the height
                        // and crops the sides.
                        if (picRate > surfRate) {
                            scaleX = (float) (picRate / surfRate);
                            scaleY = 1.0f;
                        } else {
                            scaleX = 1.0f;
                            scaleY = (float) (surfRate / picRate);
                        }
                    }

                    // The source-to-scaled ratio stretches the view when the frame in the texture
                    // holds the source size; equal sizes give a factor of 1.
                    setScaleX(scaleX * lastScaleX * mSrcPicWidth / mPicWidth);
                    setScaleY(scaleY * lastScaleY * mSrcPicHeight / mPicHeight);
                }
            }
        });
    }

    public Bitmap getPreviewScreenshot(){
        // getBitmap renders the current texture content at the scaled picture size.
        return getBitmap(mPicWidth, mPicHeight);
    }
}
