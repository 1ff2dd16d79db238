package com.zalsaza.live.gles;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * An EGL window surface on a Surface or SurfaceTexture.
 */
public class WindowSurface {
    protected final EglCore mEglCore;
    protected EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
    private Surface mSurface = null;
    private final boolean mReleaseSurface;

    public WindowSurface(EglCore eglCore, Surface surface, boolean releaseSurface) {
        mEglCore = eglCore;
        mEGLSurface = eglCore.createWindowSurface(surface);
        mSurface = surface;
        mReleaseSurface = releaseSurface;
    }

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        mEglCore = eglCore;
        mEGLSurface = eglCore.createWindowSurface(surfaceTexture);
        mReleaseSurface = false;
    }

    protected WindowSurface(EglCore eglCore, EGLSurface eglSurface) {
        mEglCore = eglCore;
        mEGLSurface = eglSurface;
        mReleaseSurface = false;
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(mEGLSurface, nsecs);
    }

    public void release() {
        mEglCore.releaseSurface(mEGLSurface);
        mEGLSurface = EGL14.EGL_NO_SURFACE;
        if (mSurface != null && mReleaseSurface) {
            mSurface.release();
        }
        mSurface = null;
    }
}
