package com.zalsaza.live.yyproto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Process-wide pool of marshalling buffers, shared by the work thread and the callers' threads.
 */
public class MediaByteBufferPool {
    private static final int MAX_POOLED = 8;
    private static final MediaByteBufferPool sInstance = new MediaByteBufferPool();

    private final ArrayList<ByteBuffer> mFree = new ArrayList<ByteBuffer>();

    public static MediaByteBufferPool get() {
        return sInstance;
    }

    /**
     * A cleared little-endian buffer of at least the given capacity.
     */
    public synchronized ByteBuffer obtain(int capacity) {
        for (int i = 0; i < mFree.size(); i++) {
            if (mFree.get(i).capacity() >= capacity) {
                ByteBuffer buffer = mFree.remove(i);
                buffer.clear();
                return buffer;
            }
        }
        return ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    public synchronized void recycle(ByteBuffer buffer) {
        if (buffer != null && mFree.size() < MAX_POOLED && !mFree.contains(buffer)) {
            mFree.add(buffer);
        }
    }
}
