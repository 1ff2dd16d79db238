/*
 * Drives the camera through YCMedia requests under Robolectric, with fake cameras registered on
 * ShadowCamera before each start. A listener puts each status callback into one queue, as a
 * preview object, a string or a FailReason. next() takes them in turn, so each test asserts the
 * exact order of events: preview created, start success, record started, and stopped on a switch
 * or a stop. The test fires the surface callbacks on the fake holder itself. The tests cover a
 * full start-to-stop session, switching between texture and surface previews, a render switch with
 * no camera, and a missing front camera.
 */
package com.zalsaza.live.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.zalsaza.live.TestApp;
import com.zalsaza.live.YCMedia;
import com.zalsaza.live.YCMediaRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import yc.co.cyberagent.android.gpuimage.GPUImageBeautyFace2Filter;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {
    @Rule
    public TestApp app = new TestApp();
    private YCMedia media;
    /**
     * A blocking queue lets next() wait for callbacks that arrive after a request has returned.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @Before
    public void setUp() throws Exception {
        media = app.media;
        media.setCameraStatusListener(new YCCameraStatusListener() {
            public void onPreviewCreated(YCVideoPreview preview) {
                events.add(preview);
            }

            public void onPreviewStartSuccess() {
                events.add("startSuccess");
            }

            public void onPreviewStartFailed() {
                events.add("startFailed");
            }

            public void onPreviewStopped() {
                events.add("stopped");
            }

            public void onOpenCameraFailed(FailReason reason, String msg) {
                events.add(reason);
            }

            public void onVideoRecordStarted() {
                events.add("recordStarted");
            }

            public void onVideoRecordStopped() {
                events.add("recordStopped");
            }
        });
        TestApp.flush();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the camera after every test, including one that failed midway, so no camera stays
        // open into the next test.
        media.requestMethod(new YCMediaRequest.YCStopCamera());
    }

    private Object next() throws InterruptedException {
        // poll gives null after 5 s with no event, so a missing callback shows up as a failed
        // comparison against null instead of a hung test.
        return events.poll(5, TimeUnit.SECONDS);
    }

    /**
     * Registers a fake camera id with its facing; a start request for a facing with no registered
     * camera fails to open.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    @Test
    public void startFilterPublishTorchZoomSwitchAndStop() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);

        // requestMethod returns true when the start request is accepted; the preview itself
        // arrives through the listener.
        assertTrue(media.requestMethod(new YCMediaRequest.YCStartCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)));
        Object preview = next();
        assertTrue(String.valueOf(preview), preview instanceof YCSurfVideoPreview);
        assertTrue(media.isCameraStarted());

        SurfaceHolder holder = ((YCSurfVideoPreview) preview).getHolder();
        // Each callback the preview registered on its holder is called by hand, first created and
        // then changed to 720x1280; only after that does the start succeed.
        for (SurfaceHolder.Callback callback : shadowOf((YCSurfVideoPreview) preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 720, 1280);
        }
        assertEquals("startSuccess", next());

        GPUImageBeautyFace2Filter filter = new GPUImageBeautyFace2Filter(2.0f);
        media.setGPUImageFilter(filter);
        // The filter becomes initialized some time after it is set, so this waits up to 50 × 100
        // ms = 5 s for it.
        for (int i = 0; i < 50 && !filter.isInitialized(); i++) {
            Thread.sleep(100);
        }
        assertTrue(filter.isInitialized());

        media.requestMethod(new YCMediaRequest.YCStartPublishVideo());
        // Publishing is reported through the record-started callback.
        assertEquals("recordStarted", next());

        media.requestMethod(new YCMediaRequest.YCChangeTorchMode(true));
        TestApp.flush();
        assertTrue(media.getTorchMode());

        // Zoom is checked only where the camera reports support, and then only at its maximum.
        if (media.isZoomSupported()) {
            media.setZoom(media.getMaxZoom());
            assertEquals(media.getMaxZoom(), media.getZoom());
        }

        media.requestMethod(new YCMediaRequest.YCSwitchCamera(Camera.CameraInfo.CAMERA_FACING_BACK));
        // Switching facing first stops the current preview and then creates a new one, so the
        // events come in that order.
        assertEquals("stopped", next());
        assertTrue(next() instanceof YCSurfVideoPreview);

        media.requestMethod(new YCMediaRequest.YCStopCamera());
        assertEquals("stopped", next());
        // After the stopped event, the media no longer counts the camera as started.
        assertFalse(media.isCameraStarted());
    }

    @Test
    public void gpuSwitchRestartsTheCameraOnTheOtherPreviewAndBack() throws Exception {
        // Surface rendering is chosen before the camera starts, so the first preview is the
        // surface kind.
        media.switchGpuRender(false);
        TestApp.flush();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        media.requestMethod(new YCMediaRequest.YCStartCamera(Camera.CameraInfo.CAMERA_FACING_BACK));
        Object preview = next();
        assertTrue(String.valueOf(preview), preview instanceof YCSurfVideoPreview);

        // Two switches in a row yield a single restart, onto the texture preview; the next switch
        // restarts back onto the surface preview.
        media.switchGpuRender(true);
        media.switchGpuRender(false);
        assertEquals("stopped", next());
        assertTrue(next() instanceof YCTexVideoPreview);
        media.switchGpuRender(true);
        assertEquals("stopped", next());
        assertTrue(next() instanceof YCSurfVideoPreview);
        TestApp.flush();
        // Nothing else is queued after the flush, so the three switch calls caused just two
        // restarts.
        assertTrue(events.isEmpty());
    }

    @Test
    public void renderSwitchWithNoCameraOpenKeepsOnlyTheMode() throws Exception {
        // The client is built straight on the main looper with no camera started; the test passes
        // if switching the render mode both ways and releasing do not throw.
        CameraClient client = new CameraClient(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        client.switchRender2(false);
        client.switchRender2(true);
        client.release();
    }

    @Test
    public void noFrontCameraReportsOpenFailure() throws Exception {
        // No camera is registered in this test, so the front camera cannot be found.
        media.requestMethod(new YCMediaRequest.YCStartCamera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        // startCamera reports its own UNKNOWN too, beside the posted reason.
        java.util.List<Object> reasons = java.util.Arrays.asList(next(), next());
        // The two reasons may come in either order, so only their presence is checked.
        assertTrue(reasons.toString(), reasons.contains(YCCameraStatusListener.FailReason.NO_FRONT_CAMERA));
        assertTrue(reasons.toString(), reasons.contains(YCCameraStatusListener.FailReason.UNKNOWN));
        assertFalse(media.isCameraStarted());
    }
}
