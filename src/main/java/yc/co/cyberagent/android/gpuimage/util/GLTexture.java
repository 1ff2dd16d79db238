/*
 * Owns one GL texture name: init creates it for a given target with edge clamping and linear
 * filtering, and destroy deletes it.
 */
package yc.co.cyberagent.android.gpuimage.util;

import android.opengl.GLES20;

public class GLTexture {
    private int mTextureHandle;
    /**
     * -1 means no texture has been created; destroy checks it before deleting.
     */
    private int mTarget = -1;

    public int getTextureId(){
        return mTextureHandle;
    }

    public void init(int target) {
        mTarget = target;
        int[] textureHandles = new int[1];
        GLES20.glGenTextures(1, textureHandles, 0);
        mTextureHandle = textureHandles[0];
        // The texture stays bound to the target after init returns, so later texture calls on that
        // target affect it.
        GLES20.glBindTexture(mTarget, textureHandles[0]);
        GLES20.glTexParameteri(mTarget,GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(mTarget,GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(mTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(mTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    public void destroy(){
        if(mTarget >= 0){
            int[] textureHandles ={
                    mTextureHandle
            };
            GLES20.glDeleteTextures(textureHandles.length, textureHandles, 0);
        }
        mTarget = -1;
    }
}
