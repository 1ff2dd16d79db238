package com.zalsaza.live.yyproto;

/**
 * Events from the signalling SDK. Each starts with the common header, the event type, and then
 * carries its fields in HPMarshaller's layout.
 */
public class ProtoEvent {

    public static class ProtoEventBase extends HPMarshaller {
        public int eventType = 0;

        public void unmarshal(byte[] data) {
            unmarshall(data);
            eventType = popInt();
        }
    }

    /**
     * eventType 1: the result of the app's signalling login.
     */
    public static class ProtoEvtLoginRes extends ProtoEventBase {
        public int res = 0;
        public int uid = 0;
        public int uClientIp = 0;

        @Override
        public void unmarshal(byte[] data) {
            super.unmarshal(data);
            res = popInt();
            uid = popInt();
            uClientIp = popInt();
        }
    }
}
