/*
 * Puts decoded video from a shared hardware decoder onto an Android SurfaceView. linkToStream
 * registers the view with VideoDecoderCenter under a stream id and then holds that stream's
 * HardDecodeWay through a weak reference. The SurfaceHolder callbacks and the scale, orientation
 * and parent-size setters all store their values in fields, then resend the full surface state to
 * the held decoder through notifySurfaceToDecoderStaff. unLinkFromStream takes the surface back
 * from the decoder and ends play on the PlayNotify that init creates.
 */
package com.zalsaza.live.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.utils.YCLog;
import com.zalsaza.live.video.harddecode.HardDecodeWay;
import com.zalsaza.live.video.harddecode.VideoDecoderCenter;

import java.lang.ref.WeakReference;

public class YCSurfaceVideoView extends SurfaceView implements SurfaceHolder.Callback2, YCSpVideoView, YCLightweightVideoView{
    /**
     * The view does not keep the decoder alive; once the referent is collected, every notify
     * method does nothing and getVideoScreenshot returns null.
     */
    private WeakReference<HardDecodeWay> mWeakHard;
    private SurfaceHolder mSurfaceHolder;
    /**
     * The 64 defaults are what the decoder receives until surfaceChanged gives the real surface
     * size; the parent size stays 64 by 64 until onParentSizeChanged.
     */
    private int mWidth = 64;
    private int mHeight = 64;
    private int mParentWidth = 64;
    private int mParentHeight = 64;
    private YCConstant.ScaleMode    mScaleMode = YCConstant.ScaleMode.AspectFit;
    private YCSpVideoView.OrientationType     mOrientationType = YCSpVideoView.OrientationType.Normal;
    private int                     mRotateAngle = 0;

    private PlayNotify mPlayNotify;
    private long                    mUserGroupId;
    private long                    mStreamId;

    private boolean                 mIsReleased = false;

    public YCSurfaceVideoView(Context context) {
        super(context);
        init();
    }

    public YCSurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public YCSurfaceVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public YCSurfaceVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Needs both a held decoder and a live holder. The notifier is attached again on every call,
     * so a decoder that notifyDecoderStaffToReleaseSurface detached gets it back with the next
     * surface.
     */
    private void notifySurfaceToDecoderStaff(boolean reset) {
        if (mWeakHard == null) {
            return;
        }

        if (mSurfaceHolder == null) {
            return;
        }

        HardDecodeWay decodeWay = mWeakHard.get();
        if (decodeWay == null)
            return;

        decodeWay.SetPlayNotify(mPlayNotify);
        decodeWay.OnSurfaceChanged(this, mSurfaceHolder.getSurface(), mWidth, mHeight, mParentWidth, mParentHeight, mRotateAngle, mOrientationType, mScaleMode);
    }

    private void notifySurfaceRedrawToDecoderStaff() {
        if (mWeakHard == null) {
            return;
        }

        HardDecodeWay decodeWay = mWeakHard.get();
        if (decodeWay == null)
            return;

        decodeWay.OnSurfaceRedraw();
    }

    private void notifyDecoderStaffToReleaseSurface() {
        if (mWeakHard == null) {
            return;
        }

        HardDecodeWay decodeWay = mWeakHard.get();
        if (decodeWay == null)
            return;

        // The notifier is detached before the surface is destroyed, so the decoder stops reporting
        // to this view once its surface is gone.
        decodeWay.SetPlayNotify(null);
        if (mSurfaceHolder != null) {
            decodeWay.OnSurfaceDestroyed(mSurfaceHolder.getSurface());
        }
    }

    /**
     * If no decoder is registered for mStreamId, mWeakHard keeps whatever it held before.
     */
    public void HoldDecoderStaff() {
        HardDecodeWay decodeWay = VideoDecoderCenter.getDecoderStaff(mStreamId);
        if (decodeWay != null) {
            mWeakHard = new WeakReference<HardDecodeWay>(decodeWay);
            notifySurfaceToDecoderStaff(false);
        }
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
        notifySurfaceRedrawToDecoderStaff();
    }

    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // Only the holder is stored here. The decoder gets the surface in surfaceChanged, which
        // Android calls at least once after creation.
        mSurfaceHolder = surfaceHolder;

        YCLog.info(this, "fastVideo surfaceCreated streamId = " + mStreamId + ", userGroupId = "+ mUserGroupId);
    }

    /*
       Surface监听回调
     */
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        mSurfaceHolder = surfaceHolder;
        mWidth = width;
        mHeight = height;
        notifySurfaceToDecoderStaff(true);
        notifySurfaceRedrawToDecoderStaff();
    }

    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        YCLog.info(this, "fastVideo surfaceDestroyed streamId = " + mStreamId + ", userGroupId = "+ mUserGroupId);
        // The holder is set again so the release call can pass its surface. It is then cleared so
        // that later setters stop sending a destroyed surface.
        mSurfaceHolder = surfaceHolder;
        notifyDecoderStaffToReleaseSurface();
        mSurfaceHolder = null;
    }

    @Override
    public ViewType getViewType() {
        return ViewType.SFHardView;
    }

    @Override
    public boolean setScaleMode(YCConstant.ScaleMode scaleMode) {
        mScaleMode = scaleMode;
        notifySurfaceToDecoderStaff(false);
        return true;
    }

    public YCConstant.ScaleMode getScaleMode()
    {
        return mScaleMode;
    }

    @Override
    public Bitmap getVideoScreenshot() {
        if (mWeakHard == null)
            return null;

        HardDecodeWay decodeWay = mWeakHard.get();
        if (decodeWay == null)
            return null;

        return decodeWay.GetScreenShot();
    }

    @Override
    public void setPlayListner(PlayNotify.PlayListner pl) {
        mPlayNotify.setPlayListner(pl);
    }

    @Override
    public void linkToStream(long userGroupId, long streamId) {
        YCLog.info(this, "fastVideo linktostream streamId = " + streamId + ", userGroupId = " + userGroupId);

        // EndPlay(false) closes out play on the previous stream before the ids switch. Link has to
        // come before HoldDecoderStaff, because the decoder is looked up by the new mStreamId.
        mPlayNotify.EndPlay(false);
        mUserGroupId = userGroupId;
        mStreamId	 = streamId;

        mPlayNotify.setVideoIds(userGroupId, streamId);

        VideoDecoderCenter.Link(streamId, this);
        HoldDecoderStaff();
    }

    public void unLinkFromStream(long userGroupId, long streamId) {
        // The decoder gives up the surface before the stream is unlinked. Clearing mWeakHard turns
        // later setters and screenshots into no-ops until the view is linked again.
        notifyDecoderStaffToReleaseSurface();
        VideoDecoderCenter.Unlink(streamId);

        if (mPlayNotify != null) {
            mPlayNotify.EndPlay(true);
        }

        mWeakHard = null;
        YCLog.info(this, "fastVideo unlinktostream streamId = " + streamId + ", userGroupId = " + userGroupId);
    }

    @Override
    public void init() {
        // Every constructor calls this. Adding the view as holder callback is what drives the
        // surface methods above; any exception here is only logged.
        try {
            setFocusable(true);
            getHolder().addCallback(this);
            setBackgroundColor(Color.TRANSPARENT);

            mPlayNotify = new PlayNotify();
            mPlayNotify.Init();
            mIsReleased = false;
        } catch (Exception e) {
            YCLog.error(this, "[call] failed to init notifier");
        }
    }

    /**
     * 释放视频资源，ui线程调用，释放后禁止调用任何此库代码接口
     */
    public void release() {
        // Only the flag and the notifier are handled here. Any stream link and decoder reference
        // stay as they are.
        try {
            mIsReleased = true;
            if (mPlayNotify != null) {
                mPlayNotify.Release();
                mPlayNotify = null;
            }
        } catch (Exception e) {
            if (e != null) {
                YCLog.error(this, e.getMessage());
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setOrientation(YCSpVideoView.OrientationType orientationType, int rotateAngle, boolean adjustImmediately) {
        // The orientation and angle go to the decoder with the stored sizes and scale mode. This
        // view does no rotation itself.
        mOrientationType = orientationType;
        mRotateAngle = rotateAngle;
        notifySurfaceToDecoderStaff(false);
    }

    @Override
    public void onParentSizeChanged(int width, int height) {
        // The parent size travels with every OnSurfaceChanged call, together with the surface
        // size.
        mParentWidth = width;
        mParentHeight = height;
        notifySurfaceToDecoderStaff(false);
    }

    public boolean isReleased() {
        return mIsReleased;
    }
}
