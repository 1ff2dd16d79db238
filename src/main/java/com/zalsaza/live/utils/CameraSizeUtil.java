/*
 * Works out capture sizes for a requested video size. It snaps the request to a fixed table of
 * resolutions, opens the front or back camera just long enough to read its Camera.Parameters, and
 * asks CameraClient for a supported size. Both public entry points follow the same path: open the
 * camera, read its parameters, call getActualSizes, release the camera, and return a VideoSizes
 * whose isOkToCapture stays false on any failure. getActualSizes fills original and expected, then
 * calcInnerFit derives output from those two. The front path finds its camera by reading, through
 * reflection, the facing field of each camera's info.
 */
package com.zalsaza.live.utils;

import android.hardware.Camera;

import com.zalsaza.live.video.CameraClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CameraSizeUtil {
    /**
     * Width and height pairs a request may use. getActualSizes accepts a match in either order, so
     * 1280x720 matches the 720x1280 row, and any unmatched request becomes 480x640.
     */
    public static final int[][] validResolutions = new int[][] {
            { 1080, 1920 },
            { 720, 1280 },
            { 960, 1080 },
            { 544, 960 },
            { 480, 640 },
            { 368, 640 },
            { 360, 480 },
            { 288, 352 },
            { 240, 320 },
            { 192, 320 },
            { 320, 368 },
            { 480, 540 },
            { 640, 720 } };

    /**
     * original is the size the camera chose, expected is the snapped request, and output is what
     * calcInnerFit derives from the two. isOkToCapture is set true only by getActualSizes.
     */
    public static class VideoSizes {
        public boolean isOkToCapture;
        public ImageSize original;
        public ImageSize expected;
        public ImageSize output;
    }

    static public class ImageSize {
        public int width;
        public int height;

        public ImageSize(int w, int h) {
            width = w;
            height = h;
        }

        /**
         * Leaves both dimensions at 0.
         */
        public ImageSize() {
        }
    }

    /**
     * Returns the not-ok result when fewer than two cameras are reported, when no camera reports
     * front facing, or when any reflective call throws.
     */
    static public VideoSizes getActualSizesForFrontCamera(int width, int height) {
        Camera mCamera = null;
        VideoSizes result = new VideoSizes();
        result.isOkToCapture = false;

        if (false == hasFrontCamera()) {
            YCLog.error("CameraSizeUtil", "Open front camera failed, camera is not found!");
            return result;
        }
        try {
            // android.hardware.Camera
            final Class<?> cameraClass = Class.forName("android.hardware.Camera");
            if (null == cameraClass) {
                YCLog.error("CameraSizeUtil", "Open front camera failed, camera class is not found!");
                return result;
            }

            // android.hardware.Camera$CameraInfo
            final Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
            if (null == cameraInfoClass) {
                YCLog.error("CameraSizeUtil", "Open front camera failed, camera info class is not found!");
                return result;
            }

            Method getCameraInfo = cameraClass.getMethod("getCameraInfo", int.class, cameraInfoClass);
            if (null == getCameraInfo) {
                YCLog.error("CameraSizeUtil", "Open front camera failed, getCameraInfo method is not found!");
                return result;
            }

            Object cameraInfo = cameraInfoClass.newInstance();
            Field facing = cameraInfo.getClass().getField("facing");
            int cameraIdx = -1;
            int cameraCount = getCameraCount();
            for (int i = 0; i < cameraCount; i++) {
                getCameraInfo.invoke(null, i, cameraInfo);
                int f = facing.getInt(cameraInfo);
                if (f == 1) { // 1 means front camera
                    cameraIdx = i;
                    break;
                }
            }
            if (cameraIdx == -1) {
                YCLog.error("CameraSizeUtil", "Front camera is not found!");
                return result;
            }

            Method method = cameraClass.getMethod("open", int.class);
            if (null == method) {
                YCLog.error("CameraSizeUtil", "Open front camera failed, open method is not found!");
                return result;
            }

            // The camera is opened by the index found above, not by the no-argument open, which
            // picks the default camera.
            mCamera = (Camera) method.invoke(null, cameraIdx);
            final Camera.Parameters cameraParams = mCamera.getParameters();
            result = getActualSizes(cameraParams, width, height);
        } catch (Throwable e) {
            YCLog.error("CameraSizeUtil", e.getMessage());
        }
        // This runs after the catch, so a camera opened before a failure is still released. The
        // parameters have already been read, so the camera is not needed past this point.
        if (null != mCamera) {
            mCamera.release();
            mCamera = null;
        }

        return result;
    }

    static public VideoSizes getActualSizesForBackCamera(int width, int height) {
        Camera mCamera = null;
        VideoSizes result = new VideoSizes();
        result.isOkToCapture = false;

        try {
            // Any failure here, including getParameters on a camera that could not be opened,
            // lands in the catch and returns the not-ok result.
            mCamera = Camera.open();
            final Camera.Parameters cameraParams = mCamera.getParameters();
            result = getActualSizes(cameraParams, width, height);
        } catch (Throwable e) {
            YCLog.error("CameraSizeUtil", e.getMessage());
        }
        if (null != mCamera) {
            mCamera.release();
            mCamera = null;
        }

        return result;
    }

    private static boolean hasFrontCamera() {
        // Judges only by the count. The front lookup still scans each camera's facing because a
        // second camera need not face front.
        if (getCameraCount() >= 2) {
            return true;
        }
        return false;
    }

    private static int getCameraCount() {
        int cameraCount = 0;
        try {
            Class<?> cameraClass = Class.forName("android.hardware.Camera");
            Method method = cameraClass.getMethod("getNumberOfCameras");
            // Any exception leaves the count at 0, which also makes hasFrontCamera false.
            if (null != method) cameraCount = (Integer) method.invoke(null, (Object[]) null);
        } catch (Exception e) {
            YCLog.error("CameraSizeUtil", e.getMessage());
        }
        return cameraCount;
    }

    private static VideoSizes getActualSizes(Camera.Parameters params, int width, int height) {
        int i;
        VideoSizes result = new VideoSizes();
        // Adjust the width and height so that they are in a supported resolution
        for (i = 0; i < validResolutions.length; i++) {
            if (validResolutions[i][0] == width && validResolutions[i][1] == height) break;
            if (validResolutions[i][1] == width && validResolutions[i][0] == height) break;
        }
        if (i >= validResolutions.length) { // if not found
            width = 480;
            height = 640;
        }

        // Height and width are passed in swapped order, and the returned size is swapped back when
        // original is built, so keep both swaps together if either changes.
        Camera.Size cs = CameraClient.selectPreferredSize(params, height, width);
        result.isOkToCapture = true;
        result.expected = new ImageSize(width, height);
        result.original = new ImageSize(cs.height, cs.width);
        result.output = calcInnerFit(result.original, result.expected);

        return result;
    }

    // Calculates the output image size when the original size is smaller than the expected box,
    // so that it keeps the aspect ratio of the original and fits the expected box
    private static ImageSize calcInnerFit(ImageSize original, ImageSize expected) {
        // When the camera size covers the box in both directions, the expected object itself is
        // returned and shared with result.expected. For example, original 720x1280 against
        // expected 480x640 gives output 480x640.
        if (original.height >= expected.height && original.width >= expected.width) {
            return expected;
        }

        // current camera supports a smaller dimension than expected
        CameraClient.Size si = CameraClient.CalcFitSize(original.width, original.height,
                expected.width, expected.height);
        return new ImageSize(si.width, si.height);
    }
}
