package com.zalsaza.live.file;

import com.zalsaza.live.utils.YCLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class FilePlayer extends IPlayer{
    /**
     * Entry point for player events from native code. The first argument is the object this player
     * passes to MediaJobAudioPlayerCreate, so it must be a FilePlayer. A null object is ignored.
     */
    static private void postAudioPlayerEvent(Object filePlayerObj, int stat,
                                             int curTime, int beginTime, int endTime, int beginFIdx, int endFIdx, int reason) {
        FilePlayer sdk = (FilePlayer) filePlayerObj;
        if (sdk != null) {
            sdk.onAudioPlayerEvent(stat, curTime, beginTime, endTime, beginFIdx, endFIdx, reason);
        }
    }

    /**
     * Handler fields are still null while the constructor runs, so the IDLE status is only
     * recorded and no handler is notified.
     */
    public FilePlayer(long idx) {
        YCLog.debug(this, "FilePlayer "+ idx);
        this.idx = idx;
        mRunning = new AtomicBoolean(false);
        setAndSendStatus(IPlayer.STATUS_IDLE, ERROR_NO_ERROR);
    }
 
    private void onAudioPlayerEvent(int stat, int curTime,
                                    int beginTime, int endTime, int beginFIdx, int endFIdx, int reason) {
        YCLog.debug(this, "OnAudioPlayerEvent %d %d %d %d %d %d %d",
                stat, curTime, beginTime, endTime, beginFIdx, endFIdx, reason);
        // Only two values are acted on: a started player reports progress, and a finished one its
        // end. Any other value is only logged.
        if (stat == IPlayer.STATUS_START) {
            if(mProgressUpdateHandler != null ) {
                // Example: curTime 1500 and endTime 6000 give 25. If endTime is 0, the float
                // division gives NaN or Infinity, which casts to 0 or Integer.MAX_VALUE.
                int perc = (int)(((float)curTime / endTime)*100);
                mProgressUpdateHandler.onProgressUpdate(idx, perc, curTime);
            }
        }
        else if (stat == IPlayer.STATUS_PLAYBACK_FINISHED) {
            YCLog.debug(this, "Status::Playback finished");
            setAndSendStatus(IPlayer.STATUS_PLAYBACK_FINISHED, ERROR_NO_ERROR);
        }
    }

    private native long MediaJobAudioPlayerCreate(Object player, byte[] fileName, int iFlags);
    private native int MediaJobAudioPlayerRelease(long ctx);
    private native int MediaJobAudioPlayerGetTotalDuration(long ctx);
    private native int MediaJobAudioPlayerPlay(int iPos, int iDuration, long ctx);
    private native int MediaJobAudioPlayerStop(long ctx);
    private native int MediaJobAudioPlayerSeek(int iPos, long ctx);
    private native int MediaJobAudioPlayerPause(long ctx);
    private native int MediaJobAudioPlayerResume(long ctx);
    private native int MediaJobAudioPlayerSetAvailableFileLength(int totalValidLengthSize, long ctx);
    private native int MediaJobAudioPlayerReadUserData(long ctx);

    private long nativeCtxPointer; //audioplayer pointer
    
    /**
     * The running flag is set before the native player exists. START is sent and true is returned
     * whatever the native calls return. Playback covers the whole file, from position 0 for the
     * reported duration. A player still held from an earlier start is stopped and released first.
     */
    public boolean startPlayback(String filename) {
        if (mRunning.getAndSet(true)) {
            MediaJobAudioPlayerStop(nativeCtxPointer);
            MediaJobAudioPlayerRelease(nativeCtxPointer);
        }
        nativeCtxPointer = MediaJobAudioPlayerCreate(FilePlayer.this, filename.getBytes(), 0);
        int duration = MediaJobAudioPlayerGetTotalDuration(nativeCtxPointer);
        YCLog.debug(this, "Duration %d", duration);
        MediaJobAudioPlayerPlay(0, duration, nativeCtxPointer);
        setAndSendStatus(IPlayer.STATUS_START, ERROR_NO_ERROR);
        return true;
    }

    @Override
    public void stopPlayback() {
        // Does nothing before startPlayback and after an earlier stop, so the native context is
        // not stopped or released twice.
        if( !mRunning.get() )
            return;
        YCLog.debug(this, "StopPlayback");
        MediaJobAudioPlayerStop(nativeCtxPointer);
        MediaJobAudioPlayerRelease(nativeCtxPointer);
        mRunning.set(false);
        setAndSendStatus(IPlayer.STATUS_STOP, ERROR_NO_ERROR);
    }

}
