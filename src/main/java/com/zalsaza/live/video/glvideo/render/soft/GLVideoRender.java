/*
 * Turns decoded frames into a textured quad. onSurfaceCreated builds the program and three
 * textures, and onSurfaceChanged records the view size. onDrawFrame, under this object's lock,
 * asks the frame buffer for a frame, uploads its planes through upload and texImage, then draws
 * with draw and matrix. The setters, release and getBitmap take the same lock, so the frame
 * buffer, scale and orientation never change in the middle of a draw. A screenshot is a handshake:
 * getBitmap raises a flag and waits on the monitor, and the next draw reads the pixels back,
 * clears the flag and wakes it.
 */
package com.zalsaza.live.video.glvideo.render.soft;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.zalsaza.live.YCConstant;
import com.zalsaza.live.gles.FullFrameRect;
import com.zalsaza.live.gles.GlUtil;
import com.zalsaza.live.utils.YCLog;
import com.zalsaza.live.video.PlayNotify;
import com.zalsaza.live.video.RenderFrameBuffer;
import com.zalsaza.live.video.YCSpVideoView;
import com.zalsaza.live.video.glutils.utils.CatchError;
import com.zalsaza.live.video.glvideo.shader.soft.ShaderCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the frames of its RenderFrameBuffer with ShaderCode's shaders, the scale mode and the
 * orientation applied. Runs on the GLSurfaceView's thread, except for the setters and getBitmap.
 */
public class GLVideoRender implements GLSurfaceView.Renderer {
    /**
     * If no draw with a frame happens within this many milliseconds, getBitmap gives up and
     * returns null.
     */
    private static final long SCREENSHOT_WAIT_MS = 200;

    private PlayNotify mPlayNotify;
    private RenderFrameBuffer mFrameBuffer;
    private YCConstant.ScaleMode mScaleMode = YCConstant.ScaleMode.AspectFit;
    private YCSpVideoView.OrientationType mOrientationType = YCSpVideoView.OrientationType.Normal;
    private int mRotateAngle = 0;

    private int mProgram = 0;
    /**
     * Texture names indexed by texture unit: 0 holds RGB or Y, 1 holds U (or the interleaved UV
     * plane for NV12), and 2 holds V for I420.
     */
    private final int[] mTextures = new int[3];
    private int mViewWidth = 0;
    private int mViewHeight = 0;
    /**
     * True once a frame has been uploaded; while it holds, a draw without a new frame redraws the
     * textures already uploaded. It is cleared on unlink and release so old pictures stop showing.
     */
    private boolean mHasFrame = false;
    /**
     * Reused by every matrix() call, so the returned array is overwritten on the next draw.
     */
    private final float[] mMatrix = new float[16];
    private final FloatBuffer mVertices = GlUtil.floatBuffer(FullFrameRect.FULL_RECTANGLE);

    /**
     * Handshake state shared by getBitmap and onDrawFrame, both guarded by this object's monitor.
     */
    private boolean mScreenshotRequested = false;
    private Bitmap mScreenshot = null;

    public GLVideoRender(PlayNotify playNotify, boolean GPUFormatConvert) {
        init(playNotify, GPUFormatConvert);
    }

    /**
     * Takes a new notifier and, after release(), a new frame buffer.
     */
    public synchronized void init(PlayNotify playNotify, boolean GPUFormatConvert) {
        mPlayNotify = playNotify;
        if (mFrameBuffer == null) {
            mFrameBuffer = new RenderFrameBuffer(GPUFormatConvert);
        }
    }

    public synchronized boolean linkToStream(long userGroupId, long streamId) {
        return mFrameBuffer != null && mFrameBuffer.linkToStream(userGroupId, streamId);
    }

    public synchronized boolean unLinkFromStream(long userGroupId, long streamId) {
        // Clearing this at once makes the next draws show only the black clear until a frame of
        // the new link is uploaded.
        mHasFrame = false;
        return mFrameBuffer != null && mFrameBuffer.unLinkFromStream(userGroupId, streamId);
    }

    public synchronized void release() {
        if (mFrameBuffer != null) {
            mFrameBuffer.release();
            mFrameBuffer = null;
        }
        mHasFrame = false;
    }

    public synchronized RenderFrameBuffer getRenderFrameBuffer() {
        return mFrameBuffer;
    }

    public synchronized boolean setScaleMode(YCConstant.ScaleMode scaleMode) {
        mScaleMode = scaleMode;
        return true;
    }

    public synchronized YCConstant.ScaleMode getScaleMode() {
        return mScaleMode;
    }

    public synchronized void setOrientation(YCSpVideoView.OrientationType orientationType, int rotateAngle, boolean adjustImmediately) {
        mOrientationType = orientationType;
        mRotateAngle = rotateAngle;
    }

    /**
     * The last drawn frame as the view shows it, read back on the next draw; null when no frame
     * comes in time.
     */
    public synchronized Bitmap getBitmap() {
        // A result left over from an earlier request must not be returned for this one.
        mScreenshot = null;
        mScreenshotRequested = true;
        long end = System.currentTimeMillis() + SCREENSHOT_WAIT_MS;
        while (mScreenshotRequested && System.currentTimeMillis() < end) {
            try {
                // wait(0) would have no time limit, so the remaining time is floored at 1 ms. wait
                // releases this monitor, which lets onDrawFrame take it, fill mScreenshot and call
                // notifyAll. If this is called on the GL thread itself, no draw can run during the
                // wait, and the result is null after the timeout.
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
        }
        // Cleared here too, so that after a timeout or interrupt a later draw does not do a
        // readback nobody waits for.
        mScreenshotRequested = false;
        return mScreenshot;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs for every new EGL context, which loses the earlier program and textures, so all GL
        // objects are made again here.
        mProgram = GlUtil.createProgram(ShaderCode.VSH_CODE, ShaderCode.FSH_CODE);
        GLES20.glGenTextures(3, mTextures, 0);
        for (int texture : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // GLES 2.0 samples non-power-of-two textures, as most video sizes are, only with
            // clamp-to-edge wrapping and no mipmaps.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Rows are read tightly packed. With the default 4-byte alignment, a plane whose rows are
        // 642 bytes would be read with 2 padding bytes per row, and the picture would shear.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        CatchError.catchError("onSurfaceCreated");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Cleared before taking the lock and doing the checks, so the view shows black when there
        // is no buffer or no frame yet.
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (mFrameBuffer == null) {
                return;
            }
            // When render() reports true, the current frame is uploaded; otherwise the textures
            // from the last upload are drawn again. DrawNotify fires only after an upload
            // succeeds.
            if (mFrameBuffer.render()) {
                mHasFrame = upload(mFrameBuffer);
                if (mHasFrame && mPlayNotify != null) {
                    mPlayNotify.DrawNotify();
                }
            }
            if (!mHasFrame) {
                return;
            }
            draw(mFrameBuffer);
            CatchError.catchError("onDrawFrame");
            // The readback runs after the draw and before the buffer swap, so it sees this frame;
            // notifyAll wakes getBitmap waiting on the same monitor.
            if (mScreenshotRequested) {
                mScreenshot = readPixels();
                mScreenshotRequested = false;
                notifyAll();
            }
        }
    }

    private boolean upload(RenderFrameBuffer rfb) {
        ByteBuffer frame = rfb.getFrame();
        int format = rfb.getFrameFormat();
        // A missing frame or a non-positive size leaves mHasFrame false, so nothing is drawn until
        // a usable frame arrives.
        if (frame == null || rfb.getWidth() <= 0 || rfb.getHeight() <= 0) {
            return false;
        }
        switch (format) {
            case RenderFrameBuffer.FORMAT_RGB:
                texImage(0, GLES20.GL_RGBA, rfb.getPixWidth(), rfb.getHeight(), GLES20.GL_UNSIGNED_BYTE, frame, 0);
                break;
            case RenderFrameBuffer.FORMAT_RGB565:
                texImage(0, GLES20.GL_RGB, rfb.getPixWidth(), rfb.getHeight(), GLES20.GL_UNSIGNED_SHORT_5_6_5, frame, 0);
                break;
            case RenderFrameBuffer.FORMAT_NV12:
                // NV12 has a Y plane and one plane of interleaved U and V bytes. Uploaded as
                // LUMINANCE_ALPHA, each texel takes one U,V pair, so both chroma channels land in
                // texture 1.
                texImage(0, GLES20.GL_LUMINANCE, rfb.getWidthY(), rfb.getHeightY(), GLES20.GL_UNSIGNED_BYTE, frame, rfb.getOffsetY());
                texImage(1, GLES20.GL_LUMINANCE_ALPHA, rfb.getWidthUV(), rfb.getHeightUV(), GLES20.GL_UNSIGNED_BYTE, frame, rfb.getOffsetU());
                break;
            case RenderFrameBuffer.FORMAT_I420:
                // I420 keeps Y, U and V as three separate planes of the same buffer, each at its
                // own offset, on units 0 to 2.
                texImage(0, GLES20.GL_LUMINANCE, rfb.getWidthY(), rfb.getHeightY(), GLES20.GL_UNSIGNED_BYTE, frame, rfb.getOffsetY());
                texImage(1, GLES20.GL_LUMINANCE, rfb.getWidthUV(), rfb.getHeightUV(), GLES20.GL_UNSIGNED_BYTE, frame, rfb.getOffsetU());
                texImage(2, GLES20.GL_LUMINANCE, rfb.getWidthUV(), rfb.getHeightUV(), GLES20.GL_UNSIGNED_BYTE, frame, rfb.getOffsetV());
                break;
            default:
                YCLog.warn(this, "unknown frame format %d", format);
                break;
        }
        CatchError.catchError("upload");
        return true;
    }

    private void texImage(int unit, int glFormat, int width, int height, int type, ByteBuffer frame, int offset) {
        // glTexImage2D reads from the buffer's position, and slice() gives a view that starts at
        // the plane's offset.
        frame.position(offset);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[unit]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, glFormat, width, height, 0, glFormat, type, frame.slice());
        // Restores position 0, so the next plane's offset again counts from the start of the
        // frame.
        frame.rewind();
    }

    private void draw(RenderFrameBuffer rfb) {
        int width = rfb.getWidth();
        int height = rfb.getHeight();
        // The uploaded row length in pixels: getPixWidth for RGB formats, the Y plane's width for
        // YUV; it can exceed the picture width. Example: width 1280 and stride 1296 give right =
        // 1280/1296 ≈ 0.988, which drops the 16 padding columns.
        int stride = rfb.getFrameFormat() == RenderFrameBuffer.FORMAT_RGB || rfb.getFrameFormat() == RenderFrameBuffer.FORMAT_RGB565
                ? rfb.getPixWidth() : rfb.getWidthY();
        // Columns past the picture's width are padding: the texture is cropped to the picture.
        float right = stride > width ? (float) width / stride : 1f;
        FloatBuffer texture = GlUtil.floatBuffer(new float[]{0f, 1f, right, 1f, 0f, 0f, right, 0f});

        GLES20.glUseProgram(mProgram);
        int position = GLES20.glGetAttribLocation(mProgram, ShaderCode.POSITION);
        int coord = GLES20.glGetAttribLocation(mProgram, ShaderCode.TEXTURE);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mVertices);
        GLES20.glEnableVertexAttribArray(coord);
        GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 0, texture);
        // Attributes and uniforms are looked up by name on each draw, so they stay valid after
        // onSurfaceCreated makes a new program.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, ShaderCode.MATRIX), 1, false, matrix(width, height), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, ShaderCode.FORMAT), rfb.getFrameFormat());
        // Samplers 0, 1 and 2 match the texture units that texImage binds the planes to.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, ShaderCode.SAMPLER_Y), 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, ShaderCode.SAMPLER_U), 1);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, ShaderCode.SAMPLER_V), 2);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coord);
    }

    /**
     * Rotation first, then the scale that fits the turned picture into the view.
     */
    private float[] matrix(int width, int height) {
        int angle = 0;
        // Auto turns the picture only when its orientation differs from the view's. Example: a
        // 1280x720 picture in a 1080x1920 view is landscape in portrait, so mRotateAngle applies.
        // Force always applies it, and Normal never does.
        if (mOrientationType == YCSpVideoView.OrientationType.Force
                || (mOrientationType == YCSpVideoView.OrientationType.Auto && (width < height) != (mViewWidth < mViewHeight))) {
            angle = mRotateAngle;
        }
        // A quarter turn lays the picture's width along the view's height, so the aspect is worked
        // out on the swapped size: 1280x720 turned 90 degrees fits as 720x1280.
        if (angle % 180 != 0) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        float sx = 1f;
        float sy = 1f;
        // FillParent keeps both scales at 1 and stretches the quad over the whole view. Before
        // onSurfaceChanged the view size is 0, and scaling is skipped.
        if (mScaleMode != YCConstant.ScaleMode.FillParent && mViewWidth > 0 && mViewHeight > 0) {
            float picAspect = (float) width / height;
            float viewAspect = (float) mViewWidth / mViewHeight;
            boolean wider = picAspect > viewAspect;
            // AspectFit shrinks the axis where the picture falls short; any other mode widens the
            // other axis past the view. Example: 1280x720 (1.78) in 1080x1920 (0.5625) is wider,
            // so AspectFit gives sy = 0.5625/1.78 ≈ 0.32, letterboxed, while the other branch
            // gives sx ≈ 3.16, cropped left and right.
            if (wider == (mScaleMode == YCConstant.ScaleMode.AspectFit)) {
                sy = viewAspect / picAspect;
            } else {
                sx = picAspect / viewAspect;
            }
        }
        float[] rotate = new float[16];
        // The angle is negated, so a positive mRotateAngle turns the picture clockwise on screen.
        Matrix.setRotateM(rotate, 0, -angle, 0f, 0f, 1f);
        float[] scale = new float[16];
        Matrix.setIdentityM(scale, 0);
        Matrix.scaleM(scale, 0, sx, sy, 1f);
        // The product is scale times rotate, so a vertex is rotated first and then scaled, in the
        // same order the scale was worked out.
        Matrix.multiplyMM(mMatrix, 0, scale, 0, rotate, 0);
        return mMatrix;
    }

    private Bitmap readPixels() {
        // Four bytes per RGBA pixel, so a 1080x1920 view needs 8,294,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(mViewWidth * mViewHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, mViewWidth, mViewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap upsideDown = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
        upsideDown.copyPixelsFromBuffer(pixels);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        // glReadPixels returns the bottom row first while Bitmap rows run top-down, so the copy is
        // mirrored vertically.
        flip.preScale(1f, -1f);
        return Bitmap.createBitmap(upsideDown, 0, 0, mViewWidth, mViewHeight, flip, false);
    }
}
