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

    private static RelativeLayout bannerContainer(Activity activity, boolean isBottom) {
        return activity.findViewById(isBottom ? R.id.bannerLayoutBottom : R.id.bannerLayoutTop);
    }

    /** Adds the view to the container (hidden until its ad loads), moving it from any old parent. */
    private static void attach(ViewGroup container, View adView) {
        if (container == null || adView == null) return;
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The AdMob banner size for the screen: anchored adaptive at the window width. */
    private static AdSize screenBannerSize(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        int widthDp = (int) (activity.getResources().getDisplayMetrics().widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, widthDp);
    }

    /** AdMob banner at the top or bottom of the screen. */
    public static void loadAdmobBanner(Activity activity, final AdView adView, String adUnitId, boolean isBottom) {
        final RelativeLayout container = bannerContainer(activity, isBottom);
        if (container == null || adView == null) return;
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(screenBannerSize(activity));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                setVisible(container, true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                setVisible(container, false);
            }
        });
        setVisible(container, false);
        attach(container, adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Same as loadAdmobBanner(Activity, AdView, String, boolean). */
    public static void showAdmobBanner(Activity activity, AdView adView, String adUnitId, boolean isBottom) {
        loadAdmobBanner(activity, adView, adUnitId, isBottom);
    }

    /** Audience Network banner at the top or bottom of the screen. */
    public static void loadFacebookBanner(Activity activity, final com.facebook.ads.AdView adView, boolean isBottom) {
        final RelativeLayout container = bannerContainer(activity, isBottom);
        if (container == null || adView == null) return;
        setVisible(container, false);
        attach(container, adView);
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(new FacebookBannerListener(adView, container, null)).build());
    }

    /** Same as loadFacebookBanner(Activity, AdView, boolean). */
    public static void showFacebookBanner(Activity activity, com.facebook.ads.AdView adView, boolean isBottom) {
        loadFacebookBanner(activity, adView, isBottom);
    }

    /** ironSource banner at the top or bottom of the screen, loaded for the given placement. */
    public static void loadIronSourceBanner(Activity activity, IronSourceBannerLayout banner, String placementName, boolean isBottom) {
        RelativeLayout container = bannerContainer(activity, isBottom);
        if (container == null || banner == null) return;
        setVisible(container, false);
        attach(container, banner);
        banner.setLevelPlayBannerListener(isBottom ? new ShowOnLoadBannerListener(container) : new BannerLoadListener(container));
        loadIronSource(banner, placementName);
    }

    /** Same as loadIronSourceBanner(Activity, IronSourceBannerLayout, String, boolean). */
    public static void showIronSourceBanner(Activity activity, IronSourceBannerLayout banner, String placementName, boolean isBottom) {
        loadIronSourceBanner(activity, banner, placementName, isBottom);
    }

    private static void loadIronSource(IronSourceBannerLayout banner, String placementName) {
        if (placementName == null || placementName.isEmpty()) {
            IronSource.loadBanner(banner);
        } else {
            IronSource.loadBanner(banner, placementName);
        }
    }

    /** Start.io banner at the top or bottom of the screen (it loads once attached). */
    public static void showStartAppBanner(Activity activity, com.startapp.sdk.ads.banner.Banner banner, boolean isBottom) {
        final RelativeLayout container = bannerContainer(activity, isBottom);
        if (container == null || banner == null) return;
        setVisible(container, false);
        banner.setBannerListener(new StartAppBannerListener(container, null));
        attach(container, banner);
    }

    // ---------------------------------------------------------------- rectangles in a fragment

    private static RelativeLayout rectangleContainer(View root) {
        return root == null ? null : root.findViewById(R.id.bannerLayoutRectangle);
    }

    private static View rectanglePlaceholder(View root) {
        return root == null ? null : root.findViewById(R.id.bannerRectPlaceholder);
    }

    /** AdMob medium rectangle in the fragment view {@code root}. */
    public static void loadAdmobBanner(Context context, View root, final AdView adView, String adUnitId) {
        final RelativeLayout container = rectangleContainer(root);
        final View placeholder = rectanglePlaceholder(root);
        if (container == null || adView == null) return;
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                setVisible(placeholder, true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                container.removeAllViews();
                setVisible(placeholder, false);
            }
        });
        setVisible(placeholder, false);
        attach(container, adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Audience Network rectangle in the fragment view {@code root}. */
    public static void loadFacebookBanner(Context context, View root, com.facebook.ads.AdView adView) {
        RelativeLayout container = rectangleContainer(root);
        View placeholder = rectanglePlaceholder(root);
        if (container == null || adView == null) return;
        setVisible(placeholder, false);
        attach(container, adView);
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(new FacebookBannerListener(adView, container, placeholder)).build());
    }

    /** ironSource rectangle in the fragment view {@code root}. */
    public static void loadIronSourceBanner(Activity activity, View root, IronSourceBannerLayout banner, String placementName) {
        RelativeLayout container = rectangleContainer(root);
        View placeholder = rectanglePlaceholder(root);
        if (container == null || banner == null) return;
        setVisible(placeholder, false);
        attach(container, banner);
        // The placeholder holds the container, so it is the view that a load reveals.
        banner.setLevelPlayBannerListener(new ShowOnLoadBannerListener(
                placeholder instanceof RelativeLayout ? (RelativeLayout) placeholder : container));
        loadIronSource(banner, placementName);
    }

    /** Start.io medium rectangle in the fragment view {@code root}. */
    public static void loadStartAppMrec(Activity activity, View root, Mrec mrec) {
        RelativeLayout container = rectangleContainer(root);
        View placeholder = rectanglePlaceholder(root);
        if (container == null || mrec == null) return;
        setVisible(placeholder, false);
        mrec.setBannerListener(new StartAppBannerListener(container, placeholder));
        attach(container, mrec);
    }

    // ---------------------------------------------------------------- native ads

    private static RelativeLayout nativePlaceholder(View root) {
        return root == null ? null : root.findViewById(R.id.nativeAdPlaceholder);
    }

    /** Starts an AdMob native load; the builder's listener places the ad (see showAdmobNativeAd). */
    public static void loadAdmobNative(final Activity activity, AdLoader.Builder builder) {
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                PrefsStore.notifyNativeAdLoaded(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                PrefsStore.notifyNativeAdFailed(activity);
            }

            @Override
            public void onAdClicked() {
                PrefsStore.notifyNativeAdClicked(activity);
            }
        });
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /** Same as loadAdmobNative. */
    public static void loadAdmobNativeAd(Activity activity, AdLoader.Builder builder) {
        loadAdmobNative(activity, builder);
    }

    /** Shows a loaded AdMob native ad in the {@code nativeAdPlaceholder} of {@code root}. */
    public static void showAdmobNativeAd(Activity activity, View root, NativeAd nativeAd) {
        RelativeLayout placeholder = nativePlaceholder(root);
        if (placeholder == null || nativeAd == null) return;
        NativeAdView adView = (NativeAdView) LayoutInflater.from(activity)
                .inflate(R.layout.native_ad_admob, placeholder, false);
        populateNativeAdView(nativeAd, adView);
        placeholder.removeAllViews();
        placeholder.addView(adView);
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
        if (icon != null) {
            if (nativeAd.getIcon() != null) {
                icon.setImageDrawable(nativeAd.getIcon().getDrawable());
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        if (media != null && nativeAd.getMediaContent() != null) {
            media.setMediaContent(nativeAd.getMediaContent());
        }
        adView.setNativeAd(nativeAd);
    }

    private static void setText(TextView view, String text) {
        if (view == null) return;
        if (text == null || text.isEmpty()) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Audience Network native ad for the {@code nativeAdPlaceholder} of {@code root}. */
    public static void loadFacebookNative(final Activity activity, View root, com.facebook.ads.NativeAd nativeAd) {
        final RelativeLayout placeholder = nativePlaceholder(root);
        if (nativeAd == null) return;
        setVisible(placeholder, false);
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (placeholder != null) placeholder.removeAllViews();
                setVisible(placeholder, false);
                PrefsStore.notifyNativeAdFailed(activity);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                setVisible(placeholder, true);
                PrefsStore.notifyNativeAdLoaded(activity);
            }

            @Override
            public void onAdClicked(Ad ad) {
                PrefsStore.notifyNativeAdClicked(activity);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }

    /** Same as loadFacebookNative. */
    public static void loadFacebookNativeAd(Activity activity, View root, com.facebook.ads.NativeAd nativeAd) {
        loadFacebookNative(activity, root, nativeAd);
    }

    /** Start.io native ad for the {@code nativeAdPlaceholder} of {@code root}. */
    public static void loadStartAppNative(final Activity activity, View root, StartAppNativeAd nativeAd) {
        final RelativeLayout placeholder = nativePlaceholder(root);
        if (nativeAd == null) return;
        setVisible(placeholder, false);
        nativeAd.loadAd(new NativeAdPreferences().setAdsNumber(1).setAutoBitmapDownload(true),
                new AdEventListener() {
                    @Override
                    public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                        setVisible(placeholder, true);
                        PrefsStore.notifyNativeAdLoaded(activity);
                    }

                    @Override
                    public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                        if (placeholder != null) placeholder.removeAllViews();
                        setVisible(placeholder, false);
                        PrefsStore.notifyNativeAdFailed(activity);
                    }
                });
    }

    /** Same as loadStartAppNative. */
    public static void loadStartAppNativeAd(Activity activity, View root, StartAppNativeAd nativeAd) {
        loadStartAppNative(activity, root, nativeAd);
    }

    // ---------------------------------------------------------------- interstitials

    /** Loads an Audience Network interstitial and reports its life through the preferences. */
    public static void loadFacebookInterstitial(final Activity activity, com.facebook.ads.InterstitialAd interstitialAd) {
        if (interstitialAd == null) return;
        final Context context = activity.getApplicationContext();
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                PrefsStore.notifyInterstitialAdOpened(context);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                PrefsStore.notifyInterstitialAdClosed(context);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                PrefsStore.notifyInterstitialAdFailed(context);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                PrefsStore.notifyInterstitialAdLoaded(context);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }

    /** Loads the ironSource interstitial and reports its life through the preferences. */
    public static void loadIronSourceInterstitial(Activity activity) {
        final Context context = activity.getApplicationContext();
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(AdInfo adInfo) {
                PrefsStore.notifyInterstitialAdLoaded(context);
            }

            @Override
            public void onAdLoadFailed(IronSourceError error) {
                PrefsStore.notifyInterstitialAdFailed(context);
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                PrefsStore.notifyInterstitialAdOpened(context);
            }

            @Override
            public void onAdShowSucceeded(AdInfo adInfo) {
            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                PrefsStore.notifyInterstitialAdFailed(context);
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                PrefsStore.notifyInterstitialAdClosed(context);
            }
        });
        IronSource.loadInterstitial();
    }

    /** Loads a Start.io interstitial and reports the outcome through the preferences. */
    public static void loadStartAppInterstitial(Activity activity, StartAppAd startAppAd) {
        if (startAppAd == null) return;
        final Context context = activity.getApplicationContext();
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                PrefsStore.notifyInterstitialAdLoaded(context);
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                PrefsStore.notifyInterstitialAdFailed(context);
            }
        });
    }

    /**
     * Shows a ready Start.io interstitial. Returns false, and shows nothing, when none is ready;
     * the caller then goes on at once.
     */
    public static boolean showStartAppInterstitial(Activity activity, StartAppAd startAppAd) {
        if (startAppAd == null || !startAppAd.isReady()) return false;
        final Context context = activity.getApplicationContext();
        return startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(com.startapp.sdk.adsbase.Ad ad) {
                PrefsStore.notifyInterstitialAdClosed(context);
            }

            @Override
            public void adDisplayed(com.startapp.sdk.adsbase.Ad ad) {
                PrefsStore.notifyInterstitialAdOpened(context);
            }

            @Override
            public void adClicked(com.startapp.sdk.adsbase.Ad ad) {
            }

            @Override
            public void adNotDisplayed(com.startapp.sdk.adsbase.Ad ad) {
                PrefsStore.notifyInterstitialAdFailed(context);
            }
        });
    }

    // ---------------------------------------------------------------- listeners

    /** Shows the container (and the placeholder, when given) on load; hides them on failure. */
    private static final class FacebookBannerListener implements com.facebook.ads.AdListener {
        private final View adView;
        private final ViewGroup container;
        private final View placeholder;

        FacebookBannerListener(View adView, ViewGroup container, View placeholder) {
            this.adView = adView;
            this.container = container;
            this.placeholder = placeholder;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (placeholder != null) {
                container.removeAllViews();
                setVisible(placeholder, false);
            } else {
                setVisible(container, false);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            adView.setVisibility(View.VISIBLE);
            setVisible(container, true);
            setVisible(placeholder, true);
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }

    /** Same rule for Start.io banners and rectangles. */
    private static final class StartAppBannerListener implements BannerListener {
        private final ViewGroup container;
        private final View placeholder;

        StartAppBannerListener(ViewGroup container, View placeholder) {
            this.container = container;
            this.placeholder = placeholder;
        }

        @Override
        public void onReceiveAd(View banner) {
            banner.setVisibility(View.VISIBLE);
            setVisible(container, true);
            setVisible(placeholder, true);
        }

        @Override
        public void onFailedToReceiveAd(View banner) {
            if (placeholder != null) {
                container.removeAllViews();
                setVisible(placeholder, false);
            } else {
                setVisible(container, false);
            }
        }

        @Override
        public void onImpression(View banner) {
        }

        @Override
        public void onClick(View banner) {
        }
    }
}
