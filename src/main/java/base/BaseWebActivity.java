package base;

/**
 * The web player base under the name the Mic, Mub and Muv web player screens import: it is
 * app.base.BaseWebActivity itself, adding nothing.
 */
public abstract class BaseWebActivity extends app.base.BaseWebActivity {
}
