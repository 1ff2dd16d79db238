package com.zalsaza.live;

import com.zalsaza.live.yyproto.HPMarshaller;

/**
 * Base of the engine's events. The event type travels beside the bytes, so the bytes carry no
 * header: each event pops its own fields right from the start.
 */
public class MediaBaseEvent extends HPMarshaller {
    protected int mEvtType = 0;
}
