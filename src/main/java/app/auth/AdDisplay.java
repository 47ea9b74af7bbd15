/*
 * Places banner, rectangle and native ads from AdMob, Audience Network, ironSource and Start.io
 * into fixed containers of a screen or fragment, and turns each SDK's callbacks into visibility
 * changes and preference writes. Each public method picks a listener and hands it to the SDK: a
 * BannerSlot for banners and rectangles, a NativeSlot for native placeholders, or an
 * InterstitialReport for full-screen ads. All three extend Outcome, which funnels the Audience
 * Network and Start.io callbacks into loaded, failed and clicked. A slot hides its view before the
 * SDK is asked to load, so the later callback only ever reveals or hides it.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.normebex.app.R;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerBase;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

/**
 * Puts the ads that a screen asks for into its layout and reports their life through the
 * preferences that the screens listen to.
 *
 * <p>Banners of a screen go into its {@code bannerLayoutBottom} (isBottom true) or
 * {@code bannerLayoutTop} (isBottom false) container; rectangles of a fragment into
 * {@code bannerLayoutRectangle} inside {@code bannerRectPlaceholder}; native ads into
 * {@code nativeAdPlaceholder}. A container is made visible only when its ad has loaded and is
 * hidden when the load fails, so a screen with no ad keeps its full room.</p>
 *
 * <p>Full-screen ads write {@code on_interstitial_ad_loaded}, {@code _failed}, {@code _opened} and
 * {@code _closed} (PrefsStore.notifyInterstitialAd*); native ads write {@code on_native_ad_loaded},
 * {@code _failed} and {@code _clicked}. A screen that waits for an interstitial before opening an
 * item goes on when it reads {@code on_interstitial_ad_failed}.</p>
 */
public final class AdDisplay {

    private AdDisplay() {}

    // ---------------------------------------------------------------- screen banners

    /** The screen's banner slot: its {@code bannerLayoutBottom} (isBottom true) or {@code bannerLayoutTop}. */
    private static BannerSlot screenSlot(Activity activity, boolean isBottom) {
        // findViewById gives null when the layout has no such id; the slot's null container then
        // fails fits, and the loaders return without loading anything.
        return new BannerSlot(activity.findViewById(isBottom ? R.id.bannerLayoutBottom : R.id.bannerLayoutTop), null);
    }

    /** Adds the view to the container (hidden until its ad loads), moving it from any old parent. */
    private static void attach(ViewGroup container, View adView) {
        if (container == null || adView == null) return;
        // A view can have only one parent, and addView throws for a child that is still attached,
        // so it is first detached from wherever it sits.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // Clears any earlier ad so the container holds exactly one ad view.
        container.removeAllViews();
        container.addView(adView);
    }

    private static void setVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden slot takes no layout room; a null view is
        // ignored.
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The AdMob banner size for the screen: anchored adaptive at the window width. */
    private static AdSize screenBannerSize(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Pixels are converted to dp and truncated: a 1080 px wide window at density 2.75 gives
        // 392.7, so 392 dp.
        int widthDp = (int) (activity.getResources().getDisplayMetrics().widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp);
    }

    /** AdMob banner at the top or bottom of the screen. */
    public static void loadAdmobBanner(Activity activity, AdView adView, String adUnitId, boolean isBottom) {
        BannerSlot slot = screenSlot(activity, isBottom);
        // Nothing loads when the screen has no slot or adView is null.
        if (slot.fits(adView)) slot.loadAdmob(adView, adUnitId, screenBannerSize(activity));
    }

    /** Same as loadAdmobBanner(Activity, AdView, String, boolean). */
    public static void showAdmobBanner(Activity activity, AdView adView, String adUnitId, boolean isBottom) {
        loadAdmobBanner(activity, adView, adUnitId, isBottom);
    }

    /** Audience Network banner at the top or bottom of the screen. */
    public static void loadFacebookBanner(Activity activity, com.facebook.ads.AdView adView, boolean isBottom) {
        screenSlot(activity, isBottom).loadFacebook(adView);
    }

    /** Same as loadFacebookBanner(Activity, AdView, boolean). */
    public static void showFacebookBanner(Activity activity, com.facebook.ads.AdView adView, boolean isBottom) {
        loadFacebookBanner(activity, adView, isBottom);
    }

    /** ironSource banner at the top or bottom of the screen, loaded for the given placement. */
    public static void loadIronSourceBanner(Activity activity, IronSourceBannerLayout banner, String placementName, boolean isBottom) {
        BannerSlot slot = screenSlot(activity, isBottom);
        if (!slot.fits(banner)) return;
        slot.place(banner);
        // Bottom banners get a ShowOnLoadBannerListener and top banners a BannerLoadListener, both
        // built on the container. BannerSlot's own loaded and failed therefore never run for
        // ironSource banners.
        banner.setLevelPlayBannerListener(isBottom ? new ShowOnLoadBannerListener(slot.container) : new BannerLoadListener(slot.container));
        loadIronSource(banner, placementName);
    }

    /** Same as loadIronSourceBanner(Activity, IronSourceBannerLayout, String, boolean). */
    public static void showIronSourceBanner(Activity activity, IronSourceBannerLayout banner, String placementName, boolean isBottom) {
        loadIronSourceBanner(activity, banner, placementName, isBottom);
    }

    private static void loadIronSource(IronSourceBannerLayout banner, String placementName) {
        // A null or empty placement uses the SDK's load without a placement name.
        if (placementName == null || placementName.isEmpty()) {
            IronSource.loadBanner(banner);
        } else {
            IronSource.loadBanner(banner, placementName);
        }
    }

    /** Start.io banner at the top or bottom of the screen (it loads once attached). */
    public static void showStartAppBanner(Activity activity, Banner banner, boolean isBottom) {
        screenSlot(activity, isBottom).loadStartApp(banner);
    }

    // ---------------------------------------------------------------- rectangles in a fragment

    /** The rectangle slot of the fragment view {@code root}: {@code bannerLayoutRectangle} in {@code bannerRectPlaceholder}. */
    private static BannerSlot rectangleSlot(View root) {
        // A null root still gives a slot; its null container makes fits false, so callers need no
        // null check of their own.
        return root == null ? new BannerSlot(null, null)
                : new BannerSlot(root.findViewById(R.id.bannerLayoutRectangle), root.findViewById(R.id.bannerRectPlaceholder));
    }

    /** AdMob medium rectangle in the fragment view {@code root}. */
    public static void loadAdmobBanner(Context context, View root, AdView adView, String adUnitId) {
        BannerSlot slot = rectangleSlot(root);
        // Rectangles use the fixed 300x250 medium rectangle size, not the adaptive width used for
        // screen banners.
        if (slot.fits(adView)) slot.loadAdmob(adView, adUnitId, AdSize.MEDIUM_RECTANGLE);
    }

    /** Audience Network rectangle in the fragment view {@code root}. */
    public static void loadFacebookBanner(Context context, View root, com.facebook.ads.AdView adView) {
        rectangleSlot(root).loadFacebook(adView);
    }

    /** ironSource rectangle in the fragment view {@code root}. */
    public static void loadIronSourceBanner(Activity activity, View root, IronSourceBannerLayout banner, String placementName) {
        BannerSlot slot = rectangleSlot(root);
        if (!slot.fits(banner)) return;
        slot.place(banner);
        // The placeholder holds the container, so it is the view that a load reveals.
        banner.setLevelPlayBannerListener(new ShowOnLoadBannerListener(
                slot.placeholder instanceof RelativeLayout ? (RelativeLayout) slot.placeholder : slot.container));
        loadIronSource(banner, placementName);
    }

    /** Start.io medium rectangle in the fragment view {@code root}. */
    public static void loadStartAppMrec(Activity activity, View root, Mrec mrec) {
        rectangleSlot(root).loadStartApp(mrec);
    }

    // ---------------------------------------------------------------- native ads

    private static RelativeLayout nativePlaceholder(View root) {
        return root == null ? null : root.findViewById(R.id.nativeAdPlaceholder);
    }

    /** Starts an AdMob native load; the builder's listener places the ad (see showAdmobNativeAd). */
    public static void loadAdmobNative(final Activity activity, AdLoader.Builder builder) {
        // No placeholder is passed, so this slot only writes the native preferences. The ad is put
        // on screen by showAdmobNativeAd, called from the builder's own native-ad callback.
        final NativeSlot slot = new NativeSlot(activity, null);
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                slot.loaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                slot.failed();
            }

            @Override
            public void onAdClicked() {
                slot.clicked();
            }
        });
        // Every call builds a new AdLoader with a new NativeSlot and sends one request.
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /** Same as loadAdmobNative. */
    public static void loadAdmobNativeAd(Activity activity, AdLoader.Builder builder) {
        loadAdmobNative(activity, builder);
    }

    /** Shows a loaded AdMob native ad in the {@code nativeAdPlaceholder} of {@code root}. */
    public static void showAdmobNativeAd(Activity activity, View root, NativeAd nativeAd) {
        RelativeLayout placeholder = nativePlaceholder(root);
        // Nothing happens when the fragment has no placeholder or the ad is null.
        if (placeholder == null || nativeAd == null) return;
        // Inflated against the placeholder for its layout params but not attached, so it is added
        // only after the old content is cleared.
        NativeAdView adView = (NativeAdView) LayoutInflater.from(activity)
                .inflate(R.layout.native_ad_admob, placeholder, false);
        populateNativeAdView(nativeAd, adView);
        placeholder.removeAllViews();
        placeholder.addView(adView);
        // Revealed here directly, because the AdMob NativeSlot has no placeholder of its own to
        // show.
        placeholder.setVisibility(View.VISIBLE);
    }

    /** Same as showAdmobNativeAd. */
    public static void populateAdmobNative(Activity activity, View root, NativeAd nativeAd) {
        showAdmobNativeAd(activity, root, nativeAd);
    }

    /**
     * Fills a {@code native_ad_admob} view from the ad: headline, body, call to action, icon,
     * advertiser and media; a missing asset hides its view.
     */
    public static void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        ImageView icon = adView.findViewById(R.id.ad_app_icon);
        TextView advertiser = adView.findViewById(R.id.ad_advertiser);
        MediaView media = adView.findViewById(R.id.ad_media);
        // The asset views are registered with the NativeAdView before setNativeAd, so the SDK
        // knows which views belong to the ad.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setIconView(icon);
        adView.setAdvertiserView(advertiser);
        adView.setMediaView(media);

        setText(headline, nativeAd.getHeadline());
        setText(body, nativeAd.getBody());
        setText(callToAction, nativeAd.getCallToAction());
        setText(advertiser, nativeAd.getAdvertiser());
        // A missing icon is GONE and frees its room, while missing text stays INVISIBLE and keeps
        // its space (see setText).
        if (icon != null) {
            if (nativeAd.getIcon() != null) {
                icon.setImageDrawable(nativeAd.getIcon().getDrawable());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        // Without media content the media view is left as inflated.
        if (media != null && nativeAd.getMediaContent() != null) {
            media.setMediaContent(nativeAd.getMediaContent());
        }
        // Done last, after every asset view is registered and filled.
        adView.setNativeAd(nativeAd);
    }

    private static void setText(TextView view, String text) {
        if (view == null) return;
        // A null or empty string hides the view but keeps its space, so the template's layout does
        // not shift.
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Audience Network native ad for the {@code nativeAdPlaceholder} of {@code root}. */
    public static void loadFacebookNative(Activity activity, View root, com.facebook.ads.NativeAd nativeAd) {
        if (nativeAd == null) return;
        // The NativeSlot constructor hides the placeholder before the load begins. On load it
        // shows the placeholder with whatever it already holds and writes the preferences.
        NativeSlot slot = new NativeSlot(activity, nativePlaceholder(root));
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(slot).build());
    }

    /** Same as loadFacebookNative. */
    public static void loadFacebookNativeAd(Activity activity, View root, com.facebook.ads.NativeAd nativeAd) {
        loadFacebookNative(activity, root, nativeAd);
    }

    /** Start.io native ad for the {@code nativeAdPlaceholder} of {@code root}. */
    public static void loadStartAppNative(Activity activity, View root, StartAppNativeAd nativeAd) {
        if (nativeAd == null) return;
        NativeSlot slot = new NativeSlot(activity, nativePlaceholder(root));
        // Asks for one ad, with its images downloaded by the SDK.
        nativeAd.loadAd(new NativeAdPreferences().setAdsNumber(1).setAutoBitmapDownload(true), slot);
    }

    /** Same as loadStartAppNative. */
    public static void loadStartAppNativeAd(Activity activity, View root, StartAppNativeAd nativeAd) {
        loadStartAppNative(activity, root, nativeAd);
    }

    // ---------------------------------------------------------------- interstitials

    /** Loads an Audience Network interstitial and reports its life through the preferences. */
    public static void loadFacebookInterstitial(Activity activity, com.facebook.ads.InterstitialAd interstitialAd) {
        if (interstitialAd == null) return;
        // Each load gets a new InterstitialReport that writes loaded and failed, and later opened
        // and closed, to the preferences.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialReport(activity)).build());
    }

    /** Loads the ironSource interstitial and reports its life through the preferences. */
    public static void loadIronSourceInterstitial(Activity activity) {
        // The listener is set on IronSource as a whole, so each call replaces the one set by the
        // previous caller.
        IronSource.setLevelPlayInterstitialListener(new InterstitialReport(activity));
        IronSource.loadInterstitial();
    }

    /** Loads a Start.io interstitial and reports the outcome through the preferences. */
    public static void loadStartAppInterstitial(Activity activity, StartAppAd startAppAd) {
        if (startAppAd == null) return;
        // The same InterstitialReport type serves the load here and the show in
        // showStartAppInterstitial.
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new InterstitialReport(activity));
    }

    /**
     * Shows a ready Start.io interstitial. Returns false, and shows nothing, when none is ready;
     * the caller then goes on at once.
     */
    public static boolean showStartAppInterstitial(Activity activity, StartAppAd startAppAd) {
        // isReady guards the show. A false result from showAd is passed on unchanged, so the
        // caller goes on as if nothing was shown.
        if (startAppAd == null || !startAppAd.isReady()) return false;
        return startAppAd.showAd(new InterstitialReport(activity));
    }

    // ---------------------------------------------------------------- listeners

    /**
     * An ad load's outcome as the Audience Network and Start.io listener: a load goes to loaded(),
     * an error or no fill to failed(), an Audience Network click to clicked().
     */
    private abstract static class Outcome implements com.facebook.ads.AdListener, AdEventListener {
        /**
         * Subclasses decide what a load or a failure does; clicked is optional and does nothing by
         * default.
         */
        abstract void loaded();

        abstract void failed();

        void clicked() {
        }

        /**
         * Audience Network sends both errors and no fill here, so both count as a failure.
         */
        @Override
        public void onError(Ad ad, AdError adError) {
            failed();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            loaded();
        }

        @Override
        public void onAdClicked(Ad ad) {
            clicked();
        }

        /**
         * Impressions are not reported.
         */
        @Override
        public void onLoggingImpression(Ad ad) {
        }

        /**
         * Start.io load callbacks map onto the same loaded and failed as the Audience Network
         * ones.
         */
        @Override
        public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
            loaded();
        }

        @Override
        public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
            failed();
        }
    }

    /**
     * Where a banner goes: the screen's container, or a fragment's rectangle container with the
     * placeholder around it. Hidden while the ad loads (the placeholder, else the container); on
     * load the ad, the container and the placeholder are shown; on failure a rectangle's container
     * is emptied and its placeholder hidden, a screen banner's container hidden. The slot is the
     * Audience Network and Start.io banner listener; an AdMob banner's listener calls it.
     */
    private static final class BannerSlot extends Outcome implements BannerListener {
        /**
         * Null when the screen or fragment has no such view; fits then rejects every ad.
         */
        final RelativeLayout container;
        /**
         * Null for screen banners, which makes the placeholder branches in place, loaded and
         * failed fall to the container.
         */
        final View placeholder;
        /**
         * Set by place. loaded dereferences it, so a load callback must not arrive before place
         * has run.
         */
        private View ad;

        BannerSlot(RelativeLayout container, View placeholder) {
            this.container = container;
            this.placeholder = placeholder;
        }

        /** Whether there is a container here and an ad view to put in it. */
        boolean fits(View adView) {
            return container != null && adView != null;
        }

        /** Hides the slot and puts the ad view in it (after fits). */
        void place(View adView) {
            ad = adView;
            // Hides the outermost view: the placeholder for a rectangle, the container for a
            // screen banner.
            setVisible(placeholder != null ? placeholder : container, false);
            attach(container, adView);
        }

        void loadAdmob(AdView adView, String adUnitId, AdSize size) {
            // The unit id and size are set before loadAd. The AdMob SDK does not let an AdView
            // change them once set, so an AdView must not be passed here a second time.
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(size);
            // This listener forwards only load and failure to the slot; AdMob clicks are not
            // reported.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    loaded();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    failed();
                }
            });
            // Placed after the listener is set and before the request, so the slot is hidden when
            // the result arrives.
            place(adView);
            adView.loadAd(new AdRequest.Builder().build());
        }

        void loadFacebook(com.facebook.ads.AdView adView) {
            if (!fits(adView)) return;
            place(adView);
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(this).build());
        }

        /** A Start.io banner or rectangle loads once attached, so it gets its listener first. */
        void loadStartApp(BannerBase banner) {
            if (!fits(banner)) return;
            // The listener must be set before place, because attaching the view starts the
            // Start.io load.
            banner.setBannerListener(this);
            place(banner);
        }

        @Override
        void loaded() {
            // All three views are shown so that either kind of slot ends visible; a null
            // placeholder is skipped by setVisible.
            ad.setVisibility(View.VISIBLE);
            setVisible(container, true);
            setVisible(placeholder, true);
        }

        @Override
        void failed() {
            // For a rectangle the container is emptied and only the placeholder hidden. A screen
            // banner keeps its ad view inside the hidden container.
            if (placeholder != null) {
                container.removeAllViews();
                setVisible(placeholder, false);
            } else {
                setVisible(container, false);
            }
        }

        /**
         * Start.io BannerListener callbacks, which pass the banner view instead of an Ad.
         */
        @Override
        public void onReceiveAd(View banner) {
            loaded();
        }

        @Override
        public void onFailedToReceiveAd(View banner) {
            failed();
        }

        /**
         * Banner impressions and clicks are not reported.
         */
        @Override
        public void onImpression(View banner) {
        }

        @Override
        public void onClick(View banner) {
        }
    }

    /**
     * A native ad's {@code nativeAdPlaceholder} (none for an AdMob load, whose builder places the
     * ad): hidden while it loads, shown on load, emptied and hidden on failure; the outcome and
     * clicks go to the preferences. It is the Audience Network and Start.io native listener; an
     * AdMob native load's listener calls it.
     */
    private static final class NativeSlot extends Outcome implements NativeAdListener {
        private final Activity activity;
        /**
         * Null for an AdMob load, and when root has no nativeAdPlaceholder; then only the
         * preferences change.
         */
        private final RelativeLayout placeholder;

        NativeSlot(Activity activity, RelativeLayout placeholder) {
            this.activity = activity;
            this.placeholder = placeholder;
            // Hidden at construction, that is before any load is sent, so the callback only ever
            // reveals or clears it.
            setVisible(placeholder, false);
        }

        @Override
        void loaded() {
            setVisible(placeholder, true);
            // The Activity itself is passed to the preference writes, unlike InterstitialReport,
            // which keeps only the application context.
            PrefsStore.notifyNativeAdLoaded(activity);
        }

        @Override
        void failed() {
            // Removes any earlier native ad, so a failed reload leaves the placeholder empty as
            // well as hidden.
            if (placeholder != null) placeholder.removeAllViews();
            setVisible(placeholder, false);
            PrefsStore.notifyNativeAdFailed(activity);
        }

        @Override
        void clicked() {
            PrefsStore.notifyNativeAdClicked(activity);
        }

        /**
         * Media downloads need no handling; loaded has already shown the placeholder.
         */
        @Override
        public void onMediaDownloaded(Ad ad) {
        }
    }

    /**
     * An interstitial's life written to the preferences (loaded, failed, opened, closed), as the
     * Audience Network, ironSource and Start.io (load and show) listener.
     */
    private static final class InterstitialReport extends Outcome implements InterstitialAdListener,
            LevelPlayInterstitialListener, AdDisplayListener {
        private final Context context;

        InterstitialReport(Activity activity) {
            // Only the application context is kept, so the report holds no reference to the
            // Activity while an SDK holds the listener.
            this.context = activity.getApplicationContext();
        }

        @Override
        void loaded() {
            PrefsStore.notifyInterstitialAdLoaded(context);
        }

        @Override
        void failed() {
            PrefsStore.notifyInterstitialAdFailed(context);
        }

        /**
         * Not an SDK callback; the open callbacks of each network call it.
         */
        void opened() {
            PrefsStore.notifyInterstitialAdOpened(context);
        }

        void closed() {
            PrefsStore.notifyInterstitialAdClosed(context);
        }

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            opened();
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            closed();
        }

        /**
         * ironSource readiness counts as a load, and a failed load as a failure, the same as for
         * the other networks.
         */
        @Override
        public void onAdReady(AdInfo adInfo) {
            loaded();
        }

        @Override
        public void onAdLoadFailed(IronSourceError error) {
            failed();
        }

        @Override
        public void onAdOpened(AdInfo adInfo) {
            opened();
        }

        /**
         * A successful show writes nothing extra; onAdOpened already writes opened.
         */
        @Override
        public void onAdShowSucceeded(AdInfo adInfo) {
        }

        /**
         * A failed show is written as a failure, so a screen waiting on the interstitial goes on
         * just as it does after a failed load.
         */
        @Override
        public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
            failed();
        }

        /**
         * Clicks on interstitials are not reported for any network.
         */
        @Override
        public void onAdClicked(AdInfo adInfo) {
        }

        @Override
        public void onAdClosed(AdInfo adInfo) {
            closed();
        }

        /**
         * Start.io display callbacks: hidden counts as closed and displayed as opened.
         */
        @Override
        public void adHidden(com.startapp.sdk.adsbase.Ad ad) {
            closed();
        }

        @Override
        public void adDisplayed(com.startapp.sdk.adsbase.Ad ad) {
            opened();
        }

        @Override
        public void adClicked(com.startapp.sdk.adsbase.Ad ad) {
        }

        /**
         * A Start.io ad that is not displayed counts as a failure, which lets a waiting screen go
         * on.
         */
        @Override
        public void adNotDisplayed(com.startapp.sdk.adsbase.Ad ad) {
            failed();
        }
    }
}
