/*
 * Maps the four quarter turns to degrees and back; fromInt accepts only exact values and throws on
 * anything else, such as 45 or -90.
 */
package yc.co.cyberagent.android.gpuimage;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    /**
     * Depends on declaration order: ROTATION_270 has ordinal 3, giving 3 * 90 = 270.
     */
    public int asInt() {
        return ordinal() * 90;
    }

    /**
     * 0, 90, 180 or 270 degrees; any other value is refused.
     */
    public static Rotation fromInt(int rotation) {
        switch (rotation) {
            case 0:
                return NORMAL;
            case 90:
                return ROTATION_90;
            case 180:
                return ROTATION_180;
            case 270:
                return ROTATION_270;
            default:
                throw new IllegalStateException(rotation + " is an unknown rotation");
        }
    }
}
