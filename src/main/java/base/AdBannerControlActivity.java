package base;

import app.ui.dialog.AdBannerActivity;

/**
 * Base of the feed entry pager screen: the detail screens' banner handling of AdBannerActivity
 * (banner sets, toolbar and action bar, the prefs listener that hides and shows them).
 */
public abstract class AdBannerControlActivity extends AdBannerActivity {
}
