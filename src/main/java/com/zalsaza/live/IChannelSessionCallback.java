package com.zalsaza.live;

/**
 * Receives the engine's media events on the session's thread.
 */
public interface IChannelSessionCallback {
    void onMediaEvent(int eventType, byte[] data);
}
