/*
 * Click listener whose kind picks the action; only kind 1 acts, casting the target to
 * MavPlayerExoActivity and handing a new TaskRunnable to that activity's background runner.
 */
package app.listener;

import android.view.View;

import app.fragment.TaskRunnable;

import com.normebex.app.ui.activities.modules.mav.MavPlayerExoActivity;

/**
 * Click listener of the Mav ExoPlayer screen; kind 1 (the save button) runs the save/unsave task
 * ({@code TaskRunnable} kind 4) with the screen's post on its background executor.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ActionClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (kind == 1) {
            MavPlayerExoActivity activity = (MavPlayerExoActivity) target;
            // contentBundle is read at click time, so the task gets the post shown when the button
            // is pressed.
            activity.runInBackground(new TaskRunnable(activity, 4, activity.contentBundle));
        }
    }
}
