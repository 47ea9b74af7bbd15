/*
 * Tracks a media position in microseconds that advances with elapsed realtime while started is
 * true, scaled by the current playback speed. The position is stored as a base value plus an
 * elapsed-realtime anchor. resetPosition sets both, and getPositionUs adds the time passed since
 * the anchor.
 */
package app.dispatch;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;

public final class PlaybackPositionTracker implements PlaybackClock {
    public final Clock clock;
    public boolean started;
    public long anchorMs;
    public long positionUs;
    public PlaybackParameters playbackParameters;

    public PlaybackPositionTracker(Clock clock) {
        this.clock = clock;
        this.playbackParameters = PlaybackParameters.DEFAULT;
    }

    /**
     * The anchor only moves while started; otherwise positionUs alone is the reported position.
     */
    public final void resetPosition(long positionUs) {
        this.positionUs = positionUs;
        if (this.started) {
            this.anchorMs = this.clock.elapsedRealtime();
        }
    }

    @Override // app.dispatch.PlaybackClock
    public final void setPlaybackParameters(PlaybackParameters playbackParameters) {
        if (this.started) {
            resetPosition(getPositionUs());
        }
        this.playbackParameters = playbackParameters;
    }

    @Override // app.dispatch.PlaybackClock
    public final long getPositionUs() {
        long rendererPosition = this.positionUs;
        if (this.started) {
            long elapsedMs = this.clock.elapsedRealtime() - this.anchorMs;
            PlaybackParameters speedOrTempo = this.playbackParameters;
            // Example: positionUs 2,000,000, anchor 1,000 ms, now 1,500 ms. At speed 1.0 the
            // result is 2,500,000. At speed 2.0 the library scales the 500 ms to 1,000,000 µs,
            // giving 3,000,000.
            rendererPosition += speedOrTempo.speed == 1.0f ? Util.msToUs(elapsedMs) : speedOrTempo.getMediaTimeUsForPlayoutTimeMs(elapsedMs);
        }
        return rendererPosition;
    }

    @Override // app.dispatch.PlaybackClock
    public final PlaybackParameters getPlaybackParameters() {
        return this.playbackParameters;
    }
}
