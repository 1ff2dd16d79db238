/*
 * Pushes append to an output buffer that is created on the first push or handed in by HPmarshall.
 * marshall returns the bytes written and forgets the buffer, so the same object can marshal again
 * from empty. Reading is separate: unmarshall wraps the input, and each pop continues where the
 * previous one stopped, so fields must be popped in the order and types they were pushed. Example:
 * pushInt(5) then pushBytes32 of bytes 1,2 gives 05 00 00 00 02 00 00 00 01 02, ten bytes.
 */
package com.zalsaza.live.yyproto;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Little-endian marshaller that the media invokes and events share with the engine. Fields are
 * laid out in push order with no tags or padding; a length or count goes before its data as 32
 * bits (16 bits for pushBytes).
 */
public class HPMarshaller implements IProtoPacket {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int DEFAULT_CAPACITY = 256;

    private MshBuffer mOut = null;
    private ByteBuffer mIn = null;

    /**
     * Marshals into the given buffer and returns a copy of the bytes; the caller frees the buffer.
     */
    public byte[] HPmarshall(MshBuffer buffer) {
        mOut = buffer;
        return marshall();
    }

    /**
     * Returns the bytes pushed so far. Subclasses push their fields first, then call this.
     */
    @Override
    public byte[] marshall() {
        // Makes sure a buffer exists, so marshalling with nothing pushed returns an empty array
        // rather than failing.
        out(0);
        byte[] bytes = mOut.toByteArray();
        // Dropped so the next push starts a new message; a buffer passed to HPmarshall stays with
        // its caller.
        mOut = null;
        return bytes;
    }

    @Override
    public void marshall(ByteBuffer out) {
        // Also switches the target buffer to little-endian for the caller's later writes; a target
        // with too little room throws BufferOverflowException.
        out.order(ByteOrder.LITTLE_ENDIAN).put(marshall());
    }

    @Override
    public void unmarshall(byte[] data) {
        // A null input becomes an empty one, so any pop on it throws BufferUnderflowException.
        mIn = ByteBuffer.wrap(data == null ? new byte[0] : data).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public void unmarshall(ByteBuffer in) {
        // Consumes every remaining byte of in, moving its position to its limit.
        byte[] data = new byte[in.remaining()];
        in.get(data);
        unmarshall(data);
    }

    private ByteBuffer out(int size) {
        if (mOut == null) {
            mOut = new MshBuffer(DEFAULT_CAPACITY, null);
        }
        return mOut.reserve(size);
    }

    public void pushInt(int value) {
        out(4).putInt(value);
    }

    public void pushInt64(long value) {
        out(8).putLong(value);
    }

    public void pushShort(short value) {
        out(2).putShort(value);
    }

    public void pushBool(boolean value) {
        out(1).put((byte) (value ? 1 : 0));
    }

    public void pushBytes32(byte[] data) {
        int length = data == null ? 0 : data.length;
        // Room for the length and the data is reserved together, so the second reserve never has
        // to grow the buffer.
        out(4 + length).putInt(length);
        if (length > 0) {
            mOut.reserve(length).put(data);
        }
    }

    public void pushBytes(byte[] data) {
        int length = data == null ? 0 : data.length;
        out(2 + length).putShort((short) length);
        if (length > 0) {
            mOut.reserve(length).put(data);
        }
    }

    public void pushIntArray(int[] values) {
        int count = values == null ? 0 : values.length;
        // A null array is written as count 0, the same as an empty one.
        pushInt(count);
        for (int i = 0; i < count; i++) {
            pushInt(values[i]);
        }
    }

    /**
     * Each key goes by its own class, each value by valueClass.
     */
    public <K, V> void pushMap(Map<K, V> map, Class<V> valueClass) {
        if (map == null) {
            pushInt(0);
            return;
        }
        pushInt(map.size());
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // The key type comes from each key's runtime class, so the reader must pass the
            // matching class to popMap.
            pushValue(entry.getKey(), entry.getKey().getClass());
            pushValue(entry.getValue(), valueClass);
        }
    }

    private void pushValue(Object value, Class<?> type) {
        if (type == Byte.class) {
            out(1).put((Byte) value);
        } else if (type == Short.class) {
            pushShort((Short) value);
        } else if (type == Integer.class) {
            pushInt((Integer) value);
        } else if (type == Long.class) {
            pushInt64((Long) value);
        } else if (type == String.class) {
            // A null String is written with length 0 and reads back as the empty string.
            pushBytes32(value == null ? null : ((String) value).getBytes(UTF8));
        } else {
            throw new IllegalArgumentException("can not marshall " + type);
        }
    }

    public int popInt() {
        return mIn.getInt();
    }

    public long popInt64() {
        return mIn.getLong();
    }

    public short popShort() {
        return mIn.getShort();
    }

    private byte popByte() {
        return mIn.get();
    }

    public boolean popBool() {
        return mIn.get() != 0;
    }

    public byte[] popBytes32() {
        // The 32-bit length decides how many bytes follow; if fewer bytes remain, the read throws
        // BufferUnderflowException.
        byte[] data = new byte[mIn.getInt()];
        mIn.get(data);
        return data;
    }

    public String popString32() {
        return new String(popBytes32(), UTF8);
    }

    public <K, V> Map<K, V> popMap(Class<K> keyClass, Class<V> valueClass) {
        int count = popInt();
        Map<K, V> map = new HashMap<K, V>();
        for (int i = 0; i < count; i++) {
            // When a key appears twice, the value read last is kept.
            K key = keyClass.cast(popValue(keyClass));
            map.put(key, valueClass.cast(popValue(valueClass)));
        }
        return map;
    }

    private Object popValue(Class<?> type) {
        if (type == Byte.class) {
            return popByte();
        } else if (type == Short.class) {
            return popShort();
        } else if (type == Integer.class) {
            return popInt();
        } else if (type == Long.class) {
            return popInt64();
        } else if (type == String.class) {
            return popString32();
        }
        throw new IllegalArgumentException("can not unmarshall " + type);
    }
}
