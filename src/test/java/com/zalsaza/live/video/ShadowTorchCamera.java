/*
 * Shadows Robolectric's camera so that getParameters offers the torch flash mode whenever the base
 * shadow's list lacks it.
 */
package com.zalsaza.live.video;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Robolectric's camera, with a torch among its flash modes.
 */
@Implements(Camera.class)
public class ShadowTorchCamera extends ShadowCamera {
    @Implementation
    @Override
    protected Camera.Parameters getParameters() {
        Camera.Parameters params = super.getParameters();
        // A list that already includes the torch is left as it is.
        if (!params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            // Otherwise the list is replaced by just off and torch, dropping any other modes it
            // had.
            shadowOf(params).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        }
        return params;
    }
}
