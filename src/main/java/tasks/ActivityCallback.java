/*
 * Responds to the web player's fullscreen changes by toggling the activity window's fullscreen
 * flag, the keep-screen-on flag and the system bars. Every call is handled as kind 4, so target
 * must be a ModuleWebViewActivity or the cast throws.
 */
package tasks;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.normebex.app.ui.activities.modules.ModuleWebViewActivity;

import webchrome.BackPressHandler;

/**
 * Full-screen switch of a web screen's video (kind 4: the module web view): while a page's video
 * is full screen the system bars are hidden (a swipe shows them for a moment), and they come back
 * when it leaves full screen.
 */
public final class ActivityCallback implements BackPressHandler.FullscreenListener {

    public final Object target;
    public final int kind;

    public ActivityCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        // kind 4
        Activity activity = (ModuleWebViewActivity) target;
        // A closing activity's window is left alone.
        if (activity.isFinishing()) return;
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // WindowCompat gives the same bar control on old and new platform levels.
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, decorView);
        if (fullscreen) {
            // The legacy fullscreen flag covers older devices where hiding the bars alone is not
            // enough.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Keeps the display on while the video plays full screen.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            controller.hide(WindowInsetsCompat.Type.systemBars());
        } else {
            // Both flags are cleared on exit, so the screen may sleep again and the layout gets
            // its bars back.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            controller.show(WindowInsetsCompat.Type.systemBars());
        }
    }
}
