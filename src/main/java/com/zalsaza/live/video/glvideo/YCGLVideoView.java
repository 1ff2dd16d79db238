/*
 * A GLSurfaceView that draws a video stream through a GLVideoRender and passes playback events to
 * a PlayNotify. Every constructor calls init, which makes a new PlayNotify and either builds the
 * renderer or re-initialises the one it already has. linkToStream and unLinkFromStream pass the
 * stream ids to the renderer and signal the PlayNotify. release removes the view from YCMedia,
 * releases the renderer and drops the PlayNotify. The public init() can then set the view up
 * again. Most other methods simply forward to the renderer.
 */
package com.zalsaza.live.video.glvideo;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.YCMedia;
import com.zalsaza.live.YCMediaRequest;
import com.zalsaza.live.video.PlayNotify;
import com.zalsaza.live.video.RenderFrameBuffer;
import com.zalsaza.live.video.YCSpVideoView;
import com.zalsaza.live.video.glvideo.render.soft.GLVideoRender;

public class YCGLVideoView extends GLSurfaceView implements YCSpVideoView {
    PlayNotify playNotify;
    private GLVideoRender mVideoRender;

    /**
     * Set by release and cleared again by init; reported by isReleased.
     */
    boolean mIsReleased = false;

    //for Android Invoke
    public YCGLVideoView(Context context) {
        super(context);
        init(true);
    }

    //used by xml
    public YCGLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(true);
    }

    public YCGLVideoView(Context context, boolean GPUFormatConvert) {
        super(context);
        init(GPUFormatConvert);
    }


    public void linkToStream(long userGroupId, long streamId) {
        mVideoRender.linkToStream(userGroupId, streamId);
        // playNotify is null after release until init runs again, so a released view only updates
        // the renderer here.
        if (playNotify != null) {
            playNotify.setVideoIds(userGroupId, streamId);
            playNotify.EndPlay(false);
        }
    }

    public void unLinkFromStream(long userGroupId, long streamId) {
        mVideoRender.unLinkFromStream(userGroupId, streamId);
        if (playNotify != null) {
            playNotify.EndPlay(true);
        }
    }

    public void init() {
        init(true);
    }

    public void release() {
        mIsReleased = true;
        // The view is removed from YCMedia before its renderer is released.
        YCMedia.getInstance().requestMethod(new YCMediaRequest.YCRemoveSpVideoView(this));
        mVideoRender.release();
        if (playNotify != null) {
            playNotify.Release();
            playNotify = null;
        }
    }

    public YCSpVideoView.ViewType getViewType() {
        return ViewType.GLView;
    }

    public boolean setScaleMode(YCConstant.ScaleMode scaleMode) {
        return mVideoRender.setScaleMode(scaleMode);
    }

    public void setOrientation(YCSpVideoView.OrientationType orientationType, int rotateAngle, boolean adjustImmediately) {
        mVideoRender.setOrientation(orientationType, rotateAngle, adjustImmediately);
    }

    public void onParentSizeChanged(int w, int h) {

    }

    public boolean isReleased() {
        return mIsReleased;
    }

    public YCConstant.ScaleMode getScaleMode() {
        return mVideoRender.getScaleMode();
    }

    @Override
    public Bitmap getVideoScreenshot() {
        return mVideoRender.getBitmap();
    }

    @Override
    public void setPlayListner(PlayNotify.PlayListner pl) {
        // Needs an initialised view: playNotify is null between release and the next init.
        playNotify.setPlayListner(pl);
    }

    /**
     * @param GPUFormatConvert renderer是否开启GPU约减/扩增/格式转换功能
     *                         true开启, false关闭.
     */
    private void init(boolean GPUFormatConvert) {
        playNotify = new PlayNotify();
        playNotify.Init();
        // GLSurfaceView lets setRenderer run only once per view, so a later init reuses the
        // existing renderer and hands it the new PlayNotify.
        if (mVideoRender == null) {
            // The GLES 2 context version must be set before setRenderer is called.
            setEGLContextClientVersion(2);
            mVideoRender = new GLVideoRender(playNotify, GPUFormatConvert);
            setRenderer(mVideoRender);
        } else {
            mVideoRender.init(playNotify, GPUFormatConvert);
        }
        mIsReleased = false;
    }

    /**
     * 获取和GL相关的buffer, 渲染器未创建时返回null
     */
    public RenderFrameBuffer getRenderFrameBuffer() {
        if (mVideoRender != null) {
            return mVideoRender.getRenderFrameBuffer();
        }
        return null;
    }
}
