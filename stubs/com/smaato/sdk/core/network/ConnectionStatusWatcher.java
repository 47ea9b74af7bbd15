// Stand-in for the Smaato SDK's com.smaato.sdk.core.network.ConnectionStatusWatcher: only the
// callback type that the copied app/dispatch code implements.
package com.smaato.sdk.core.network;

public final class ConnectionStatusWatcher {
    private ConnectionStatusWatcher() {}

    public interface Callback {
        void onConnectionStateChanged();
    }
}
