package app.dispatch;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Period events forwarded from a child media source to the playlist's dispatcher (library-side
 * kind 2 of app.fragment.TaskRunnable; its only constructor is the excluded library copy
 * playback/MediaSourceInfoList).
 */
public class MediaSourceList {
    public interface PeriodEventDispatcher {
        void onPeriodEvent(int windowIndex, MediaSource.MediaPeriodId periodId);
    }

    public final PeriodEventDispatcher eventDispatcher;

    public MediaSourceList(PeriodEventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    public final class ForwardingEventListener {
        public final MediaSourceList outer = MediaSourceList.this;
    }
}
