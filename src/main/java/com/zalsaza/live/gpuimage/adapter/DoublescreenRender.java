/*
 * Runs a dedicated GL thread that pulls camera frames from a SurfaceTexture and runs them through
 * a GPUImage filter into an offscreen-sized texture. Each frame is drawn, letterboxed, into a
 * preview window and can also be handed to a texture-based hardware encoder or read back and
 * converted to YUV for a software path. Public methods on the caller thread post messages to
 * RenderHandler, which runs them on the render thread's Looper, and mThreadReady gates every call
 * that needs the thread. The thread starts when the first preview surface arrives, so
 * setPrevPicSize and setOutPicParm must run before that. release posts a shutdown and waits for
 * the thread to tear down its GL state.
 */
package com.zalsaza.live.gpuimage.adapter;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.zalsaza.live.ChannelSession;
import com.zalsaza.live.YCConstant;
import com.zalsaza.live.gles.EglCore;
import com.zalsaza.live.gles.GlUtil;
import com.zalsaza.live.gles.OffscreenSurface;
import com.zalsaza.live.gles.WindowSurface;
import com.zalsaza.live.utils.FpsCounter;
import com.zalsaza.live.utils.VideoSizeUtils;
import com.zalsaza.live.utils.YCLog;
import com.zalsaza.live.video.CameraClient;
import com.zalsaza.live.video.PureHardEncodeWay;
import com.zalsaza.live.video.TextureMovieEncoder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

import yc.co.cyberagent.android.gpuimage.GPUImageFilter;
import yc.co.cyberagent.android.gpuimage.Rotation;

public class DoublescreenRender {
    private final static String TAG = "OffscreenRender";
    /**
     * Weak so this renderer does not keep the camera client alive; each use checks for null.
     */
    private WeakReference<CameraClient> mWeakHost;
    /**
     * Default output size; pixelBuf and the YUV buffer are sized from these when the surface
     * arrives, so a later change does not resize them.
     */
    private  int mOutWitdh = 480;
    private  int mOutHeight = 320;
    private  RenderThread mRenderThread = null;
    private  int mPreviewWitdh;
    private  int mPreviewHeight;
    private Handler mCallerThreadHandler;

    /**
     * Kept here so a filter set before the thread starts is the one createRender uses.
     */
    private  GPUImageFilter mCurFilter = new GPUImageFilter();
    private int mCalibrate;
    private int mDegrees;
    private Rotation mRotation = Rotation.NORMAL;
    private boolean mIsFrontCam;

    private int mEncodeRotation = 0;
    FpsCounter mFpsCounter = new FpsCounter();
    boolean mUseHardwareEncode = false;
    TextureMovieEncoder.VideoConfig mVideoConfig;
    PureHardEncodeWay.OnHardEncodeWaySyncListener mListener = null;

    public DoublescreenRender(Handler h,
                              CameraClient host,
                              int degree, PureHardEncodeWay.OnHardEncodeWaySyncListener listener,
                              TextureMovieEncoder.VideoConfig vc,
                              boolean useHardwareEncode,
                              int encodeRotation) {
        mCallerThreadHandler = h;
        mWeakHost = new WeakReference<CameraClient>(host);
        mDegrees = degree;
        mUseHardwareEncode = useHardwareEncode;
        mVideoConfig = vc;
        mListener= listener;
        mEncodeRotation = encodeRotation;
    }

    /**
     * Packs the watermark into a WaterMark object and posts it, so the encoder is only touched on
     * the render thread; returns false before the thread is started or after release.
     */
    public boolean setVideoWaterMarkRGBA32WithOrigin(byte[]data, int width, int height, int offsetx, int offsety, YCConstant.WaterMarkOrigin origin) {
        if (mThreadReady.get() == false) {
            return false;
        }
        TextureMovieEncoder.WaterMark wm = new TextureMovieEncoder.WaterMark();
        wm.height = height;
        wm.width = width;
        wm.rgba32data= data;
        wm.offsetx = offsetx;
        wm.offsety = offsety;
        wm.origin = origin;
        mRenderThread.getHandler().sendMessage(mRenderThread.getHandler().obtainMessage(RenderHandler.MSG_SET_WATERMARK, wm));
        return true;
    }

    public boolean setVideoWaterMark(TextureMovieEncoder.WaterMark wm) {
        if (mThreadReady.get() == false) {
            return false;
        }
        mRenderThread.getHandler().sendMessage(mRenderThread.getHandler().obtainMessage(RenderHandler.MSG_SET_WATERMARK, wm));
        return true;
    }

    /**
     * The bitrate travels in arg1 of the message and reaches the encoder's handleSetBitrate on the
     * render thread.
     */
    public boolean setBitrate(int bitrateInKbps){
        if (mThreadReady.get() == false) {
            return false;
        }
        mRenderThread.getHandler().sendMessage(mRenderThread.getHandler().obtainMessage(RenderHandler.MSG_DYNAMIC_BITRATE, bitrateInKbps, 0, null));
        return true;
    }

    /**
     * Lock the caller waits on and the render thread notifies once a screenshot bitmap is written.
     */
    private final Object mScreenShotLock = new Object();
    private AtomicBoolean mIsNeedScreenShot = new AtomicBoolean(false);
    private Bitmap mScreenShot;

    /**
     * Raises the flag that the next frameAvailable checks, then blocks up to 2000 ms. Whatever
     * mScreenShot holds when the wait ends is returned, which is the previous capture (or null) if
     * no frame is drawn in time.
     */
    public Bitmap  getPreviewScreenshot(){
        if (mThreadReady.get() == false){
            return mScreenShot;
        }

        mIsNeedScreenShot.set(true);
        synchronized (mScreenShotLock){
            try{
                mScreenShotLock.wait(2000);
            }catch (Throwable e){
                YCLog.error(this, e.getMessage());
            }
        }
        return mScreenShot;
    }

    /**
     * The thread is started first so that getHandler is not null when the surface message is
     * posted.
     */
    public void handleSurfaceTextureAvailable(SurfaceTexture sf, int width, int height) {
        startRenderThread();
        mRenderThread.getHandler().handleSurfaceTextureAvailable(sf, width, height);
    }

    public void handleSurfaceAvailable(Surface sf, int width, int height){
        startRenderThread();
        mRenderThread.getHandler().handleSurfaceAvailable(sf, width, height);
    }

    /**
     * Copies the latest YUV frame only on the software-encode path; false means the thread is not
     * running, no frame is ready, or data is too small.
     */
    public  boolean getPreviewData(byte[]data){
        if (mThreadReady.get()) {
            return mRenderThread.getPreviewData(data);
        }else {
            return false;
        }
    }

    /**
     * Posts a request to encode the most recently filtered frame; the render thread drops it if
     * that frame was already encoded.
     */
    public boolean encodeFrame(){
        if (mThreadReady.get() == false) {
            return false;
        }
        mRenderThread.getHandler().sendMessage(mRenderThread.getHandler().obtainMessage(RenderHandler.MSG_ENCODE_FRAME));
        return true;
    }

    /**
     * waitUntilReady blocks until run() has created the handler, EGL context and encoder, so the
     * flag is only raised once messages can be posted.
     */
    private void startRenderThread(){
        //only start once
        if (mThreadReady.get() == false){
            mRenderThread = new RenderThread();
            mRenderThread.setName("Offscreen render");
            mRenderThread.start();
            mRenderThread.waitUntilReady();
            mThreadReady.set(true);
        }
    }

    /**
     * Passes the render thread's camera SurfaceTexture to the host so the camera streams into it;
     * if the host was collected, frames never arrive.
     */
    public  void onGPUTextureSurfaceAvaliable(SurfaceTexture sf) {
        CameraClient host =mWeakHost.get();
        if (host == null) {
            Log.d(TAG, "##################");
            return;
        }
        host.setCameraST(sf);
    }


    /**
     * A null filter is ignored; otherwise the filter is stored even before the thread exists, and
     * once it is running it is forwarded by message.
     */
    public void setParm(GPUImageFilter filter, int value) {
        if (filter == null) {
            return;
        }
        mCurFilter = filter;
        if (mThreadReady.get()) {
            mRenderThread.getHandler().setParm(mCurFilter, value);
        }
    }


    /**
     * Fits the encode size into the new preview size with the given scale mode; the resulting
     * rectangle becomes the preview viewport, so bars outside it are cleared to black. Until this
     * runs after start, the viewport fields stay 0.
     */
    public void OnPreviewSizeChanged(int previewWidth, int previewHeight, YCConstant.ScaleMode scaleMode) {
        if (mThreadReady.get()) {
            mRenderThread.surfaceWidth = previewWidth;
            mRenderThread.surfaceHeight = previewHeight;
            VideoSizeUtils.Size si = VideoSizeUtils.CalcFitSize(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight, previewWidth,
                    previewHeight, scaleMode);
            mRenderThread.mViewX = si.x;
            mRenderThread.mViewY = si.y;
            mRenderThread.mViewWidth = si.width;
            mRenderThread.mViewHeight = si.height;
        }
    }

    public void setPrevPicSize(int width, int height) {
        mPreviewWitdh = width;
        mPreviewHeight = height;
    }

    /**
     * Example: front camera, rot 90 and mDegrees 90 give (90+90)%360 = 180, then (360-180)%360 =
     * 180, then (180+270)%360 = 90, so mCalibrate = 270. Back camera, rot 90 and mDegrees 270 give
     * 90-270 = -180, (-180+360)%360 = 180, and likewise 90.
     */
    public void setOutPicParm(int width, int height, boolean forntCam, int rot) {
        mOutWitdh = width;
        mOutHeight = height;
        mIsFrontCam = forntCam;
        int degree=0;
        if (mIsFrontCam) {
            degree= (rot+mDegrees)%360;
            degree=(360-degree)%360;
        } else {
            degree = rot-mDegrees;
            degree=(degree+360)%360;
        }
        degree = (degree + 270) % 360;
        mCalibrate = 360 - degree;
        mRotation = Rotation.fromInt(degree);
        if ( mDegrees == 0) {
            mRotation = Rotation.NORMAL;
        }
        mRotation = Rotation.NORMAL;
    }

    /**
     * Dereferences mRenderThread, so it must only be called after a surface has started the
     * thread.
     */
    public void startRecored(int enable, File file) {
        mRenderThread.getHandler().startRecord(enable, file);
    }

    /**
     * Pending messages are removed first so queued frames are not drawn during teardown, and the
     * flag is cleared so the public methods return false from now on.
     */
    public void release() {
        YCLog.info(this, "releaseOrder DoublescreenRender.release timestamp = " + System.currentTimeMillis() +  ", threadId = " + Thread.currentThread().getId());
        mCallerThreadHandler = null;
        if (mThreadReady.get() == false){
            return;
        }
        mRenderThread.getHandler().removeCallbacksAndMessages(null);
        mThreadReady.set(false);
        // The shutdown is posted while holding mReleaseNotify, and run() needs that lock to
        // notify, so the notify cannot fire before wait starts. The wait gives up after 500 ms.
        synchronized (mReleaseNotify) {
            try {
                mRenderThread.getHandler().sendShutdown();
                mReleaseNotify.wait(500);       // time-out == 500ms
            }catch (Throwable e){
                YCLog.error(this,"mReleaseNotify.wait error");
            }
        }
    }

   private  AtomicBoolean mThreadReady = new AtomicBoolean(false);

    /**
     * Native conversion of an RGBA frame of w by h into outputdata, which the caller sizes at
     * w*h*3/2 bytes.
     */
    public static native void RBGAtoYUV(byte[] a, int w, int h, byte[] outputdata);

    final Object mReleaseNotify = new Object();
    /**
     * Owns every GL object and does all drawing and encoding; fields without locks are meant to be
     * used only from this thread. It is also the camera texture's frame listener, which only posts
     * MSG_DO_FRAME.
     */
    private  class RenderThread extends Thread implements SurfaceTexture.OnFrameAvailableListener {
        private volatile RenderHandler mHandler;
        private Object mStartLock = new Object();
        private boolean mReady = false;
        private SurfaceTexture mCameraTexture = null;
        private SurfaceTexture mTextureViewSurfaceTexture;
        private EglCore mEglCore;
        private RectSpirit2d mFullScreen;
        private GPUImageRendererWraper mRender;
        private OffscreenSurface mOffscreenSurface;
        private WindowSurface mPreviewTextureWindow;
        private int mCameraTextureID;
        private boolean mIsFilteredTextureDirty = true;

        public  TextureMovieEncoder mMovieEncoder = new TextureMovieEncoder();
        /**
         * The front camera is rotated 180 degrees; the back camera passes true in the last
         * argument with no rotation.
         */
        public void createRender( int textureID){
            mRender = new GPUImageRendererWraper(mCurFilter, textureID);
            if (mIsFrontCam) {
                mRender.setRotation(Rotation.ROTATION_180, false, false);
            } else {
                mRender.setRotation(Rotation.NORMAL, false, true);
            }
        }
        /**
         * The 4x4 identity matrix in column-major order; mTransform is built from it in run().
         */
        final float[] mSrcTransform =
                {
                        1.0f, 0.0f,
                        0.0f, 0.0f,
                        0.0f, 1.0f,
                        0.0f, 0.0f,
                        0.0f, 0.0f,
                        1.0f, 0.0f,
                        0.0f, 0.0f,
                        0.0f, 1.0f
                };
        /**
         * Texture transform handed to the encoder with each frame. It only changes away from
         * identity in run() on the hardware-encode path.
         */
        final float[] mTransform =
                {
                        1.0f, 0.0f,
                        0.0f, 0.0f,
                        0.0f, 1.0f,
                        0.0f, 0.0f,
                        0.0f, 0.0f,
                        1.0f, 0.0f,
                        0.0f, 0.0f,
                        0.0f, 1.0f
                };


        @Override
        public void run() {
            // The Looper must exist before RenderHandler is created so the handler binds to this
            // thread.
            Looper.prepare();
            mHandler = new RenderHandler(this);
            mEglCore = new EglCore(null, 0);
            boolean isPortarit = mEncodeRotation == 90 || mEncodeRotation == 270;

            if (mUseHardwareEncode) {
                // Rotating 180 about z and then about y and translating by (0,-1) maps texture
                // (s,t) to (s,1-t), a vertical flip: t=0 becomes 1 and t=1 becomes 0.
                Matrix.rotateM(mTransform, 0, mSrcTransform, 0, 180,0,0,1);
                Matrix.rotateM(mTransform, 0, 180, 0 ,1 ,0);
                Matrix.translateM(mTransform, 0, 0, -1, 0);
                //init moviencoder;
                if(isPortarit == false){
                    // For 180 the added rotation and translation turn the flip into (1-s, t), a
                    // horizontal mirror.
                    if (mEncodeRotation == 180) {
                        Matrix.rotateM(mTransform, 0, mEncodeRotation, 0, 0, 1);
                        Matrix.translateM(mTransform, 0, -1, -1, 0);
                    }
                    mMovieEncoder.handleStartRecording(mEglCore, mVideoConfig, mListener);
                }else {
                    // For 90 the result maps (s,t) to (1-t, 1-s); for 270 it maps (s,t) to (t, s),
                    // so coordinates stay inside 0..1.
                    Matrix.rotateM(mTransform, 0, mEncodeRotation, 0, 0, 1);
                    if (mEncodeRotation == 90) {
                        Matrix.translateM(mTransform, 0, 0, -1, 0);
                    } else {
                        Matrix.translateM(mTransform, 0, -1, 0, 0);
                    }
                    // portrait encoding swaps the encode width and height
                    TextureMovieEncoder.VideoConfig encodeConfig = new TextureMovieEncoder.VideoConfig(mVideoConfig.mEncodeHeight,
                            mVideoConfig.mEncodeWidth,
                            mVideoConfig.mPreviewWidth, mVideoConfig.mPreviewHeight,
                            mVideoConfig.mFrameRate,
                            mVideoConfig.mBitRate,
                            mVideoConfig.mCameraFacing);
                    mMovieEncoder.handleStartRecording(mEglCore, encodeConfig, mListener);
                }
            }


            // The encoder is started before this signal, so no message can reach a frame handler
            // before the encoder exists.
            synchronized (mStartLock) {
                mReady = true;
                mStartLock.notify();
            }

            // Blocks until shutdown() quits the looper; everything after it is teardown on this
            // same thread, where the EGL context lives.
            try {
                Looper.loop();
            }catch (Throwable t){
                YCLog.error(this, "thread killed");
            }
            Log.d(TAG, "looper quit");

            // Teardown order: stop the encoder, free GL objects, then release the EGL context they
            // were created on.
            if (mUseHardwareEncode) {
                mMovieEncoder.handleStopRecording();
            }
            releaseGl();
            mEglCore.release();

            synchronized (mStartLock) {
                mReady = false;
            }
            // Wakes release(), which waits on this lock for at most 500 ms.
            synchronized (mReleaseNotify) {
                mReleaseNotify.notifyAll();  //finish the waitting when release the resource
            }
        }

        /**
         * The loop guards against spurious wakeups; interrupts are ignored so the caller always
         * sees a fully started thread.
         */
        public void waitUntilReady() {
            synchronized (mStartLock) {
                while (mReady == false) {
                    try {
                        mStartLock.wait();
                    } catch (InterruptedException ie) { }
                }
            }
        }


        /**
         * mShutdown makes the frame, parameter and encode handlers return at once for any message
         * still queued before the loop exits.
         */
        private void shutdown(){
            Log.d(TAG, "shutdown");
            mShutdown = true;
            Looper.myLooper().quit();
        }


        private Object mPreviewDataLock = new Object();
        private ByteBuffer mYUVBuffer;
        private boolean mRecodeDataUpdate = false;

        /**
         * mRecodeDataUpdate is a one-slot handshake: frameAvailable converts a new frame only
         * after this method has taken the previous one, so frames drawn in between are never
         * converted.
         */
        public boolean getPreviewData(byte[]data) {
            boolean res = false;
            try {
                synchronized (mPreviewDataLock) {
                    if (mYUVBuffer == null) return false;
                    if (mRecodeDataUpdate) {
                        if (data.length >= mYUVBuffer.array().length) {
                            System.arraycopy(mYUVBuffer.array(), 0, data, 0, mYUVBuffer.array().length);
                            mRecodeDataUpdate = false;
                            res = true;
                        } else {
                            res = false;
                        }
                    }
                }
            }catch (Throwable t){
                Log.e("doublerender", "getPreviewData exception");
            }

            return res;
        }


        private final float[] mSTMatrix = new float[16];
        private boolean mShutdown = false;


        public RenderHandler getHandler() {
            return mHandler;
        }

        private int surfaceWidth = -1, surfaceHeight = -1;

        private int mViewX;
        private int mViewY;
        private int mViewWidth;
        private int mViewHeight;
        /**
         * Only the first size is kept; later sizes come from OnPreviewSizeChanged. The window
         * surface is made current before any GL object is created.
         */
        private void surfaceChanged(int width, int height, SurfaceTexture sft) {
            Log.d(TAG, "surfaceChanged " + width + "x" + height);
            if (surfaceWidth == -1) {
                surfaceWidth = width;
                surfaceHeight=height;

            }

            mPreviewTextureWindow = new WindowSurface(mEglCore, sft);
            mPreviewTextureWindow.makeCurrent();

            doStartCameraAndReadyOffscreen();
        }

        /**
         * Same setup as the SurfaceTexture overload, for a plain Surface.
         */
        private void surfaceChanged(int width, int height, Surface sf){
            Log.d(TAG, "surfaceChanged " + width + "x" + height);
            if (surfaceWidth == -1) {
                surfaceWidth = width;
                surfaceHeight=height;
            }

            mPreviewTextureWindow = new WindowSurface(mEglCore, sf, false);
            mPreviewTextureWindow.makeCurrent();

            doStartCameraAndReadyOffscreen();
        }


        /**
         * Uses mPreviewWitdh, mOutWitdh and mOutHeight, so their setters must run before the
         * surface arrives.
         */
        private  void doStartCameraAndReadyOffscreen(){
            mFullScreen = new RectSpirit2d(RectSpirit2d.ProgramType.TEXTURE_2D);
            if (mIsFrontCam) {
                mFullScreen.setTextRotation(0, true, true);
            } else {
                mFullScreen.setTextRotation(0, false, true);
            }
            //creat gpuimageRender
            mCameraTextureID = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            createRender(mCameraTextureID);
            mCameraTexture = new SurfaceTexture(mCameraTextureID);
            // Four bytes per RGBA pixel: 480x320 gives 614400 bytes.
            pixelBuf = ByteBuffer.allocateDirect(mOutWitdh * mOutHeight * 4);
            pixelBuf.order(ByteOrder.LITTLE_ENDIAN);
            mRender.setImageSize(mPreviewWitdh, mPreviewHeight);
            mRender.onSurfaceChanged(mOutWitdh, mOutHeight);
            // The frame listener is attached last, after the renderer and buffers exist, so the
            // first frame finds everything in place.
            onGPUTextureSurfaceAvaliable(mCameraTexture);
            mFpsCounter.initCounting(5000);
            mCameraTexture.setOnFrameAvailableListener(this);
        }

        /**
         * Releases most of the GL resources we currently hold.
         *
         * Does not release EglCore.
         */
        private void releaseGl() {
            mCurFilter.destroy();
            if (mPreviewTextureWindow != null) {
                mPreviewTextureWindow.release();
                mPreviewTextureWindow = null;
            }
            if (mOffscreenSurface != null) {
                mOffscreenSurface.release();
                mOffscreenSurface = null;
            }
            int IDs[] = new int[1];
            if (mCameraTextureID > 0) {
                IDs[0] = mCameraTextureID;
                GLES20.glDeleteTextures(1, IDs, 0);
                mCameraTextureID = -1;
            }
            // The listener is cleared before release so no frame callback reaches a texture being
            // freed.
            if (mCameraTexture != null) {
                mCameraTexture.setOnFrameAvailableListener(null);
                mCameraTexture.release();
                mCameraTexture = null;
            }

            if (mFullScreen != null) {
                mFullScreen.release(false);
                mFullScreen = null;
            }

            pixelBuf = null;

            // Runs last, after every GL object above is deleted while the context is still
            // current.
            mEglCore.makeNothingCurrent();

        }


        /**
         * Marking the texture dirty makes encodeFrame skip until a frame has been drawn with the
         * new filter.
         */
        private void setParm(GPUImageFilter filter, int value) {
            if (mShutdown) return;

            if (mRender != null) {
                mRender.setFilter(filter);
                mIsFilteredTextureDirty = true;
            }
        }

        private boolean mRecordingEnabled = false;
        private File mOutputFile;

        /**
         * Only 1 enables recording; any other value disables it.
         */
        private void startRecord(int enable, File file) {
            if (mShutdown) return;
            mOutputFile = file;
            if (enable == 1) {
                mRecordingEnabled = true;
            } else {
                mRecordingEnabled = false;
            }
        }

        /**
         * Posts instead of drawing because this callback may come on another thread; the value
         * 1000 is only a placeholder timestamp.
         */
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            mHandler.sendFrameAvailable(1000);
        }

        /**
         * Skips when a frame with the same tick count was already encoded, so repeated requests
         * encode each drawn frame at most once.
         */
        private void encodeFrame(){
        	if ((mShutdown == true)
        			|| (mIsFilteredTextureDirty == true)
        			|| (mPreviousTickCount == mCurrentTickCount)) {
        		return;
        	}
        	mPreviousTickCount = mCurrentTickCount;
        	mMovieEncoder.handleFrameAvailable(mRender.getLastTextureID(), mTransform, mCurrentTimestamp, mCurrentTickCount);
        }


        private long mCurrentTimestamp = 0;
        private long mCurrentTickCount = 0;
        private long mPreviousTickCount = 0;
        ByteBuffer pixelBuf;
        /**
         * FPS is counted before the shutdown check, so the host is still told the rate while
         * shutting down.
         */
        private void frameAvailable(long timestamp) {
            if(mFpsCounter.comeOne()) {
                CameraClient cc = mWeakHost.get();
                if (cc != null) {
                    cc.NotifyCameraFps(mFpsCounter.getCurrentFps());
                }
            }

            if (mShutdown) return;
            // updateTexImage latches the newest camera frame into the external texture; its
            // timestamp and the tick count are kept for encodeFrame.
            mCameraTexture.updateTexImage();

            mCurrentTimestamp = mCameraTexture.getTimestamp();
            mCurrentTickCount = ChannelSession.getTickCountLong();
            GLES20.glViewport(0, 0, mOutWitdh, mOutHeight);

            // The SurfaceTexture matrix is passed to the filter so the camera image is sampled the
            // right way round.
            mCameraTexture.getTransformMatrix(mSTMatrix);
            mRender.onDrawFrame(mSTMatrix);

            // glReadPixels reads from whatever framebuffer mRender.onDrawFrame left bound, so the
            // bitmap holds the filtered frame at output size.
            if (mIsNeedScreenShot.get() == true){
                mIsNeedScreenShot.set(false);
                pixelBuf.clear();
                GLES20.glReadPixels(0, 0, mOutWitdh, mOutHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                        pixelBuf);
                mScreenShot = Bitmap.createBitmap(mOutWitdh,
                        mOutHeight, Bitmap.Config.ARGB_8888);
                mScreenShot.copyPixelsFromBuffer(pixelBuf);
                synchronized (mScreenShotLock){
                    mScreenShotLock.notifyAll();
                }
            }

            // software encoding: convert the filtered frame to YUV
            if (mUseHardwareEncode == false) {
                // Readback and YUV conversion happen only on the software path; the conversion is
                // skipped while the previous frame is still unread.
                GLES20.glReadPixels(0, 0, mOutWitdh, mOutHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
                        pixelBuf);
                synchronized (mPreviewDataLock) {

                    // Created on the first frame: 480x320 gives 480*320*3/2 = 230400 bytes.
                    if (mYUVBuffer == null)
                        mYUVBuffer = ByteBuffer.allocate(mOutWitdh * mOutHeight * 3 / 2);
                    if (mRecodeDataUpdate == false) {
                        RBGAtoYUV(pixelBuf.array(), mOutWitdh, mOutHeight, mYUVBuffer.array());
                        mRecodeDataUpdate = true;
                    }
                }
            }

            // The default framebuffer is rebound before switching to the window surface so the
            // preview is not drawn into the filter's target.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GlUtil.checkGlError("draw start");

            mPreviewTextureWindow.makeCurrent();
            // Clearing the whole window to black before drawing into the fitted viewport leaves
            // black bars around the image.
            GLES20.glViewport(mViewX, mViewY, mViewWidth, mViewHeight);
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            mFullScreen.drawFrame(mRender.getLastTextureID(),
            			          GlUtil.IDENTITY_MATRIX);
            mPreviewTextureWindow.swapBuffers();

            // Cleared only after a full draw, which lets encodeFrame accept this frame.
            mIsFilteredTextureDirty = false;
        }


    }


    /**
     * Static with a weak reference so queued messages do not keep the thread alive; messages that
     * arrive after it is collected are dropped.
     */
    private static class RenderHandler extends Handler {
        private static final int MSG_SURFACETEXTURE_AVAIL = 0;
        private static final int MSG_SET_PARM = 1;
        private static final int MSG_DO_FRAME = 2;
        private static final int MSG_START_CAM = 3;
        private static final int MSG_SHUTDOWN = 4;
        private static final int MSG_START_REC = 5;
        private static final int MSG_SET_WATERMARK = 6;
        private static final int MSG_DYNAMIC_BITRATE = 7;
        private static final int MSG_ENCODE_FRAME = 8;
        private static final int MSG_SURFACE_AVAIL = 9;

        private WeakReference<RenderThread> mWeakRenderThread;
        public RenderHandler(RenderThread rt) {
            mWeakRenderThread = new WeakReference<RenderThread>(rt);
        }

        public void handleSurfaceTextureAvailable(SurfaceTexture holder, int width, int height) {
            sendMessage(obtainMessage(MSG_SURFACETEXTURE_AVAIL, width, height, holder));
        }

        public void handleSurfaceAvailable(Surface sf, int width, int height){
            sendMessage(obtainMessage(MSG_SURFACE_AVAIL, width, height, sf));
        }

        public void setParm(GPUImageFilter type, int value) {
            sendMessage(obtainMessage(MSG_SET_PARM,value, 0, type));
        }

         /**
          * The 64-bit time is split into two ints because a Message only carries int args.
          */
         public void sendFrameAvailable(long frameTimeNanos) {
            sendMessage(obtainMessage(MSG_DO_FRAME,
                    (int) (frameTimeNanos >> 32), (int) frameTimeNanos));
        }

        public void handleCameraOpen(Camera ca) {
            sendMessage(obtainMessage(MSG_START_CAM, ca));
        }

        public void sendShutdown() {
            sendMessage(obtainMessage(MSG_SHUTDOWN));
        }

        public void startRecord(int enable, File file) {
            sendMessage(obtainMessage(MSG_START_REC, enable, 0, file));
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            RenderThread renderThread = mWeakRenderThread.get();
            if (renderThread == null) {
                Log.w(TAG, "RenderHandler.handleMessage: weak ref is null");
                return;
            }

            switch (what) {
                case MSG_SURFACETEXTURE_AVAIL:
                    renderThread.surfaceChanged(msg.arg1, msg.arg2, (SurfaceTexture) msg.obj);
                    break;
                case MSG_SET_PARM:
                    renderThread.setParm((GPUImageFilter) msg.obj, msg.arg1);
                    break;
                case MSG_DO_FRAME:
                    // Masking the low half stops sign extension: for 0x180000000 the args are 1
                    // and the negative int 0x80000000, and the mask restores 0x180000000.
                    long timestamp = (((long) msg.arg1) << 32) |
                                     (((long) msg.arg2) & 0xffffffffL);
                    renderThread.frameAvailable(timestamp);
                    break;
                case MSG_SHUTDOWN:
                    renderThread.shutdown();
                    break;
                case MSG_START_REC:
                    renderThread.startRecord(msg.arg1, (File) msg.obj);
                    break;
                case MSG_SET_WATERMARK:
                    TextureMovieEncoder.WaterMark wm = (TextureMovieEncoder.WaterMark) msg.obj;
                    renderThread.mMovieEncoder.handleSetVideoWaterMarkRGBA32WithOrigin(wm.rgba32data, wm.width, wm.height, wm.offsetx, wm.offsety, wm.origin);
                    break;
                case MSG_DYNAMIC_BITRATE:
                    renderThread.mMovieEncoder.handleSetBitrate(msg.arg1);
                    break;
                case MSG_ENCODE_FRAME:
                    renderThread.encodeFrame();
                    break;
                case MSG_SURFACE_AVAIL:
                    renderThread.surfaceChanged(msg.arg1, msg.arg2, (Surface) msg.obj);
                    break;
                // Any message id not handled above throws on the render thread.
                default:
                    throw new RuntimeException("unknown message " + what);
            }
        }
    }

}
