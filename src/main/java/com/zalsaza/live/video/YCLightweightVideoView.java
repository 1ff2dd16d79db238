package com.zalsaza.live.video;

/**
 * A hardware-decoding view: it takes the decoder that VideoDecoderCenter keeps for its stream.
 */
public interface YCLightweightVideoView {
    void HoldDecoderStaff();
}
