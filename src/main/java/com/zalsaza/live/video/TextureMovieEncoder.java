/*
 * Owns one hardware H.264 encoder session. handleStartRecording creates the encoder and wraps its
 * input surface in an EGL window surface. handleFrameAvailable draws each texture and the optional
 * watermark into that surface and drains output, and handleStopRecording releases everything. If
 * start fails, the surface stays null and frames are ignored. The watermark texture is kept across
 * frames and is replaced or removed by its setter, which needs the same GL context.
 */
package com.zalsaza.live.video;

import android.media.MediaCodec;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Bundle;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.gles.EglCore;
import com.zalsaza.live.gles.FullFrameRect;
import com.zalsaza.live.gles.GlUtil;
import com.zalsaza.live.gles.Texture2dProgram;
import com.zalsaza.live.gles.WindowSurface;
import com.zalsaza.live.utils.YCLog;

import java.nio.ByteBuffer;

/**
 * Encodes a GL texture into H.264 through H264SurfaceEncoder's input surface, with the watermark
 * drawn over it. Every method runs on the caller's GL thread, with its EGL context.
 */
public class TextureMovieEncoder {

    /**
     * mEncodeWidth and mEncodeHeight set the encoder's size and every full-frame viewport here.
     */
    public static class VideoConfig {
        public int mEncodeWidth;
        public int mEncodeHeight;
        public int mPreviewWidth;
        public int mPreviewHeight;
        public int mFrameRate;
        public int mBitRate;
        public int mCameraFacing;

        public VideoConfig(int encodeWidth, int encodeHeight, int previewWidth, int previewHeight, int frameRate, int bitRate, int cameraFacing) {
            mEncodeWidth = encodeWidth;
            mEncodeHeight = encodeHeight;
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFrameRate = frameRate;
            mBitRate = bitRate;
            mCameraFacing = cameraFacing;
        }
    }

    /**
     * Offsets are in pixels from the corner named by origin.
     */
    public static class WaterMark {
        public byte[] rgba32data;
        public int width;
        public int height;
        public int offsetx;
        public int offsety;
        public YCConstant.WaterMarkOrigin origin;
    }

    private H264SurfaceEncoder mVideoEncoder = null;
    private WindowSurface mInputWindowSurface = null;
    private FullFrameRect mFullScreen = null;
    private VideoConfig mConfig = null;
    private WaterMark mWaterMark = null;
    /**
     * -1 marks that no watermark texture exists.
     */
    private int mWaterMarkTexture = -1;
    private final float[] mWaterMarkMatrix = new float[16];

    public void handleStartRecording(EglCore eglCore, VideoConfig config, PureHardEncodeWay.OnHardEncodeWaySyncListener listener) {
        mConfig = config;
        mVideoEncoder = new H264SurfaceEncoder();
        // A non-zero result or a missing input surface counts as failure; the encoder is torn down
        // and left null.
        if (mVideoEncoder.Init(config.mEncodeWidth, config.mEncodeHeight, config.mFrameRate, config.mBitRate, listener) != 0
                || mVideoEncoder.getInputSurface() == null) {
            YCLog.error(this, "hardware encoder start failed %dx%d", config.mEncodeWidth, config.mEncodeHeight);
            mVideoEncoder.DeInit();
            mVideoEncoder = null;
            return;
        }
        mInputWindowSurface = new WindowSurface(eglCore, mVideoEncoder.getInputSurface(), true);
        // The program samples GL_TEXTURE_2D, so the frame and watermark textures must be plain 2D
        // textures, not external ones.
        mFullScreen = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        // RGBA rows start at the top, GL textures at the bottom: flip the watermark.
        Matrix.setIdentityM(mWaterMarkMatrix, 0);
        // Translating and then scaling maps t to 1 - t and leaves s alone: t = 0.25 samples 0.75.
        Matrix.translateM(mWaterMarkMatrix, 0, 0f, 1f, 0f);
        Matrix.scaleM(mWaterMarkMatrix, 0, 1f, -1f, 1f);
    }

    public void handleFrameAvailable(int textureId, float[] texMatrix, long timestampNanos, long tickCountMs) {
        if (mInputWindowSurface == null) {
            return;
        }
        // Draws go to the encoder's surface from here on, and that surface is still current when
        // this returns.
        mInputWindowSurface.makeCurrent();
        GLES20.glViewport(0, 0, mConfig.mEncodeWidth, mConfig.mEncodeHeight);
        mFullScreen.drawFrame(textureId, texMatrix, 0);
        drawWaterMark();
        // The timestamp is set before swapBuffers, which submits the frame to the encoder.
        mInputWindowSurface.setPresentationTime(timestampNanos);
        mInputWindowSurface.swapBuffers();
        // Encoded output is drained after every submitted frame.
        mVideoEncoder.drainEncoder(false, tickCountMs, timestampNanos);
    }

    public void handleStopRecording() {
        // Each resource is nulled after release, so a second stop, or a stop after a failed start,
        // does nothing more.
        if (mVideoEncoder != null) {
            mVideoEncoder.DeInit();
            mVideoEncoder = null;
        }
        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(true);
            mFullScreen = null;
        }
        deleteWaterMarkTexture();
    }

    public void handleSetBitrate(int bitrateInKbps) {
        // Without a running codec the request is dropped, not kept for a later start.
        if (mVideoEncoder == null || mVideoEncoder.mEncoder == null) {
            return;
        }
        // Kilobits are counted in 1024s: 800 kbps becomes 819200 bps.
        mVideoEncoder.mBps = bitrateInKbps * 1024;
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, mVideoEncoder.mBps);
        // setParameters changes the rate on the running codec without restarting it.
        mVideoEncoder.mEncoder.setParameters(params);
    }

    /**
     * The offsets are taken from the given corner of the encoded picture; no data removes the
     * watermark.
     */
    public void handleSetVideoWaterMarkRGBA32WithOrigin(byte[] data, int width, int height, int offsetx, int offsety, YCConstant.WaterMarkOrigin origin) {
        // The old texture is deleted first, so even a rejected call removes the watermark.
        deleteWaterMarkTexture();
        // RGBA takes four bytes per pixel, so a 100x50 mark needs at least 20000 bytes.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 4) {
            mWaterMark = null;
            return;
        }
        WaterMark wm = new WaterMark();
        // The array is kept by reference, not copied.
        wm.rgba32data = data;
        wm.width = width;
        wm.height = height;
        wm.offsetx = offsetx;
        wm.offsety = offsety;
        wm.origin = origin;
        mWaterMark = wm;
        mWaterMarkTexture = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);
        // The upload goes to whatever texture is bound to GL_TEXTURE_2D at this point.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private void drawWaterMark() {
        if (mWaterMark == null || mWaterMarkTexture < 0) {
            return;
        }
        WaterMark wm = mWaterMark;
        boolean left = wm.origin == YCConstant.WaterMarkOrigin.LeftTop || wm.origin == YCConstant.WaterMarkOrigin.LeftBottom;
        boolean bottom = wm.origin == YCConstant.WaterMarkOrigin.LeftBottom || wm.origin == YCConstant.WaterMarkOrigin.RightBottom;
        // Worked: encode width 1280, a mark 200 wide and offsetx 20 from a right origin give x =
        // 1280 - 20 - 200 = 1060.
        int x = left ? wm.offsetx : mConfig.mEncodeWidth - wm.offsetx - wm.width;
        // GL viewports count from the bottom, so only top origins are measured down: height 720, a
        // mark 80 high and offsety 10 give y = 630.
        int y = bottom ? wm.offsety : mConfig.mEncodeHeight - wm.offsety - wm.height;
        GLES20.glViewport(x, y, wm.width, wm.height);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Blends by the mark's own alpha over the frame.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        mFullScreen.drawFrame(mWaterMarkTexture, mWaterMarkMatrix, -1);
        GLES20.glDisable(GLES20.GL_BLEND);
        // Restores the full-frame viewport for any later draw on this surface.
        GLES20.glViewport(0, 0, mConfig.mEncodeWidth, mConfig.mEncodeHeight);
    }

    private void deleteWaterMarkTexture() {
        if (mWaterMarkTexture >= 0) {
            GLES20.glDeleteTextures(1, new int[]{mWaterMarkTexture}, 0);
            mWaterMarkTexture = -1;
        }
    }
}
