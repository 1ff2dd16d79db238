/*
 * Runs a camera frame through a GPUImageFilter in two offscreen passes sized to the output.
 * onSurfaceChanged must come first: it records the output size, allocates the two texture-backed
 * framebuffers, builds the camera quad and readies the filter, and until then onDrawFrame returns
 * at once. Each frame, the camera texture goes into the first framebuffer, and the filter then
 * samples that texture through mTexCoords into the second. setRotation and setImageSize only
 * rebuild mTexCoords, which turns and crops the picture in texture space.
 */
package com.zalsaza.live.gpuimage.adapter;

import android.opengl.GLES20;

import com.zalsaza.live.gles.FullFrameRect;
import com.zalsaza.live.gles.GlUtil;
import com.zalsaza.live.gles.Texture2dProgram;

import java.nio.FloatBuffer;

import yc.co.cyberagent.android.gpuimage.GPUImageFilter;
import yc.co.cyberagent.android.gpuimage.Rotation;

/**
 * Renders the camera's external texture through a filter into a texture of the output size: the
 * camera picture is first copied into a 2D texture, which the filter then draws, cropped to the
 * output's aspect, into the last texture. That texture's framebuffer stays bound afterwards, so a
 * caller can read its pixels. Runs on the GL thread.
 */
public class GPUImageRendererWraper {
    /**
     * Must be non-null from the constructor on, since setFilter calls destroy and isInitialized on
     * it without a check.
     */
    private GPUImageFilter mFilter;
    private final int mCameraTextureId;
    private FullFrameRect mCameraRect = null;
    /**
     * Index 0 receives the camera copy and index 1 the filter's result; each framebuffer has the
     * texture at the same index as its colour attachment.
     */
    private final int[] mFrameBuffers = new int[2];
    private final int[] mTextures = new int[2];
    private final FloatBuffer mCube = GlUtil.floatBuffer(FullFrameRect.FULL_RECTANGLE);
    /**
     * Never null after the constructor, which builds uncropped coordinates before any size is
     * known.
     */
    private FloatBuffer mTexCoords = null;

    private Rotation mRotation = Rotation.NORMAL;
    private boolean mFlipHorizontal = false;
    private boolean mFlipVertical = false;
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private int mOutputWidth = 0;
    private int mOutputHeight = 0;

    public GPUImageRendererWraper(GPUImageFilter filter, int cameraTextureId) {
        mFilter = filter;
        mCameraTextureId = cameraTextureId;
        updateTexCoords();
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        mRotation = rotation;
        mFlipHorizontal = flipHorizontal;
        mFlipVertical = flipVertical;
        updateTexCoords();
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        updateTexCoords();
    }

    public void onSurfaceChanged(int width, int height) {
        mOutputWidth = width;
        mOutputHeight = height;
        // Frees the previous pair first, so repeated size changes allocate fresh storage of the
        // new size.
        deleteFrameBuffers();
        GLES20.glGenFramebuffers(2, mFrameBuffers, 0);
        GLES20.glGenTextures(2, mTextures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            // A null pixel pointer only allocates output-sized RGBA storage.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // Clamped wrapping and non-mipmap filters are what OpenGL ES 2.0 requires for a
            // texture whose sides need not be powers of two.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, mTextures[i], 0);
        }
        // Unbinding keeps later GL calls from writing into the last texture and framebuffer set up
        // here.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // The camera quad is built once and survives later size changes.
        if (mCameraRect == null) {
            mCameraRect = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
        }
        // Passing the current filter skips the destroy branch but still initialises it and gives
        // it the new output size.
        setFilter(mFilter);
        // The output aspect has changed, so the crop is recomputed.
        updateTexCoords();
    }

    /**
     * Takes the new filter, and frees the one it replaces.
     */
    public void setFilter(GPUImageFilter filter) {
        if (mFilter != filter) {
            mFilter.destroy();
            mFilter = filter;
        }
        if (!mFilter.isInitialized()) {
            mFilter.init();
        }
        // The filter's program is made current before it is told the output size.
        GLES20.glUseProgram(mFilter.getProgram());
        mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
    }

    public void onDrawFrame(float[] surfaceTextureMatrix) {
        if (mCameraRect == null) {
            return;
        }
        // Both passes draw over the full output size.
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        mCameraRect.drawFrame(mCameraTextureId, surfaceTextureMatrix, mFrameBuffers[0]);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[1]);
        // Reads the camera copy from texture 0 and writes into framebuffer 1, which stays bound on
        // return.
        mFilter.onDraw(mTextures[0], mCube, mTexCoords);
    }

    public int getLastTextureID() {
        return mTextures[1];
    }

    private void deleteFrameBuffers() {
        // A zero first name means nothing is allocated; both pairs are freed together.
        if (mTextures[0] != 0) {
            GLES20.glDeleteTextures(2, mTextures, 0);
            GLES20.glDeleteFramebuffers(2, mFrameBuffers, 0);
            mTextures[0] = mTextures[1] = 0;
        }
    }

    /**
     * Turned and flipped coordinates, shrunk about the centre so that the image fills the output
     * without being stretched.
     */
    private void updateTexCoords() {
        float[] coords = RectSpirit2d.textureCoords(mRotation.asInt(), mFlipHorizontal, mFlipVertical);
        // Until image and output sizes are all positive, the coordinates stay uncropped.
        if (mImageWidth > 0 && mImageHeight > 0 && mOutputWidth > 0 && mOutputHeight > 0) {
            float imageAspect = (float) mImageWidth / mImageHeight;
            // At 90 or 270 degrees the output's width lies along the image's height, so its aspect
            // is inverted.
            float outputAspect = mRotation.asInt() % 180 == 0
                    ? (float) mOutputWidth / mOutputHeight : (float) mOutputHeight / mOutputWidth;
            // Worked: image 1280x720 (1.78) into output 720x1280 at rotation 0 gives outputAspect
            // 0.5625, so scaleX = 0.5625 / 1.78 ≈ 0.316 and scaleY = 1; only the middle third of
            // the image width is sampled.
            float scaleX = imageAspect > outputAspect ? outputAspect / imageAspect : 1f;
            float scaleY = imageAspect > outputAspect ? 1f : imageAspect / outputAspect;
            for (int i = 0; i < coords.length; i += 2) {
                // Scales each coordinate about 0.5, so in that example s = 0 and 1 become about
                // 0.342 and 0.658.
                coords[i] = 0.5f + (coords[i] - 0.5f) * scaleX;
                coords[i + 1] = 0.5f + (coords[i + 1] - 0.5f) * scaleY;
            }
        }
        mTexCoords = GlUtil.floatBuffer(coords);
    }
}
