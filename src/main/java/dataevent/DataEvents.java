package dataevent;

import data.EventData;

/**
 * Data-event dispatch of the media pipeline: a dispatcher hands each event to its listener.
 * Used by the library-side kind 3 of app.fragment.DispatchRunnable, which no app code constructs.
 */
public final class DataEvents {
    private DataEvents() {}

    public interface Listener {
        void onData(EventData data);
    }

    public static final class Dispatcher {
        public final Listener listener;

        public Dispatcher(Listener listener) {
            this.listener = listener;
        }
    }
}
