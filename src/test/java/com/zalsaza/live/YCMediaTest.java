/*
 * Drives YCMedia through the TestApp rule under Robolectric and checks its effects. Each test
 * posts requests or feeds signalling replies and media events, calls TestApp.flush so the work
 * thread has handled them, and then checks the captured signalling requests, the channel session's
 * state, messages sent to the app's handler or the SDK log. Log checks compare fixed substrings,
 * so they depend on the exact log wording.
 */
package com.zalsaza.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

import com.ycsignal.outlet.SigBinFmtEvent;
import com.zalsaza.live.utils.NetworkUtils;
import com.zalsaza.live.yyproto.HPMarshaller;
import com.zalsaza.live.yyproto.ProtoReq;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YCMediaTest {
    @Rule
    public TestApp app = new TestApp();

    private static HPMarshaller reader(byte[] data) {
        HPMarshaller reader = new HPMarshaller();
        reader.unmarshall(data);
        return reader;
    }

    /**
     * Reads the whole log file from the app's files directory as UTF-8.
     */
    private String log() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), YCConstant.DEFAULT_LOG_NAME);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void initReportsSuccessOnceAndRefusesMistakes() throws Exception {
        // The rule has already initialized the singleton, so a second init returns false; a fresh
        // instance refuses a null context or a null IProtoMgr, and refuses requests before init
        // while logging that the session is not prepared.
        assertFalse(app.media.init(RuntimeEnvironment.getApplication(), app, null));
        YCMedia fresh = new YCMedia();
        assertFalse(fresh.init(null, app, null));
        assertFalse(fresh.init(RuntimeEnvironment.getApplication(), null, null));
        assertFalse(fresh.requestMethod(new YCMediaRequest.YCStartCamera(1)));
        assertTrue(log().contains("channel session not prepare"));
    }

    @Test
    public void loginSubscribesAndItsResultReachesTheSession() throws Exception {
        // Login is handled on the work thread, so the session is only checked as prepared after
        // the flush; the first request sent is a subscribe carrying "for unicast" and 1.
        app.media.requestMethod(new YCMediaRequest.YCLogin(1, 2, 3, 0, 0, 0, null));
        TestApp.flush();
        assertTrue(TestApp.session().isPrepared());
        HPMarshaller req = reader(app.requests.get(0));
        assertEquals(ProtoReq.REQ_SUB_SVC_TYPE, req.popInt());
        assertEquals("for unicast", req.popString32());
        assertEquals(1, req.popInt());

        // A reply of four ints sent as message 1 to the signalling handler; the log must then show
        // 200 as the login result, so that is the second int.
        HPMarshaller res = new HPMarshaller();
        res.pushInt(1);
        res.pushInt(200);
        res.pushInt(3);
        res.pushInt(0x0100A8C0);
        app.signalHandler.sendMessage(app.signalHandler.obtainMessage(1, res.marshall()));
        TestApp.flush();
        assertTrue(log().contains("loginRes:200"));

        // Logout un-prepares the session and sends an unsubscribe as the second captured request.
        app.media.requestMethod(new YCMediaRequest.YCLogout());
        TestApp.flush();
        assertFalse(TestApp.session().isPrepared());
        assertEquals(ProtoReq.REQ_UNSUB_SVC_TYPE, reader(app.requests.get(1)).popInt());
    }

    @Test
    public void onlyAllocServicesReachTheSession() throws Exception {
        // Two services with the same payload size sent as message 2: only the ycVideoAlloc one is
        // logged with its uri 77, and nothing is logged for 88.
        SigBinFmtEvent.SigBinSrvNameData video = new SigBinFmtEvent.SigBinSrvNameData();
        video.srvName = "ycVideoAlloc";
        video.innerUri = 77;
        video.binPayload = new byte[3];
        SigBinFmtEvent.SigBinSrvNameData other = new SigBinFmtEvent.SigBinSrvNameData();
        other.srvName = "ycOther";
        other.innerUri = 88;
        other.binPayload = new byte[3];
        app.signalHandler.sendMessage(app.signalHandler.obtainMessage(2, video));
        app.signalHandler.sendMessage(app.signalHandler.obtainMessage(2, other));
        TestApp.flush();
        assertTrue(log().contains("signal2Media, uri:77"));
        assertFalse(log().contains("uri:88"));
    }

    @Test
    public void micStateFollowsOpenCloseAndQuery() throws Exception {
        // Each open, close and query produces a message 203; a query reports the state left by the
        // last open or close.
        app.media.requestMethod(new YCMediaRequest.YCOpenMic());
        assertEquals(YCMessage.MicStateInfo.Open, ((YCMessage.MicStateInfo) app.await(203).obj).state);
        app.media.queryMicState();
        assertEquals(YCMessage.MicStateInfo.Open, ((YCMessage.MicStateInfo) app.await(203).obj).state);
        app.media.requestMethod(new YCMediaRequest.YCCloseMic());
        assertEquals(YCMessage.MicStateInfo.Close, ((YCMessage.MicStateInfo) app.await(203).obj).state);
        app.media.queryMicState();
        assertEquals(YCMessage.MicStateInfo.Close, ((YCMessage.MicStateInfo) app.await(203).obj).state);
    }

    @Test
    public void muteAndConfigsAreKept() throws Exception {
        // Muting is applied on the work thread, so isAudioMuted is read only after a flush.
        app.media.requestMethod(new YCMediaRequest.YCMuteAudio(true));
        TestApp.flush();
        assertTrue(app.media.isAudioMuted());
        app.media.requestMethod(new YCMediaRequest.YCMuteAudio(false));
        TestApp.flush();
        assertFalse(app.media.isAudioMuted());

        Map<Integer, Integer> configs = new HashMap<Integer, Integer>();
        // Only the hardware decode key is set, to 1; the hardware encode key, never set, reads
        // back as -1.
        configs.put(YCConstant.ConfigKey.VIDEO_HARDWARE_DECODE, 1);
        app.media.requestMethod(new YCMediaRequest.YCSetConfigs(1, configs));
        TestApp.flush();
        assertEquals(1, TestApp.session().getCommonConfig(YCConstant.ConfigKey.VIDEO_HARDWARE_DECODE));
        assertEquals(-1, TestApp.session().getCommonConfig(YCConstant.ConfigKey.VIDEO_HARDWARE_ENCODE));
    }

    @Test
    public void encodedLiveAndTextRequestsRunOnTheWorkThread() throws Exception {
        // All eight requests are queued before one flush; only the fps 25 and bitrate 900 given to
        // YCStartEncodedVideoLive are checked.
        app.media.requestMethod(new YCMediaRequest.YCStartEncodedAudioLive(2, 44100));
        app.media.requestMethod(new YCMediaRequest.YCPushEncodedAudioData(new byte[16], 16, 1, 10));
        app.media.requestMethod(new YCMediaRequest.YCStopEncodedAudioLive());
        app.media.requestMethod(new YCMediaRequest.YCStartEncodedVideoLive(1, 0, 640, 360, 25, 900));
        app.media.requestMethod(new YCMediaRequest.YCPushEncodedVideoData(new byte[32], 32, 40, 40, 1, 0));
        app.media.requestMethod(new YCMediaRequest.YCStopEncodedVideoLive(1));
        app.media.requestMethod(new YCMediaRequest.YCStartServerRecord(1, "biz", new HashSet<Integer>()));
        app.media.requestMethod(new YCMediaRequest.YCSendChatText("hi", 0, 12));
        TestApp.flush();
        assertEquals(25, app.media.getActuallyFps());
        assertEquals(900, app.media.getActuallyBitrate());
    }

    @Test
    public void mediaEventsArriveAsMessages() throws Exception {
        // Payload of an int 1, an address int and a short 8000, read as state Connected and port
        // 8000.
        HPMarshaller w = new HPMarshaller();
        w.pushInt(1);
        w.pushInt(0x0100A8C0);
        w.pushShort((short) 8000);
        TestApp.session().handleMediaEvent(MediaEvent.evtType.MET_AUDIO_LINK_STATUS, w.marshall());
        YCMessage.AudioLinkInfo link = (YCMessage.AudioLinkInfo) app.await(YCMessage.MsgType.onAudioLinkInfoNotity).obj;
        assertEquals(YCMessage.AudioLinkInfo.Connected, link.state);
        assertEquals(8000, link.port);

        // The writer is reused; each marshall starts the next payload empty, as in the wire format
        // test.
        w.pushInt(1001);
        TestApp.session().handleMediaEvent(MediaEvent.evtType.MET_AUDIO_STREAM_STOPPED, w.marshall());
        YCMessage.AudioSpeakerInfo speaker = (YCMessage.AudioSpeakerInfo) app.await(YCMessage.MsgType.onAudioSpeakerInfoNotity).obj;
        assertEquals(YCMessage.AudioSpeakerInfo.Stop, speaker.state);

        // Two longs then two ints; the second long, 6, is reported as streamId.
        w.pushInt64(5L);
        w.pushInt64(6L);
        w.pushInt(7);
        w.pushInt(1);
        TestApp.session().handleMediaEvent(MediaEvent.evtType.MET_VIDEO_STREAM_ARRIVED, w.marshall());
        YCMessage.VideoStreamInfo stream = (YCMessage.VideoStreamInfo) app.await(YCMessage.MsgType.onVideoStreamInfoNotify).obj;
        assertEquals(YCMessage.VideoStreamInfo.Arrive, stream.state);
        assertEquals(6L, stream.streamId);

        // Two chat items produce two separate messages, read here in the order written.
        w.pushInt(2);
        for (int i = 0; i < 2; i++) {
            w.pushInt(1001 + i);
            w.pushInt(0);
            w.pushInt(0);
            w.pushInt(12);
            w.pushBytes32(("t" + i).getBytes(StandardCharsets.UTF_16LE));
        }
        TestApp.session().handleMediaEvent(MediaEvent.evtType.MET_CHAT_TEXT, w.marshall());
        assertEquals("t0", ((YCMessage.ChatText) app.await(YCMessage.MsgType.onChatTextNotify).obj).text);
        assertEquals("t1", ((YCMessage.ChatText) app.await(YCMessage.MsgType.onChatTextNotify).obj).text);

        // Stat type 0 yields a viewer stat message and type 1 a publisher one, each with uid 1001,
        // an empty map and zero streams.
        for (int statType = 0; statType < 2; statType++) {
            w.pushInt(statType);
            w.pushInt(1001);
            w.pushMap(new HashMap<Integer, Integer>(), Integer.class);
            w.pushInt(0);
            TestApp.session().handleMediaEvent(MediaEvent.evtType.MET_MEDIA_STAT, w.marshall());
        }
        assertEquals(1001, ((YCMessage.VideoViewerStatInfo) app.await(YCMessage.MsgType.onVideoViewerStatInfo).obj).uid);
        assertEquals(1001, ((YCMessage.VideoPublisherStatInfo) app.await(YCMessage.MsgType.onVideoPublisherStatInfo).obj).uid);

        // A media-to-signal event turns into a signalling request; it is sent via the work thread,
        // so the last captured request is read after a flush and holds the code, a string not
        // checked, then 4 and 9 in order.
        w.pushInt(4);
        w.pushInt(9);
        w.pushBytes32(new byte[]{1, 2});
        TestApp.session().handleMediaEvent(MediaEvent.evtType.MET_MEDIA_TO_SIGNAL, w.marshall());
        TestApp.flush();
        HPMarshaller req = reader(app.requests.get(app.requests.size() - 1));
        assertEquals(ProtoReq.REQ_MEDIA_TO_SIGNAL, req.popInt());
        req.popString32();
        assertEquals(4, req.popInt());
        assertEquals(9, req.popInt());
    }

    @Test
    public void localAddressScanPacksTheFirstIpv4AsWifiDoes() throws Exception {
        // With no active network, getLocalAddress for TYPE_WIFI is expected to match the first
        // non-loopback IPv4 found walking interfaces and their addresses in order, or -1 when
        // there is none.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        String expected = "-1";
        for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(intf.getInetAddresses())) {
                // The "-1" check keeps only the first match.
                if ("-1".equals(expected) && !address.isLoopbackAddress() && address instanceof Inet4Address) {
                    expected = address.getHostAddress();
                }
            }
        }
        int ip = MediaInterface.getInstance().getLocalAddress(ConnectivityManager.TYPE_WIFI);
        // The packed int is turned back into dotted form with NetworkUtils so both sides compare
        // as strings.
        assertEquals(expected, ip == -1 ? "-1" : NetworkUtils.getIpString(ip));
    }

    @Test
    public void connectivityChangeReachesTheSession() throws Exception {
        // Idling the main looper delivers the broadcast; the flush then waits for anything the
        // work thread was given before the log is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TestApp.flush();
        assertTrue(log().contains("current network"));
    }
}
