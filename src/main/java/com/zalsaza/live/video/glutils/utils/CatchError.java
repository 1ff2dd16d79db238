/*
 * Logs the current OpenGL ES error code with the caller's message when glGetError reports an
 * error.
 */
package com.zalsaza.live.video.glutils.utils;

import android.opengl.GLES20;

import com.zalsaza.live.utils.YCLog;

public class CatchError {
    public static void catchError(String msg) {
        int errorCode = GLES20.glGetError();
        if (GLES20.GL_NO_ERROR != errorCode) {
            YCLog.error("CatchError", msg + "  " + errorCode);
        }

    }
}
