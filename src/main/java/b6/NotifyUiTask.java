/*
 * Applies one event from the page's script to the full-screen player activity on the UI thread.
 * run() writes the player state and video size into the activity's videoState, videoWidth and
 * videoHeight, and hides progressContainer. Numeric data is parsed leniently, keeping the
 * activity's current value when the text is missing or not a number.
 */
package b6;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.normebex.app.R;
import com.normebex.app.ui.activities.youtube.YoutubePlayerFsActivity;

/**
 * One event of the full-screen YouTube page, reported by its script through
 * MyJsInterface.notifyUI(event, type, data) and handled on the UI thread:
 * 0 the player is ready; 1 the player state changed (data: -1 unstarted, 0 ended, 1 playing,
 * 2 paused, 3 buffering, 5 cued); 2 a player error (data: its code); 3 the video's size
 * (data: "width,height"). The loading view goes once the player is ready or plays; an error hides
 * it and shows the error toast.
 */
public final class NotifyUiTask implements Runnable {

    public static final int EVENT_READY = 0;
    public static final int EVENT_STATE = 1;
    public static final int EVENT_ERROR = 2;
    public static final int EVENT_SIZE = 3;

    /**
     * The state code that counts as playing and hides the loading view.
     */
    public static final int STATE_PLAYING = 1;

    public final Object bridge;
    public final int event;
    public final String data;
    public final YoutubePlayerFsActivity activity;

    public NotifyUiTask(Object bridge, int event, String data, YoutubePlayerFsActivity activity) {
        this.bridge = bridge;
        this.event = event;
        this.data = data;
        this.activity = activity;
    }

    @Override
    public void run() {
        // An event that arrives after the page is closing or gone is ignored, so the activity is
        // not touched.
        if (activity.isDestroyed() || activity.isFinishing()) return;
        switch (event) {
            case EVENT_READY:
                hideProgress();
                break;
            case EVENT_STATE:
                // "1" sets the state to playing. "abc" or null keeps the previous state.
                activity.videoState = parseInt(data, activity.videoState);
                // Other states such as 3 (buffering) leave the loading view as it is and never
                // show it again.
                if (activity.videoState == STATE_PLAYING) hideProgress();
                break;
            case EVENT_ERROR:
                hideProgress();
                // The toast shows the generic error string and not the player's error code.
                Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
                break;
            case EVENT_SIZE:
                if (!TextUtils.isEmpty(data)) {
                    // "640,360" sets width 640 and height 360. "640" alone, or "1,2,3", changes
                    // nothing.
                    String[] parts = data.split(",");
                    if (parts.length == 2) {
                        activity.videoWidth = parseInt(parts[0], activity.videoWidth);
                        activity.videoHeight = parseInt(parts[1], activity.videoHeight);
                    }
                }
                break;
            default:
                // Unknown events are ignored.
                break;
        }
    }

    private void hideProgress() {
        // A missing progress container is skipped.
        if (activity.progressContainer != null) activity.progressContainer.setVisibility(View.GONE);
    }

    private static int parseInt(String value, int fallback) {
        if (value == null) return fallback;
        try {
            // Trims first, so " 360" parses as 360.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
