package media;

/**
 * A component that reports its state to listeners (library-side kind 1 of app.fragment.TaskRunnable,
 * which no app code constructs).
 */
public interface StateProvider {
    int getState();

    interface Listener {
        void onStateChanged(int state);
    }
}
