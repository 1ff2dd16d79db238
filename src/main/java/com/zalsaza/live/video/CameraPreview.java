/*
 * A SurfaceView that shows the camera preview. When the surface reports its size, it restarts the
 * preview on its holder and reports success or failure through the event handler. On success it
 * also asks the wrapper to attach its preview callback. It then sizes itself to the wrapper's
 * video width and height. Preview stops when the surface is destroyed.
 */
package com.zalsaza.live.video;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalsaza.live.utils.YCLog;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Context mContext;
    private float mAspectRatio;
    /**
     * An aspect ratio equal to this value makes onMeasure fall back to default measuring.
     */
    public static float DONT_CARE = 0.0f;

    public boolean mCameraStarted = false;
    public boolean mOnSurfaceChanged = false;
    private CameraWrap mCameraInst;

    private CameraWrap.OnCameraEventHandler mEventHandler = null;
    public CameraPreview(Context context, Camera camera, CameraWrap.OnCameraEventHandler eventHandler, CameraWrap wrapInstance) {
        super(context);
        YCLog.debug(this, "CameraPreview create");
        mCamera = camera;
        mContext = context;

        mHolder = getHolder();
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mEventHandler = eventHandler;
        mCameraInst = wrapInstance;

        YCLog.debug(this, "CamearaPreview create done");
    }

    public void surfaceCreated(SurfaceHolder holder) {
        YCLog.debug(this, "surface created");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        YCLog.debug(this, "SurfaceChanged");

        if (mHolder != holder) {
            YCLog.debug(this, "Not the same holder");
        }

        if (mHolder.getSurface() == null) {
            YCLog.debug(this, "Get surface failed");
            return;
        }

        try {
            // surfaceChanged can fire more than once, so any running preview is stopped before the
            // display is reset; the failure is ignored because no preview may be running yet.
            mCamera.stopPreview();
        } catch (Exception ex) {
            YCLog.debug(this, "1");
        }

        try {
            if (mHolder != null) {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
                mCameraStarted = true;
                // Event 1 is sent only after startPreview returns; event 7 is sent from the catch
                // when setup throws.
                if (mEventHandler != null)
                    mEventHandler.onEvent(1);
                mCameraInst.setPreviewCallback();
            } else {
                YCLog.debug(this, "mHolder is null");
            }
        } catch (Exception e) {
            mCameraStarted = false;
            e.printStackTrace();
            if (mEventHandler != null)
                mEventHandler.onEvent(7);
        }

        // Runs after every surface change, whether or not the preview started.
        setAspectRatio(mCameraInst.VIDEO_WIDTH,mCameraInst.VIDEO_HEIGHT);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        YCLog.debug(this, "SurfaceDestoryed");
        YCLog.debug(this, "Destory Done");
        if ( mCamera != null) {
            mCamera.stopPreview();
        }

    }

    public void setAspectRatio(int Width, int Height) {
        // The float cast avoids integer division; a zero height gives an infinite or NaN ratio.
        setAspectRatio((float) Width / Height);
    }

    public void setAspectRatio(float aspectRatio) {
        // Layout is requested only when the ratio changes, so repeated surface changes with the
        // same size cause no extra layout passes.
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        YCLog.debug(this, "onMeasure");
        if (mAspectRatio != DONT_CARE) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int width = widthSize;
            int height = heightSize;
            if (width > 0 && height > 0) {
                float curAspectRatio = (float) width / height;

                // Grows one side to reach the target ratio, so the view covers the offered area:
                // 1000x500 offered with a ratio of 1.333 becomes 1000x750.
                if (curAspectRatio > mAspectRatio) {
                    height = (int)(width / mAspectRatio);
                } else if (curAspectRatio < mAspectRatio) {
                    width = (int)(height * mAspectRatio);
                }
                Log.i("VideoPreview", "ar " + mAspectRatio + " setting size: " + width + 'x' + height);
                setMeasuredDimension(width, height);
                return;
            }
        }

        // Used when no ratio is set or a measure spec has zero size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
