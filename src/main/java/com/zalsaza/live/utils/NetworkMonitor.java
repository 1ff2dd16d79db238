/*
 * A broadcast receiver, used as one shared instance, that turns connectivity-change broadcasts
 * into calls on registered OnNetworkChange listeners. onReceive reads the active network from
 * ConnectivityManager and picks one of three callbacks: connected, connecting or disconnected. It
 * passes the network type, or INVALID_TYPE when there is no active network. Listeners are held
 * through weak references, so registering does not keep a listener alive, and one whose referent
 * has been collected is skipped.
 */
package com.zalsaza.live.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetworkMonitor extends BroadcastReceiver {

    /**
     * Passed to onDisconnected when there is no active network, so no real type is available.
     */
    public static final int INVALID_TYPE = -1;

    /**
     * volatile lets the double-checked lock in instance() publish a fully built object to other
     * threads.
     */
    private static volatile NetworkMonitor mInstance;

    /**
     * A concurrent queue lets broadcasts iterate while listeners are added or removed. Entries
     * whose listener was collected stay in the queue and are skipped.
     */
    private ConcurrentLinkedQueue<WeakReference<OnNetworkChange>> mListener =
            new ConcurrentLinkedQueue<WeakReference<OnNetworkChange>>();

    public static NetworkMonitor instance() {
        if (mInstance == null) {
            synchronized (NetworkMonitor.class) {
                if (mInstance == null) {
                    mInstance = new NetworkMonitor();
                }
            }
        }

        return mInstance;
    }

    private NetworkMonitor() {
    }

    public void addListener(OnNetworkChange l) {
        mListener.add(new WeakReference<OnNetworkChange>(l));
    }

    /**
     * Compares by identity and removes only the first matching entry, so a listener added twice
     * needs two calls.
     */
    public void removeListener(OnNetworkChange l) {
        for (WeakReference<OnNetworkChange> listener : mListener) {
            if (listener != null && listener.get() == l) {
                mListener.remove(listener);
                break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listeners there is nothing to notify, so the broadcast is dropped before any
        // system lookup.
        if (mListener.isEmpty()) return;

        Log.i("NetworkMonitor", "NetworkMonitor.onReceive, intent = " + intent);
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                for (WeakReference<OnNetworkChange> e : mListener) {
                    OnNetworkChange l = e.get();
                    if (l != null) {
                        l.onDisconnected(INVALID_TYPE);
                    }
                }
                return;
            }

            // isConnected is checked first. isConnectedOrConnecting is only consulted once the
            // network is known not to be connected, so true there means connecting.
            if (networkInfo.isConnected()) {
                YCLog.warn(this, "NetworkMonitor.onReceive, onConnect");
                for (WeakReference<OnNetworkChange> l : mListener) {
                    OnNetworkChange listener = l.get();
                    if (listener != null) {
                        listener.onConnected(networkInfo.getType());
                    }
                }
            } else {
                boolean connecting = networkInfo.isConnectedOrConnecting();
                if (connecting) {
                    for (WeakReference<OnNetworkChange> e : mListener) {
                        OnNetworkChange l = e.get();
                        if (l != null) {
                            l.onConnecting(networkInfo.getType());
                        }
                    }
                } else {
                    for (WeakReference<OnNetworkChange> e : mListener) {
                        OnNetworkChange l = e.get();
                        if (l != null) {
                            l.onDisconnected(networkInfo.getType());

                        }
                    }
                }
            }
        }
    }

    public interface OnNetworkChange {
        public void onConnected(int networkType);

        public void onConnecting(int networkType);

        public void onDisconnected(int networkType);
    }
}
