/*
 * Gives RecentMavViewModel a second class name and adds no behaviour of its own.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

/** The recent Mav posts' view model as MavRecentFragment names it: {@link RecentMavViewModel}. */
public class MavRecentViewModel extends RecentMavViewModel {
    public MavRecentViewModel(@NonNull Application application) {
        super(application);
    }
}
