package app.dispatch;

/**
 * Source of the playback position, in microseconds, and of the playback parameters.
 */
public interface PlaybackClock {
    void setPlaybackParameters(mediacore.PlaybackParams playbackParameters);

    mediacore.PlaybackParams getPlaybackParameters();

    long getPositionUs();
}
