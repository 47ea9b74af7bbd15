package app.dispatch;

import selection.TrackSelection;

/**
 * Contract for a stream renderer. Positions and times are in microseconds, as the Us names state.
 */
public interface MediaRenderer {
    void disable();

    boolean isReady();

    void maybeThrowError();

    void onPrepared();

    void enableStreams(StreamRenderer[] renderers, TrackSelection[] trackSelections);

    boolean renderStream(long positionUs, float speed, boolean joining, long elapsedRealtimeUs);

    long getBufferedPositionUs();

    buffer.BufferAllocator getStreamFormat();

    boolean seekToPosition(long timeUs, float speed);
}
