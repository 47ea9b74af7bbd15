package base;

/**
 * The YouTube web player base under the name the Mic, Mub and Muv YouTube player screens import:
 * it is app.base.BaseYoutubeActivity itself, adding nothing.
 */
public abstract class BaseYoutubeActivity extends app.base.BaseYoutubeActivity {
}
