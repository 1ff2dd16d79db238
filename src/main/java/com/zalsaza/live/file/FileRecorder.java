/*
 * Records audio to a file through a native recorder. The start and stop guards are static, so at
 * most one recording runs across all instances. startRecordToFile stores the listener, uid and
 * file name, then creates and starts the native recorder on a pool thread. stopRecordToFile stops
 * and releases it on a pool thread and posts the stopped event. Native callbacks enter through the
 * two static post methods, which send volume, elapsed time and stop time to the listener on the
 * main thread; the full event is delivered directly on the calling thread.
 */
package com.zalsaza.live.file;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.zalsaza.live.AudioRecPermissionDet;
import com.zalsaza.live.MediaJobStaticProfile;
import com.zalsaza.live.utils.ThreadPool;
import com.zalsaza.live.utils.YCLog;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileRecorder {
    /**
     * Event codes passed as the first argument of onRecordEvent. FULL is sent when the native
     * recorder reports a stop, and STOPPED is sent after stopRecordToFile.
     */
    public static final int RECORDER_STOPPED  = 0;
    public static final int RECORDER_STARTED = 1;
    public static final int RECORDER_FULL = 2;
    
    /************************************************************/
    /*                       Permission                                          */
    /************************************************************/
    public static boolean recordPermission(Context context) {
        // The detector is created once and shared by all callers. The second check runs only if
        // the first passes, because && short-circuits.
        if (mRecPermissionDeter == null) {
            mRecPermissionDeter = new AudioRecPermissionDet();
        }
        return mRecPermissionDeter.IsRecordPermitCase0(context) && mRecPermissionDeter.IsRecordPermitCase1();
    }

    /*
     * the max duration of the record
     */
    public void setMaxDuration(int maxDuration_) {
        // -1 means no limit and is mapped to Integer.MAX_VALUE. Any other value, including 0 or
        // other negatives, is stored as is and passed to the native recorder at the next start.
        if( maxDuration_ == -1){
            mMaxDuration = Integer.MAX_VALUE;
        }else{
            mMaxDuration = maxDuration_;
        }
    }

    /*
     * the stop time of the record, call it in the callback (stop the record)
     * */
    public int getRecDuration(){
        // Holds the duration from the last native stop event. It stays 0 until one arrives and is
        // not reset by a new start.
        return mRecDuration;
    }

    public static boolean isRecordStarted(){
        // The flag is static, so this reports whether any instance is recording.
        return sStart.get();
    }

    public void startRecordToFile(final int uid, final String filename, final IRecordLocalFileListener cb){
        // Only the first caller wins. A call made while a recording is active is dropped without
        // notifying its listener.
        if (sStart.compareAndSet(false, true)) {
            YCLog.debug(this, "Start Record To File " + filename );
            // These fields are set before the async start so that native callbacks and the later
            // stop find this recording's listener, uid and file name.
            mCb = cb;
            mUid = uid;
            mFilename = filename;
            ThreadPool.asyncRun(new Runnable() {
                @Override
                public void run() {
                    doStartRecord(uid, filename, cb);
                }
            });
        }
    }

    public void stopRecordToFile(final String path){
        if (sStart.get()) {
            // sStop keeps a second stop call from stopping and releasing the native recorder again
            // while the first is still running.
            if (sStop.compareAndSet(false, true)) {
                ThreadPool.asyncRun(new Runnable() {
                    @Override
                    public void run() {
                        final String finalFileName = doStopRecord(path);
                        // The flags are cleared before the 1 s sleep, so a new recording can start
                        // before the stopped event of this one is posted. That event keeps this
                        // recording's listener and uid.
                        final IRecordLocalFileListener cb = mCb;
                        final int uid = mUid;
                        sStart.set(false);
                        sStop.set(false);
                        SystemClock.sleep(TimeUnit.SECONDS.toMillis(1));
                        if (cb != null) {
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        cb.onRecordEvent(RECORDER_STOPPED, uid, -1, finalFileName);
                                    } catch (Throwable ignored) {}
                                    YCLog.debug(this, "STOP RECORD " + finalFileName);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    static private void postAudioRecorderProcessEvent( Object recObj, int iDuration, float fVol ) {
        // The native side passes the recorder as a plain object. Each update is posted separately
        // to the main thread, so the volume arrives before the time.
        FileRecorder recorder = (FileRecorder) recObj;
        if( recorder != null ) {
            recorder.updateVolume(fVol);
            recorder.updateRecordTime(iDuration);
        }
    }

    static private void postAudioRecorderStopEvent( Object recObj, int iReasonCode, int iDuration ) {
        FileRecorder recorder = (FileRecorder) recObj;
        if( recorder != null ) {
            // The stop time is posted to the main thread, while setStop calls the listener
            // directly on this thread, so RECORDER_FULL can arrive before onRecordStopTime.
            recorder.updateRecordStopTime(iDuration);
            recorder.setStop(iReasonCode, iDuration);
        }
    }

    private void setStop(int stopReason, int duration) {
        YCLog.debug(this, "SetStop errCode %d duration %d", stopReason, duration);
        mStopReason = stopReason;
        mRecDuration = duration;
        if ( mCb != null) {
            // For this event errorCode is -1 and the file name is empty. sStart is not cleared
            // here, so the recording still counts as started until stopRecordToFile runs.
            mCb.onRecordEvent(RECORDER_FULL, mUid, -1, "");
        }
    }

    private void updateVolume(final float volume) {
        YCLog.debug(this, "Update volume " + volume);
        if (mCb != null) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Volume is scaled from a fraction to a percentage and truncated, e.g. 0.456
                    // gives 45. mCb is read when the runnable runs, not when it is posted.
                    mCb.onVolumeUpdate((int) (volume * 100));
                }
            });
        }
    }

    private void updateRecordTime(final int timeVal){
        YCLog.debug(this, "Update RecordTime " + timeVal);
        if(mCb != null){
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCb.onRecordTimeUpdate(timeVal);
                }
            });
        }
    }

    private void updateRecordStopTime(final int timeVal){
        YCLog.debug(this, "Update Stop Time " + timeVal);
        if(mCb != null){
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCb.onRecordStopTime(timeVal);
                }
            });
        }
    }

    private static AudioRecPermissionDet mRecPermissionDeter = null;

    // Record Interface
    private native long MediaJobAudioRecorderCreate(Object outputObj, byte[] sourceFile, int durationMs, int iRef);
    private native int MediaJobAudioRecorderRelease(long ctx);
    private native int MediaJobAudioRecorderStart(long ctx);
    private native int MediaJobAudioRecorderStop(long ctx);
    private native int MediaJobAudioRecorderGetRecordDuration(long ctx);

    /**
     * Handle returned by the native create call. Stop and release use it, and each start
     * overwrites it.
     */
    private long mCtx = 0;
    private IRecordLocalFileListener mCb = null;
    private int mUid = 0;
    private String mFilename;
    /**
     * Default limit of 60000, handed to the native recorder as durationMs.
     */
    private int mMaxDuration = 60000;

    public final static int ERROR_INIT_RECORD_DEVICE = 401;
    
    /**
     * A start result of ErrFatal is reported as ERROR_INIT_RECORD_DEVICE, directly on the worker
     * thread. sStart stays true after that, so later starts are ignored until stopRecordToFile
     * runs.
     */
    private void doStartRecord(int uid, String filename, final IRecordLocalFileListener cb) {
        // The max duration is read here, on the worker thread, so a change made after this point
        // does not affect this recording.
        mCtx = MediaJobAudioRecorderCreate(this, filename.getBytes(), mMaxDuration, uid);
        final int result = MediaJobAudioRecorderStart(mCtx);
        if (result == MediaJobStaticProfile.ErrFatal) {
            if (mCb != null) {
                mCb.onError(FileRecorder.ERROR_INIT_RECORD_DEVICE);
            }
            } else {
            if (cb != null) {
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onRecordEvent(RECORDER_STARTED, uid, -1, "");
                    }
                });
            }
        }
    }

    private String doStopRecord(String voiceRootDir) {
        YCLog.debug(this, "Stop Recorder To File %s", voiceRootDir);
        // Stop comes before release. The handle in mCtx is not cleared afterwards.
        MediaJobAudioRecorderStop(mCtx);
        MediaJobAudioRecorderRelease(mCtx);
        // The returned name is the one given at start; voiceRootDir is only logged.
        return mFilename;
    }

    public static String getVoicePath(String voiceRootDir, String name) {
        if (name != null) {
            // Only the part after the last separator is kept, e.g. root "/v/" and name "a/b.aud"
            // give "/v/b.aud". A null name yields the root itself. No separator is added, so the
            // root must end with one.
            int index = name.lastIndexOf(File.separatorChar);
            if (index != -1) {
                name = name.substring(index + 1);
            }
        } else {
            name = "";
        }
        return voiceRootDir+name;
    }
    /**
     * Static handler on the main looper, so posted listener calls run on the UI thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final AtomicBoolean sStart = new AtomicBoolean();
    private static final AtomicBoolean sStop = new AtomicBoolean();
    public static final String VOICE_EXT = ".aud";
    private int mRecDuration = 0;
    private int mStopReason = 0;

    public interface IRecordLocalFileListener {
        void onVolumeUpdate(int volume);
        /**
         * event is one of the RECORDER_ codes. errorCode is always -1 from this class, and file is
         * empty except for RECORDER_STOPPED.
         */
        void onRecordEvent(int event, int uid, int errorCode, String file);
    	void onError( int errCode );
    	void onRecordTimeUpdate(int time);
    	void onRecordStopTime(int time);
	}
}
