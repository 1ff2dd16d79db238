/*
 * Checks the remote-video side under Robolectric. It covers which view YCVideoViewLayout creates
 * for a given hardware-decode setting and GL ES version, and that a GL view's registration with
 * the session follows add and remove requests. It also checks that canvas, texture and surface
 * views report first frame and end for the stream they are linked to. Each view's PlayListner puts
 * "first N" or "end N" into played, and engineTold confirms from the log file that YCMedia passed
 * the same event on. Hardware decoding uses a fake AVC decoder added to ShadowMediaCodecList, with
 * frames fed straight into the stream's decoder.
 */
package com.zalsaza.live.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceHolder;

import com.zalsaza.live.TestApp;
import com.zalsaza.live.YCConstant;
import com.zalsaza.live.YCMedia;
import com.zalsaza.live.YCMediaRequest;
import com.zalsaza.live.video.glutils.tools.GLVersionUtils;
import com.zalsaza.live.video.glvideo.YCGLVideoView;
import com.zalsaza.live.video.glvideo.render.soft.GLVideoRender;
import com.zalsaza.live.video.harddecode.HardDecodeWay;
import com.zalsaza.live.video.harddecode.VideoDecoderCenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoteVideoTest {
    @Rule
    public TestApp app = new TestApp();
    private final Context context = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<String> played = new LinkedBlockingQueue<String>();
    /**
     * Only the stream id is recorded, since every test links under user group 5; played.poll waits
     * up to 5 s for each entry.
     */
    private final PlayNotify.PlayListner listener = new PlayNotify.PlayListner() {
        public void onFirstFrameDrawn(long userGroupId, long streamId) {
            played.add("first " + streamId);
        }

        public void onPlayEnd(long userGroupId, long streamId) {
            played.add("end " + streamId);
        }
    };

    /**
     * reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 is ES 2.0 and 0x10001
     * is ES 1.1; GLVersionUtils is asked to take the version again after the shadow changes it.
     */
    private void setGlEsVersion(int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        GLVersionUtils.holdGLVersion(context);
    }

    /**
     * Sets VIDEO_HARDWARE_DECODE to the given 1 or 0 through a config request and flushes, so the
     * view choices that follow see the new setting.
     */
    private void setHardwareDecode(int on) throws Exception {
        Map<Integer, Integer> configs = new HashMap<Integer, Integer>();
        configs.put(YCConstant.ConfigKey.VIDEO_HARDWARE_DECODE, on);
        app.media.requestMethod(new YCMediaRequest.YCSetConfigs(1, configs));
        TestApp.flush();
    }

    /**
     * Whether YCMedia has passed the play event on to the engine, once its work thread has run.
     */
    private boolean engineTold(long streamId, int eventType) throws Exception {
        TestApp.flush();
        TestApp.flush();
        // YCMedia's log is read from the app's files folder under the default log name.
        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), YCConstant.DEFAULT_LOG_NAME).toPath()), StandardCharsets.UTF_8);
        // The match is on exact text, so the user group here is fixed at 5, as every link in these
        // tests uses.
        return log.contains("onViewPlayEventNotify userGroupId:5 streamId:" + streamId + " eventType:" + eventType);
    }

    private static void addAvcDecoder() {
        // Registers a decoder that advertises a 1280x720 video/avc format with the flexible YUV
        // 4:2:0 colour format, so hardware decoding has a codec to pick.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
    }

    /**
     * An H.264 config and access unit handed to the stream's decoder as the engine does.
     */
    private static void decodeOneFrame(long streamId) {
        HardDecodeWay decoder = VideoDecoderCenter.getDecoderStaff(streamId);
        // The config is given with its frame size, 640x360, and its mime type.
        decoder.OnVideoConfig(new byte[]{0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, 0, 0, 0, 1, 0x68, (byte) 0xce}, 640, 360, "video/avc");
        decoder.OnVideoDataArrived(new byte[]{0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84}, 40);
    }

    @Test
    public void layoutPicksHardwareThenGlThenCanvas() throws Exception {
        addAvcDecoder();
        YCVideoViewLayout layout = new YCVideoViewLayout(context);
        // ES 2.0 is set first, so the first two cases differ only by the hardware-decode setting.
        setGlEsVersion(0x20000);

        setHardwareDecode(1);
        // With hardware decode on, the surface view is chosen.
        assertTrue(layout.clearAndCreateNewView() instanceof YCSurfaceVideoView);
        setHardwareDecode(0);
        // With it off, ES 2.0 gives the GL view.
        assertTrue(layout.clearAndCreateNewView() instanceof YCGLVideoView);
        setGlEsVersion(0x10001);
        // With decoding still off and only ES 1.1 available, the layout falls back to the canvas
        // view.
        assertTrue(layout.clearAndCreateNewView() instanceof YCVideoView);
    }

    @Test
    public void glViewRegistersItsFrameBufferUntilRemoved() throws Exception {
        YCGLVideoView view = new YCGLVideoView(context);
        app.media.requestMethod(new YCMediaRequest.YCAddSpVideoView(view));
        // The add request registered the view, so the first remove succeeds and the add after it
        // succeeds again.
        assertTrue(TestApp.session().removeSpVideoView(view));
        assertTrue(TestApp.session().addSpVideoView(view));
        app.media.requestMethod(new YCMediaRequest.YCRemoveSpVideoView(view));
        // After the remove request the view is gone, so removing it once more gives false.
        assertFalse(TestApp.session().removeSpVideoView(view));
    }

    @Test
    public void canvasViewReportsItsFirstFrameAndTheOldStreamsEndOnARelink() throws Exception {
        YCVideoView view = new YCVideoView(context);
        app.media.requestMethod(new YCMediaRequest.YCAddVideoView(view));
        view.setPlayListner(listener);
        view.linkToStream(5L, 6L);
        assertTrue(view.isLinkToVideo(5L, 6L));

        view.createByteBuffer(4, 2, 32);
        // The view is drawn twice, yet the listener must get only one first-frame event; the
        // empty-queue check at the end also guards this.
        view.drawCanvas(0, 0, 4, 2, 4);
        view.drawCanvas(0, 0, 4, 2, 4);
        assertEquals("first 6", played.poll(5, TimeUnit.SECONDS));
        assertTrue(engineTold(6L, PlayNotify.PLAY_EVENT_FIRST_FRAME));

        // Relinking to stream 10 ends stream 6, both for the listener and, with PLAY_EVENT_END,
        // for the engine.
        view.linkToStream(5L, 10L);
        assertEquals("end 6", played.poll(5, TimeUnit.SECONDS));
        assertTrue(engineTold(6L, PlayNotify.PLAY_EVENT_END));
        // The next draw counts as the first frame of the new stream.
        view.drawCanvas(0, 0, 4, 2, 4);
        assertEquals("first 10", played.poll(5, TimeUnit.SECONDS));
        view.unLinkFromStream(5L, 10L);
        // Unlinking ends the stream, and the view stops reporting itself as linked.
        assertEquals("end 10", played.poll(5, TimeUnit.SECONDS));
        assertFalse(view.isLinkToVideo(5L, 10L));
        // The repeated draw produced no duplicate first-frame event.
        assertTrue(played.isEmpty());
    }

    @Test
    public void textureViewPlaysItsStreamsDecoder() throws Exception {
        addAvcDecoder();
        setHardwareDecode(1);
        // With hardware decoding on and a codec present, this call yields a texture view;
        // otherwise the cast would fail.
        YCTextureVideoView view = (YCTextureVideoView) new YCVideoViewLayout(context).clearAndCreateNewViewPreferTextureView();
        // The surface texture is handed to the view's listener by hand.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        view.setPlayListner(listener);
        view.linkToStream(5L, 9L);
        // The first frame is reported only once a frame passes through stream 9's decoder.
        decodeOneFrame(9L);
        assertEquals("first 9", played.poll(5, TimeUnit.SECONDS));
        assertTrue(engineTold(9L, PlayNotify.PLAY_EVENT_FIRST_FRAME));

        view.unLinkFromStream(5L, 9L);
        assertEquals("end 9", played.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void textureViewLinkedBeforeItsSurfaceHandsTheSurfaceOn() throws Exception {
        addAvcDecoder();
        setHardwareDecode(1);
        YCTextureVideoView view = (YCTextureVideoView) new YCVideoViewLayout(context).clearAndCreateNewViewPreferTextureView();
        view.setPlayListner(listener);
        // Here the stream is linked before the surface exists; the first frame still arrives, so
        // the view passes the surface to the decoder once it comes.
        view.linkToStream(5L, 11L);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        decodeOneFrame(11L);
        assertEquals("first 11", played.poll(5, TimeUnit.SECONDS));
        view.unLinkFromStream(5L, 11L);
    }

    @Test
    public void hardwareViewDecodesThroughMediaCodec() throws Exception {
        YCSurfaceVideoView view = new YCSurfaceVideoView(context);
        view.setPlayListner(listener);
        view.linkToStream(5L, 7L);
        SurfaceHolder holder = view.getHolder();
        // The holder's callbacks are fired by hand at 640x360.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 360);
        }
        HardDecodeWay decoder = VideoDecoderCenter.getDecoderStaff(7L);
        // The decoder made for the linked stream reports that it needs configuring until the
        // config arrives with the first frame.
        assertTrue(decoder.IsDecoderNeedReconfig());
        decodeOneFrame(7L);
        assertFalse(decoder.IsDecoderNeedReconfig());
        assertEquals("first 7", played.poll(5, TimeUnit.SECONDS));

        view.unLinkFromStream(5L, 7L);
        // Unlinking drops the stream's decoder from VideoDecoderCenter.
        assertNull(VideoDecoderCenter.getDecoderStaff(7L));
    }

    @Test
    public void glRendererDrawsNothingWithoutAFrame() throws Exception {
        PlayNotify notify = new PlayNotify();
        // PlayNotify is set up by Init before a listener is attached and before it is passed to
        // the renderer.
        notify.Init();
        notify.setPlayListner(listener);
        GLVideoRender render = new GLVideoRender(notify, true);
        assertTrue(render.linkToStream(5L, 8L));
        // The GL callbacks are called directly, with null for the GL and config objects.
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 640, 360);
        // With no frame delivered, drawing yields no bitmap and fires no first-frame event.
        render.onDrawFrame(null);
        assertNull(render.getBitmap());
        assertTrue(played.isEmpty());
        render.release();
    }
}
