/*
 * Checks the byte layout of payloads built by MediaInvoke and of payloads read by MediaEvent
 * parsers, by reading and writing fields with HPMarshaller in the same order. Each invoke payload
 * is read back as an int code followed by the builder's arguments in argument order. Each event
 * test writes the fields in the order the parser expects, then checks the parsed fields.
 */
package com.zalsaza.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalsaza.live.yyproto.HPMarshaller;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class MediaWireFormatTest {

    /**
     * Loads the event's bytes into a fresh marshaller, so the pops below start at the first field.
     */
    private static HPMarshaller reader(MediaInvoke.MediaInvokeEvent evt) {
        HPMarshaller reader = new HPMarshaller();
        reader.unmarshall(evt.data);
        return reader;
    }

    @Test
    public void loginRequestReadsBackInOrder() {
        MediaInvoke.MediaInvokeEvent evt = MediaInvoke.loginInfo(7, 1001, 2002, 3, 4, 5, 460001234567890L, new byte[]{9, 8});
        assertEquals(MediaInvoke.MediaInvokeEventType.MIET_LOGIN, evt.evtType);
        HPMarshaller r = reader(evt);
        // The login payload begins with the code 12, followed by the seven ints and long in
        // argument order and then the byte array.
        assertEquals(12, r.popInt());
        assertEquals(7, r.popInt());
        assertEquals(1001, r.popInt());
        assertEquals(2002, r.popInt());
        assertEquals(3, r.popInt());
        assertEquals(4, r.popInt());
        assertEquals(5, r.popInt());
        assertEquals(460001234567890L, r.popInt64());
        assertArrayEquals(new byte[]{9, 8}, r.popBytes32());
    }

    @Test
    public void configsMapAndNullArraysReadBack() {
        Map<Integer, Integer> configs = new HashMap<Integer, Integer>();
        configs.put(123, 1);
        HPMarshaller r = reader(MediaInvoke.setConfigsInfo(9, configs));
        // The configs payload begins with the code 328, then the id 9, then the map, which must
        // come back equal.
        assertEquals(328, r.popInt());
        assertEquals(9, r.popInt());
        assertEquals(configs, r.popMap(Integer.class, Integer.class));

        // The null last argument is read back as a single int 0 after the other fields.
        r = reader(MediaInvoke.startVideoRecordInfo(9, "biz".getBytes(StandardCharsets.UTF_8), 2, null));
        assertEquals(105, r.popInt());
        assertEquals(9, r.popInt());
        assertEquals("biz", r.popString32());
        assertEquals(2, r.popInt());
        assertEquals(0, r.popInt());
    }

    @Test
    public void eventsParseTheirCountsMapsAndStrings() {
        // One writer builds every payload below; each block's asserts hold only if marshall leaves
        // it empty for the next block.
        HPMarshaller w = new HPMarshaller();
        // A count of 2, then per item four ints and a byte array; the second int is read as sid,
        // so item 2 carries 10 * 2 = 20.
        w.pushInt(2);
        for (int i = 1; i <= 2; i++) {
            w.pushInt(i);
            w.pushInt(10 * i);
            w.pushInt(0xFF0000);
            w.pushInt(16);
            w.pushBytes32(("hi" + i).getBytes(StandardCharsets.UTF_16LE));
        }
        MediaEvent.METChatText chat = new MediaEvent.METChatText();
        chat.unmarshall(w.marshall());
        assertEquals(2, chat.mTextItems.size());
        assertEquals(20, chat.mTextItems.get(1).sid);
        assertEquals("hi2", new String(chat.mTextItems.get(1).text, StandardCharsets.UTF_16LE));

        Map<Integer, Integer> stat = new HashMap<Integer, Integer>();
        stat.put(311, 25);
        // Stat type and uid, the stat map, then a count of 1 stream followed by its 64-bit key 77
        // and that stream's own map.
        w.pushInt(1);
        w.pushInt(1001);
        w.pushMap(stat, Integer.class);
        w.pushInt(1);
        w.pushInt64(77L);
        w.pushMap(stat, Integer.class);
        MediaEvent.METMediaStat mediaStat = new MediaEvent.METMediaStat();
        mediaStat.unmarshall(w.marshall());
        assertEquals(1, mediaStat.statType);
        assertEquals(stat, mediaStat.statMap);
        assertEquals(stat, mediaStat.streamMap.get(77L).dataMap);

        // The leading int 5 is not asserted; the two UTF-8 byte arrays are decoded into businessId
        // and programId, including non-ASCII text.
        w.pushInt(5);
        w.pushBytes32("业务".getBytes(StandardCharsets.UTF_8));
        w.pushBytes32("p1".getBytes(StandardCharsets.UTF_8));
        MediaEvent.METServerRecordRes record = new MediaEvent.METServerRecordRes();
        record.unmarshall(w.marshall());
        assertEquals("业务", record.businessId);
        assertEquals("p1", record.programId);

        Map<Byte, Integer> meta = new HashMap<Byte, Integer>();
        meta.put((byte) 3, 640);
        // The meta map has byte keys, so this also checks that pushMap and the parser agree on a
        // byte-keyed map.
        w.pushInt(4);
        w.pushInt64(55L);
        w.pushInt64(66L);
        w.pushMap(meta, Integer.class);
        MediaEvent.METVideoMetaData metaData = new MediaEvent.METVideoMetaData();
        metaData.unmarshall(w.marshall());
        assertEquals(55L, metaData.streamId);
        assertEquals(66L, metaData.userGroupId);
        assertEquals(meta, metaData.metaDatas);
    }

    @Test
    public void aFrameBeyondTheFirstCapacityIsKept() {
        // Each byte is i cast to byte, so values wrap every 256 and any shift or truncation of the
        // 40000 bytes fails the array compare.
        byte[] frame = new byte[40000];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) i;
        }
        MediaInvoke.MediaInvokeEvent evt = MediaInvoke.pushEncodedVideoData(1, 2, 3, 4, frame);
        assertTrue(evt != null);
        HPMarshaller r = reader(evt);
        // Skips the code and the four int arguments before the frame.
        for (int i = 0; i < 5; i++) {
            r.popInt();
        }
        assertArrayEquals(frame, r.popBytes32());
    }
}
