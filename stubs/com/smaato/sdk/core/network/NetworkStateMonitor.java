// Stand-in for the Smaato SDK's com.smaato.sdk.core.network.NetworkStateMonitor: only the members
// the copied app/dispatch code calls. c(monitor) is the SDK's connection-change hook: it tells the
// monitor's own callbacks that the connection state changed.
package com.smaato.sdk.core.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkStateMonitor {
    private final List<ConnectionStatusWatcher.Callback> callbacks = new CopyOnWriteArrayList<>();

    public void addCallback(ConnectionStatusWatcher.Callback callback) {
        callbacks.add(callback);
    }

    public static void c(NetworkStateMonitor monitor) {
        if (monitor == null) {
            return;
        }
        for (ConnectionStatusWatcher.Callback callback : monitor.callbacks) {
            callback.onConnectionStateChanged();
        }
    }
}
