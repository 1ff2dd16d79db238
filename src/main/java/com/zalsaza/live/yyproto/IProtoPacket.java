/*
 * Contract for packets that serialize themselves into, and rebuild themselves from, ByteBuffers or
 * byte arrays.
 */
package com.zalsaza.live.yyproto;

import java.nio.ByteBuffer;

public interface IProtoPacket {
    public void marshall(ByteBuffer out);

    public void unmarshall(ByteBuffer in);

    public void unmarshall(byte[] data);

    public byte[] marshall();
}
