/*
 * Builds a full-viewport quad on one of two shader types and computes turned and flipped texture
 * coordinates for it. textureCoords is also used by GPUImageRendererWraper as the start of its
 * crop.
 */
package com.zalsaza.live.gpuimage.adapter;

import com.zalsaza.live.gles.FullFrameRect;
import com.zalsaza.live.gles.Texture2dProgram;

/**
 * A full-viewport quad whose texture can be turned and flipped.
 */
public class RectSpirit2d extends FullFrameRect {
    /**
     * Mapped one-to-one onto Texture2dProgram.ProgramType in the constructor.
     */
    public enum ProgramType {
        TEXTURE_2D,
        TEXTURE_EXT
    }

    public RectSpirit2d(ProgramType programType) {
        super(new Texture2dProgram(programType == ProgramType.TEXTURE_EXT
                ? Texture2dProgram.ProgramType.TEXTURE_EXT : Texture2dProgram.ProgramType.TEXTURE_2D));
    }

    public void setTextRotation(int degrees, boolean flipX, boolean flipY) {
        // Overwrites the inherited coordinate buffer in place and rewinds it, so the next draw
        // reads from the start.
        mTexCoords.put(textureCoords(degrees, flipX, flipY)).position(0);
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        drawFrame(textureId, texMatrix, -1);
    }

    /**
     * The quad's texture coordinates turned by a multiple of 90 degrees about the centre, then
     * flipped.
     */
    static float[] textureCoords(int degrees, boolean flipX, boolean flipY) {
        double rad = Math.toRadians(degrees);
        float[] coords = new float[FULL_RECTANGLE_TEX.length];
        for (int i = 0; i < coords.length; i += 2) {
            double x = FULL_RECTANGLE_TEX[i] - 0.5;
            double y = FULL_RECTANGLE_TEX[i + 1] - 0.5;
            // Rounding snaps each corner to 0 or 1 and removes the tiny cosine left at 90 or 270
            // degrees; at 90 degrees the corner (0, 0) becomes (1, 0).
            float rx = Math.round(x * Math.cos(rad) - y * Math.sin(rad) + 0.5);
            float ry = Math.round(x * Math.sin(rad) + y * Math.cos(rad) + 0.5);
            // Flips come after the turn and mirror about 0.5.
            coords[i] = flipX ? 1f - rx : rx;
            coords[i + 1] = flipY ? 1f - ry : ry;
        }
        return coords;
    }
}
