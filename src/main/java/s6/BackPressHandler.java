/*
 * Gives webchrome.BackPressHandler a second name; the constructor passes both layouts on
 * unchanged.
 */
package s6;

import android.view.View;
import android.view.ViewGroup;

/**
 * The fullscreen-video chrome client under the name the YouTube player's client imports: it is
 * webchrome.BackPressHandler itself, adding nothing.
 */
public class BackPressHandler extends webchrome.BackPressHandler {

    public BackPressHandler(View nonVideoLayout, ViewGroup videoLayout) {
        super(nonVideoLayout, videoLayout);
    }
}
