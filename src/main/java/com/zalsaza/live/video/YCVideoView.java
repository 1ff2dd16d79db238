/*
 * Wraps a native video renderer in a SurfaceView. Construction creates a native view handle kept
 * in context, and every setter, link call and surface callback passes that handle to a native
 * method. The surface callbacks hand the Surface, its created or destroyed state and its frame
 * size to the native side. For canvas drawing, createByteBuffer sizes a bitmap and a direct pixel
 * buffer, and drawCanvas copies that buffer into the bitmap and draws it on the locked surface
 * canvas, turning it by 90 degrees when auto orientation applies. release frees the notifier, the
 * bitmap and the native handle and resets context to 0.
 */
package com.zalsaza.live.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.utils.YCLog;

import java.nio.ByteBuffer;

public class YCVideoView extends SurfaceView implements
		SurfaceHolder.Callback, YCSpVideoView {

	static {
		// The four libraries load once, when the class is initialized and before any native method
		// below can run; a missing library throws UnsatisfiedLinkError at that point.
		System.loadLibrary("audioengine");
		System.loadLibrary("ffmpeg-neon");
		System.loadLibrary("mediatrans");
		System.loadLibrary("ZalsaZaLive");
	}

	/**
	 * Native view handle from CreateView, passed to every native call; release sets it back to 0.
	 */
	private long context = 0;
	/**
	 * Last color given to setClearColor, kept with its alpha for the canvas fill in drawCanvas.
	 */
	private int bgColor = 0;

	/**
	 * Bitmap and its pixel source, both sized by createByteBuffer; drawCanvas returns early unless
	 * both exist.
	 */
	private Bitmap drawBmp = null;
	private ByteBuffer bmpByteBuffer = null;
	/**
	 * Picture size from the last createByteBuffer call; picHeight bounds the source rectangle in
	 * drawCanvas.
	 */
	private int picWidth = 0;
	private int picHeight = 0;

	/**
	 * Screenshot size read by getVideoScreenshot, which makes no bitmap unless the caller has set
	 * both above 0.
	 */
	public int screenshotWidth = 0;
	public int screenshotHeight = 0;

	/**
	 * Set by createByteBuffer only when auto orientation is on and the picture and view
	 * orientations differ; drawCanvas considers rotating only when it is true.
	 */
	private  boolean landscapeView = false;
	private  boolean autoOrientationMode = false;
	private YCConstant.ScaleMode mScaleMode = YCConstant.ScaleMode.AspectFit;
	
	PlayNotify playNotify;
	
	/**
	 * Integer scale modes passed to SetScaleMode; setScaleMode(ScaleMode) maps the enum values
	 * onto these.
	 */
	public static final int kScaleModeFillParent = 0;

	public static final int kScaleModeAspectFit = 1;

	public static final int kScaleModeClipToBounds = 2;
	
	/**
	 * Values for setRotateAngle, numbered by quarter turn rather than by degrees.
	 */
	public static final int kRotateAngle0 = 0;
	public static final int kRotateAngle90 = 1;
	public static final int kRotateAngle180 = 2;
	public static final int kRotateAngle270 = 3;

	/**
	 * States passed to SetSurfaceState from surfaceCreated and surfaceDestroyed.
	 */
	private static final int kSurfaceCreated = 0;
	private static final int kSurfaceDestroyed = 1;

	public YCVideoView(Context context) {
		super(context);
		init(true);
	}

	public YCVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(true);
	}

	public YCVideoView(Context context, boolean useCanvas) {
		super(context);
		init(useCanvas);
	}

	public void init(){
		init(true);
	}
	
	/**
	 * Registers the surface callbacks, then creates the native handle. getWidth and getHeight are
	 * usually 0 here because the view has not been laid out, so the real size reaches native code
	 * later through surfaceChanged. A notifier failure is only logged, so construction still
	 * completes.
	 */
	private void init(boolean useCanvas) {
		YCLog.info(this, "[call] YVideoView.init");
		
		getHolder().addCallback(this);
		setFocusable(true);
		
		context = CreateView(getWidth(), getHeight(), useCanvas);
		
		try {
			playNotify = new PlayNotify();
			playNotify.Init();
		} catch (Exception e) {
			YCLog.error(this, "[call] failed to init notifier");
		}
	}

	/**
	 * Order: notifier first, then the callback is removed so no surface event reaches native code
	 * during teardown, then the bitmap, then the native handle.
	 */
	public void release() {
		YCLog.info(this, "[call] YVideoView.release");
		try {
			if(playNotify !=  null){
				playNotify.Release();
				playNotify = null;
			}

		} catch (Exception e) {
			YCLog.error(this, e);
		}
		getHolder().removeCallback(this);

		if (drawBmp != null) {
			drawBmp.recycle();
			drawBmp = null;
			bmpByteBuffer = null;
		}
		
		ReleaseView(context);
		context = 0;
		
		if (drawBmp != null) {
			drawBmp.recycle();
			drawBmp = null;
			bmpByteBuffer = null;
		}
	}
	
	public void onPause() {
	}
	
	public void onResume() {
	}
	
	public long getViewContext() {
		return context;
	}
	
	public boolean setScaleMode(int scaleMode) {
		return SetScaleMode(context, scaleMode);
	}
	
	public boolean setRotateAngle(int rotateAngle) {
		return SetRotageAngle(context, rotateAngle);
	}

	public boolean setClearColor(int color) {
		bgColor = color;

		// Only red, green and blue reach native code. Each 0..255 channel is cast to a signed
		// byte, so 200 arrives as -56 and native code has to read it as unsigned.
		return SetClearColor(context, (byte) Color.red(color),
				(byte) Color.green(color), (byte) Color.blue(color));
	}

	public boolean linkToVideo(long videoSrcId, long viewId) {
		int ret = LinkToVideoStream(context, videoSrcId, viewId);
		// The log shows the source id cut to its low 32 bits and the view id shifted down to its
		// high 32 bits; a native result of 0 counts as success.
		YCLog.info(this, "[call] YVideoView linkFromVideo %d %d %d",
				videoSrcId & 0xFFFFFFFFL, viewId >> 32, ret);
		return ret == 0;
	}

	public boolean unlinkFromVideo(long videoSrcId, long viewId) {
		int ret = UnlinkFromVideoStream(context, videoSrcId, viewId);
		YCLog.info(this, "[call] YVideoView unlinkFromVideo %d %d %d",
				videoSrcId & 0xFFFFFFFFL, viewId >> 32, ret);
		return ret == 0;
	}

	public boolean isLinkToVideo(long videoSrcId, long viewId) {
		return IsLinkToVideoStream(context, videoSrcId, viewId);
	}

	/**
	 * Order: the Surface is handed over first, then the created state is set.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		YCLog.info(this, "Surface created, context: %d.", context);

		ChangeSurface(context, holder.getSurface());
		SetSurfaceState(context, kSurfaceCreated);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		YCLog.info(this, "change frame, width: %d, height: %d, context: %d",
				width, height, context);
		// The native frame always starts at 0,0 and covers the whole new surface size.
		ChangeFrame(context, 0, 0, width, height);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		YCLog.info(this, "Surface destroyed, context: %d.", context);
		SetSurfaceState(context, kSurfaceDestroyed);
	}

	/**
	 * Recycles any previous bitmap, then makes one of the given size: 32 bits gives ARGB_8888, 16
	 * gives RGB_565, and any other depth returns null. The buffer takes pixelBit/8 bytes per
	 * pixel, e.g. 640x360 at 32 bits needs 4*640*360 = 921600 bytes. If the allocation throws, the
	 * error is logged and null is returned.
	 */
	public ByteBuffer createByteBuffer(int width, int height, int pixelBit) {
		if (drawBmp != null) {
			drawBmp.recycle();
			drawBmp = null;
			bmpByteBuffer = null;
		}
		picWidth = width;
		picHeight = height;
		if (pixelBit == 32) {
			drawBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		else if (pixelBit == 16) {
			drawBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		else {
			return null;
		}

		if (bmpByteBuffer != null) {
			return bmpByteBuffer;
		}
		
		try {
			bmpByteBuffer = ByteBuffer.allocateDirect(pixelBit/8 * width * height);
		} catch (Throwable ex) {
			YCLog.error(this, ex.getMessage());
		}
		// True when the view and the picture differ in orientation, e.g. a 1280x720 view with a
		// 720x1280 picture; a square size counts as portrait on either side.
		boolean needRotate = (getWidth() > getHeight()) != (width > height);
		if(needRotate && autoOrientationMode){
			landscapeView = true;
		}else{
			landscapeView = false;
		}
		return bmpByteBuffer;
	}

	public ViewType getViewType() {
		return ViewType.SFView;
	}

	@Override
	public boolean setScaleMode(YCConstant.ScaleMode scaleMode) {
		mScaleMode = scaleMode;
		if (scaleMode == YCConstant.ScaleMode.AspectFit) {
			return setScaleMode(kScaleModeAspectFit);
		}
		if (scaleMode == YCConstant.ScaleMode.ClipToBounds) {
			return setScaleMode(kScaleModeClipToBounds);
		}
		if (scaleMode == YCConstant.ScaleMode.FillParent) {
			return setScaleMode(kScaleModeFillParent);
		}
		return false;
	}

	@Override
	public void onParentSizeChanged(int width, int height) {
	}

	@Override
	public boolean isReleased() {
		return false;
	}

	public YCConstant.ScaleMode getScaleMode() {
		return mScaleMode;
	}

	/**
	 * Builds an ARGB_8888 bitmap from the native picture bytes at screenshotWidth by
	 * screenshotHeight. It returns null when native returns null or either size is not positive,
	 * and copyPixelsFromBuffer throws if data holds fewer than 4 bytes per pixel.
	 */
	public Bitmap getVideoScreenshot() {
		Bitmap screenshotBmp = null;
		byte[] data = GetCurrentPictureData(context);
		if (data != null && screenshotWidth > 0 && screenshotHeight>0) {
			screenshotBmp = Bitmap.createBitmap(screenshotWidth, screenshotHeight, Bitmap.Config.ARGB_8888);
			screenshotBmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));
		}
		return screenshotBmp;
	}

	public void setPlayListner(PlayNotify.PlayListner pl) {
		playNotify.setPlayListner(pl);
	}

	/**
	 * Links the view first, then gives the ids to the notifier and calls EndPlay(false);
	 * unLinkFromStream mirrors this with EndPlay(true).
	 */
	public void linkToStream(long audioStreamID, long videoStreamID) {
		linkToVideo(audioStreamID, videoStreamID);
		playNotify.setVideoIds(audioStreamID,videoStreamID);
		playNotify.EndPlay(false);
	}

	public void unLinkFromStream(long audioStreamID, long videoStreamID) {
		unlinkFromVideo(audioStreamID, videoStreamID);
		if(playNotify != null)
		{
			playNotify.EndPlay(true);
		}
	}

	private native long CreateView(int width, int height, boolean useCanvas);
	private native void ReleaseView(long context);
	private native void ChangeSurface(long context, Object surface);
	private native void SetSurfaceState(long context, int state);
	private native void ChangeFrame(long context, int x, int y, int width, int height);
	private native boolean SetScaleMode(long context, int scaleMode);
	private native boolean SetRotageAngle(long context, int rotateAngle);
	private native boolean SetClearColor(long context, byte r, byte g, byte b);
	private native boolean IsLinkToVideoStream(long context, long videoSrcId, long viewId);
	private native int LinkToVideoStream(long context, long videoSrcId, long viewId);
	private native int UnlinkFromVideoStream(long context, long videoSrcId, long viewId);
	private native byte[] GetCurrentPictureData(long context);

		/**
		 * Takes effect at the next createByteBuffer call, because landscapeView is computed there.
		 */
		public void enableAutoOrientation(boolean autoOrientationMode) {
			this.autoOrientationMode = autoOrientationMode;
		}

    // Fits the rotated picture into the view: width and height are swapped before centering.
    private void caculateNewRenderDstRect(RectF dstRect1){
		// The incoming rectangle's height and width are read into each other's variables, since
		// the picture is drawn turned by 90 degrees.
		float rectWidth = dstRect1.bottom- dstRect1.top;
		float rectHeight = dstRect1.right - dstRect1.left;
		float canvasWidth = getWidth();
		float canvasHeight = getHeight();
		
		float newRectWidth = canvasWidth;
		float newRectHeight = canvasHeight;
		
		float wRaito = rectWidth/canvasWidth;
		float hRatio = rectHeight/canvasHeight;
		
		// Fits the swapped size inside the canvas while keeping its aspect ratio; the axis with
		// the larger ratio is filled to the canvas edge.
		if(wRaito >= hRatio){
			
			newRectWidth = canvasWidth;
			newRectHeight = rectHeight/wRaito;
		}else{
			newRectWidth = rectWidth/hRatio;
			newRectHeight = canvasHeight;
		}
		
		rectWidth = newRectHeight;
		
		rectHeight = newRectWidth;
		
		// Centers the swapped rectangle on the canvas. Negative offsets occur when it is wider
		// than the canvas, and rotation about its center brings it back inside. Example: a 400x800
		// canvas with a 400x200 dstRect gives 200x400, both ratios 0.5, a fitted 400x800, swapped
		// to 800x400, so left -200, right 600, top 200, bottom 600.
		float top = (canvasWidth-rectWidth)/2;
		float left = (canvasHeight - rectHeight)/2;
		dstRect1.left = top;
		dstRect1.right = top + rectWidth;
		dstRect1.top = left;
		dstRect1.bottom = left + rectHeight;
    }

    /**
     * Draws columns 0..picRealWidth and rows 0..picHeight of the bitmap into the given rectangle,
     * so pixels past picRealWidth are not drawn. Both the bitmap and the buffer must come from
     * createByteBuffer. Any exception during the frame is logged and that frame is skipped.
     */
    public void drawCanvas(int canvasLeft, int canvasTop, int canvasRight, int canvasBottom, int picRealWidth){
    	if (bmpByteBuffer == null) {
			YCLog.error(this, "Invalid draw canvas request, byte buffer is not found!");
			return;
		}
    	
		if(drawBmp == null || drawBmp.isRecycled()){
			YCLog.error(this, "Invalid draw canvas request, draw bitmap is not found!");
			return;
		}
    	
		Rect srcRect = new Rect(0, 0, picRealWidth, picHeight);
		RectF dstRect = new RectF(canvasLeft, canvasTop, canvasRight, canvasBottom);
		try {
			// copyPixelsFromBuffer reads from the buffer's current position and advances it, so
			// without rewind the next frame would start at the end.
			bmpByteBuffer.rewind();
			drawBmp.copyPixelsFromBuffer(bmpByteBuffer);
			
			playNotify.DrawNotify();
			Canvas canvas = getHolder().lockCanvas();
			if (canvas != null){
				// SRC mode paints bgColor as it is, so the default 0 leaves the surface transparent.
				canvas.drawColor(bgColor, PorterDuff.Mode.SRC);
				if (landscapeView) {
					// Rotation applies only when the picture and the canvas differ in orientation,
					// so a canvas that already matches the picture is drawn upright.
					boolean needRotate = (picRealWidth < picHeight) != (canvas.getWidth() < canvas.getHeight());
					if (needRotate) {
						caculateNewRenderDstRect(dstRect);
						canvas.rotate(90, (dstRect.left + dstRect.right)/2, (dstRect.top + dstRect.bottom)/2);
					}
				}
				
				canvas.drawBitmap(drawBmp, srcRect, dstRect, null);
				getHolder().unlockCanvasAndPost(canvas);
				canvas = null;
			} else {
				YCLog.error(this, "Lock canvas failed!");
			}
		} catch (Throwable ex) {
			YCLog.error(this, ex.getMessage());
		}
    }

	@Override
	public void setOrientation(OrientationType orientationType, int rotateAngle,
			boolean adjustImmediately) {
		
	}
}
