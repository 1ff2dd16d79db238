package com.zalsaza.live.utils;

import java.util.ArrayList;

/**
 * A fixed number of equal byte arrays to lend out and take back.
 */
public class ByteArrayPool {
    private final ArrayList<byte[]> mFree;
    private final int mBufSize;

    public ByteArrayPool(int count, int bufSize) {
        mBufSize = bufSize;
        mFree = new ArrayList<byte[]>(count);
        for (int i = 0; i < count; i++) {
            mFree.add(new byte[bufSize]);
        }
    }

    /**
     * null when every array is lent out.
     */
    public synchronized byte[] BorrowByteArray() {
        return mFree.isEmpty() ? null : mFree.remove(mFree.size() - 1);
    }

    public synchronized void ReturnByteArray(byte[] array) {
        if (array != null && array.length == mBufSize) {
            mFree.add(array);
        }
    }

    public int getBufSize() {
        return mBufSize;
    }
}
