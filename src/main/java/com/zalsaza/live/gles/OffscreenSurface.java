package com.zalsaza.live.gles;

/**
 * An EGL pbuffer surface of a fixed size.
 */
public class OffscreenSurface extends WindowSurface {
    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore, eglCore.createOffscreenSurface(width, height));
    }
}
