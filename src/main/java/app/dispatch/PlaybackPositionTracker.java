package app.dispatch;

/**
 * Position clock that advances with elapsed real time while started, scaled by the playback speed.
 */
public final class PlaybackPositionTracker implements PlaybackClock {
    public final mediautil.TimeSource clock;
    public boolean started;
    public long anchorMs;
    public long positionUs;
    public mediacore.PlaybackParams playbackParameters;

    public PlaybackPositionTracker(mediautil.TimeSource clock) {
        this.clock = clock;
        this.playbackParameters = mediacore.PlaybackParams.DEFAULT;
    }

    /**
     * While started, re-anchoring to now makes later elapsed time count from this position.
     */
    public final void resetPosition(long positionUs) {
        this.positionUs = positionUs;
        if (this.started) {
            this.anchorMs = this.clock.elapsedRealtime();
        }
    }

    @Override // app.dispatch.PlaybackClock
    public final void setPlaybackParameters(mediacore.PlaybackParams playbackParameters) {
        // Elapsed time at the old speed is folded into positionUs before the speed changes. The
        // new speed then applies only from now on.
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
            mediacore.PlaybackParams speedOrTempo = this.playbackParameters;
            // At any speed other than 1.0, scaledUsPerMs is applied. For example, 1500 × 200 ms
            // adds 300,000 µs. When not started, positionUs is returned unchanged.
            rendererPosition += speedOrTempo.speed == 1.0f ? mediautil.MediaUtil.msToUs(elapsedMs) : speedOrTempo.scaledUsPerMs * elapsedMs;
        }
        return rendererPosition;
    }

    @Override // app.dispatch.PlaybackClock
    public final mediacore.PlaybackParams getPlaybackParameters() {
        return this.playbackParameters;
    }
}
