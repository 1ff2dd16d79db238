/*
 * Writes four ints with HPMarshaller and reads the same bytes back as two event types. The base
 * event takes its eventType from the first int, and the login result reads res, uid and client IP
 * from the three ints that follow it.
 */
package com.zalsaza.live.yyproto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProtoEventTest {

    @Test
    public void loginResultRoundTrips() {
        HPMarshaller w = new HPMarshaller();
        w.pushInt(1);
        w.pushInt(200);
        w.pushInt(1001);
        w.pushInt(0x0100A8C0);
        byte[] data = w.marshall();

        // The same byte array is parsed twice, once by each event class.
        ProtoEvent.ProtoEventBase base = new ProtoEvent.ProtoEventBase();
        base.unmarshal(data);
        assertEquals(1, base.eventType);
        ProtoEvent.ProtoEvtLoginRes res = new ProtoEvent.ProtoEvtLoginRes();
        res.unmarshal(data);
        assertEquals(200, res.res);
        assertEquals(1001, res.uid);
        assertEquals(0x0100A8C0, res.uClientIp);
    }
}
