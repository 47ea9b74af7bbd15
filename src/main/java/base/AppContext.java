package base;

/**
 * The ExoPlayer screen base under the name the Mic, Mub and Muv player screens import: it is
 * app.base.AppContext itself (the player, its servers, the saved state), adding nothing.
 */
public abstract class AppContext extends app.base.AppContext {
}
