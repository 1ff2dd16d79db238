/*
 * Runs one render thread that owns an EGL context and shows each frame queued into its
 * SurfaceTexture on a preview surface, while feeding the same image to a TextureMovieEncoder. Each
 * new frame is drawn into an offscreen framebuffer texture at the encode size, with a crop matrix.
 * That texture is then drawn into a viewport on the preview window. Encoding is separate: each
 * encodeFrame call hands the current offscreen texture to the encoder with a mirror and rotation
 * matrix. Public methods only post messages to RenderHandler and return false until initEGL sets
 * mReady. release posts MSG_QUIT and waits briefly for DeInitEGL to notify.
 */
package com.zalsaza.live.video;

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
import com.zalsaza.live.gles.FullFrameRect;
import com.zalsaza.live.gles.Texture2dProgram;
import com.zalsaza.live.gles.WindowSurface;
import com.zalsaza.live.utils.VideoSizeUtils;
import com.zalsaza.live.utils.YCLog;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * 从camera得到预览数据，然后通过textureView显示出来，同时，把frame抽给硬编码。
 */
public class PureHardEncodeWay implements Runnable,SurfaceTexture.OnFrameAvailableListener {
    /**
     * Callbacks to the owner. OnPreviewTextureAvailable is called once from initEGL on the render
     * thread, after mReady is set. The listener is also passed to the encoder in
     * handleStartRecording.
     */
    public interface OnHardEncodeWaySyncListener {
        /**
         * This method is called by the encoder thread,so UI related jobs,like OpenGL/ES,  MUST NOT BE DONE!!!.
         * @param surfaceTexture
         */
        void OnPreviewTextureAvailable(SurfaceTexture surfaceTexture);

        //编码header的时候，回调该函数，通知数据准备
        void OnEncodedHeaderAvailable(ByteBuffer rawByteBuffer,int offset,int size);
        void OnEncodedDataAvailable(ByteBuffer rawByteBuffer,int offset,int size,long pts,long dts);
    };
    private static final String TAG = "PureHardEncodeWay";

    /**
     * Message codes posted by the public methods and dispatched by RenderHandler on the render
     * thread.
     */
    private static final int MSG_PREVIEW_FRAME = 1;
    private static final int MSG_ENCODE_FRAME = 2;
    private static final int MSG_QUIT = 3;
    private static final int MSG_SET_WATERMARK = 4;
    private static final int MSG_DYNAMIC_BITRATE=5;
    private static final int MSG_GET_SCREENSHOT=6;

    /**
     * Used only on the render thread: it is started in initEGL, driven from handleMessage, and
     * stopped in DeInitEGL.
     */
    TextureMovieEncoder mMovieEncoder =new TextureMovieEncoder();


    OnHardEncodeWaySyncListener mListener;

    /**
     * Created in initEGL and shared with the encoder through handleStartRecording.
     */
    private EglCore mEglCore;
    private WindowSurface mPreviewWindowSurface;
    private FullFrameRect mPreviewScreen;
    private WindowSurface mOffScreenWindowSurface;
    private FullFrameRect mOffScreen;

    /**
     * Wraps mExTexId. Its onFrameAvailable callback starts each preview draw.
     */
    SurfaceTexture mSurfaceTexture;

    /**
     * Framebuffer whose colour attachment is mOffScreenTextureId. -1 means not created; DeInitEGL
     * deletes only names greater than 0.
     */
    int mOffScreenFrameBuffer = -1;
    int mOffScreenTextureId=-1;


    /**
     * External OES texture that updateTexImage latches each new frame into.
     */
    int mExTexId=-1;

    /**
     * Both stay null until the first frame with a nonzero timestamp. mTransform crops the source
     * to the encode aspect ratio, and mEncodeTransform mirrors and rotates for the encoder.
     */
    float[] mTransform;
    float[] mEncodeTransform;
    /**
     * Timestamp in nanoseconds of the last latched frame; handleEncodeFrame passes it to the
     * encoder.
     */
    long mCurrentTimestamp=0;

    Thread mThread;
    SurfaceTexture mPreviewTarget;
    Surface mPreviewTargetSurface;

    // =====================   opengl 运行在线程中 ================
    private static class RenderHandler extends Handler {

        // WeakReference to the owning PureHardEncodeWay.
        private WeakReference<PureHardEncodeWay> mWeakWay;

        /**
         * Holds the owner weakly, so the handler does not keep it alive.
         */
        public RenderHandler(PureHardEncodeWay cameraWay) {
            mWeakWay = new WeakReference<PureHardEncodeWay>(cameraWay);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            // MSG_QUIT is checked before the weak reference is resolved, so the loop can end even
            // after the owner is collected. When Looper.loop returns, run's finally block calls
            // DeInitEGL.
            if(what==MSG_QUIT){
                Looper looper = Looper.myLooper();  //当前线程中的looper对象，非主线程
                if (null != looper) {
                    looper.quitSafely();
                    return;
                }
            }
            PureHardEncodeWay way = mWeakWay.get();

            if (way == null) {
                Log.w(TAG, "RenderHandler.handleMessage: encoder is null");
                return;
            }
            switch (what) {
                case MSG_PREVIEW_FRAME:
                    way.handlePreviewFrame();
                    break;
                case MSG_SET_WATERMARK:
                    // The WaterMark object comes from setVideoWaterMarkRGBA32WithOrigin or
                    // setVideoWaterMark.
                    TextureMovieEncoder.WaterMark wm=(TextureMovieEncoder.WaterMark)msg.obj;
                    way.mMovieEncoder.handleSetVideoWaterMarkRGBA32WithOrigin(wm.rgba32data, wm.width, wm.height,wm.offsetx, wm.offsety,wm.origin);
                    break;
                case MSG_ENCODE_FRAME:
                    way.handleEncodeFrame();
                    break;
                case MSG_DYNAMIC_BITRATE:
                    // arg1 carries the kbps value posted by setBitrate.
                    way.mMovieEncoder.handleSetBitrate(msg.arg1);

                    break;
                case MSG_GET_SCREENSHOT:
                    way.handleGetScreenShot();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Clockwise rotation of the encoded image, in multiples of 90. A value of 90 or 270 swaps the
     * encoder's width and height in initEGL.
     */
    private int mEncodeRotation = 0;

    RenderHandler mHandler;
    TextureMovieEncoder.VideoConfig mVideoConfig;

    /**
     * Identity matrix. It draws the offscreen texture to the preview unchanged and is the base for
     * mEncodeTransform.
     */
    static final float[] mSrcTransform = {
            1f, 0f, 0f, 0,
            0f, 1f, 0f, 0,
            0f, 0f, 1f, 0,
            0f, 0f, 0f, 1f
    };
    /**
     * Updated by OnPreviewSizeChanged.
     */
    int mPreviewWidth = 100;
    int mPreviewHeight = 100;

    //视频渲染view的位置，相对于预览画面或者编码画面。
    private int mViewX;
    /**
     * Together with the width and height below, this is the glViewport rectangle for the preview
     * draw. All four are 0 until OnPreviewSizeChanged is called, and a zero-size viewport draws
     * nothing.
     */
    private int mViewY;

    private int mViewWidth;
    private int mViewHeight;
    //ready时才能处理逻辑
    private AtomicBoolean mReady = new AtomicBoolean(false);

    //退出时的同步管理
    final Object mReleaseNotify = new Object();

    /**
     * Written on the render thread by handleGetScreenShot and returned to the caller of
     * getPreviewScreenshot.
     */
    private Bitmap mScreenShot;

    //=================== 接口定义=================================
    public boolean release(){
        YCLog.info(this,
                "releaseOrder PureHardEncodeWay.release timestamp = " + System.currentTimeMillis()
                        + ", threadId = " + Thread.currentThread().getId());
        // Before initEGL has finished there is no quit message to send, so this returns false and
        // the thread is left running.
        if(!mReady.get()){
            return false;
        }
        //停止时不再处理相关消息
        mHandler.removeCallbacksAndMessages(null);
        //最后一个消息
        mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
        //等待线程退出
        synchronized (mReleaseNotify) {
            try {
                // Returns after DeInitEGL's notifyAll or after 200 ms, whichever comes first. A
                // true result does not prove the thread has exited.
                mReleaseNotify.wait(200L);
            } catch (Throwable throwable) {
                YCLog.error(this,"mReleaseNotify.wait error");
            }
        }
        return true;
    }

    /*
     * 直接编码到某个surface, 比如textureOverlay
     * encodeRotation:编码输出的图像的顺时针旋转角度，为90的倍数
     *
     */
    public PureHardEncodeWay(SurfaceTexture previewTarget,int previewWidth, int previewHeight,
                             OnHardEncodeWaySyncListener listener,TextureMovieEncoder.VideoConfig videoConfig,int encodeRotation){
        // The thread starts at once, but every public call fails until initEGL sets mReady on that
        // thread.
        mEncodeRotation = encodeRotation;
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mPreviewTarget=previewTarget;
        mListener=listener;
        mVideoConfig = videoConfig;
        mReady.set(false);
        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * Same as the SurfaceTexture constructor. initEGL uses this Surface because mPreviewTarget
     * stays null here.
     */
    public PureHardEncodeWay(Surface previewTargetSurface,int previewWidth, int previewHeight,
                             OnHardEncodeWaySyncListener listener,TextureMovieEncoder.VideoConfig videoConfig,int encodeRotation){
        mEncodeRotation = encodeRotation;
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mPreviewTargetSurface=previewTargetSurface;
        mListener=listener;
        mVideoConfig = videoConfig;
        mReady.set(false);
        mThread = new Thread(this);
        mThread.start();
    }

    /*
     * preview尺寸变化的时候调用，需要重新调整view的位置信息
     */
    public void OnPreviewSizeChanged(int previewWidth,int previewHeight,YCConstant.ScaleMode scaleMode){
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        // Fits the encode-size image into the preview size according to scaleMode. The resulting
        // rectangle becomes the viewport used in handlePreviewFrame.
        VideoSizeUtils.Size vss= VideoSizeUtils.CalcFitSize(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight, previewWidth, previewHeight, scaleMode);
        mViewX = vss.x;
        mViewY = vss.y;
        mViewWidth = vss.width;
        mViewHeight = vss.height;
    }

    /*
     * 设置视频水印.可以动态设置
     * rgba32data: 视频水印RGBA数据.
     * width,height: 视频水印宽和高.
     * offsetx,offsety: 根据origin,在编码的图像基础上的偏移点.
     */
    public boolean setVideoWaterMarkRGBA32WithOrigin(byte[] rgba32data, int width, int height, int offsetx,
                                                     int offsety,YCConstant.WaterMarkOrigin origin) {
        // The watermark is applied later on the render thread. A true result means the message was
        // posted, not that the watermark was applied.
        if(!mReady.get()){
            return false;
        }
        TextureMovieEncoder.WaterMark wm=new TextureMovieEncoder.WaterMark();
        wm.height=height;
        wm.width=width;
        wm.rgba32data=rgba32data;
        wm.offsetx=offsetx;
        wm.offsety=offsety;
        wm.origin=origin;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_WATERMARK, wm));
        return true;
    }

    public boolean setVideoWaterMark(TextureMovieEncoder.WaterMark wm) {
        if(!mReady.get()){
            return false;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_WATERMARK, wm));
        return true;
    }

    public boolean setBitrate(int bitrateInKbps){
        if(!mReady.get()){
            return false;
        }
        // The bitrate travels in arg1; arg2 and obj are unused.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_DYNAMIC_BITRATE,bitrateInKbps,0,null));
        return true;
    }

    /**
     * The caller sets the encode rate. Each posted message encodes the latest offscreen image at
     * most once, because handleEncodeFrame skips a frame whose tick count has already been
     * encoded.
     */
    public boolean encodeFrame(){
        if(!mReady.get()){
            return false;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_ENCODE_FRAME));
        return true;
    }

    private final Object mScreenShotLock = new Object();
    /**
     * Before the thread is ready, this returns the previous bitmap, which may be null. After a
     * 2000 ms timeout it also returns whatever bitmap was stored last.
     */
    public Bitmap getPreviewScreenshot(){
        if(!mReady.get()){
            return mScreenShot;
        }
        synchronized (mScreenShotLock){
            // Sent under the lock, so the render thread cannot notify before this waits.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_GET_SCREENSHOT));
            try {
                mScreenShotLock.wait(2000L);
            }catch (Throwable e){
                YCLog.error(this, e.getMessage());
            }
        }
        return mScreenShot;
    }

    //==================================以下在线程中运行===========================================
    void initEGL(){
        mEglCore=new EglCore(null,1);

        //创建预览surface
        if(mPreviewTarget!=null){
            mPreviewWindowSurface = new WindowSurface(mEglCore, mPreviewTarget);
        }else{
            mPreviewWindowSurface = new WindowSurface(mEglCore, mPreviewTargetSurface, false);
        }

        //绑定到当前线程
        mPreviewWindowSurface.makeCurrent();
        mPreviewScreen = new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));

        //===============创建屏屏需要的 surface ==============
        //创建离屏本质是转成fbo
        mOffScreenTextureId = genTexture(mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight);
        // The external-texture program draws the OES camera texture into the framebuffer;
        // mPreviewScreen uses the plain 2D program to draw the result.
        mOffScreen=new FullFrameRect(
                new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));


        //离屏framebuffer
        int frameBuffers[] = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffers, 0);
        mOffScreenFrameBuffer = frameBuffers[0];



        //=================创建纹理id=======================
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mExTexId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mExTexId);
        /*
        GLES11Ext.GL_TEXTURE_MIN_FILTER：纹理缩小。
        GLES11Ext.GL_TEXTURE_MAG_FILTER：纹理放大。
        GL_TEXTURE_WRAP_S：水平填充模式。
        GL_TEXTURE_WRAP_T：垂直填充模式。
        */
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);


        //创建surface texture
        mSurfaceTexture=new SurfaceTexture(mExTexId);
        // The producer's buffers are sized to the configured preview size, which is also the
        // aspect ratio used for cropping.
        mSurfaceTexture.setDefaultBufferSize(mVideoConfig.mPreviewWidth,mVideoConfig.mPreviewHeight);

        //transform数据
        mTransform = null;

        // Example: an encode size of 1280x720 with rotation 90 starts the encoder at 720x1280. The
        // offscreen texture stays at 1280x720.
        if(mEncodeRotation == 90 || mEncodeRotation == 270){
            //当旋转角度为90或270时，由于宽高互换，因此需要更改encodeWidth和encodeheight
            TextureMovieEncoder.VideoConfig videoConfig = new TextureMovieEncoder.VideoConfig(
                    mVideoConfig.mEncodeHeight, mVideoConfig.mEncodeWidth,
                    mVideoConfig.mPreviewWidth, mVideoConfig.mPreviewHeight,
                    mVideoConfig.mFrameRate, mVideoConfig.mBitRate, mVideoConfig.mCameraFacing);
            mMovieEncoder.handleStartRecording(mEglCore, videoConfig, mListener);
        }else{
            mMovieEncoder.handleStartRecording(mEglCore,mVideoConfig, mListener);
        }

        // mReady is set before the listener is notified, so the listener may call the public
        // methods at once. mHandler already exists, because run creates it before initEGL.
        mReady.set(true);
        mSurfaceTexture.setOnFrameAvailableListener(this);
        //通知预览纹理已可用
        mListener.OnPreviewTextureAvailable(mSurfaceTexture);
    }

    /**
     * Creates an RGBA texture with no pixel data, used as a render target. It leaves the texture
     * bound to GL_TEXTURE_2D.
     */
    private int genTexture(int width, int height)
    {
        int frameTextures[] = new int[1];
        GLES20.glGenTextures(1, frameTextures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0,
                GLES20.GL_RGBA, width, height,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return frameTextures[0];
    }

    /**
     * Runs in run's finally block, even if initEGL failed partway, which is why each resource is
     * null- or id-checked. The encoder is stopped first, GL objects are deleted while the context
     * still exists, EGL is released last, and then release's waiter is woken.
     */
    private void DeInitEGL(){
        //设置停止标准
        mReady.set(false);
        //停止编码
        mMovieEncoder.handleStopRecording();
        if(mSurfaceTexture!=null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        // Generated GL names are never 0, and -1 marks a name that was never created or was
        // already deleted.
        if(mExTexId>0){
            int textures[] = new int[1];
            textures[0]=mExTexId;
            GLES20.glDeleteTextures(1, textures, 0);
            mExTexId = -1;
        }
        if(mOffScreenTextureId>0){
            int textures[] = new int[1];
            textures[0]=mOffScreenTextureId;
            GLES20.glDeleteTextures(1, textures, 0);
            mOffScreenTextureId = -1;
        }
        if (mOffScreenFrameBuffer > 0) {
            int[] frameBuffers = new int[1];
            frameBuffers[0] = mOffScreenFrameBuffer;
            GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
            mOffScreenFrameBuffer = -1;
        }

        if(mPreviewWindowSurface!=null){
            mPreviewWindowSurface.release();
            mPreviewWindowSurface=null;
        }
        if(mPreviewScreen!=null){
            mPreviewScreen.release(false);
            mPreviewScreen=null;
        }
        if(mOffScreenWindowSurface!=null){
            mOffScreenWindowSurface.release();
            mOffScreenWindowSurface=null;
        }
        if(mOffScreen!=null){
            mOffScreen.release(false);
            mOffScreen=null;
        }
        if(mEglCore!=null){
            mEglCore.release();
            mEglCore = null;
        }
        //释放release
        synchronized (mReleaseNotify){
            mReleaseNotify.notifyAll();
        }
    }

    //******************* 显示帧大循环 ************************
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The tick is recorded even when not ready. handleEncodeFrame compares it to spot a new
        // frame.
        mCurrentTickCount = ChannelSession.getTickCountLong();
        if(!mReady.get()){
            //停止时不再drawframe
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PREVIEW_FRAME));
    }

    private long upDateTexAndTransform(SurfaceTexture surfaceTexture){
        // Latches the newest queued frame into mExTexId, so the EGL context must be current.
        surfaceTexture.updateTexImage();
        long timestampNanos = surfaceTexture.getTimestamp();

        //SurfaceTexture退出时，以0来标示
        if ( timestampNanos == 0){
            return 0L;
        }

        mCurrentTimestamp = timestampNanos;
        // The matrices are computed once. Later preview size changes do not update the crop.
        if(mTransform==null){
            mTransform = new float[16];
            mEncodeTransform = new float[16];   //编码画面

            surfaceTexture.getTransformMatrix(mTransform);

            //对视频源输入，画面裁剪,对纹理画面做scale处理
            float vrt= (1.0f*mVideoConfig.mPreviewWidth) / mVideoConfig.mPreviewHeight;
            float ort= (1.0f*mVideoConfig.mEncodeWidth) / mVideoConfig.mEncodeHeight;
            if(ort > vrt) {
                //原纹理画面被压缩,把相关系统传入的矩阵做部分修改
                float sc=vrt/ort;
                Matrix.translateM(mTransform, 0, 0, (1.0f-sc)/2.0f, 0);
                Matrix.scaleM(mTransform, 0, 1, sc, 1.0f);
            }else{
                //原纹理画面被拉伸,把相关系统传入的矩阵做部分修改
                float sc= ort/vrt;
                Matrix.translateM(mTransform, 0, (1.0f-sc)/2, 0, 0);
                Matrix.scaleM(mTransform, 0, sc, 1, 1.0f);
            }

            // For the front camera, the rotation is applied after the translation, so x maps to
            // -(x-1) = 1-x. This mirrors texture coordinates within 0..1.
            if(mVideoConfig.mCameraFacing==Camera.CameraInfo.CAMERA_FACING_FRONT){
                //先翻转
                Matrix.rotateM(mEncodeTransform, 0, mSrcTransform, 0, 180.0f, 0, 1f, 0);
                //再移动
                Matrix.translateM(mEncodeTransform, 0, -1, 0, 0);
            }else{
                //直接copy
                System.arraycopy(mSrcTransform, 0, mEncodeTransform, 0, mSrcTransform.length);
            }
            // With the translation applied first, 90 maps (x,y) to (1-y,x) and 270 maps it to
            // (y,1-x). 180 maps it to (1-x,1-y). Each keeps coordinates inside the 0..1 square.
            if (mEncodeRotation == 90 || mEncodeRotation==270) {
                //目标矩阵按编码角度旋转
                Matrix.rotateM(mEncodeTransform, 0, mEncodeRotation, 0, 0, 1f);
                //移动
                if(mEncodeRotation == 90){
                    Matrix.translateM(mEncodeTransform, 0, 0, -1, 0);
                }
                else{
                    Matrix.translateM(mEncodeTransform, 0, -1, 0, 0);
                }
            }else if(mEncodeRotation == 180){
                //目标矩阵旋转180度
                Matrix.rotateM(mEncodeTransform, 0, mEncodeRotation, 0, 0, 1f);
                //移动
                Matrix.translateM(mEncodeTransform, 0, -1, -1, 0);
            }

        }
        return timestampNanos;
    }

    private void handlePreviewFrame(){
        long timestampNanos = upDateTexAndTransform(mSurfaceTexture);

        //转到离屏
        GLES20.glViewport(0, 0, mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffScreenFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mOffScreenTextureId, 0);

        mOffScreen.drawFrame(mExTexId, mTransform, -1);

        //解绑
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        //绘制显示模式，在预览界面上，设置显示位置
        GLES20.glViewport(mViewX, mViewY, mViewWidth, mViewHeight);
        // The preview window must be current for its swapBuffers to present this frame.
        mPreviewWindowSurface.makeCurrent();
        //将离屏纹理绘制到预览
        mPreviewScreen.drawFrame(mOffScreenTextureId, mSrcTransform,-1);

        // Presents the frame with the camera timestamp.
        mPreviewWindowSurface.setPresentationTime(timestampNanos);
        mPreviewWindowSurface.swapBuffers();
    }

    /**
     * Reads the offscreen texture at the encode size through the framebuffer, at 4 bytes per
     * pixel. For example, 1280x720 needs 3,686,400 bytes.
     */
    private void handleGetScreenShot(){
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mOffScreenFrameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mOffScreenTextureId, 0);
        int bufSize = mVideoConfig.mEncodeWidth * mVideoConfig.mEncodeHeight * 4;
        ByteBuffer pixelBuf = ByteBuffer.allocateDirect(bufSize);
        pixelBuf.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, mVideoConfig.mEncodeWidth, mVideoConfig.mEncodeHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuf);
        mScreenShot = Bitmap.createBitmap(mVideoConfig.mEncodeWidth,mVideoConfig.mEncodeHeight, Bitmap.Config.ARGB_8888);
        mScreenShot.copyPixelsFromBuffer(pixelBuf);

        // Wakes getPreviewScreenshot, which holds this lock from posting the message until it
        // waits.
        synchronized (mScreenShotLock){
            //唤醒等待线程
            mScreenShotLock.notifyAll();
        }
    }

    private void handleEncodeFrame(){
        //同一帧不重复编码
        if (mPreviousTickCount == mCurrentTickCount) {
            return;
        }
        mPreviousTickCount = mCurrentTickCount;
        mMovieEncoder.handleFrameAvailable(mOffScreenTextureId,mEncodeTransform,mCurrentTimestamp, mCurrentTickCount);
    }

    /**
     * Ticks of the last encoded frame and the newest available frame. Both start at 0.
     */
    long mPreviousTickCount = 0L;
    long mCurrentTickCount = 0L;
    @Override
    public void run() {
        try {
            // The Looper must exist before RenderHandler is built, so the handler binds to this
            // thread. Looper.loop blocks until MSG_QUIT.
            Looper.prepare();
            mHandler = new RenderHandler(this);

            initEGL();
            Looper.loop();
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            DeInitEGL();
        }
    }
}
