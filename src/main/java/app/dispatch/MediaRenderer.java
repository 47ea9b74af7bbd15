/*
 * Declares the contract for a stream-rendering component. It covers disabling, readiness and error
 * checks, a preparation callback, enabling streams for renderers with track selections, rendering
 * at a position and speed, buffered position, allocator access and seeking.
 */
package app.dispatch;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;

public interface MediaRenderer {
    void disable();

    boolean isReady();

    void maybeThrowError();

    void onPrepared();

    void enableStreams(Renderer[] renderers, ExoTrackSelection[] trackSelections);

    boolean renderStream(long positionUs, float speed, boolean joining, long elapsedRealtimeUs);

    long getBufferedPositionUs();

    Allocator getAllocator();

    boolean seekToPosition(long timeUs, float speed);
}
