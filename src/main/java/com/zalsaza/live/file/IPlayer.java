/*
 * Base for players that share an index, a running flag and a status code, and that report status
 * changes to optional listeners. setAndSendStatus stores the status, then notifies the status
 * handler and the manager handler in that order on the calling thread. Progress goes through the
 * progress handler when a subclass calls it. stopPlayback, pause and resume do nothing unless a
 * subclass overrides them.
 */
package com.zalsaza.live.file;

import com.zalsaza.live.utils.YCLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class IPlayer {
    /**
     * RELEASE_ME and ERROR sit at 100 and above, apart from the playback states 0 to 3.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_START = 1;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_PLAYBACK_FINISHED = 3;
    public static final int STATUS_RELEASE_ME = 100;
    public static final int STATUS_ERROR = 101;

    /**
     * The no-error code is -100, so it cannot collide with the error codes, which count down from
     * -1.
     */
    public static final int ERROR_NO_ERROR = -100;
    public static final int ERROR_OPEN_FILE_FAIL = -1;
    public static final int ERROR_AUDIOENGINE_ERROR = -2;
    public static final int ERROR_STUDIO_REPLAY_PREPARE_ERROR = -3;
    public static final int ERROR_STUDIO_PLAYBACK_ERROR = -4;

    public long idx = 0;
    public int mPlaybackStatus;
    /**
     * Null until a subclass assigns it. isRunning dereferences it, so it must be set first.
     */
    public AtomicBoolean mRunning = null;
    public IPlayerStatusUpdate mPlayerStatusUpdateHandler = null;
    public IProgressUpdate mProgressUpdateHandler = null;
    public IPlayerManagerUpdate mPlayerManagerUpdateHandler = null;

    public void setStatusUpdateHandler(IPlayerStatusUpdate cbHandler) {
        mPlayerStatusUpdateHandler = cbHandler;
    }

    public void setProgressUpdateHandler(IProgressUpdate cbHandler) {
        mProgressUpdateHandler = cbHandler;
    }

    public void setPlayerManagerUpdateHandler(IPlayerManagerUpdate cbHandler) {
        mPlayerManagerUpdateHandler = cbHandler;
    }

    public void stopPlayback() {

    }

    public void pause() {

    }

    public void resume() {

    }

    public long getIndex() {
        return idx;
    }

    public boolean isRunning() {
        return mRunning.get();
    }

    public void setAndSendStatus(int status, int errorCode) {
        YCLog.debug(this, "status change " + status);
        // There is no check against the previous status, so a repeated status is stored and sent
        // again.
        mPlaybackStatus = status;
        if (mPlayerStatusUpdateHandler != null) {
            mPlayerStatusUpdateHandler.onStatusUpdate(idx, status, errorCode);
        }
        if (mPlayerManagerUpdateHandler != null) {
            mPlayerManagerUpdateHandler.onUpdate(idx, status, errorCode);
        }
    }

    public void releasePlayer() {
        // Releases nothing here; it only logs.
        YCLog.debug(this, "Relase Handler and HandlerThread thread");
    }

    public interface IProgressUpdate{
        public void onProgressUpdate(long idx, int progress, int curPos);
    }

    public interface IDownloadStatusUpdate{
        public void onDownloadStatusUpdate(long idx, int status);
    }

    public interface IPlayerStatusUpdate{
        public void onStatusUpdate(long idx, int status, int errCode);
    }

    public interface IPlayerManagerUpdate{
        public void onUpdate(long idx, int status, int errCode);
    }
}
