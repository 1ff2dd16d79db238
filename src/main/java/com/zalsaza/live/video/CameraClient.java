/*
 * Captures frames from the legacy Android camera and hands them to a native context, either as raw
 * frames through PushData or as hardware-encoded data through PushEncodedData. startCamera opens
 * the front or back camera, picks a preview size and fps range, then builds a texture or surface
 * preview; that view's creation callback starts one of three paths: camera callback buffers, a
 * DoublescreenRender, or a PureHardEncodeWay. Each path starts a Timer task that fires every 1000
 * / frame rate ms. Once startVideoEncoder has set the encoder flag, the task either asks the
 * hardware path to encode a frame, or copies the newest frame into a pooled buffer and queues it
 * for a VideoEncodeRun thread that calls PushData. mCameraReleasLock guards the camera,
 * mGpuRenderSwitchLock guards the off-screen renderer, and mBufPushLock guards the swap of the
 * newest preview buffer.
 */
package com.zalsaza.live.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;

import com.zalsaza.live.ChannelSession;
import com.zalsaza.live.MediaInvoke;
import com.zalsaza.live.YCConstant;
import com.zalsaza.live.gpuimage.adapter.DoublescreenRender;
import com.zalsaza.live.utils.ByteArrayPool;
import com.zalsaza.live.utils.MaxFrameRateWhiteList;
import com.zalsaza.live.utils.VideoSizeUtils;
import com.zalsaza.live.utils.YCLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import yc.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Registers itself as the preview view's texture or holder listener, as the camera's buffered
 * preview callback, and as the listener handed to PureHardEncodeWay and DoublescreenRender, so the
 * capture, render and encode callbacks below all land on this object.
 */
public class CameraClient implements TextureView.SurfaceTextureListener, Camera.PreviewCallback ,PureHardEncodeWay.OnHardEncodeWaySyncListener, SurfaceHolder.Callback
{

    /**
     * Defaults used before the first startCamera call; kPreferFrameRate is also the target rate in
     * selectPreferredFrameRate.
     */
    private final int kPreferVideoWidth = 320;
    private final int kPreferVideoHeight = 240;
    private final int kPreferFrameRate  = 10;

    private Context mContext = null;
    private Handler mCallerThreadHandler = null;
    /**
     * Opaque handle returned by native Initialize in the constructor and passed to every PushData,
     * PushEncodedData and Uninitialize call.
     */
    private long    mCameraCtx = 0;
    private int     mCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Static, so one camera is shared by every instance; onPreviewFrame drops callbacks from any
     * camera other than the one held here.
     */
    private static Camera          mCamera = null;
    private YCVideoPreview mPreview = null;
    private boolean mCanTorch = false;
    private boolean mTorchOn = false;
    private boolean mIsEncoderStarted = false;
    private int mVideoWidth = kPreferVideoWidth;
    private int mVideoHeight = kPreferVideoHeight;
    private int mFrameRate = kPreferFrameRate;
    /**
     * Display orientation computed by setCameraDisplayOrientation. At 90 or 270 startCamera swaps
     * width and height in the video config, and setRotateAngle maps it to the angle used for raw
     * frames.
     */
    private int mFrameRotation = 90;
    /**
     * Angle handed to native PushData for raw (non-GPU) frames, derived in setRotateAngle from
     * mFrameRotation and the camera facing.
     */
    private int mRotateAngle = 90;
    /**
     * Bitrate passed to the encoder config and reported as kbps to PushHardwareEncoderVideoInfo.
     */
    int mBitRate = 800;
    boolean mUseHardwareEncode = false;
    /**
     * Reset to 0 on every startCamera and passed unchanged to the renderer and the hardware
     * encoder.
     */
    int mEncodeRotation = 0;
    PureHardEncodeWay mPureHardEncodeWay;

    TextureMovieEncoder.WaterMark mWaterMark;
    TextureMovieEncoder.VideoConfig mVideoConfig;
    Timer mTim;
    /**
     * Newest filled camera buffer, held back from the camera until the next frame arrives; null
     * after startCamera until the first onPreviewFrame. mPreviewTs is the tick count at which it
     * was stored.
     */
    byte[] mPreviewBuf = null;
    long mPreviewTs = 0;
    PreviewPushTask mPreviewPushTask;

    /**
     * Guards the swap of mPreviewBuf in onPreviewFrame against the copy in PreviewPushTask, so a
     * buffer is not handed back to the camera while it is being copied.
     */
    final Object mBufPushLock = new Object();

    public void NotifyCameraFps(float fps)
    {

    }
    /**
     * startVideoEncoder calls this with the preview size from the current config and the
     * configured frame rate.
     */
    public void PushCameraPreviewInfo(final int previewWidth, final int previewHeight, final float previewFps)
    {

    }

    /**
     * startVideoEncoder calls this with the encode size from the current config, the frame rate
     * and mBitRate.
     */
    public void PushHardwareEncoderVideoInfo(final int encodeWidth, final int encodeHeight, final float encodeFps, final float bitrateInKbps)
    {

    }

    /**
     * Queue between the timer task (producer) and the VideoEncodeRun thread (consumer); framePool
     * holds the reusable frame buffers. Each surface callback or render switch replaces the queue
     * and the consumer, after the old consumer got an exit message.
     */
    LinkedBlockingQueue<VideoRawFrame> sqframe = null;
    ByteArrayPool framePool = null;
    VideoEncodeRun veRun;
    /**
     * Read only when an instance is constructed, to seed mGpuImageRender; enableGpuRender
     * therefore affects only instances created afterwards.
     */
    private static boolean sIsGpuRenderEnabled = true;
    private DoublescreenRender offRender = null;
    private boolean mGpuImageRender = sIsGpuRenderEnabled;
    private boolean mGpuImageRender2 = false;
    /**
     * Only flips mGpuImageRender2, which no other code in this class reads; turning it off with a
     * renderer present resets the renderer to a plain GPUImageFilter with parameter 0.
     */
    public void switchRender3(boolean gpuimage){
        if(mGpuImageRender2==gpuimage)
            return;
        mGpuImageRender2 = gpuimage;

        if (!mGpuImageRender2 && offRender!=null){
            offRender.setParm(new GPUImageFilter(), 0);
        }
    }

    /**
     * Switches between GPU and plain rendering without reopening the camera. Both branches stop
     * the timer and consumer thread, and a new set is created at the end. With no camera open
     * only the mode is kept, for the next start.
     */
    public void switchRender2(boolean gpuimage){
        if(mGpuImageRender==gpuimage)
            return;
        mGpuImageRender = gpuimage;
        if (mCamera == null)
            return;

        // GPU branch: the camera's preview is detached from the view's texture so the renderer can
        // attach the camera to its own texture through OnPreviewTextureAvailable and setCameraST.
        if (mGpuImageRender){
            synchronized (mCameraReleasLock)
            {
                mCamera.stopPreview();
                try {
                    mCamera.setPreviewTexture(null);
                } catch (IOException e) {
                    YCLog.error(this,e.getMessage());
                }
                mPreview.setPicSize(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight,mVideoConfig.mPreviewWidth,mVideoConfig.mPreviewHeight);
                mPreview.adjustScale();
                if (mCamera!=null){
                    // The running timer and consumer are stopped first; a fresh pair is created
                    // after both branches.
                    if (null != mTim)
                    {
                        mTim.cancel();
                        mPreviewPushTask.cancel();
                        mTim = null;
                    }
                    if(null != veRun)
                    {
                        veRun.pushExitMsg();
                    }
                }
                synchronized(mGpuRenderSwitchLock)
                {

                    // Built only when onSurfaceTextureAvailable has stored a texture. With a
                    // SurfaceView preview the field is null, offRender stays null and the timer
                    // task returns every borrowed buffer without pushing.
                    if (offRender==null && mTextureviewSurfaceTexture!=null){
                        offRender = new DoublescreenRender(mCallerThreadHandler,CameraClient.this,mDegrees,CameraClient.this,mVideoConfig,mUseHardwareEncode, mEncodeRotation);
                        offRender.setPrevPicSize(mPreviewWidth,mPreviewHeight);
                        offRender.setOutPicParm(mVidEncoderWidth,mVidEncoderHeight,mCameraType==Camera.CameraInfo.CAMERA_FACING_FRONT,mRotation);
                        offRender.handleSurfaceTextureAvailable(mTextureviewSurfaceTexture,mSurfaceWidth,mSurfaceHeight);
                    }
                }
            }

        }else{
            // Plain branch: the renderer is released under its own lock so a timer task in
            // getPreviewData cannot race the release, then the camera preview is restarted on the
            // stored texture.
            synchronized (mCameraReleasLock)
            {
                if (mCamera!=null){
                    if (null != mTim)
                    {
                        mTim.cancel();
                        mPreviewPushTask.cancel();
                        mTim = null;
                    }
                    if(null != veRun)
                    {
                        veRun.pushExitMsg();
                    }

                    synchronized (mGpuRenderSwitchLock)
                    {
                        if (offRender!=null){
                            offRender.release();
                            offRender = null;
                        }
                    }

                    mCamera.stopPreview();
                    try {
                        mCamera.setPreviewTexture(null);
                    } catch (IOException e) {
                        YCLog.error(this,e.getMessage());
                    }

                    // Hardware encoding builds a fresh PureHardEncodeWay on the stored texture
                    // instead of feeding camera callback buffers.
                    if(mUseHardwareEncode)
                    {
                        if (mPureHardEncodeWay!=null)
                        {
                            mPureHardEncodeWay.release();
                            mPureHardEncodeWay = null;
                        }
                        mPreview.setPicSize(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight,mVideoConfig.mPreviewWidth,mVideoConfig.mPreviewHeight);
                        mPureHardEncodeWay = new PureHardEncodeWay(mTextureviewSurfaceTexture, mSurfaceWidth, mSurfaceHeight, this, mVideoConfig, mEncodeRotation);
                    }
                    else
                    {
                        mPreview.setPicSize(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight,mVideoConfig.mPreviewWidth,mVideoConfig.mPreviewHeight);
                        mPreview.adjustScale();
                        try
                        {
                            mCamera.setPreviewTexture(mTextureviewSurfaceTexture);
                            mCamera.startPreview();
                            mCamera.setPreviewCallbackWithBuffer(this);
                            // One NV21 buffer is queued; NV21 uses 12 bits per pixel, so 1280x720
                            // needs 1280*720*12/8 = 1,382,400 bytes. onPreviewFrame adds a second
                            // buffer on the first callback.
                            mCamera.addCallbackBuffer(new byte[mPreviewHeight * mPreviewWidth * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
                        }catch (Exception e) {
                            YCLog.error(this,e.getMessage());
                        }}
                }
            }
        }

        // Reached in both modes whenever a camera is open; the consumer thread is started after
        // the timer is scheduled.
        sqframe = new LinkedBlockingQueue<VideoRawFrame>();
        veRun = new VideoEncodeRun(sqframe,mRotateAngle);
        Thread tv = new Thread(veRun);
        mTim = new Timer();
        mPreviewPushTask = new PreviewPushTask();
        // The period is 1000.0 / mFrameRate truncated to whole ms; at 15 fps that is 66 ms,
        // slightly faster than 15 per second.
        mTim.schedule(mPreviewPushTask, 0, (long) (1000.0 / mFrameRate));
        tv.start();
    }

    /**
     * Unlike switchRender2, this stops and restarts the camera, which reopens it and builds a new
     * preview view that the listener receives in onPreviewCreated.
     */
    public void switchRender(boolean gpuimage){
        if(mGpuImageRender==gpuimage)
            return;

        mGpuImageRender = gpuimage;

        doStopCamera();
        doStartCamera();
    }
    public static void enableGpuRender(boolean isGpuRenderEnabled)
    {
        sIsGpuRenderEnabled = isGpuRenderEnabled;
    }
    /**
     * Called through OnPreviewTextureAvailable with the renderer's texture. The stored watermark
     * is applied first, to the hardware path if present or else to the renderer. The camera swap
     * runs later on the caller handler's thread under the camera lock; clearing the preview
     * callback stops raw NV21 frames from reaching onPreviewFrame.
     */
    public void setCameraST(final SurfaceTexture sf)
    {
        if(mWaterMark!=null){
            if(mPureHardEncodeWay!=null)
            {
                mPureHardEncodeWay.setVideoWaterMark(mWaterMark);
            }else if (offRender!=null){
                offRender.setVideoWaterMark(mWaterMark);
            }
        }
        mCallerThreadHandler.post(new Runnable() {
            public void run() {
                synchronized (mCameraReleasLock)
                {
                    if (mCamera!=null){
                        try {
                            mCamera.setPreviewCallback(null);
                            mCamera.stopPreview();
                            mCamera.setPreviewTexture(null);
                            mCamera.setPreviewTexture(sf);
                            mCamera.startPreview();
                        }catch (Throwable e)
                        {
                            // Any failure while moving the preview is reported as a preview start
                            // failure, from the handler thread.
                            if (statusListener != null)
                            {
                                statusListener.onPreviewStartFailed();
                            }
                            YCLog.error(this,e.getMessage());
                        }
                    }
                }
            }});
    }
    /**
     * Guards creation, release and use of offRender across the caller thread and the timer thread.
     */
    final Object mGpuRenderSwitchLock = new Object();
    /**
     * Kept so switchRender2 can later rebuild a renderer or hardware encoder on the same texture;
     * cleared in stopCamera.
     */
    private SurfaceTexture mTextureviewSurfaceTexture = null;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * mPreviewWidth/Height are the camera preview size chosen in the open methods;
     * mVidEncoderWidth/Height start as the requested size and are replaced by CalcFitSize during
     * the open.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;
    private int mVidEncoderWidth;
    private int mVidEncoderHeight;
    /**
     * mDegrees is the display rotation in degrees and mRotation is the sensor orientation, both
     * set by setCameraDisplayOrientation and passed to the renderer.
     */
    private int mDegrees;
    private int mRotation;
    /**
     * Texture preview callback that starts capture. The consumer thread is built first but started
     * only at the end, so an exception on the way leaves no timer and no running consumer, and
     * only the failure is reported.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        mPreview.setSurfaceSize(width, height);

        try
        {
            setRotateAngle();
            sqframe = new LinkedBlockingQueue<VideoRawFrame>();
            veRun = new VideoEncodeRun(sqframe,mRotateAngle);
            Thread tv = new Thread(veRun);

            mTextureviewSurfaceTexture = surface;
            mSurfaceWidth = width;
            mSurfaceHeight = height;
            // Three paths: hardware encoder on the view's texture, raw NV21 callbacks into the
            // texture, or an off-screen renderer that reads frames for the timer.
            if (!mGpuImageRender)
            {
                if(mUseHardwareEncode)
                {
                    mPreview.setPicSize(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight,mVideoConfig.mPreviewWidth,mVideoConfig.mPreviewHeight);
                    mPureHardEncodeWay = new PureHardEncodeWay(surface, width, height, this, mVideoConfig, mEncodeRotation);
                }else
                {
                    mPreview.setPicSize(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight,mVideoConfig.mPreviewWidth,mVideoConfig.mPreviewHeight);

                    synchronized (mCameraReleasLock)
                    {
                        if (mCamera!=null){
                            mCamera.setPreviewTexture(surface);
                            mCamera.startPreview();
                            mCamera.setPreviewCallbackWithBuffer(this);
                            // First callback buffer, sized for one NV21 frame of the chosen
                            // preview size.
                            mCamera.addCallbackBuffer(new byte[mPreviewHeight * mPreviewWidth * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
                        }
                    }

                }

            }else{
                synchronized(mGpuRenderSwitchLock)
                {
                    // A renderer that already exists is reused, and none is made if the camera was
                    // released before the surface arrived.
                    if (offRender==null && mCamera != null){
                        offRender = new DoublescreenRender(mCallerThreadHandler,this,mDegrees,this,mVideoConfig,mUseHardwareEncode, mEncodeRotation);
                        offRender.setPrevPicSize(mPreviewWidth,mPreviewHeight);
                        offRender.setOutPicParm(mVidEncoderWidth,mVidEncoderHeight,mCameraType==Camera.CameraInfo.CAMERA_FACING_FRONT,mRotation);
                        mPreview.setPicSize(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight,mVideoConfig.mPreviewWidth,mVideoConfig.mPreviewHeight);
                        offRender.handleSurfaceTextureAvailable(surface,width,height);
                    }
                }
            }

            // Frames flow only after startVideoEncoder sets mIsEncoderStarted; until then each
            // tick returns at once.
            mTim = new Timer();
            mPreviewPushTask = new PreviewPushTask();
            mTim.schedule(mPreviewPushTask, 0, (long) (1000.0 / mFrameRate));
            tv.start();

            mCallerThreadHandler.post(new Runnable() {
                public void run() {
                    if (statusListener != null)
                    {
                        statusListener.onPreviewStartSuccess();
                    }
                }});
        }
        catch (Exception ex) {
            YCLog.error(this,ex.getMessage());
            mCallerThreadHandler.post(new Runnable() {
                public void run() {
                    if (statusListener != null)
                    {
                        statusListener.onPreviewStartFailed();
                    }
                }});
        }
    }

    /**
     * Both encoders, if present, get the new size and the preview's current scale mode before the
     * view rescales.
     */
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        if(mPureHardEncodeWay!=null){
            mPureHardEncodeWay.OnPreviewSizeChanged(width, height,mPreview.getScaleMode());
        }
        if (offRender!=null)
        {
            offRender.OnPreviewSizeChanged(width, height,mPreview.getScaleMode());
        }
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        mPreview.adjustScale();
    }

    /**
     * Returning true lets the TextureView release the texture itself once capture has been
     * stopped.
     */
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        YCLog.info(this, "releaseOrder onSurfaceTextureDestroyed timestamp = " + System.currentTimeMillis() + ", threadId = " + Thread.currentThread().getId());
        doStopCamera();
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    /**
     * One queued frame. A frame whose data is null is the consumer's exit marker.
     */
    static class VideoRawFrame {
        public long pts;
        public byte[] data;
    }

    /**
     * Runs on the Timer thread. prevPts keeps the timestamp of the last raw frame pushed, so a
     * tick with no new camera frame pushes nothing.
     */
    class PreviewPushTask extends TimerTask {
        long prevPts = 0;
        public void run() {
            if (!mIsEncoderStarted) {
                return;
            }
            // With hardware encoding the encoder produces the frame itself and the output comes
            // back through OnEncodedHeaderAvailable and OnEncodedDataAvailable, so nothing is
            // queued.
            if(mUseHardwareEncode)
            {
                if (mPureHardEncodeWay != null)
                {
                    mPureHardEncodeWay.encodeFrame();
                }else if(offRender!=null)
                {
                    offRender.encodeFrame();
                }
                return;
            }

            byte[] previewBuf = mPreviewBuf;
            // Raw mode only: skip when no frame has arrived yet or when mPreviewTs has not moved
            // since the last push.
            if (!mGpuImageRender && (null == previewBuf || prevPts == mPreviewTs))
            {
                return;
            }

            VideoRawFrame vr = new VideoRawFrame();

            // The pool holds five buffers; if the consumer falls behind and all are queued, this
            // tick's frame is dropped.
            byte[] data = framePool.BorrowByteArray();
            if (null == data) {
                YCLog.error(CameraClient.this, "Can't BorrowByteArray");
                return;
            }

            if (!mGpuImageRender) {
                // prevPts is updated before the copy, so a frame skipped below is not retried on
                // the next tick.
                prevPts = mPreviewTs;
                vr.pts = mPreviewTs;
                synchronized (mBufPushLock) {
                    // Read again under the lock: the buffer read above may have gone back to the
                    // camera since. A size check stops a buffer from a different preview size,
                    // left over from a restart, from being copied into a pool buffer.
                    previewBuf = mPreviewBuf;
                    if (previewBuf != null && data.length == previewBuf.length) {
                        System.arraycopy(previewBuf, 0, data, 0, previewBuf.length);
                    } else {
                        return;
                    }
                }
            } else {
                // GPU mode takes the timestamp at readback time, under the renderer lock so
                // offRender cannot be released mid-read; a false result returns the buffer and
                // pushes nothing.
                boolean dataValid;
                synchronized (mGpuRenderSwitchLock) {
                    if (offRender == null) {
                        framePool.ReturnByteArray(data);
                        return;
                    }
                    mPreviewTs = ChannelSession.getTickCountLong();

                    dataValid = offRender.getPreviewData(data);
                }
                if (!dataValid) {
                    framePool.ReturnByteArray(data);
                    return;
                } else {
                    vr.pts = mPreviewTs;
                }
            }

            vr.data = data;
            // The queue is unbounded, so put does not wait; if it fails anyway, the buffer goes
            // back to the pool.
            try {
                sqframe.put(vr);
            } catch (Throwable t) {
                YCLog.error(CameraClient.this, t);
                framePool.ReturnByteArray(data);
            }
        }
    }
    /**
     * Consumer thread body: takes frames in order and passes them to native PushData with this
     * instance's context.
     */
    class VideoEncodeRun implements Runnable
    {
        LinkedBlockingQueue<VideoRawFrame> qframe;
        int rotateAngle;
        boolean isExit = false;
        /**
         * Sets the flag and then queues a null-data frame, so a consumer blocked in take wakes up
         * and leaves; frames still queued behind are not pushed.
         */
        public void pushExitMsg()
        {
            isExit = true;
            VideoRawFrame vr = new VideoRawFrame();
            vr.data = null;
            try
            {

                qframe.put(vr);
            }catch (Throwable t)
            {
                YCLog.error(CameraClient.this, t);
            }

        }
        public VideoEncodeRun(LinkedBlockingQueue<VideoRawFrame> qframe,int rotateAngle)
        {
            this.qframe = qframe;
            this.rotateAngle = rotateAngle;
        }

        public void run() {
            while (true) {
                try {
                    VideoRawFrame vr = qframe.take();

                    // The flag is tested after each take, so once it is set the thread stops at
                    // its next frame even if data is valid.
                    if (isExit)
                    {
                        break;
                    }

                    if (null == vr.data) {
                        break;
                    }
                    int result = 0;
                    // GPU frames are already at the config's encode size with rotation 0; raw
                    // frames go at the camera preview size with rotateAngle, whose value was fixed
                    // when this consumer was created.
                    if (mGpuImageRender) {
                        result = PushData(mCameraCtx, vr.data, vr.data.length, vr.pts, mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight, 0,true);
                    }else{
                        result = PushData(mCameraCtx, vr.data, vr.data.length,vr.pts,mPreviewWidth, mPreviewHeight, rotateAngle,false);
                    }
                    if (result != 0) {
                        YCLog.error(CameraClient.this, "Push video data failed!");
                    }

                    // The check against getBufSize keeps a buffer whose length differs from that
                    // value out of the current pool, which happens when framePool was rebuilt for
                    // another preview size.
                    if (framePool.getBufSize() == vr.data.length) {
                        framePool.ReturnByteArray(vr.data);
                    }
                } catch (Throwable t) {
                    YCLog.error(CameraClient.this, t);
                }
            }
        }
    }

    /**
     * Creates the native context with the CPU count. release must be called to hand it to
     * Uninitialize; it is not freed otherwise in this class.
     */
    public CameraClient(Context context, Handler callerThreadHandler) {
        mContext = context;
        mCallerThreadHandler = callerThreadHandler;

        int cpuNum = Runtime.getRuntime().availableProcessors();
        YCLog.debug(this, "CPU number %d", cpuNum);
        mCameraCtx = Initialize(cpuNum);
        YCLog.debug(this, "YCamera created, context %d.", mCameraCtx);
    }

    /**
     * Frees only the native context; the camera, timer and consumer are stopped separately by
     * pauseVideoCapture or by the surface being destroyed.
     */
    public void release() {
        Uninitialize(mCameraCtx);
        YCLog.debug(this, "YCamera released.");
    }

    /**
     * Restarts with the type, size, rate, bitrate and encode mode stored by the last startCamera.
     */
    public void resumeVideoCapture() {
        doStartCamera();
    }

    public void pauseVideoCapture() {

        doStopCamera();
    }

    /**
     * Static, so it is shared by every instance. Some callbacks are posted to the caller handler,
     * while others, such as onPreviewStopped and the not-granted report in startCamera, run
     * directly on the calling thread.
     */
    private static YCCameraStatusListener statusListener = null;
    public static void setStatusListener(YCCameraStatusListener statusListener)
    {
        CameraClient.statusListener = statusListener;
    }
    /**
     * Before the first start this is the requested width; afterwards it is the config's encode
     * width, which is the fitted height when the frame rotation is 90 or 270.
     */
    public int getDstWidth()
    {
        if (null == mVideoConfig)
        {
            return mVideoWidth;
        }
        else
        {
            return mVideoConfig.mEncodeWidth;
        }
    }
    public int getDstHeight()
    {
        if (null == mVideoConfig)
        {
            return mVideoHeight;
        }
        else
        {
            return mVideoConfig.mEncodeHeight;
        }
    }

    /**
     * Double-buffering: the held buffer goes back to the camera and the newly filled one is kept
     * for the timer task. The camera starts with one buffer, so the first call allocates a second
     * one to give back while the first is held.
     */
    public void onPreviewFrame(byte[] data, Camera camera) {

        if (data == null || camera != mCamera)
        {
            return;
        }

        synchronized (mBufPushLock)
        {
            if (null == mPreviewBuf) {
                mPreviewBuf = new byte[mPreviewHeight * mPreviewWidth * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];

            }
            camera.addCallbackBuffer(mPreviewBuf);
            mPreviewBuf = data;
            mPreviewTs = ChannelSession.getTickCountLong();
        }

    }

    public void setCameraDisplayOrientation(int cameraType, Camera camera) {
        int orientation = 0;
        // Uses the first camera whose facing matches; if none matches, the orientation stays 0.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraType) {
                orientation = info.orientation;
                break;
            }
        }
        mRotation = orientation;
        WindowManager windowsMrg = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowsMrg.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Front cameras are mirrored, so the sum is negated. Example: front sensor 270 with
        // display ROTATION_0 gives (270+0)%360 = 270, then (360-270)%360 = 90. Back sensor 90 with
        // ROTATION_90 gives (90-90+360)%360 = 0.
        int result;
        if (cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (orientation - degrees + 360) % 360;
        }
        // Both branches already give 0..359; this keeps the value in range.
        result = (result + 360) % 360;
        mDegrees = degrees;
        mFrameRotation = result;

        YCLog.info(this, "camera type: %d orientation: %d, ui degrees: %d", cameraType, orientation, degrees);
        camera.setDisplayOrientation(result);
    }

    /**
     * Reflects the last setTorch call that did not throw; getTorch asks the camera instead.
     */
    public boolean isTorchOn() {
        return this.mTorchOn;
    }

    /**
     * mIsCameraStarted is true from a successful startCamera until stopCamera; mIsCameraStarting
     * blocks reentry while a start is running.
     */
    final AtomicBoolean mIsCameraStarted = new AtomicBoolean(false);
    final AtomicBoolean mIsCameraStarting = new AtomicBoolean(false);
    public boolean isCameraStarted() {
        return mIsCameraStarted.get();
    }

    private void doStopCamera() {
        stopCamera();
    }

    private void doStartCamera() {
        startCamera(mCameraType, mVideoWidth, mVideoHeight, mFrameRate, mBitRate, mUseHardwareEncode?1:0);
    }

    /**
     * More than one camera is taken to include a back camera; a single camera counts only when the
     * device lacks the front-camera feature. startCamera uses this to tell a refused permission
     * from missing hardware.
     */
    private boolean hasRearCamera()
    {
        if(Camera.getNumberOfCameras()>1)//如果大于1 则肯定存在后置摄像头
        {
            return true;
        }
        else if(Camera.getNumberOfCameras()==1)//判断是否只有一个后置摄像头
        {
            if(!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
            {
                return true;
            }
        }

        return false;
    }
    private void startCamera(int cameraType, int width, int height, int frameRate, int bitRate, int useHardwareEncage) {
        // A call made while another start is in progress returns at once. The finally block
        // clears the flag on every exit of the start that set it.
        if (mIsCameraStarting.getAndSet(true)) {
            return;
        }
        try {
            // The encoder size starts as the requested size; the open methods replace it with
            // CalcFitSize's result for the chosen preview size.
            mCameraType = cameraType;
            mVideoWidth = width;
            mVideoHeight = height;
            mVidEncoderWidth = width;
            mVidEncoderHeight = height;
            mFrameRate = frameRate;

            mBitRate = bitRate;
            mUseHardwareEncode = (useHardwareEncage == 1);
            mEncodeRotation = 0;

            YCLog.info(this, "CameraClient," + "Start camera, type %d width %d height %d framerate %d, rotation %d", mCameraType, mVideoWidth, mVideoHeight, mFrameRate, mFrameRotation);

            // The old timer and consumer are stopped before reopening. The open methods call
            // stopCamera under this same lock, which works because Java monitors are reentrant.
            synchronized (mCameraReleasLock) {
                if (null != mCamera) {
                    mCamera.setPreviewCallback(null);
                }
                if (null != mTim) {
                    mTim.cancel();
                    mPreviewPushTask.cancel();
                    mTim = null;
                }
                if (null != veRun) {
                    veRun.pushExitMsg();
                }


                if (mCameraType == Camera.CameraInfo.CAMERA_FACING_BACK) {


                    openRearCamera();
                    // If the hardware exists but open failed, the failure is reported as a refused
                    // permission and the start ends; the open methods may also have posted their
                    // own failure report.
                    if (mCamera == null) {
    
                        if(hasRearCamera()) {
                            if (null != statusListener) {
                                statusListener.onOpenCameraFailed(YCCameraStatusListener.FailReason.CAMERA_NOT_GRANTED, "Camera not granted");
                            }
                            return;
                        }
                    }

                } else {
                    openFrontCamera();

                    if (mCamera == null) {
     
                        if(hasFrontCamera()) {
                            if (null != statusListener) {
                                statusListener.onOpenCameraFailed(YCCameraStatusListener.FailReason.CAMERA_NOT_GRANTED, "Camera not granted");
                            }
                            return;
                        }
                    }
                }

                // Reached when no camera of the asked facing exists, or one exists but
                // hasRearCamera or hasFrontCamera says otherwise.
                if (mCamera == null) {
                    if (null != statusListener) {
                        statusListener.onOpenCameraFailed(YCCameraStatusListener.FailReason.UNKNOWN, "Camera create failed!");
                    }
                    YCLog.error(this, "Camera create failed!");
                    return;
                }

            }
            // At 90 or 270 both the encode and the preview sizes are swapped, so the config
            // describes upright frames: an encoder size of 640x360 becomes a config of 360x640.
            if(mFrameRotation==90 || mFrameRotation == 270)
            {
                mVideoConfig = new TextureMovieEncoder.VideoConfig(mVidEncoderHeight, mVidEncoderWidth, mPreviewHeight, mPreviewWidth, mFrameRate, mBitRate, mCameraType);
            }else
            {
                mVideoConfig = new TextureMovieEncoder.VideoConfig(mVidEncoderWidth, mVidEncoderHeight, mPreviewWidth, mPreviewHeight, mFrameRate, mBitRate, mCameraType);
            }
            mIsCameraStarted.set(true);
            // Cleared so the timer cannot push a buffer from the previous session; the first
            // onPreviewFrame allocates a new one at the new preview size.
            mPreviewBuf = null;

            // The plain raw path uses a TextureView preview with texture callbacks; GPU or
            // hardware mode uses a SurfaceView preview with holder callbacks. Both pools hold five
            // NV21 frames: at 1280x720 that is 5 * 1,382,400 = 6,912,000 bytes.
            if (!mGpuImageRender && !mUseHardwareEncode)
            {
                final int bufCount = 5;
                framePool = new ByteArrayPool(bufCount, mPreviewHeight * mPreviewWidth * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8);

                mPreview = new YCTexVideoPreview(mContext);
                mPreview.setVideoEncodeSize(new VideoSizeUtils.Size(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight));
                ((YCTexVideoPreview) mPreview).setSurfaceTextureListener(this);
            } else {
                final int bufCount = 5;
                framePool = new ByteArrayPool(bufCount, mPreviewWidth * mPreviewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8);

                mPreview = new YCSurfVideoPreview(mContext, this);
                mPreview.setVideoEncodeSize(new VideoSizeUtils.Size(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight));
                ((YCSurfVideoPreview) mPreview).getHolder().addCallback(this);

            }

            // Capture starts only when this view gets a surface, which TextureView and SurfaceView
            // provide after being attached to a window.
            mCallerThreadHandler.post(new Runnable() {
                public void run() {
                    if (statusListener != null) {
                        statusListener.onPreviewCreated(mPreview);
                    }
                }
            });
        } finally {
            mIsCameraStarting.set(false);
        }

    }

    /**
     * Under the camera lock, in order: reconnect, clear callbacks, stop the preview, detach this
     * object from the preview view so later surface callbacks don't reach it, release the camera,
     * then stop the timer and consumer. The renderer and hardware encoder are released afterwards,
     * outside the camera lock.
     */
    private void stopCamera() {
        synchronized (mCameraReleasLock) {
            if (mCamera == null) {
                return;
            }

            YCLog.info(this, "CameraClient," + "Stop camera");

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                try {
                    mCamera.reconnect();
                } catch (IOException e) {
                    YCLog.error(this,e.getMessage());
                }
            }

            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            if (mPreview instanceof YCSurfVideoPreview) {
                ((YCSurfVideoPreview) mPreview).getHolder().removeCallback(this);
            } else if(mPreview instanceof YCTexVideoPreview)
            {
                ((YCTexVideoPreview) mPreview).setSurfaceTextureListener(null);
            }
            mPreview = null;
            mCamera.release();
            mCamera = null;

            if(null != mTim)
            {
                mTim.cancel();
                mPreviewPushTask.cancel();
                mTim = null;
            }
            if(null != veRun)
            {
                veRun.pushExitMsg();
            }

        }
        // Released under the renderer lock so a timer tick inside getPreviewData finishes first.
        synchronized (mGpuRenderSwitchLock)
        {
            if (offRender!=null){
                offRender.release();
                offRender = null;
            }
            mTextureviewSurfaceTexture = null;
        }
        if(mPureHardEncodeWay!=null)
        {
            mPureHardEncodeWay.release();
            mPureHardEncodeWay = null;
        }
        // Cleared even if the renderer or encoder release above ran with no camera callbacks left;
        // the listener is told directly on this thread.
        mIsCameraStarted.set(false);
        if (statusListener != null)
        {
            statusListener.onPreviewStopped();
        }
    }

    /**
     * The flag is set even when no camera is open, so frames flow as soon as a later start and
     * surface callback produce them; the info and notification are sent only with an open camera
     * and config.
     */
    public void startVideoEncoder() {
        mIsEncoderStarted = true;
        if (mCamera == null) {
            return;
        }
        if (mVideoConfig == null) {
            return;
        }

        PushCameraPreviewInfo(mVideoConfig.mPreviewWidth, mVideoConfig.mPreviewHeight, mFrameRate);
        PushHardwareEncoderVideoInfo(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight, mFrameRate, mBitRate);
        mCallerThreadHandler.post(new Runnable() {
            public void run() {
                if (statusListener != null) {
                    statusListener.onVideoRecordStarted();
                }
            }
        });
    }

    /**
     * The timer keeps running after this; its ticks return at once until startVideoEncoder sets
     * the flag again.
     */
    public void stopVideoEncoder() {

        if (mIsEncoderStarted) {
            mIsEncoderStarted = false;

            mCallerThreadHandler.post(new Runnable() {
                public void run() {
                    if (statusListener != null) {
                        statusListener.onVideoRecordStopped();
                    }
                }
            });
        }
    }

    /**
     * Reads the current flash mode from the camera parameters, so it also sees changes not made
     * through setTorch.
     */
    public boolean getTorch() {
        if (!mCanTorch) {
            return false;
        }

        if (mCamera == null) {
            return false;
        }

        String cur;

        Camera.Parameters params = mCamera.getParameters();

        cur = params.getFlashMode();

        if ("torch".equalsIgnoreCase(cur)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true whenever the camera is open and supports torch, whether or not setParameters
     * threw; mTorchOn changes only when it did not.
     */
    public boolean setTorch(boolean switchOn) {
        if (!mCanTorch) {
            return false;
        }

        if (mCamera == null) {
            return false;
        }

        try {
            Camera.Parameters params = mCamera.getParameters();
            params.setFlashMode(switchOn ? "torch" : "off");
            mCamera.setParameters(params);

            mTorchOn = switchOn;
        } catch (Throwable t) {
            YCLog.error(this, t.getMessage());
        }

        return true;
    }

    /**
     * The hardware path wins when both exist; in raw mode neither exists and the result is null.
     */
    public Bitmap getPreviewScreenshot()
    {
        if(mPureHardEncodeWay!=null){
            return mPureHardEncodeWay.getPreviewScreenshot();
        }else if (offRender!=null){
            return offRender.getPreviewScreenshot();
        }
        return null;
    }

    /**
     * Returns 0 when an encoder object took the rate and -1 when neither exists, as in raw mode.
     */
    private int setTargetBitrate(int bitrateInKbps)
    {
        if(mPureHardEncodeWay!=null){
            mPureHardEncodeWay.setBitrate(bitrateInKbps);
            return 0;
        }else if (offRender!=null) {
            offRender.setBitrate(bitrateInKbps);
            return 0;
        }
        return -1;
    }

    /**
     * The invoke's origin codes map to LeftTop, LeftBottom, RightTop and RightBottom. Any other
     * value keeps LeftTop.
     */
    private int setWaterMark(byte[] rgba32data,int width,int height,int offsetx,int offsety,int origin)
    {
        YCConstant.WaterMarkOrigin waterMarkOrigin = YCConstant.WaterMarkOrigin.LeftTop;
        switch(origin) {
            case MediaInvoke.WaterMarkOrig.OrigLeftTop:
                waterMarkOrigin = YCConstant.WaterMarkOrigin.LeftTop;
                break;
            case MediaInvoke.WaterMarkOrig.OrigLeftBottom:
                waterMarkOrigin = YCConstant.WaterMarkOrigin.LeftBottom;
                break;
            case MediaInvoke.WaterMarkOrig.OrigRightTop:
                waterMarkOrigin = YCConstant.WaterMarkOrigin.RightTop;
                break;
            case MediaInvoke.WaterMarkOrig.OrigRightBottom:
                waterMarkOrigin = YCConstant.WaterMarkOrigin.RightBottom;
                break;
        }

        // Stored so that setCameraST can apply it again when a renderer reports a new texture; it
        // is also applied now to whichever encoder exists.
        mWaterMark = new TextureMovieEncoder.WaterMark();
        mWaterMark.rgba32data = rgba32data;
        mWaterMark.width = width;
        mWaterMark.height = height;
        mWaterMark.offsetx = offsetx;
        mWaterMark.offsety = offsety;
        mWaterMark.origin = waterMarkOrigin;
        if(mPureHardEncodeWay!=null)
        {
            mPureHardEncodeWay.setVideoWaterMark(mWaterMark);
        }else if (offRender!=null){
            offRender.setVideoWaterMark(mWaterMark);
        }
        return 0;
    }
    /**
     * Ignored outside GPU mode; the renderer lock keeps the call from racing a release in
     * stopCamera or switchRender2.
     */
    public void setGPUImageFilter(GPUImageFilter filter)
    {
        if(!mGpuImageRender)
        {
            return ;
        }

        synchronized(mGpuRenderSwitchLock)
        {
            if(offRender != null)
            {
                offRender.setParm(filter,0);
            }
        }

    }
    /**
     * Opens the default camera through Camera.open. If it returns null, getParameters throws and
     * the catch path reports the failure. index 1 is tried first on devices the white list allows,
     * and a failure then retries once with index 0.
     */
    private void openRearCamera() {
        doStopCamera();
        int index = 0;
        if (MaxFrameRateWhiteList.isBackCameraForceMaxFrameRateSupported()) {
            index = 1;
        }
        for (;;index--) {
            try {
                mCamera = Camera.open();

                Camera.Parameters cameraParams = mCamera.getParameters();

                mCanTorch = supportTorch(cameraParams);

                // Target for selectPreferredSize, which scores sizes by the sum of width and
                // height, so 720x1280 and 1280x720 rank the same.
                final int kPrefVideoWidth = 720;
                final int kPrefVideoHeight = 1280;

                Camera.Size preferredSize = selectPreferredSize(cameraParams, kPrefVideoWidth, kPrefVideoHeight);
                mPreviewWidth = preferredSize.width;
                mPreviewHeight = preferredSize.height;
                // The encoder size comes from native CalcFitSize over the chosen preview size and
                // the requested size.
                Size si= CalcFitSize(mPreviewWidth,mPreviewHeight,mVideoWidth,mVideoHeight);
                mVidEncoderWidth = si.width;
                mVidEncoderHeight = si.height;
                cameraParams.setPreviewSize(preferredSize.width, preferredSize.height);
                // preview max fps; index 1 pins the lower bound to the max as well
                int[] maxRange = getMaxFrameRateRange(cameraParams);
                if (null != maxRange)
                {
                    // Example: a best range of [7000, 30000] gives 30000-30000 at index 1 and
                    // 7000-30000 at index 0, in fps times 1000.
                    cameraParams.setPreviewFpsRange(maxRange[index], maxRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                }

                // NV21 matches the 12-bits-per-pixel size used for every callback and pool buffer.
                cameraParams.setPreviewFormat(ImageFormat.NV21);

                List<String> focusModes = cameraParams.getSupportedFocusModes();
                if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && cameraParams.isVideoStabilizationSupported())
                {
                    cameraParams.setVideoStabilization(true);
                }
                mCamera.setParameters(cameraParams);
                // Run after the parameters are applied; it sets mFrameRotation, which startCamera
                // reads next to shape the video config.
                setCameraDisplayOrientation(mCameraType, mCamera);
                YCLog.info(this,"open back camera, width: " + mPreviewWidth + ", height: " + mPreviewHeight + ", framerate: " + mFrameRate);

                break;

            } catch (Exception e) {
                YCLog.error(this,e.getMessage());
                doStopCamera();
                // Only a first attempt at index 1 is retried; the loop's decrement moves it to
                // index 0, the range's own minimum.
                if (index == 1) {
                    YCLog.info(this, "cannot use max preview fps");
                    continue;
                }

                mCallerThreadHandler.post(new Runnable() {
                    public void run() {
                        if (statusListener != null) {
                            statusListener.onOpenCameraFailed(YCCameraStatusListener.FailReason.UNKNOWN, e == null ? "maybe setParameters failed" : e.getMessage());
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Finds the first front-facing camera by index through reflection and opens it, then sets
     * size, fps, format, focus and stabilization as openRearCamera does. A failure with the forced
     * max rate retries once at index 0.
     */
    private void openFrontCamera() {
        doStopCamera();
        if (!hasFrontCamera()) {
            YCLog.error(this, "Open front camera failed, camera is not found!");
            mCallerThreadHandler.post(new Runnable() {
                public void run() {
                    if (statusListener != null) {
                        statusListener.onOpenCameraFailed(YCCameraStatusListener.FailReason.NO_FRONT_CAMERA, "No Front Camera");
                    }
                }
            });
            return;
        }

        int index = 0;
        if (MaxFrameRateWhiteList.isFrontCameraForceMaxFrameRateSupported()) {
            index = 1;
        }
        for (;;index--)
        {
            try {
                Class<?> cls = Class.forName("android.hardware.Camera");

                if (cls == null) {
                    YCLog.error(this,"Open front camera failed, camera class is not found!");
                } else {
                    Class<?> clsCameraInfo = Class.forName("android.hardware.Camera$CameraInfo");
                    if (clsCameraInfo == null) {
                        YCLog.error(this, "Open front camera failed, camera info class is not found!");
                    } else {
                        Method mtdGetCameraInfo = cls.getMethod("getCameraInfo", int.class, clsCameraInfo);
                        if (mtdGetCameraInfo != null) {
                            Object cameraInfo = clsCameraInfo.newInstance();
                            Field fieldFacing = cameraInfo.getClass().getField("facing");
                            // -1 stays when no camera reports front facing; the loop then ends
                            // without opening and startCamera reports the failure.
                            int cameraIdx = -1;
                            int cnt = getCameraCount();
                            for (int i = 0; i < cnt; i++) {
                                mtdGetCameraInfo.invoke(null, i, cameraInfo);
                                int facing = fieldFacing.getInt(cameraInfo);
                                if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                    cameraIdx = i;
                                    break;
                                }
                            }

                            if (cameraIdx == -1) {
                                YCLog.error(this, "Front camera is not found!");
                                break;
                            }

                            Method mtdOpen = cls.getMethod("open", int.class);

                            if (mtdOpen == null) {
                                YCLog.error(this, "Open front camera failed, open method is not found!");
                                break;
                            }

                            // Opens by index, so the front camera is taken even where
                            // Camera.open() would pick the back one.
                            mCamera = (Camera) mtdOpen.invoke(null, cameraIdx);
                            Camera.Parameters cameraParams = mCamera.getParameters();

                            mCanTorch = supportTorch(cameraParams);

                            final int kPrefVideoWidth = 720;
                            final int kPrefVideoHeight = 1280;

                            Camera.Size preferredSize = selectPreferredSize(cameraParams, kPrefVideoWidth, kPrefVideoHeight);
                            mPreviewWidth = preferredSize.width;
                            mPreviewHeight = preferredSize.height;
                            Size si= CalcFitSize(mPreviewWidth,mPreviewHeight,mVideoWidth,mVideoHeight);
                            mVidEncoderWidth = si.width;
                            mVidEncoderHeight = si.height;
                            cameraParams.setPreviewSize(preferredSize.width, preferredSize.height);
                            // preview max fps; index 1 pins the lower bound to the max as well
                            int[] maxRange = getMaxFrameRateRange(cameraParams);
                            if (null != maxRange)
                            {
                                cameraParams.setPreviewFpsRange(maxRange[index], maxRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                            }

                            cameraParams.setPreviewFormat(ImageFormat.NV21);

                            List<String> focusModes = cameraParams.getSupportedFocusModes();
                            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                cameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && cameraParams.isVideoStabilizationSupported()) {
                                cameraParams.setVideoStabilization(true);
                            }

                            mCamera.setParameters(cameraParams);

                            setCameraDisplayOrientation(mCameraType, mCamera);

                            YCLog.info(this, "open front camera, width: " + mPreviewWidth + ", height: " + mPreviewHeight + ", framerate: " + mFrameRate);
                            break;
                        }

                        YCLog.error(this, "Open front camera failed, getCameraInfo method is not found!");
                    }
                }
            }
            catch (Exception e) {
                if (e != null) {
                    YCLog.error(this, e.getMessage() );
                }
                // Releases any partly configured camera before the retry or the failure report.
                doStopCamera();
                if (index == 1) {
                    YCLog.info(this, "cannot use max preview fps");
                    continue;
                }
                mCallerThreadHandler.post(new Runnable() {
                    public void run() {
                        if (statusListener != null) {
                            statusListener.onOpenCameraFailed(YCCameraStatusListener.FailReason.UNKNOWN, e == null ? "maybe setParameters failed" : e.getMessage());
                        }
                    }
                });
                break;
            }
            // Reached only when a reflection lookup above returned null; the loop ends without a
            // camera.
            break;
        }
    }

    /**
     * With no camera open the zoom getters return 0 or false instead of touching parameters.
     */
    public int getZoom()
    {
        if (mCamera == null)
        {
            return 0;
        }

        return mCamera.getParameters().getZoom();
    }

    public int getMaxZoom()
    {
        if (mCamera == null)
        {
            return 0;
        }

        return mCamera.getParameters().getMaxZoom();
    }
    public boolean isZoomSupported()
    {
        if (mCamera == null)
        {
            return false;
        }

        return mCamera.getParameters().isZoomSupported();
    }

    /**
     * Errors from setParameters, such as a zoom outside the supported range, are logged and the
     * call returns without retrying.
     */
    public void setZoom(int value)
    {
        if (mCamera == null)
        {
            return;
        }

        try
        {
            Camera.Parameters params = mCamera.getParameters();
            params.setZoom(value);
            mCamera.setParameters(params);
        }

        catch (Throwable t)
        {
            YCLog.error(this, t);
        }
    }

    /**
     * Logs every supported size, then scores each one by how its width plus height compares with
     * the preferred sum; an empty list leaves the result null.
     */
    public static Camera.Size selectPreferredSize(Camera.Parameters params, int preferWidth, int preferHeight) {
        List<Camera.Size> cameraSizeList = params.getSupportedPreviewSizes();

        Camera.Size result = null;

        int size = cameraSizeList.size();
        for (int i = 0; i < size; i++) {
            Camera.Size preferredSize = cameraSizeList.get(i);
            YCLog.info("CameraClient", "camera preview size: " +
                    preferredSize.width + "x" + preferredSize.height);
        }

        double ar = 10;

        int sz = -10000;

        double preferAR = preferWidth * 1.0d / preferHeight;//偏好的宽高比

        for (Camera.Size previewSize : cameraSizeList) {
            double tmpar = previewSize.width * 1.0d / previewSize.height;

            // At or above the preferred sum the score is 10000 minus the excess; below it, the
            // score is the negative shortfall. For 720x1280 (sum 2000): 1280x720 scores 10000,
            // 1920x1080 scores 10000-1000 = 9000, 640x480 scores -880.
            int tmpsz = previewSize.width - preferWidth + previewSize.height - preferHeight;
            if (tmpsz >= 0) {
                tmpsz = 10000 - tmpsz;
            }

            if (Math.abs(ar - Math.abs(preferAR - tmpar)) < 0.1 && tmpsz > -100 && tmpsz > sz) {
                ar = Math.abs(preferAR - tmpar);
                sz = tmpsz;
                result = previewSize;
            }

        }

        // Fallback with no aspect-ratio test: the highest score wins, so the smallest size at or
        // above the preferred sum, or else the largest size below it. In the example above
        // 1280x720 is chosen.
        if (result == null) {
            for (Camera.Size previewSize : cameraSizeList) {
                double tmpar = previewSize.width * 1.0d / previewSize.height;

                int tmpsz = previewSize.width - preferWidth + previewSize.height - preferHeight;
                if (tmpsz >= 0) {
                    tmpsz = 10000 - tmpsz;
                }

                if (tmpsz > sz) {
                    ar = Math.abs(preferAR - tmpar);
                    sz = tmpsz;
                    result = previewSize;
                }
            }
        }

        return result;
    }

    /**
     * Sorts the supported rates from high to low in place and picks the lowest one at or above 10.
     * Example: [30, 20, 15, 7] gives 15; if every rate is below 10, index 0 stays and the highest
     * rate is returned.
     */
    private int selectPreferredFrameRate(Camera.Parameters params) {
        List<Integer> frameRateList = params.getSupportedPreviewFrameRates();

        Comparator<Integer> cmp = new Comparator<Integer>()
        {
            public int compare(Integer lhs, Integer rhs)
            {
                return rhs - lhs;
            }
        };

        Collections.sort(frameRateList, cmp);

        int n = Integer.MAX_VALUE;
        int idx = 0;
        int cnt = frameRateList.size();
        for (int i = 0; i < cnt; i++) {
            int v = frameRateList.get(i);

            if (v < kPreferFrameRate) {
                break;
            }

            int d = v - kPreferFrameRate;

            if (d < n) {
                n = d;
                idx = i;
            }
        }

        return frameRateList.get(idx);
    }

    /**
     * A null list means the camera reports no flash; otherwise any mode whose name contains
     * "torch" enables torch control.
     */
    private boolean supportTorch(Camera.Parameters params) {
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes == null) {
            return false;
        }

        int cnt = flashModes.size();
        for (int i = 0; i < cnt; i++) {
            String flashMode = flashModes.get(i);
            if (flashMode.contains("torch")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts cameras through reflection; any failure yields 0, which makes hasFrontCamera false.
     */
    private int getCameraCount() {
        int cnt = 0;

        try {
            Class<?> cls = Class.forName("android.hardware.Camera");
            Method mtd = cls.getMethod("getNumberOfCameras");
            if (mtd != null) {
                cnt = (Integer) mtd.invoke(null, (Object[]) null);
            }
        } catch (Exception e) {
            YCLog.error(this, e.getMessage());
        }

        return cnt;
    }

    /**
     * Picks the range with the highest maximum, breaking ties by the lowest minimum; an empty list
     * gives null. Example: [15000,15000], [7000,30000], [30000,30000] gives [7000,30000].
     */
    private static int[] getMaxFrameRateRange(Camera.Parameters params)
    {
        final int minIndex = Camera.Parameters.PREVIEW_FPS_MIN_INDEX;
        final int maxIndex = Camera.Parameters.PREVIEW_FPS_MAX_INDEX;
        List<int[]> listFpsRange = params.getSupportedPreviewFpsRange();

        int[] maxRange = null;

        for (int[] range : listFpsRange)
        {
            if (null == maxRange)
            {
                maxRange = range;
            }
            else if (range[maxIndex] > maxRange[maxIndex])
            {
                maxRange = range;
            }
            else if (range[maxIndex] == maxRange[maxIndex])
            {
                if (range[minIndex] < maxRange[minIndex])
                {
                    maxRange = range;
                }
            }
        }

        return maxRange;
    }
    /**
     * Maps the display orientation to the rotation for raw frames. A front camera swaps the angles
     * because of mirroring (90 to 270, 270 to 90), a back camera keeps them, and 0 or 180 both
     * give 0.
     */
    private void setRotateAngle()
    {
        if(mFrameRotation==90 || mFrameRotation == 270)
        {
            if(mFrameRotation==90)
            {
                if(mCameraType==Camera.CameraInfo.CAMERA_FACING_FRONT)
                {
                    mRotateAngle = 270;
                }else
                {
                    mRotateAngle = 90;
                }
            }else
            {
                if(mCameraType==Camera.CameraInfo.CAMERA_FACING_FRONT)
                {
                    mRotateAngle = 90;
                }else
                {
                    mRotateAngle = 270;
                }
            }
        } else {
            mRotateAngle = 0;
        }
    }
    /**
     * The codec header goes to the native side with zero timestamps and the last flag at 1;
     * ordinary frames below pass 0.
     */
    public void OnEncodedHeaderAvailable(ByteBuffer buffer, int offset, int length)
    {
        PushEncodedData(mCameraCtx, buffer, offset, length, 0, 0, 1);
    }

    public void OnEncodedDataAvailable(ByteBuffer buffer, int offset, int length, long timestampInMs, long compositionTsInMs)
    {
        PushEncodedData(mCameraCtx, buffer, offset, length, timestampInMs, compositionTsInMs, 0);
    }

    /**
     * The renderer reports its own texture here, and the camera preview is moved onto it.
     */
    public void OnPreviewTextureAvailable(SurfaceTexture surfaceTexture)
    {
        setCameraST(surfaceTexture);
    }

    /**
     * Guards every use of the static camera across the caller thread, the handler thread and the
     * surface callbacks.
     */
    final Object mCameraReleasLock = new Object();
    /**
     * SurfaceView counterpart of onSurfaceTextureAvailable. In GPU mode the renderer gets the
     * config's sizes, already swapped for rotation, so it is given rotation 0 rather than
     * mRotation.
     */
    public void surfaceCreated(SurfaceHolder holder) {

        YCLog.info(this, "CameraClient::surfaceCreated");

        try
        {
            setRotateAngle();
            sqframe = new LinkedBlockingQueue<VideoRawFrame>();
            veRun = new VideoEncodeRun(sqframe,mRotateAngle);
            Thread tv = new Thread(veRun);

            // A fixed 180x320 is used until surfaceChanged reports the real size and updates these
            // fields.
            mSurfaceWidth=180;
            mSurfaceHeight=320;

            if (!mGpuImageRender)
            {
                if(mUseHardwareEncode)
                {
                    mPreview.setPicSize(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight,mVideoConfig.mPreviewWidth,mVideoConfig.mPreviewHeight);
                    mPureHardEncodeWay = new PureHardEncodeWay(holder.getSurface(), mSurfaceWidth, mSurfaceHeight, this, mVideoConfig, mEncodeRotation);


                }else
                {
                    mPreview.setPicSize(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight,mVideoConfig.mPreviewWidth,mVideoConfig.mPreviewHeight);
                    synchronized (mCameraReleasLock)
                    {
                        if (mCamera!=null){
                            // Raw mode draws into the holder itself and feeds callback buffers as
                            // the texture path does.
                            mCamera.setPreviewDisplay(holder);
                            mCamera.startPreview();
                            mCamera.setPreviewCallbackWithBuffer(this);
                            mCamera.addCallbackBuffer(new byte[mPreviewHeight * mPreviewWidth * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
                        }
                    }

                }

            }else{
                synchronized(mGpuRenderSwitchLock)
                {
                    if (offRender==null && mCamera != null){
                        offRender = new DoublescreenRender(mCallerThreadHandler,this,mDegrees,this,mVideoConfig,mUseHardwareEncode, mEncodeRotation);
                        offRender.setPrevPicSize(mVideoConfig.mPreviewWidth,mVideoConfig.mPreviewHeight);
                        offRender.setOutPicParm(mVideoConfig.mEncodeWidth,mVideoConfig.mEncodeHeight,mCameraType==Camera.CameraInfo.CAMERA_FACING_FRONT,0);
                        mPreview.setPicSize(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight,mVideoConfig.mPreviewWidth,mVideoConfig.mPreviewHeight);
                        offRender.handleSurfaceAvailable(holder.getSurface(),mSurfaceWidth,mSurfaceHeight);
                    }
                }
            }

            mTim = new Timer();
            mPreviewPushTask = new PreviewPushTask();
            mTim.schedule(mPreviewPushTask, 0, (long) (1000.0 / mFrameRate));
            tv.start();

            mCallerThreadHandler.post(new Runnable() {
                public void run() {
                    if (statusListener != null)
                    {
                        statusListener.onPreviewStartSuccess();
                    }
                }});
        }
        catch (Exception ex) {
            YCLog.error(this,ex.getMessage());
            mCallerThreadHandler.post(new Runnable() {
                public void run() {
                    if (statusListener != null)
                    {
                        statusListener.onPreviewStartFailed();
                    }
                }});
        }

    }

    /**
     * The size goes to the preview view and to whichever encoders exist before the view rescales.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        YCLog.info(this, "CameraClient::surfaceChanged: " + "format:" + format + ", width:" + width + ", heigh:" + height);

        mPreview.setSurfaceSize(width, height);
        if(mPureHardEncodeWay!=null){
            mPureHardEncodeWay.OnPreviewSizeChanged(width, height, mPreview.getScaleMode());
        }
        if (offRender!=null)
        {
            offRender.OnPreviewSizeChanged(width, height,mPreview.getScaleMode());
        }
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        mPreview.adjustScale();
    }

    /**
     * The surface is going away, so capture stops entirely; a new surfaceCreated needs a new
     * startCamera to have a camera.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        YCLog.info(this, "CameraClient::surfaceDestroyed");

        doStopCamera();
    }


    private native long Initialize(int cpuCount);
    private native int Uninitialize(long context);
    /**
     * isGpuImage tells the native side whether data is a renderer readback at encode size or a raw
     * NV21 preview frame that still needs rotateAngle.
     */
    private native int PushData(long context, byte[] data, int length, long timestampInMs, int previewWidth, int previewHeigt, int rotateAngle, boolean isGpuImage);
    /**
     * isSyncFrame is 1 for the codec header and 0 for ordinary encoded frames in the shown
     * callers.
     */
    private native int PushEncodedData(long context, ByteBuffer buff, int offset, int length, long timestampInMs, long compositionTimestampInMs, int isSyncFrame);
    /**
     * Two or more cameras are taken to include a front camera; a reflection failure in
     * getCameraCount counts as none.
     */
    private boolean hasFrontCamera() {
        return getCameraCount() >= 2;
    }
    public static native Size CalcFitSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight);
    /**
     * Width and height pair returned by native CalcFitSize and read by the open methods as the
     * encoder size.
     */
    public static class Size {
        public int width;
        public int height;
        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
