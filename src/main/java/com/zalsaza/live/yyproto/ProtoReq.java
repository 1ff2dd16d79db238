package com.zalsaza.live.yyproto;

import java.nio.charset.Charset;

/**
 * Requests to the signalling SDK: the request type and the caller's context string, then the
 * request's own fields, in HPMarshaller's layout.
 */
public class ProtoReq {
    public static final int REQ_SUB_SVC_TYPE = 1;
    public static final int REQ_UNSUB_SVC_TYPE = 2;

    public static class ProtoReqBase extends HPMarshaller {
        public String context = "";
        private final int mReqType;

        protected ProtoReqBase(int reqType) {
            mReqType = reqType;
        }

        public byte[] getBytes() {
            pushInt(mReqType);
            pushBytes32(context == null ? null : context.getBytes(Charset.forName("UTF-8")));
            pushFields();
            return marshall();
        }

        protected void pushFields() {
        }
    }

    public static class SubSvcType extends ProtoReqBase {
        public int svcType;

        public SubSvcType(int svcType) {
            this(REQ_SUB_SVC_TYPE, svcType);
        }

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
}
