/*
 * Acts as the app in tests, as a JUnit rule that also serves as YCMedia's IProtoMgr. before starts
 * a handler thread, registers a handler that keeps a copy of every message, initializes YCMedia
 * with this object and waits for message 161 to confirm it started. after uninitializes, joins
 * YCMedia's work thread and clears its singleton through reflection so each test gets a new
 * instance. Tests read outgoing signalling requests from requests and feed replies through
 * signalHandler.
 */
package com.zalsaza.live;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ycsignal.base.YYHandler;
import com.ycsignal.outlet.IProtoMgr;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's part in the tests, as a rule: its IProtoMgr keeping every request, a Handler that keeps every message,
 * and YCMedia started before each test and stopped after it as an app does it.
 */
public class TestApp extends ExternalResource implements IProtoMgr {
    /**
     * Set when YCMedia registers its signalling handler; tests send fake replies into it and it is
     * cleared on removal.
     */
    public YYHandler signalHandler;
    /**
     * Written under this object's lock in sendRequest; tests read it after TestApp.flush.
     */
    public final List<byte[]> requests = new ArrayList<byte[]>();
    public final LinkedBlockingQueue<Message> messages = new LinkedBlockingQueue<Message>();
    private final HandlerThread mThread = new HandlerThread("app");
    public Handler handler;
    public YCMedia media;

    @Override
    protected void before() throws Exception {
        mThread.start();
        handler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Android recycles a Message after handleMessage returns, so a copy is queued
                // instead of the original.
                messages.add(Message.obtain(msg));
            }
        };
        media = YCMedia.getInstance();
        media.addMsgHandler(handler);
        assertTrue(media.init(RuntimeEnvironment.getApplication(), this, RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        // init only starts the work; a null here means message 161 did not arrive within five
        // seconds.
        assertNotNull(await(161));
    }

    @Override
    protected void after() {
        try {
            media.unInit();
            // Reads YCMedia's private fields by name, so renaming mWorkThread or sInstance breaks
            // every test using this rule.
            Field workThread = YCMedia.class.getDeclaredField("mWorkThread");
            workThread.setAccessible(true);
            Thread thread = (Thread) workThread.get(media);
            // Waits at most 5 s for the work thread, so a thread that does not end does not hang
            // the test run.
            thread.join(5000);
            mThread.quit();
            Field instance = YCMedia.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            // Clearing the static field makes the next getInstance build a new YCMedia instead of
            // reusing this stopped one.
            instance.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The next message of that type, skipping others; null after five seconds.
     */
    public Message await(int what) throws InterruptedException {
        // One deadline covers all skipped messages, so the total wait stays near 5 s; Math.max
        // keeps each poll at least 1 ms, so a deadline already passed polls briefly instead of
        // passing zero or a negative timeout.
        long end = System.currentTimeMillis() + 5000;
        Message msg;
        // Messages of other types are taken off the queue and dropped, so a later await cannot see
        // them.
        while ((msg = messages.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null) {
            if (msg.what == what) {
                return msg;
            }
        }
        return null;
    }

    /**
     * Waits until YCMedia's work thread has run everything posted to it so far.
     */
    public static void flush() throws Exception {
        // The posted runnable runs after everything queued on the work thread before it, so once
        // it counts down that earlier work is done; the assert fails if this takes over 5 s.
        Field field = YCMedia.class.getDeclaredField("mThreadHandler");
        field.setAccessible(true);
        final CountDownLatch done = new CountDownLatch(1);
        ((Handler) field.get(YCMedia.getInstance())).post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    public static ChannelSession session() {
        return MediaInterface.getInstance().getChannelSession(null);
    }

    @Override
    public void addHandlerWatcher(YYHandler handler) {
        signalHandler = handler;
    }

    @Override
    public void removeHandlerWatcher(YYHandler handler) {
        // Clears the handler whatever handler is passed in.
        signalHandler = null;
    }

    @Override
    public synchronized void sendRequest(byte[] request) {
        requests.add(request);
    }
}
