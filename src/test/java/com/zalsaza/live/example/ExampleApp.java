/*
 * Runs a whole app session against the SDK on Robolectric's application and prints what happens
 * instead of asserting it. It registers two fake cameras, an IProtoMgr that only prints, and a
 * handler thread that prints every message, then initializes YCMedia and sets a camera listener.
 * It then sends login, mic, chat and config requests, starts the front camera, publishing and a
 * video subscription, and finally stops the camera, logs out and uninitializes. The requests are
 * handled on YCMedia's work thread, so the sleeps between steps give it time and nothing waits on
 * a specific message.
 */
package com.zalsaza.live.example;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ycsignal.base.YYHandler;
import com.ycsignal.outlet.IProtoMgr;
import com.zalsaza.live.YCMedia;
import com.zalsaza.live.YCMediaRequest;
import com.zalsaza.live.YCMessage;
import com.zalsaza.live.video.YCCameraStatusListener;
import com.zalsaza.live.video.YCVideoPreview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.util.HashMap;
import java.util.Map;

/**
 * The README's example: an app's part, run on Robolectric's application (mvn test -Dtest=ExampleApp).
 * It prints every message the SDK sends back. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Camera 0 keeps the default CameraInfo, whose facing is back, and camera 1 is front, so
        // the front camera requested later is found as id 1.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);

        // The handler given to addHandlerWatcher is not kept, so no signalling reply is ever fed
        // back and each request only shows as its byte count.
        IProtoMgr protoMgr = new IProtoMgr() {
            public void addHandlerWatcher(YYHandler handler) {
                System.out.println("signalling: handler added");
            }

            public void removeHandlerWatcher(YYHandler handler) {
                System.out.println("signalling: handler removed");
            }

            public void sendRequest(byte[] request) {
                System.out.println("signalling: request of " + request.length + " bytes");
            }
        };
        HandlerThread thread = new HandlerThread("app");
        thread.start();
        Handler handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Mic state messages are printed with their state; any other obj is printed with
                // its toString.
                Object obj = msg.obj instanceof YCMessage.MicStateInfo ? "mic state " + ((YCMessage.MicStateInfo) msg.obj).state : msg.obj;
                System.out.println("message " + msg.what + ": " + obj);
            }
        };

        YCMedia media = YCMedia.getInstance();
        media.addMsgHandler(handler);
        // init's boolean result is printed; the work data goes to a ycmedia folder under the files
        // directory.
        System.out.println("init: " + media.init(context, protoMgr, context.getFilesDir() + "/ycmedia"));
        // TestApp waits for message 161 after init; this example sleeps 500 ms instead.
        Thread.sleep(500);
        // The listener is set before YCStartCamera so the preview and publishing callbacks reach
        // it.
        media.setCameraStatusListener(new YCCameraStatusListener() {
            public void onPreviewCreated(YCVideoPreview preview) {
                System.out.println("camera: preview created, " + preview.getClass().getSimpleName());
            }
            public void onPreviewStartSuccess() { }
            public void onPreviewStartFailed() { }
            public void onPreviewStopped() {
                System.out.println("camera: preview stopped");
            }
            public void onOpenCameraFailed(FailReason reason, String msg) {
                System.out.println("camera: open failed, " + reason);
            }
            public void onVideoRecordStarted() {
                System.out.println("camera: publishing");
            }
            public void onVideoRecordStopped() { }
        });

        media.requestMethod(new YCMediaRequest.YCLogin(1, 100, 1001, 0, 0, 0, null));
        media.requestMethod(new YCMediaRequest.YCOpenMic());
        media.requestMethod(new YCMediaRequest.YCSendChatText("hello", 0xFF0000, 14));
        Map<Integer, Integer> configs = new HashMap<Integer, Integer>();
        // Sets VCK_MIN_BUFFER to 300 under config id 1.
        configs.put(YCMessage.VideoConfigKey.VCK_MIN_BUFFER, 300);
        media.requestMethod(new YCMediaRequest.YCSetConfigs(1, configs));
        Thread.sleep(300);
        media.requestMethod(new YCMediaRequest.YCStartCamera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        media.requestMethod(new YCMediaRequest.YCStartPublishVideo());
        media.requestMethod(new YCMediaRequest.YCStartSubscribeVideo(100L, 200L));
        Thread.sleep(300);
        System.out.println("mic muted: " + media.isAudioMuted() + ", camera started: " + media.isCameraStarted());
        // Camera, then logout, then unInit; the handler thread is quit last so messages sent
        // during shutdown can still be printed.
        media.requestMethod(new YCMediaRequest.YCStopCamera());
        media.requestMethod(new YCMediaRequest.YCLogout());
        Thread.sleep(300);
        media.unInit();
        Thread.sleep(300);
        thread.quit();
    }
}
