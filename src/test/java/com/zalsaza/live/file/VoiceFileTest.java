/*
 * Covers local voice recording and playback plus some audio and network settings under
 * Robolectric. Recording runs on the recorder's own thread: the tests start it through YCMedia or
 * FileRecorder, sleep, stop it, then poll FileRecorder.isRecordStarted until the recorder reports
 * stopped. Listener callbacks reach the main looper, so tests idle it before reading what was
 * collected. Playback checks use both FilePlayer and AudioFilePlayer on a recorded file, and the
 * last tests check processing toggles, mic permission detection, speaker and saver calls and the
 * network monitor's listeners.
 */
package com.zalsaza.live.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalsaza.live.AudioFilePlayer;
import com.zalsaza.live.TestApp;
import com.zalsaza.live.YCMedia;
import com.zalsaza.live.utils.MediaFileUtil;
import com.zalsaza.live.utils.NetworkMonitor;
import com.zalsaza.live.voice.AudioProcessing;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VoiceFileTest {
    @Rule
    public TestApp app = new TestApp();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Records for about 300 ms through YCMedia and waits until the stop has written the length.
     */
    private String record(String name) throws Exception {
        // The second start comes while the first recording runs and must be refused, checked by
        // its file never being created; the stop names the first path.
        String path = new File(context.getFilesDir(), name).getPath();
        app.media.startRecorderAudio(path);
        app.media.startRecorderAudio(path + ".second");
        Thread.sleep(300);
        app.media.stopRecorderAudio(path);
        // Polls at most 50 times 100 ms, about 5 s, for the recorder to finish writing.
        for (int i = 0; i < 50 && FileRecorder.isRecordStarted(); i++) {
            Thread.sleep(100);
        }
        assertFalse(new File(path + ".second").exists());
        return path;
    }

    @Test
    public void recordingLeavesAVoiceFileThatPlaysToTheEnd() throws Exception {
        // The file must verify, and its duration must fall in [300, 1500) ms: the 300 ms sleep
        // plus start and stop delay.
        String path = record("voice" + FileRecorder.VOICE_EXT);
        assertTrue(MediaFileUtil.verifyFile(path));
        int duration = MediaFileUtil.getDuration(path);
        assertTrue(String.valueOf(duration), duration >= 300 && duration < 1500);

        final LinkedBlockingQueue<Integer> statuses = new LinkedBlockingQueue<Integer>();
        // Index 1 is passed back in status updates; the test expects STATUS_START and then
        // STATUS_PLAYBACK_FINISHED, each within 5 s.
        FilePlayer player = new FilePlayer(1L);
        player.setStatusUpdateHandler(new IPlayer.IPlayerStatusUpdate() {
            public void onStatusUpdate(long idx, int status, int errCode) {
                statuses.add(status);
            }
        });
        assertTrue(player.startPlayback(path));
        assertEquals(IPlayer.STATUS_START, (int) statuses.poll(5, TimeUnit.SECONDS));
        assertEquals(IPlayer.STATUS_PLAYBACK_FINISHED, (int) statuses.poll(5, TimeUnit.SECONDS));

        final LinkedBlockingQueue<String> ends = new LinkedBlockingQueue<String>();
        // The second player must agree with MediaFileUtil on total length and, once the end
        // callback fires, report the current time equal to that total.
        AudioFilePlayer filePlayer = new AudioFilePlayer();
        filePlayer.SetPlayerEndHandle(new AudioFilePlayer.PlayerEndNotify() {
            public void OnPlayerEnd() {
                ends.add("end");
            }
        });
        assertTrue(filePlayer.Open(path));
        assertEquals(duration, filePlayer.GetTotalPlayLengthMS());
        filePlayer.Play();
        assertEquals("end", ends.poll(5, TimeUnit.SECONDS));
        assertEquals(duration, filePlayer.GetCurrentPlayTimeMS());
        filePlayer.Destroy();
    }

    @Test
    public void recordingReportsRisingTimesUntilTheStop() throws Exception {
        // Filled by the recorder's time callback; read only after the main looper is idled.
        final List<Integer> times = new ArrayList<Integer>();
        FileRecorder.IRecordLocalFileListener listener = new FileRecorder.IRecordLocalFileListener() {
            public void onVolumeUpdate(int volume) {
            }

            public void onRecordEvent(int event, int uid, int errorCode, String file) {
            }

            public void onError(int errCode) {
            }

            public void onRecordTimeUpdate(int time) {
                times.add(time);
            }

            public void onRecordStopTime(int time) {
            }
        };
        FileRecorder recorder = new FileRecorder();
        String path = new File(context.getFilesDir(), "progress" + FileRecorder.VOICE_EXT).getPath();
        // Records about one second as uid 1.
        recorder.startRecordToFile(1, path, listener);
        Thread.sleep(1000);
        recorder.stopRecordToFile(path);
        for (int i = 0; i < 50 && FileRecorder.isRecordStarted(); i++) {
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // At least three time updates, each strictly greater than the one before.
        assertTrue(times.toString(), times.size() >= 3);
        for (int i = 1; i < times.size(); i++) {
            assertTrue(times.toString(), times.get(i) > times.get(i - 1));
        }

        // After the stop, another 300 ms and an idle must add no updates.
        int reported = times.size();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reported, times.size());
    }

    /**
     * A listener that keeps each recorder event as "event uid file".
     */
    private static FileRecorder.IRecordLocalFileListener eventsTo(final List<String> events) {
        // A started event is expected with nothing after the uid, and a stopped event with the
        // file path.
        return new FileRecorder.IRecordLocalFileListener() {
            public void onVolumeUpdate(int volume) {
            }

            public void onRecordEvent(int event, int uid, int errorCode, String file) {
                events.add(event + " " + uid + " " + file);
            }

            public void onError(int errCode) {
            }

            public void onRecordTimeUpdate(int time) {
            }

            public void onRecordStopTime(int time) {
            }
        };
    }

    @Test
    public void stoppedEventGoesToTheStoppedRecordingsListener() throws Exception {
        List<String> first = new ArrayList<String>();
        List<String> second = new ArrayList<String>();
        FileRecorder recorder = new FileRecorder();
        // The first recording runs 200 ms, is stopped and waited for with 20 ms polls for up to 1
        // s, and then a second recording starts as uid 2 with its own listener.
        String path = new File(context.getFilesDir(), "first" + FileRecorder.VOICE_EXT).getPath();
        recorder.startRecordToFile(1, path, eventsTo(first));
        Thread.sleep(200);
        recorder.stopRecordToFile(path);
        for (int i = 0; i < 50 && FileRecorder.isRecordStarted(); i++) {
            Thread.sleep(20);
        }
        recorder.startRecordToFile(2, path + ".second", eventsTo(second));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // The stopped event of the first recording goes to the first listener, not to the one
        // registered by the second start.
        assertEquals(java.util.Arrays.asList(FileRecorder.RECORDER_STARTED + " 1 ", FileRecorder.RECORDER_STOPPED + " 1 " + path), first);
        assertEquals(java.util.Arrays.asList(FileRecorder.RECORDER_STARTED + " 2 "), second);
        // Stops again and waits up to 5 s for the recorder to report stopped, so the second
        // recording ends within the test.
        recorder.stopRecordToFile(path);
        for (int i = 0; i < 50 && FileRecorder.isRecordStarted(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void nullNamesAreRefused() {
        // A null name starts nothing.
        app.media.startRecorderAudio(null);
        assertFalse(FileRecorder.isRecordStarted());
    }

    @Test
    public void processingTogglesReadBack() {
        // Each toggle is stored separately and read back as set; turning AEC off afterwards leaves
        // the other three unchanged.
        AudioProcessing.setAecStatus(true);
        AudioProcessing.setAnsStatus(true);
        AudioProcessing.setAgcStatus(false);
        AudioProcessing.setVadStatus(true);
        assertTrue(AudioProcessing.isEnableAec());
        assertTrue(AudioProcessing.isEnableAns());
        assertFalse(AudioProcessing.isEnableAgc());
        assertTrue(AudioProcessing.isEnableVad());
        AudioProcessing.setAecStatus(false);
        assertFalse(AudioProcessing.isEnableAec());
    }

    @Test
    public void micPermissionFollowsTheRecorderReads() throws Exception {
        // With the default recorder source detection passes; once every read returns -3 it fails.
        assertTrue(app.media.detectMicPermission());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                return -3;
            }

            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                return -3;
            }
        });
        assertFalse(app.media.detectMicPermission());
    }

    @Test
    public void speakerAndSaverSettingsAreKept() {
        // adjustSystemVol accepts the reported maximum and refuses one above it; StopAudioSaver
        // returns false when no saver runs and true after StartAudioSaver.
        int range = app.media.getSpeakerVolumeRange();
        assertTrue(range > 0);
        assertTrue(app.media.adjustSystemVol(range));
        assertFalse(app.media.adjustSystemVol(range + 1));
        assertTrue(app.media.setLoudspeakerStatus(true));
        assertFalse(app.media.StopAudioSaver());
        assertTrue(app.media.StartAudioSaver(new File(context.getFilesDir(), "saved.pcm").getPath()));
        assertTrue(app.media.StopAudioSaver());
    }

    @Test
    public void networkMonitorTellsItsListeners() {
        // Connected types are queued as they are and disconnected types negated, so the first
        // value tells which callback fired.
        final LinkedBlockingQueue<Integer> connected = new LinkedBlockingQueue<Integer>();
        NetworkMonitor.OnNetworkChange listener = new NetworkMonitor.OnNetworkChange() {
            public void onConnected(int networkType) {
                connected.add(networkType);
            }

            public void onConnecting(int networkType) {
            }

            public void onDisconnected(int networkType) {
                connected.add(-networkType);
            }
        };
        NetworkMonitor.instance().addListener(listener);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi set as the connected active network, the broadcast delivered by idling the
        // main looper must first produce onConnected for TYPE_WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(ConnectivityManager.TYPE_WIFI), connected.poll());
        // NetworkMonitor.instance() is shared, so the listener is removed to keep it from
        // receiving later tests' changes.
        NetworkMonitor.instance().removeListener(listener);
    }
}
