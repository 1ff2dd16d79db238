package com.zalsaza.live.video;

import com.zalsaza.live.YCMedia;
import com.zalsaza.live.utils.YCLog;

/**
 * Tracks the play of the stream one view is linked to: the first frame drawn after a link and the
 * end of that play. Both go to the app's listener and to the engine.
 */
public class PlayNotify {
    public static final int PLAY_EVENT_FIRST_FRAME = 1;
    public static final int PLAY_EVENT_END = 2;

    public interface PlayListner {
        void onFirstFrameDrawn(long userGroupId, long streamId);

        void onPlayEnd(long userGroupId, long streamId);
    }

    private PlayListner mListener = null;
    private long mUserGroupId = 0;
    private long mStreamId = 0;
    /** The ids of the play in progress, taken when its first frame was drawn. */
    private long mPlayUserGroupId = 0;
    private long mPlayStreamId = 0;
    private boolean mInited = false;
    private boolean mPlaying = false;

    public synchronized void Init() {
        mInited = true;
        mPlaying = false;
    }

    public synchronized void Release() {
        mInited = false;
        mListener = null;
    }

    public synchronized void setPlayListner(PlayListner listener) {
        mListener = listener;
    }

    public synchronized void setVideoIds(long userGroupId, long streamId) {
        mUserGroupId = userGroupId;
        mStreamId = streamId;
    }

    /**
     * Closes the play in progress, if a frame was drawn since the last link, under the ids it
     * was drawn for.
     */
    public void EndPlay(boolean unlink) {
        PlayListner listener;
        long userGroupId;
        long streamId;
        synchronized (this) {
            if (!mInited || !mPlaying) {
                return;
            }
            mPlaying = false;
            listener = mListener;
            userGroupId = mPlayUserGroupId;
            streamId = mPlayStreamId;
        }
        YCLog.info(this, "EndPlay unlink:%b userGroupId:%d streamId:%d", unlink, userGroupId, streamId);
        report(PLAY_EVENT_END, userGroupId, streamId);
        if (listener != null) {
            listener.onPlayEnd(userGroupId, streamId);
        }
    }

    /**
     * Called for each drawn frame; the first one after a link starts the play.
     */
    public void DrawNotify() {
        PlayListner listener;
        long userGroupId;
        long streamId;
        synchronized (this) {
            if (!mInited || mPlaying) {
                return;
            }
            mPlaying = true;
            listener = mListener;
            userGroupId = mPlayUserGroupId = mUserGroupId;
            streamId = mPlayStreamId = mStreamId;
        }
        report(PLAY_EVENT_FIRST_FRAME, userGroupId, streamId);
        if (listener != null) {
            listener.onFirstFrameDrawn(userGroupId, streamId);
        }
    }

    private void report(int eventType, long userGroupId, long streamId) {
        YCMedia.getInstance().onViewPlayEventNotify(userGroupId, streamId, eventType, System.currentTimeMillis());
    }
}
