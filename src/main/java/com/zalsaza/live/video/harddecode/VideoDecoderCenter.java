package com.zalsaza.live.video.harddecode;

import com.zalsaza.live.video.YCLightweightVideoView;

import java.util.HashMap;

/**
 * Keeps one hardware decoder per linked stream; the views hold theirs only weakly.
 */
public class VideoDecoderCenter {
    private static final HashMap<Long, HardDecodeWay> sDecoders = new HashMap<Long, HardDecodeWay>();

    public static synchronized HardDecodeWay getDecoderStaff(long streamId) {
        return sDecoders.get(streamId);
    }

    /**
     * Creates the stream's decoder when it has none; the view then holds it.
     */
    public static synchronized void Link(long streamId, YCLightweightVideoView view) {
        if (!sDecoders.containsKey(streamId)) {
            sDecoders.put(streamId, new H264DecRender());
        }
    }

    public static void Unlink(long streamId) {
        HardDecodeWay decoder;
        synchronized (VideoDecoderCenter.class) {
            decoder = sDecoders.remove(streamId);
        }
        if (decoder != null) {
            decoder.Quit();
        }
    }
}
