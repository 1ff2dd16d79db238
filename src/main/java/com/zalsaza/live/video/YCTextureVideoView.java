/*
 * Puts decoded video from a shared hardware decoder onto an Android TextureView. The view wraps
 * the SurfaceTexture in its own Surface and links to a stream through VideoDecoderCenter. It then
 * holds that stream's HardDecodeWay weakly and sends it the surface, sizes, rotation, orientation
 * and scale mode whenever any of them change. The SurfaceTextureListener callbacks set and clear
 * mSurface, and notify methods do nothing while it is null. Unlinking takes the surface back from
 * the decoder and ends play on the PlayNotify made in init.
 */
package com.zalsaza.live.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.utils.YCLog;
import com.zalsaza.live.video.harddecode.HardDecodeWay;
import com.zalsaza.live.video.harddecode.VideoDecoderCenter;

import java.lang.ref.WeakReference;

public class YCTextureVideoView extends TextureView implements YCSpVideoView, TextureView.SurfaceTextureListener, YCLightweightVideoView{
    /**
     * The Surface is created in onSurfaceTextureAvailable and owned by this view, which releases
     * it in onSurfaceTextureDestroyed.
     */
    private Surface mSurface;
    private WeakReference<HardDecodeWay> mWeakHard;
    /**
     * The decoder receives these 64 defaults until the texture reports its real size; the parent
     * size changes only through onParentSizeChanged.
     */
    private int mWidth = 64, mHeight = 64, mParentWidth = 64, mParentHeight = 64;
    private YCConstant.ScaleMode mScaleMode = YCConstant.ScaleMode.AspectFit;
    private YCSpVideoView.OrientationType mOrientationType = YCSpVideoView.OrientationType.Normal;
    private int mRotateAngle = 0;

    private PlayNotify mPlayNotify;
    private long      mUserGroupId;
    private long      mStreamId;

    boolean mIsReleased = false;

    public YCTextureVideoView(Context context) {
        super(context);
        init();
    }

    public YCTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public YCTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public YCTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Needs a held decoder and a surface. The notifier is attached again each time, so a decoder
     * detached by a release gets it back with the next surface.
     */
    private void notifySurfaceToDecoderStaff(boolean reset) {
        if (mWeakHard == null) {
            return;
        }

        if (mSurface == null) {
            return;
        }

        HardDecodeWay decodeWay = mWeakHard.get();
        if (decodeWay == null)
            return;

        decodeWay.SetPlayNotify(mPlayNotify);
        decodeWay.OnSurfaceChanged(this, mSurface, mWidth, mHeight, mParentWidth, mParentHeight, mRotateAngle, mOrientationType, mScaleMode);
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

        // Detaching the notifier first stops the decoder from reporting to this view after the
        // surface goes away.
        decodeWay.SetPlayNotify(null);
        if (mSurface != null) {
            decodeWay.OnSurfaceDestroyed(mSurface);
        }
    }

    /**
     * When mStreamId has no registered decoder, mWeakHard is left unchanged.
     */
    public void HoldDecoderStaff() {
        HardDecodeWay decodeWay = VideoDecoderCenter.getDecoderStaff(mStreamId);
        if (decodeWay != null) {
            mWeakHard = new WeakReference<HardDecodeWay>(decodeWay);
            notifySurfaceToDecoderStaff(false);
        }
    }

    /*
       Surface监听回调
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A decoder already held, from a link made before the surface existed, gets the surface
        // and its size at once.
        mSurface = new Surface(surface);
        // The texture size replaces the 64 defaults before the decoder is told.
        mWidth = width;
        mHeight = height;
        YCLog.info(this, "fastVideo surfaceCreated streamId = " + mStreamId + ", userGroupId = "+ mUserGroupId);
        notifySurfaceToDecoderStaff(false);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // A resize resends the whole state and then asks the decoder to draw again at the new
        // size.
        mWidth = width;
        mHeight = height;
        notifySurfaceToDecoderStaff(true);
        notifySurfaceRedrawToDecoderStaff();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        YCLog.info(this, "fastVideo surfaceDestroyed streamId = " + mStreamId + ", userGroupId = "+ mUserGroupId);
        // The decoder lets go of the surface first, while it is still valid; only then is it
        // released. Returning true lets TextureView release the SurfaceTexture itself.
        notifyDecoderStaffToReleaseSurface();
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public ViewType getViewType() {
        return ViewType.TXHardView;
    }

    @Override
    public boolean setScaleMode(YCConstant.ScaleMode scaleMode) {
        mScaleMode = scaleMode;
        notifySurfaceToDecoderStaff(false);
        return true;
    }

    @Override
    public YCConstant.ScaleMode getScaleMode() {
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
        YCLog.info(this, "fastVideo linktostream streamId = " + streamId + ", userGroupId = "+ userGroupId);

        // Play on the previous stream is ended before the ids switch. Link must precede
        // HoldDecoderStaff, which looks the decoder up by the new mStreamId.
        mPlayNotify.EndPlay(false);
        mUserGroupId = userGroupId;
        mStreamId	 = streamId;

        mPlayNotify.setVideoIds(userGroupId, streamId);

        VideoDecoderCenter.Link(streamId, this);
        HoldDecoderStaff();
    }

    @Override
    public void unLinkFromStream(long userGroupId, long streamId) {
        // Once mWeakHard is cleared, setters and screenshots do nothing until linkToStream runs
        // again.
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
        // Every constructor calls this. Registering as the texture listener is what drives the
        // callbacks above; a failure is only logged.
        try {
            setFocusable(true);
            setSurfaceTextureListener(this);

            mPlayNotify = new PlayNotify();
            mPlayNotify.Init();
            mIsReleased = false;
        } catch (Exception e) {
            YCLog.error(this, "[call] failed to init notifier");
        }
    }

    @Override
    public void release() {
        try {
            // Only the flag and the notifier are handled; the stream link and the decoder
            // reference are left as they are.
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
        // Rotation is left to the decoder, which gets the angle with the stored sizes and scale
        // mode.
        mOrientationType = orientationType;
        mRotateAngle = rotateAngle;
        notifySurfaceToDecoderStaff(false);
    }

    @Override
    public void onParentSizeChanged(int width, int height) {
        // The parent size is sent with every OnSurfaceChanged, together with the surface size.
        mParentWidth = width;
        mParentHeight = height;
        notifySurfaceToDecoderStaff(false);
    }

    @Override
    public boolean isReleased() {
        return mIsReleased;
    }
}
