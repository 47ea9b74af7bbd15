/*
 * Base for the ExoPlayer screens' load tasks. run calls readSavedState on the target only when the
 * constructed kind matches the subclass's screen kind. argument is stored but not read here.
 */
package app.dispatch;

import app.base.AppContext;

/**
 * Background task of a module's ExoPlayer screen (DetailLoadTask, DispatchTask, LoadPlayerTask),
 * built with the screen, a kind and the post bundle on every create and every in-place open: for
 * the screen's own kind it looks the post up among the module's saved rows and shows its saved
 * state on the screen (AppContext.readSavedState). Any other kind does nothing.
 */
public abstract class SavedStateTask implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;
    /**
     * Each subclass fixes this value, for example 3 in DetailLoadTask.
     */
    private final int screenKind;

    protected SavedStateTask(Object target, int kind, Object argument, int screenKind) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
        this.screenKind = screenKind;
    }

    @Override
    public void run() {
        // target must implement AppContext whenever the kinds match; a mismatch does nothing and
        // never casts.
        if (kind == screenKind) ((AppContext) target).readSavedState();
    }
}
