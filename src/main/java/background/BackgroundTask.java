/*
 * Runs one piece of work, chosen by kind, on whatever thread executes it. Kind 1 resets the
 * session state through StartActivity, and any other kind fails at run time.
 */
package background;

import android.content.Context;

import com.normebex.app.StartActivity;

/**
 * Work run off the main thread; kind says which:
 * 1: the app is being left from the main screen: the session state is reset
 * (StartActivity.resetAppData: premium unlock, selected drawer item, once-per-session prompts,
 * paging state and the cached module, recent, saved and search rows). The context must be the
 * application.
 */
public final class BackgroundTask implements Runnable {
    public final Context context;
    public final int kind;

    public BackgroundTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                StartActivity.resetAppData(context);
                break;
            default:
                // An unknown kind throws instead of doing nothing, so a wrong kind passed to the
                // constructor shows up the first time the task runs.
                throw new IllegalArgumentException("BackgroundTask kind " + kind);
        }
    }
}
