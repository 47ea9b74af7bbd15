package audio;

import com.google.android.exoplayer2.decoder.DecoderCounters;

/**
 * Renderer events of the media pipeline (library-side kind 3 of app.fragment.TaskRunnable, which no
 * app code constructs): the dispatcher hands each event to its listener.
 */
public interface RendererEventListener {
    void onDisabled(DecoderCounters counters);

    final class EventDispatcher {
        public final RendererEventListener listener;

        public EventDispatcher(RendererEventListener listener) {
            this.listener = listener;
        }
    }
}
