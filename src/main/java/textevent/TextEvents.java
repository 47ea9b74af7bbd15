package textevent;

/**
 * Text-event dispatch of the media pipeline: a dispatcher hands each piece of text to its listener.
 * Used by the library-side kind 1 of app.fragment.DispatchRunnable, which no app code constructs.
 */
public final class TextEvents {
    private TextEvents() {}

    public interface Listener {
        void onText(String text);
    }

    public static final class Dispatcher {
        public final Listener listener;

        public Dispatcher(Listener listener) {
            this.listener = listener;
        }
    }
}
