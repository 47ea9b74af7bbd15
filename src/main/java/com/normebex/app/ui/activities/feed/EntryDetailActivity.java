/*
 * Shows one feed entry. It reads an entry bundle from the launching intent, places
 * EntryDetailFragment for the entry id, loads the entry's thumbnail into a backdrop, and may
 * preload an interstitial ad. A remote config string ("startIO", "ironSource", "admob" or
 * "facebook") picks the ad network. onCreate starts the load for that network, and
 * showInterstitialAd, reading the same string, shows it on restart or back press. entryBundle and
 * isGoHome survive recreation through the instance state, and the share buttons build their
 * payload from entryBundle.
 */
package com.normebex.app.ui.activities.feed;

import app.auth.ActivityHelper;
import app.auth.AdDisplay;
import app.auth.PrefsStore;
import app.auth.RemoteConfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.feed.ui.EntryDetailFragment;
import dialogs.InfoDialog;
import lifecycle.AdLoadCallback;
import lifecycle.LifecycleObserverCallback;
import share.ShareTarget;
import app.ui.dialog.AdBannerActivity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.normebex.app.AppLifecycleObserver;
import com.normebex.app.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.adsbase.StartAppAd;

public class EntryDetailActivity extends AdBannerActivity {

    public static final int NO_ID = 0;

    /**
     * Entry data from the intent's i_bundle extra, or from saved state on recreation; it is null
     * when the intent carried none, and it feeds the backdrop and the share payloads.
     */
    public Bundle entryBundle;
    /**
     * When true, back opens the start activity instead of finishing, and onCreate loads no
     * interstitial.
     */
    public boolean isGoHome;
    /**
     * Set only when back takes the finish path, before any interstitial is tried.
     */
    public boolean isBackPressed = false;
    /**
     * Registered with PrefsStore in onResume and unregistered in onDestroy.
     */
    public final LifecycleObserverCallback lifecycleCallback = new LifecycleObserverCallback(this, 0);

    public final StartAppAd startAppAd = new StartAppAd(this);

    /**
     * Read by showInterstitialAd for the admob network, and cleared once the ad has shown so the
     * same ad is not shown twice.
     */
    public InterstitialAd admobInterstitial;
    public com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * From the intent's is_interstitial_loaded extra. It is not saved with the instance state, so
     * after recreation it reads false.
     */
    public boolean isInterstitialLoaded;

    @Override
    public final Class<?> getHomeActivityClass() {
        return EntryDetailActivity.class;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_entry_detail;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        ActivityHelper.applyTheme(this, true);
        super.onCreate(savedInstanceState);

        // On tablets the screen may rotate to any orientation the sensor reports.
        if (ActivityHelper.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        // On first creation the data comes from the intent and the fragment is added. On
        // recreation the fragment manager restores the fragment itself, so only the two saved
        // fields are read back.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            if (intent != null && intent.getExtras() != null) {
                entryBundle = intent.getBundleExtra("i_bundle");
                isGoHome = intent.getBooleanExtra("is_go_home", false);
                isInterstitialLoaded = intent.getBooleanExtra("is_interstitial_loaded", false);
            }

            if (entryBundle != null) {
                // getInt yields 0 when the bundle has no entry_id.
                int entryId = entryBundle.getInt("entry_id");

                FragmentManager fragmentManager = getSupportFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.disallowAddToBackStack();

                Fragment entryDetailFragment = new EntryDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("entry_id", entryId);
                entryDetailFragment.setArguments(bundle);

                // onBackPressed and onActivityResult find this fragment again by the tag
                // frag_entry_detail.
                transaction.add(R.id.detail_fragment, entryDetailFragment, "frag_entry_detail");
                transaction.commit();
            }
        } else {
            entryBundle = savedInstanceState.getBundle("key_bundle");
            isGoHome = savedInstanceState.getBoolean("is_go_home", false);
        }

        ImageView backdrop = findViewById(R.id.backdrop);
        if (backdrop != null && entryBundle != null) {
            try {
                // With no thumbnail URL a fixed placeholder URL is loaded instead; an exception
                // while starting the load hides the backdrop.
                String imageUrl = entryBundle.getString("thumb_url");

                if (TextUtils.isEmpty(imageUrl)) {
                    // Dummy link
                    imageUrl = "https://dummy.lM9OSQ9ttBQ.w3bs1t3/file-f4k3.jpg";
                }

                Glide.with(this).load(imageUrl).into(backdrop);

            } catch (Exception e) {
                backdrop.setVisibility(View.GONE);
            }
        }

        // An interstitial is preloaded only for users without a subscription, when the intent did
        // not report one as already loaded, and when back does not lead home; otherwise the loaded
        // flag is reset to false.
        if ((! PrefsStore.hasSubscription(this)) && (! isInterstitialLoaded) && (! isGoHome)) {
            String defaultInterstitialAds = RemoteConfig.getDefaultInterstitialAdsEntryDetail();
            // A network name that matches none of the cases loads nothing.
            switch (defaultInterstitialAds) {
                case "startIO":
                    if (startAppAd != null) {
                        AdDisplay.loadStartAppInterstitial(this, startAppAd);
                    }
                    break;

                case "ironSource":
                    AdDisplay.loadIronSourceInterstitial(this);
                    break;

                case "admob":
                    // The entry-detail ad unit id is used first; an empty value falls back to the
                    // general admob id.
                    String admobInterstitialId = FirebaseRemoteConfig.getInstance().getString("admob_interstitial_id_entry_detail");

                    if (TextUtils.isEmpty(admobInterstitialId)) {
                        admobInterstitialId = RemoteConfig.getAdmobInterstitialId();
                    }

                    AdRequest adRequest = new AdRequest.Builder().build();
                    InterstitialAd.load(this, admobInterstitialId, adRequest, new AdLoadCallback(this));
                    break;

                case "facebook":
                    // Any earlier Facebook interstitial is destroyed before a new one replaces it.
                    if (facebookInterstitial != null) {
                        facebookInterstitial.destroy();
                        facebookInterstitial = null;
                    }
                    String facebookInterstitialId = FirebaseRemoteConfig.getInstance().getString("facebook_interstitial_id_entry_detail");

                    if (TextUtils.isEmpty(facebookInterstitialId)) {
                        facebookInterstitialId = RemoteConfig.getFacebookInterstitialId();
                    }

                    facebookInterstitial = new com.facebook.ads.InterstitialAd(this, facebookInterstitialId);
                    AdDisplay.loadFacebookInterstitial(this, facebookInterstitial);
                    break;
            }
        } else {
            isInterstitialLoaded = false;
        }
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // The StartApp ad state is restored before the superclass restores the views, and in
        // onSaveInstanceState it is saved after the superclass.
        if (startAppAd != null) {
            startAppAd.onRestoreInstanceState(savedInstanceState);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads when savedInstanceState is not null.
        outState.putBundle("key_bundle", this.entryBundle);
        outState.putBoolean("is_go_home", this.isGoHome);

        if (startAppAd != null) {
            startAppAd.onSaveInstanceState(outState);
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        // Coming back to this screen shows an interstitial only while the app is in the foreground
        // and remote config turns this on.
        if (AppLifecycleObserver.isInForeground && RemoteConfig.isShowInterstitialOnRestart()) {
            showInterstitialAd();
        }
    }

    @Override
    public final void onDestroy() {
        // Unregisters the listener added in onResume and releases the Facebook ad before the
        // activity is torn down.
        PrefsStore.unregisterPrefsListener(this, lifecycleCallback);
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // The fragment's back handler gets the first chance, and when it reports the press handled
        // the activity does nothing more. The cast relies on the tag being used only for
        // EntryDetailFragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("frag_entry_detail");

        if (fragment != null) {
            if ((((EntryDetailFragment) fragment).backPressHandler ==  null ? false : ((EntryDetailFragment) fragment).backPressHandler.handleBackPress())) {
                return;
            }
        }

        if (isGoHome) {
            openStartActivity(this);
        } else {
            isBackPressed = true;

            // If an interstitial starts showing, the activity stays open for now; otherwise it
            // finishes with the exit animation.
            if (RemoteConfig.isShowInterstitialOnBackPressed() && showInterstitialAd()) {
                return;
            }

            super.onBackPressed();
            ActivityHelper.applyExitAnimation(this);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        PrefsStore.registerPrefsListener(this, lifecycleCallback);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request codes 1000, 1500 and 303 the detail fragment reloads, but only when it
        // reports itself ready; every result still reaches super afterwards.
        if (requestCode == 1000 || requestCode == 1500 || requestCode == 303) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("frag_entry_detail");

            if (fragment != null) {
                EntryDetailFragment detailFragment = (EntryDetailFragment) fragment;
                if (detailFragment.isReadyForResult()) {
                    detailFragment.reloadContent();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickButton(View view) {
        // b_url fills two slots of the share bundle, and entryBundle must be non-null when a share
        // button is clicked.
        Bundle bundle = ActivityHelper.buildShareBundle(entryBundle.getString("post_id", null),
                entryBundle.getString("title"),
                entryBundle.getString("b_url"),
                entryBundle.getString("thumb_url"),
                entryBundle.getString("b_url"),
                getString(R.string.scheme_my_app));

        if (view.getId() == R.id.share_whatsapp) {
            // valueOf on a constant's own name returns that same constant, so each branch passes
            // the named target to InfoDialog.
            ShareTarget shareTarget = ShareTarget.valueOf(ShareTarget.WHATSAPP.name());
            new InfoDialog().show(this, bundle, shareTarget);
        } else if (view.getId() == R.id.share_facebook) {
            ShareTarget shareTarget = ShareTarget.valueOf(ShareTarget.FACEBOOK.name());
            new InfoDialog().show(this, bundle, shareTarget);
        } else if (view.getId() == R.id.share_telegram) {
            ShareTarget shareTarget = ShareTarget.valueOf(ShareTarget.TELEGRAM.name());
            new InfoDialog().show(this, bundle, shareTarget);
        } else if (view.getId() == R.id.share_twitter) {
            ShareTarget shareTarget = ShareTarget.valueOf(ShareTarget.TWITTER.name());
            new InfoDialog().show(this, bundle, shareTarget);
        } else if (view.getId() == R.id.social_more) {
            // The more button opens InfoDialog as a dialog fragment with the same bundle and no
            // fixed target.
            InfoDialog infoDialog = InfoDialog.newInstance(bundle);
            infoDialog.show(getSupportFragmentManager(), infoDialog.getTag());
        }
    }

    /**
     * Returns true when an ad show was started, and for StartApp and Facebook it returns the
     * network's own show result. It returns false when the chosen network has nothing ready or the
     * name matches no case, and callers then carry on as if no ad were configured.
     */
    public final boolean showInterstitialAd() {
        String defaultInterstitialAds = RemoteConfig.getDefaultInterstitialAdsEntryDetail();
        switch (defaultInterstitialAds) {
            case "startIO":
                if (startAppAd != null && startAppAd.isReady()) {
                    return AdDisplay.showStartAppInterstitial(this, startAppAd);
                }
                break;

            case "ironSource":
                if (IronSource.isInterstitialReady()) {
                    String ironSourceInterstitialIdEntryDetail = FirebaseRemoteConfig.getInstance().getString("ironSource_interstitial_id_entry_detail");

                    if (TextUtils.isEmpty(ironSourceInterstitialIdEntryDetail)) {
                        ironSourceInterstitialIdEntryDetail = RemoteConfig.getIronSourceInterstitialId();
                    }

                    // With no placement id in either config value, the default placement is shown.
                    if (TextUtils.isEmpty(ironSourceInterstitialIdEntryDetail)) {
                        IronSource.showInterstitial();
                    } else {
                        IronSource.showInterstitial(ironSourceInterstitialIdEntryDetail);
                    }
                    return true;
                }
                break;

            case "admob":
                if (admobInterstitial != null) {
                    // The callback tells PrefsStore when the ad opens and when it closes or fails
                    // to show, and drops the ad reference once it has shown.
                    FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                        @Override
                        public void onAdShowedFullScreenContent() {
                            admobInterstitial = null;
                            PrefsStore.notifyInterstitialAdOpened(EntryDetailActivity.this);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            PrefsStore.notifyInterstitialAdClosed(EntryDetailActivity.this);
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            PrefsStore.notifyInterstitialAdClosed(EntryDetailActivity.this);
                        }
                    };

                    admobInterstitial.setFullScreenContentCallback(fullScreenContentCallback);
                    admobInterstitial.show(this);
                    return true;
                }
                break;

            case "facebook":
                if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                    return facebookInterstitial.show();
                }
                break;
        }

        return false;
    }

}
