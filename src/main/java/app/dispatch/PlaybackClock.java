/*
 * Contract for a playback clock: get or set playback parameters and read the position in
 * microseconds.
 */
package app.dispatch;

import com.google.android.exoplayer2.PlaybackParameters;

public interface PlaybackClock {
    void setPlaybackParameters(PlaybackParameters playbackParameters);

    PlaybackParameters getPlaybackParameters();

    long getPositionUs();
}
