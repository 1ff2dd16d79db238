/*
 * Each request subclass only fills in pushFields; getBytes writes the shared header and then calls
 * it, so every request starts with its type and context. Example: new SubSvcType(7) with an empty
 * context marshals to twelve bytes: type 1, context length 0, then svcType 7, each a 32-bit
 * little-endian int. Since marshall resets the output, calling getBytes again yields the same
 * bytes while the fields are unchanged.
 */
package com.zalsaza.live.yyproto;

import java.nio.charset.Charset;

/**
 * Requests to the signalling SDK: the request type and the caller's context string, then the
 * request's own fields, in HPMarshaller's layout.
 */
public class ProtoReq {
    /**
     * The first int in each request's bytes, one value per request class below.
     */
    public static final int REQ_SUB_SVC_TYPE = 1;
    public static final int REQ_UNSUB_SVC_TYPE = 2;
    public static final int REQ_MEDIA_TO_SIGNAL = 3;
    public static final int REQ_SIGNAL_BROADCAST = 4;
    public static final int REQ_PING_SDK_WITH_DATA = 5;

    public static class ProtoReqBase extends HPMarshaller {
        public String context = "";
        private final int mReqType;

        protected ProtoReqBase(int reqType) {
            mReqType = reqType;
        }

        /**
         * A null context is written with length 0, the same as an empty string.
         */
        public byte[] getBytes() {
            pushInt(mReqType);
            pushBytes32(context == null ? null : context.getBytes(Charset.forName("UTF-8")));
            pushFields();
            return marshall();
        }

        /**
         * Adds no fields by default; subclasses override it to append theirs after the header.
         */
        protected void pushFields() {
        }
    }

    public static class SubSvcType extends ProtoReqBase {
        public int svcType;

        public SubSvcType(int svcType) {
            this(REQ_SUB_SVC_TYPE, svcType);
        }

        /**
         * Lets UnSubSvcType reuse this layout under its own request type, so the two differ only
         * in the first int.
         */
        protected SubSvcType(int reqType, int svcType) {
            super(reqType);
            this.svcType = svcType;
        }

        @Override
        protected void pushFields() {
            pushInt(svcType);
        }
    }

    public static class UnSubSvcType extends SubSvcType {
        public UnSubSvcType(int svcType) {
            super(REQ_UNSUB_SVC_TYPE, svcType);
        }
    }

    /**
     * Media data for a signalling service: the service's module and the message id within it.
     */
    public static class MediaToSignal extends ProtoReqBase {
        public int module;
        public int msgId;
        public byte[] data;

        public MediaToSignal(int module, int msgId, byte[] data) {
            super(REQ_MEDIA_TO_SIGNAL);
            this.module = module;
            this.msgId = msgId;
            this.data = data;
        }

        @Override
        protected void pushFields() {
            pushInt(module);
            pushInt(msgId);
            pushBytes32(data);
        }
    }

    /**
     * Media data for the users of a room, sent as a user broadcast.
     */
    public static class SignalBroadcast extends ProtoReqBase {
        public int msgId;
        public int from;
        public int sid;
        public int subSid;
        public byte[] data;

        public SignalBroadcast(int msgId, int from, int sid, int subSid, byte[] data) {
            super(REQ_SIGNAL_BROADCAST);
            this.msgId = msgId;
            this.from = from;
            this.sid = sid;
            this.subSid = subSid;
            this.data = data;
        }

        @Override
        protected void pushFields() {
            pushInt(msgId);
            pushInt(from);
            pushInt(sid);
            pushInt(subSid);
            // The payload goes last with a 32-bit length, after msgId, from, sid and subSid in
            // that order; null data is sent as length 0.
            pushBytes32(data);
        }
    }

    /**
     * A ping whose payload the signalling SDK echoes back with its own times.
     */
    public static class PingSdkWithData extends ProtoReqBase {
        public byte[] binPayload;

        public PingSdkWithData(byte[] binPayload) {
            super(REQ_PING_SDK_WITH_DATA);
            this.binPayload = binPayload;
        }

        @Override
        protected void pushFields() {
            pushBytes32(binPayload);
        }
    }
}
