/*
 * Hosts a single video view inside a FrameLayout and replaces it on demand. Each clearAndCreateNew
 * method removes all children and runs the codec configuration. It then picks a view either from a
 * decoder type or from the hardware decode check and GLES 2.0 support, adds it with keep-screen-on
 * set, and passes it the last known layout size. onSizeChanged records that size and forwards it
 * to the current view, so a view gets the size whether it is created before or after layout.
 */
package com.zalsaza.live.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.utils.HwCodecConfig;
import com.zalsaza.live.utils.YCLog;
import com.zalsaza.live.video.glutils.tools.GLVersionUtils;
import com.zalsaza.live.video.glvideo.YCGLVideoView;
import com.zalsaza.live.video.harddecode.H264DecRender;

public class YCVideoViewLayout extends FrameLayout {
	
	/**
	 * Current video view; null until one is created or found by getExistingView.
	 */
	private YCSpVideoView mVideoView = null;
	/**
	 * Last size from onSizeChanged; 64x64 until the first layout, and passed to every new view.
	 */
	private int width = 64;
	private int height = 64;

	public YCVideoViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A plain SurfaceView fills the layout until a clearAndCreateNew call removes it;
		// getExistingView will not return it.
		addView(new SurfaceView(context));
	}

	public YCVideoViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addView(new SurfaceView(context));
	}

	public YCVideoViewLayout(Context context) {
		super(context);
		addView(new SurfaceView(context));
	}

	/**
	 * mVideoView is cleared first, so after an unmatched decoderType getExistingView also finds
	 * nothing.
	 */
	public YCSpVideoView clearAndCreateNewView(int decoderType) {
		removeAllViews();
		mVideoView = null;
		HwCodecConfig.doCodecConfigOnce();
		// The hardware decoder selects the surface view. The soft decoder selects GL when GLES 2.0
		// is supported, otherwise the canvas view. Any other value adds no view and returns null.
		if (decoderType == YCConstant.DecoderType.ANDROID_HARD_DECODER1) {
			YCSurfaceVideoView sfVideoView = new YCSurfaceVideoView(getContext());
			addView(sfVideoView);
			sfVideoView.setKeepScreenOn(true);
			mVideoView = sfVideoView;
			YCLog.info(this,"YCSpVideoView: YCSurfaceVideoView selected");
		} else if (decoderType == YCConstant.DecoderType.SOFT_DEOCDER && GLVersionUtils.isGLES20Supported()) {
			YCGLVideoView gLVideoView = new YCGLVideoView(getContext());
			addView(gLVideoView);
			gLVideoView.setKeepScreenOn(true);
			mVideoView = gLVideoView;
			YCLog.info(this,"YCSpVideoView: YCGLVideoView selected");
		} else if (decoderType == YCConstant.DecoderType.SOFT_DEOCDER) {
			YCVideoView yvideoView = new YCVideoView(getContext());
			addView(yvideoView);
			yvideoView.setKeepScreenOn(true);
			mVideoView = yvideoView;
			YCLog.info(this,"YCSpVideoView: YCVideoView selected");
		}
		if (mVideoView != null)
			mVideoView.onParentSizeChanged(width, height);
		return mVideoView;
	}

	/**
	 * Chooses by device capability: hardware decode enabled with H264DecRender available gives the
	 * surface view, otherwise GLES 2.0 gives the GL view, otherwise the canvas view. Every branch
	 * creates a view, so the result is never null.
	 */
	public YCSpVideoView clearAndCreateNewView() {
        removeAllViews();
        HwCodecConfig.doCodecConfigOnce();
        if(HwCodecConfig.isHw264DecodeEnabled() && H264DecRender.IsAvailable())
        {
            YCSurfaceVideoView sfVideoView = new YCSurfaceVideoView(getContext());
            addView(sfVideoView);
			sfVideoView.setKeepScreenOn(true);
            mVideoView = sfVideoView;
            YCLog.info(this,"YCSpVideoView: YCSurfaceVideoView selected");
        }
        else if(GLVersionUtils.isGLES20Supported())
        {
            YCGLVideoView gLVideoView = new YCGLVideoView(getContext());
            addView(gLVideoView);
			gLVideoView.setKeepScreenOn(true);
            mVideoView = gLVideoView;
            YCLog.info(this,"YCSpVideoView: YCGLVideoView selected");
        }
        else
        {
            YCVideoView yvideoView = new YCVideoView(getContext());
            addView(yvideoView);
			yvideoView.setKeepScreenOn(true);
            mVideoView = yvideoView;
            YCLog.info(this,"YCSpVideoView: YCVideoView selected");
        }
        mVideoView.onParentSizeChanged(width, height);
        return mVideoView;
	}

    /**
     * Returns the cached view if there is one. Otherwise it returns the first child that
     * implements YCSpVideoView and caches it, or null when there is none, as while only the
     * placeholder is present.
     */
    public YCSpVideoView getExistingView()
    {
        if(mVideoView != null)
            return mVideoView;

        int viewCount = getChildCount();
        for(int i = 0; i < viewCount; i++)
        {
            if(getChildAt(i) instanceof YCSpVideoView)
            {
                mVideoView = (YCSpVideoView)getChildAt(i);
                return mVideoView;
            }
        }
        return null;
    }

    /**
     * Same as clearAndCreateNewView(), whose hardware choice is already the surface view.
     */
    public YCSpVideoView clearAndCreateNewViewPreferSurfaceView() {
        return clearAndCreateNewView();
    }

    /**
     * Same capability order as clearAndCreateNewView(), except that the hardware branch creates a
     * YCTextureVideoView instead of a YCSurfaceVideoView.
     */
    public YCSpVideoView clearAndCreateNewViewPreferTextureView() {

        removeAllViews();
        HwCodecConfig.doCodecConfigOnce();
        if (HwCodecConfig.isHw264DecodeEnabled() && H264DecRender.IsAvailable()) {
                YCTextureVideoView tvv = new YCTextureVideoView(getContext());
                addView(tvv);
				tvv.setKeepScreenOn(true);
                mVideoView = tvv;
            YCLog.info(this,"YCSpVideoView: YCTextureVideoView selected");
        } else if (GLVersionUtils.isGLES20Supported()) {
                YCGLVideoView gLVideoView = new YCGLVideoView(getContext());
                addView(gLVideoView);
				gLVideoView.setKeepScreenOn(true);
                mVideoView = gLVideoView;
            YCLog.info(this,"YCSpVideoView: YCGLVideoView selected");
        } else {
            YCVideoView yvideoView = new YCVideoView(getContext());
            addView(yvideoView);
			yvideoView.setKeepScreenOn(true);
            mVideoView = yvideoView;
            YCLog.info(this,"YCSpVideoView: YCVideoView selected");
        }
        mVideoView.onParentSizeChanged(width, height);
        return mVideoView;
    }


	/**
	 * Delegates to clearAndCreateNewView(int), whose hardware choice is already the surface view.
	 */
	public YCSpVideoView clearAndCreateNewViewPreferSurfaceView(int decoderType) {
		return clearAndCreateNewView(decoderType);
	}

	public YCSpVideoView clearAndCreateNewViewPreferTextureView(int decoderType) {

		removeAllViews();
		mVideoView = null;
		HwCodecConfig.doCodecConfigOnce();
		// Same decoderType rules as clearAndCreateNewView(int), with a TextureView for the hardware decoder.
		if (decoderType == YCConstant.DecoderType.ANDROID_HARD_DECODER1) {
				YCTextureVideoView tvv = new YCTextureVideoView(getContext());
				addView(tvv);
				tvv.setKeepScreenOn(true);
				mVideoView = tvv;
			YCLog.info(this,"YCSpVideoView: YCTextureVideoView selected");
		} else if (decoderType == YCConstant.DecoderType.SOFT_DEOCDER && GLVersionUtils.isGLES20Supported()) {
				YCGLVideoView gLVideoView = new YCGLVideoView(getContext());
				addView(gLVideoView);
				gLVideoView.setKeepScreenOn(true);
				mVideoView = gLVideoView;
			YCLog.info(this,"YCSpVideoView: YCGLVideoView selected");
		} else if (decoderType == YCConstant.DecoderType.SOFT_DEOCDER) {
			YCVideoView yvideoView = new YCVideoView(getContext());
			addView(yvideoView);
			yvideoView.setKeepScreenOn(true);
			mVideoView = yvideoView;
			YCLog.info(this,"YCSpVideoView: YCVideoView selected");
		}
		if (mVideoView != null)
			mVideoView.onParentSizeChanged(width, height);
		return mVideoView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The size is stored even when no view exists yet, so a later clearAndCreateNew call can
		// pass it on.
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		if (mVideoView != null) {
			mVideoView.onParentSizeChanged(width, height);
		}
	}
}
