// Stand-in for the signalling SDK's IProtoMgr: only the members this library calls.
package com.ycsignal.outlet;

import com.ycsignal.base.YYHandler;

public interface IProtoMgr {
    void addHandlerWatcher(YYHandler handler);

    void removeHandlerWatcher(YYHandler handler);

    void sendRequest(byte[] request);
}
