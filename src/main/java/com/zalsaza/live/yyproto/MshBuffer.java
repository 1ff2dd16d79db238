package com.zalsaza.live.yyproto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The buffer a marshaller pushes into. It grows when a push passes its capacity; freeBuffer hands
 * its memory back to the pool it came from.
 */
public class MshBuffer {
    private final MediaByteBufferPool mPool;
    private ByteBuffer mBuffer;

    public MshBuffer(int capacity, MediaByteBufferPool pool) {
        mPool = pool;
        mBuffer = pool != null ? pool.obtain(capacity) : ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The buffer, with room for size more bytes.
     */
    ByteBuffer reserve(int size) {
        if (mBuffer.remaining() < size) {
            int capacity = Math.max(mBuffer.capacity() * 2, mBuffer.position() + size);
            ByteBuffer bigger = mPool != null ? mPool.obtain(capacity) : ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
            mBuffer.flip();
            bigger.put(mBuffer);
            if (mPool != null) {
                mPool.recycle(mBuffer);
            }
            mBuffer = bigger;
        }
        return mBuffer;
    }

    byte[] toByteArray() {
        byte[] bytes = new byte[mBuffer.position()];
        System.arraycopy(mBuffer.array(), mBuffer.arrayOffset(), bytes, 0, bytes.length);
        return bytes;
    }

    public void freeBuffer() {
        if (mPool != null && mBuffer != null) {
            mPool.recycle(mBuffer);
        }
        mBuffer = null;
    }
}
