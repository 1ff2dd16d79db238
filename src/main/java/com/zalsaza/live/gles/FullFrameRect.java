package com.zalsaza.live.gles;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A quad that fills the viewport with a texture.
 */
public class FullFrameRect {
    public static final float[] FULL_RECTANGLE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] FULL_RECTANGLE_TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final FloatBuffer mVertices = GlUtil.floatBuffer(FULL_RECTANGLE);
    protected final FloatBuffer mTexCoords = GlUtil.floatBuffer(FULL_RECTANGLE_TEX);
    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) {
                mProgram.release();
            }
            mProgram = null;
        }
    }

    /**
     * Draws into the given framebuffer, or into the one bound now when it is negative.
     */
    public void drawFrame(int textureId, float[] texMatrix, int frameBuffer) {
        if (frameBuffer >= 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }
        mProgram.draw(mVertices, mTexCoords, 4, textureId, texMatrix);
    }
}
