package app.base;

/**
 * The list-screen base under the name the Mav saved and search screens import: it is
 * base.BaseListActivity itself (banners, interstitial wait, toolbar), adding nothing.
 */
public abstract class BaseListActivity extends base.BaseListActivity {
}
