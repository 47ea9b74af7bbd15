/*
 * Shows a bottom sheet offering premium through a reward button and a subscribe button. Every
 * title, colour and row visibility comes from a JSON config read from Firebase Remote Config, with
 * string resources as defaults. getPremiumConfig parses that JSON again on each call, and
 * findLocaleIndex picks the locale entry whose texts override the config defaults. The dialog
 * arguments are kept in dialogBundle across recreation and read for stream data that can hide the
 * reward button. A shared listener is registered with PrefsStore in onResume and removed in
 * onDestroyView, while the static error helpers set the ad-failed flag in PrefsStore.
 */
package app.premium.dialog;

import app.auth.ActivityHelper;
import app.auth.ConnectionChecker;
import app.auth.PrefsStore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.ui.dialog.SwitchClickListener;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.normebex.app.R;
import com.normebex.app.model.premium.Locale;
import com.normebex.app.model.premium.Premium;
import com.normebex.app.model.streaming.StreamData;
import com.facebook.ads.RewardedInterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.adsbase.StartAppAd;

import java.util.ArrayList;
import java.util.List;

public class PremiumBottomSheet extends BottomSheetDialogFragment {

    /**
     * Comes from saved state under "key_bundle" when the sheet is recreated, otherwise from the
     * arguments; onCreateView reads its "stream_data" entry.
     */
    public Bundle dialogBundle;
    public ProgressBar adLoadingBar;

    public int retryCount;
    /**
     * When true, updateRewardButtonText puts the loading text on the reward button instead of the
     * configured reward title.
     */
    public boolean isAdLoading;
    /**
     * Records which text updateRewardButtonText last chose: true for the loading text, false for
     * the reward title.
     */
    public boolean isRewardTextLoading = false;
    /**
     * Stays null until onCreateView runs, which is why updateRewardButtonText checks it before
     * writing.
     */
    public TextView rewardTextView;

    public RewardedVideoAd rewardedVideoAd;
    public RewardedInterstitialAd rewardedInterstitialAd;
    public com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd gmsRewardedInterstitialAd;
    // Rewarded Video.
    public RewardedAd rewardedAd;

    public StartAppAd startAppAd;

    /**
     * Final, so the instance removed in onDestroyView is the same one added in onResume.
     */
    public final RewardAdListener rewardAdListener = new RewardAdListener(0, this);

    /**
     * The fragment framework needs a public no-argument constructor to recreate the sheet; state
     * then returns through onCreate's saved bundle.
     */
    public PremiumBottomSheet() {
    }

    /**
     * Get A new instance
     *
     * @param args optional arguments
     * @return new instance
     */
    public static PremiumBottomSheet newInstance(Bundle args) {
        PremiumBottomSheet fragment = new PremiumBottomSheet();
        // With no saved state, onCreate copies these arguments into dialogBundle.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Marks the ad as failed when the Facebook error code is not listed as forbidden in the config.
     */
    public static void handleFacebookError(PremiumBottomSheet sheet, int errorCode) {
        String code = String.valueOf(errorCode);
        Premium premium = sheet.getPremiumConfig();
        List<String> forbiddenCodes;
        // A missing or empty list leaves forbiddenCodes null, so in that case no error code ever
        // sets the flag.
        if (premium != null
                && premium.forbiddenErrorCodesFacebook != null
                && !premium.forbiddenErrorCodesFacebook.isEmpty()) {
            forbiddenCodes = premium.forbiddenErrorCodesFacebook;
        } else {
            forbiddenCodes = null;
        }
        // Example: error 1001 with the list ["2000"] is not listed, so the flag is set if the
        // device is connected; with ["1001"], or while offline, nothing changes.
        if (forbiddenCodes != null && !TextUtils.isEmpty(code) && !forbiddenCodes.contains(code)
                && ConnectionChecker.isConnected(sheet.requireContext())) {
            PrefsStore.setAdFailed(sheet.requireContext(), true);
        }
    }

    /**
     * Marks the ad as failed when the IronSource error code is not listed as forbidden in the config.
     */
    public static void handleIronSourceError(PremiumBottomSheet sheet, int errorCode) {
        // Same rule as handleFacebookError, applied to the IronSource list.
        String code = String.valueOf(errorCode);
        Premium premium = sheet.getPremiumConfig();
        List<String> forbiddenCodes;
        if (premium != null
                && premium.forbiddenErrorCodesIronSource != null
                && !premium.forbiddenErrorCodesIronSource.isEmpty()) {
            forbiddenCodes = premium.forbiddenErrorCodesIronSource;
        } else {
            forbiddenCodes = null;
        }
        // The flag is set only for a code missing from a non-empty list, and only while connected.
        if (forbiddenCodes != null && !TextUtils.isEmpty(code) && !forbiddenCodes.contains(code)
                && ConnectionChecker.isConnected(sheet.requireContext())) {
            PrefsStore.setAdFailed(sheet.requireContext(), true);
        }
    }

    /**
     * Marks the ad as failed when the AdMob error code is not listed as forbidden in the config.
     */
    public static void handleAdMobError(PremiumBottomSheet sheet, int errorCode) {
        // Same rule as the other two helpers, applied to the AdMob list.
        String code = String.valueOf(errorCode);
        Premium premium = sheet.getPremiumConfig();
        List<String> forbiddenCodes;
        if (premium != null
                && premium.forbiddenErrorCodesAdMob != null
                && !premium.forbiddenErrorCodesAdMob.isEmpty()) {
            forbiddenCodes = premium.forbiddenErrorCodesAdMob;
        } else {
            forbiddenCodes = null;
        }
        if (forbiddenCodes != null && !TextUtils.isEmpty(code) && !forbiddenCodes.contains(code)
                && ConnectionChecker.isConnected(sheet.requireContext())) {
            PrefsStore.setAdFailed(sheet.requireContext(), true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, so a recreated sheet keeps the bundle written by
        // onSaveInstanceState; with neither, dialogBundle stays null.
        if (savedInstanceState != null) {
            dialogBundle = savedInstanceState.getBundle("key_bundle");
        } else if (getArguments() != null) {
            dialogBundle = getArguments();
        }

        // The style is set in onCreate, before the dialog is built, so the theme follows the
        // dark-theme check.
        setStyle(STYLE_NORMAL, ActivityHelper.isDarkTheme(requireContext())
                ? R.style.BottomSheetDialogTheme_Dark
                : R.style.BottomSheetDialogTheme_Light);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_premium_layout, container, false);

        adLoadingBar = view.findViewById(R.id.adLoading);

        // Premium title
        TextView premiumTitleTV = view.findViewById(R.id.premiumTitle);
        // Each section below reads the config again and uses the same order of precedence: the
        // string resource, then the config default, then the matched locale's text. An empty value
        // at any level is skipped.
        Premium premium = getPremiumConfig();
        String title = getString(R.string.dialog_premium_title);

        if (premium != null) {

            // Default title
            if (!TextUtils.isEmpty(premium.title)) {
                title = premium.title;
            }

            // Language specific title
            int index = findLocaleIndex();
            if (index > -1) {
                List<Locale> locales = premium.locales;
                if (locales != null && !locales.isEmpty()) {
                    // Example: if findLocaleIndex returns 1, locales.get(1).title replaces the
                    // default title unless it is empty.
                    String lTitle = premium.locales.get(index).title;
                    if (!TextUtils.isEmpty(lTitle)) {
                        title = lTitle;
                    }
                }
            }
        }
        premiumTitleTV.setText(title);
        Premium premiumTitleForce = getPremiumConfig();
        // Click handlers on the title and description are attached only when the config turns on
        // isEnableForcePremium.
        if (premiumTitleForce != null && premiumTitleForce.isEnableForcePremium) {
            premiumTitleTV.setOnClickListener(new SwitchClickListener(this, 2));
        }

        // Premium description
        TextView descTV =  view.findViewById(R.id.premiumDescription);
        Premium premiumDescription = getPremiumConfig();
        String description = getString(R.string.dialog_premium_description);
        if (premiumDescription != null) {

            // Default description
            if (!TextUtils.isEmpty(premiumDescription.description)) {
                description = premiumDescription.description;
            }

            // Language specific description
            int index = findLocaleIndex();
            if (index > -1) {
                List<Locale> locales = premiumDescription.locales;
                if (locales != null && !locales.isEmpty()) {
                    String lDesc = premiumDescription.locales.get(index).description;
                    if (!TextUtils.isEmpty(lDesc)) {
                        description = lDesc;
                    }
                }
            }
        }
        descTV.setText(description);
        Premium premiumDescriptionForce = getPremiumConfig();
        if (premiumDescriptionForce != null && premiumDescriptionForce.isEnableForcePremium) {
            descTV.setOnClickListener(new ForcePremiumClickListener(this));
        }

        LinearLayout itemDownloadHolder = view.findViewById(R.id.itemDownloadHolder);
        Premium premiumListItem = getPremiumConfig();
        // The row is hidden only when the config sets download.isShow to false; a missing config,
        // listItems or download entry keeps it visible.
        itemDownloadHolder.setVisibility((premiumListItem == null
                || premiumListItem.listItems == null
                || premiumListItem.listItems.download == null
                || premiumListItem.listItems.download.isShow) ? View.VISIBLE : View.GONE);
        TextView downloadItemTV =  view.findViewById(R.id.itemDownload);
        Premium premiumDownloadListItem = getPremiumConfig();
        String downloadItemTitle = getString(R.string.dialog_premium_item_download);
        if (premiumDownloadListItem != null) {

            // Default download title
            if (premiumDownloadListItem.listItems != null
                    && premiumDownloadListItem.listItems.download != null
                    && !TextUtils.isEmpty(premiumDownloadListItem.listItems.download.title)) {
                downloadItemTitle = premiumDownloadListItem.listItems.download.title;
            }

            // Language specific download title
            int index = findLocaleIndex();
            if (index > -1) {
                List<Locale> locales = premiumDownloadListItem.locales;
                if (locales != null && !locales.isEmpty()) {
                    String lDownloadTitle = premiumDownloadListItem.locales.get(index).listItemDownloadTitle;
                    if (!TextUtils.isEmpty(lDownloadTitle)) {
                        downloadItemTitle = lDownloadTitle;
                    }
                }
            }
        }
        downloadItemTV.setText(downloadItemTitle);

        LinearLayout itemPlayHolder = view.findViewById(R.id.itemPlayHolder);
        Premium premiumPlayListItem = getPremiumConfig();
        // Same rule as the download row: only an explicit play.isShow of false hides it.
        itemPlayHolder.setVisibility((premiumPlayListItem == null
                || premiumPlayListItem.listItems == null
                || premiumPlayListItem.listItems.play == null
                || premiumPlayListItem.listItems.play.isShow) ? View.VISIBLE : View.GONE);
        TextView playItemTV =  view.findViewById(R.id.itemPlay);
        Premium premiumPlayListItemTitle = getPremiumConfig();
        String playItemTitle = getString(R.string.dialog_premium_item_play);
        if (premiumPlayListItemTitle != null) {

            // Default play title
            if (premiumPlayListItemTitle.listItems != null
                    && premiumPlayListItemTitle.listItems.play != null
                    && !TextUtils.isEmpty(premiumPlayListItemTitle.listItems.play.title)) {
                playItemTitle = premiumPlayListItemTitle.listItems.play.title;
            }

            // Language specific play title
            int index = findLocaleIndex();
            if (index > -1) {
                List<Locale> locales = premiumPlayListItemTitle.locales;
                if (locales != null && !locales.isEmpty()) {
                    String lPlayTitle = premiumPlayListItemTitle.locales.get(index).listItemPlayTitle;
                    if (!TextUtils.isEmpty(lPlayTitle)) {
                        playItemTitle = lPlayTitle;
                    }
                }
            }
        }
        playItemTV.setText(playItemTitle);

        LinearLayout itemSubscribeHolder = view.findViewById(R.id.itemSubscribeHolder);
        Premium premiumSubscribeListItem = getPremiumConfig();
        // Same rule again: only subscribe.isShow set to false hides this row.
        itemSubscribeHolder.setVisibility((premiumSubscribeListItem == null
                || premiumSubscribeListItem.listItems == null
                || premiumSubscribeListItem.listItems.subscribe == null
                || premiumSubscribeListItem.listItems.subscribe.isShow) ? View.VISIBLE : View.GONE);
        TextView subscribeItemTV =  view.findViewById(R.id.itemSubscribe);
        Premium premiumSubscribeListItemTitle = getPremiumConfig();
        String subscribeItemTitle = getString(R.string.dialog_premium_item_subscribe);
        if (premiumSubscribeListItemTitle != null) {

            // Default subscribe title
            if (premiumSubscribeListItemTitle.listItems != null
                    && premiumSubscribeListItemTitle.listItems.subscribe != null
                    && !TextUtils.isEmpty(premiumSubscribeListItemTitle.listItems.subscribe.title)) {
                subscribeItemTitle = premiumSubscribeListItemTitle.listItems.subscribe.title;
            }

            // Language specific subscribe title
            int index = findLocaleIndex();
            if (index > -1) {
                List<Locale> locales = premiumSubscribeListItemTitle.locales;
                if (locales != null && !locales.isEmpty()) {
                    String lSubscribeTitle = premiumSubscribeListItemTitle.locales.get(index).listItemSubscribeTitle;
                    if (!TextUtils.isEmpty(lSubscribeTitle)) {
                        subscribeItemTitle = lSubscribeTitle;
                    }
                }
            }
        }
        subscribeItemTV.setText(subscribeItemTitle);

        Premium premiumRewardShow = getPremiumConfig();
        LinearLayout rewardLL =  view.findViewById(R.id.btnReward);

        // Uses the same rule, where missing config counts as shown; a button shown here can still
        // be hidden by the stream data below.
        boolean isRewardShow = (premiumRewardShow == null
                || premiumRewardShow.buttons == null
                || premiumRewardShow.buttons.reward == null
                || premiumRewardShow.buttons.reward.isShow);

        if (isRewardShow) {
            // Check if the AD should be shown or not.
            StreamData streamData = null;
            boolean hideRewardedButton;
            try {
                Gson gson = new Gson();
                // A missing or malformed "stream_data" string, or a null dialogBundle, yields null
                // or throws inside this try. Either way streamData stays null and the button stays
                // visible.
                streamData = gson.fromJson(
                        dialogBundle.getString("stream_data"),
                        StreamData.class);
                if (streamData == null) {
                    streamData = null;
                }
            } catch (Exception e) {
                // Ignore
            }

            // Only misc.hideRewardedButton set to true hides the button; a missing misc block
            // leaves it visible.
            hideRewardedButton = (streamData != null
                    && streamData.misc != null
                    && streamData.misc.hideRewardedButton);

            isRewardShow = !hideRewardedButton;
        }

        // It is either hidden by the premium config or by the stream data
        rewardLL.setVisibility(isRewardShow
                ? View.VISIBLE
                : View.GONE);

        // Reward button background and click listener
        Premium premiumBtnRewardBg = getPremiumConfig();
        // Only a seven-character value starting with '#', such as "#1a2b3c", replaces the default;
        // a short form like "#fff" keeps the default.
        String rewardBgColor = "#00b679";
        if (premiumBtnRewardBg != null
                && premiumBtnRewardBg.buttons != null
                && premiumBtnRewardBg.buttons.reward != null
                && !TextUtils.isEmpty(premiumBtnRewardBg.buttons.reward.bgColor)
                && premiumBtnRewardBg.buttons.reward.bgColor.startsWith("#")
                && premiumBtnRewardBg.buttons.reward.bgColor.length() == 7) {
            rewardBgColor = premiumBtnRewardBg.buttons.reward.bgColor;
        }
        rewardLL.setBackgroundColor(Color.parseColor(rewardBgColor));
        rewardLL.setOnClickListener(new RewardClickListener(0, this));

        rewardTextView = view.findViewById(R.id.rewardTV);
        // The text comes from getRewardButtonText, so updateRewardButtonText can later put back
        // this same label after the loading text.
        rewardTextView.setText(getRewardButtonText());

        // Premium TextView
        TextView rewardTV = rewardTextView;
        Premium premiumTVReward = getPremiumConfig();
        // Same check as the background colour: the value must start with '#' and be exactly seven
        // characters long, otherwise the default is kept.
        String rewardTextColor = "#FFFFFF";
        if (premiumTVReward != null
                && premiumTVReward.buttons != null
                && premiumTVReward.buttons.reward != null
                && !TextUtils.isEmpty(premiumTVReward.buttons.reward.textColor)
                && premiumTVReward.buttons.reward.textColor.startsWith("#")
                && premiumTVReward.buttons.reward.textColor.length() == 7) {
            rewardTextColor = premiumTVReward.buttons.reward.textColor;
        }
        rewardTV.setTextColor(Color.parseColor(rewardTextColor));

        Premium premiumBtnShow = getPremiumConfig();
        FrameLayout subscribeFL =  view.findViewById(R.id.btnSubscribe);
        // The subscribe button follows the missing-means-shown rule; only buttons.subscribe.isShow
        // set to false hides it.
        subscribeFL.setVisibility((premiumBtnShow == null
                || premiumBtnShow.buttons == null
                || premiumBtnShow.buttons.subscribe == null
                || premiumBtnShow.buttons.subscribe.isShow) ? View.VISIBLE : View.GONE);

        Premium premiumBtnBg = getPremiumConfig();
        // Same seven-character '#' check as the reward colours; anything else keeps this default.
        String bgColor = "#ffa100";
        if (premiumBtnBg != null
                && premiumBtnBg.buttons != null
                && premiumBtnBg.buttons.subscribe != null
                && !TextUtils.isEmpty(premiumBtnBg.buttons.subscribe.bgColor)
                && premiumBtnBg.buttons.subscribe.bgColor.startsWith("#")
                && premiumBtnBg.buttons.subscribe.bgColor.length() == 7) {
            bgColor = premiumBtnBg.buttons.subscribe.bgColor;
        }
        subscribeFL.setBackgroundColor(Color.parseColor(bgColor));

        // Premium TextView
        TextView subscribeTV = view.findViewById(R.id.subscribeTV);
        Premium premiumTV = getPremiumConfig();
        // Precedence is the resource string, then buttons.subscribe.title, then the locale's
        // buttonSubscribeTitle, each used only if non-empty.
        String subscribeText = getString(R.string.subscribe);
        if (premiumTV != null) {
            // Default title
            if (premiumTV.buttons != null && premiumTV.buttons.subscribe != null && !TextUtils.isEmpty(premiumTV.buttons.subscribe.title)) {
                subscribeText = premiumTV.buttons.subscribe.title;
            }

            // Language specific title
            int index = findLocaleIndex();
            if (index > -1) {
                List<Locale> locales = premiumTV.locales;
                if (locales != null && !locales.isEmpty()) {
                    String sText = premiumTV.locales.get(index).buttonSubscribeTitle;
                    if (!TextUtils.isEmpty(sText)) {
                        subscribeText = sText;
                    }
                }
            }
        }
        subscribeTV.setText(subscribeText);

        Premium premiumTVSubscribe = getPremiumConfig();
        // Unlike the reward colours, this value is parsed into an int up front, and a config value
        // that passes the check replaces it.
        int subscribeTextColor = Color.parseColor("#FFFFFF");
        if (premiumTVSubscribe != null
                && premiumTVSubscribe.buttons != null
                && premiumTVSubscribe.buttons.subscribe != null
                && !TextUtils.isEmpty(premiumTVSubscribe.buttons.subscribe.textColor)
                && premiumTVSubscribe.buttons.subscribe.textColor.startsWith("#")
                && premiumTVSubscribe.buttons.subscribe.textColor.length() == 7) {
            subscribeTextColor = Color.parseColor(premiumTVSubscribe.buttons.subscribe.textColor);
        }
        subscribeTV.setTextColor(subscribeTextColor);

        return view;
    }

    @Override
    public final void onDestroyView() {
        // Both listeners are detached when the view goes away, undoing the PrefsStore registration
        // made in onResume.
        IronSource.removeRewardedVideoListener();
        PrefsStore.removeListener(requireContext(), rewardAdListener);
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Registered on each resume, so the listener is active only while the sheet is in the
        // foreground.
        PrefsStore.addListener(requireContext(), rewardAdListener);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same bundle under the key that onCreate reads back, so the arguments survive
        // recreation.
        outState.putBundle("key_bundle", dialogBundle);
    }

    /**
     * Resolves the reward label from the resource string, then the config's reward.title, then the
     * locale's buttonRewardTitle, skipping empty values at each step.
     */
    public final String getRewardButtonText() {
        Premium premium = getPremiumConfig();
        String rewardText = getString(R.string.dialog_premium_button_watch_ad);
        if (premium != null) {

            // Default reward title
            if (premium.buttons != null
                    && premium.buttons.reward != null
                    && !TextUtils.isEmpty(premium.buttons.reward.title)) {
                rewardText = premium.buttons.reward.title;
            }

            // Language specific reward title
            int index = findLocaleIndex();
            if (index > -1) {
                List<Locale> locales = premium.locales;
                if (locales != null && !locales.isEmpty()) {
                    String lRewardTitle = premium.locales.get(index).buttonRewardTitle;
                    if (!TextUtils.isEmpty(lRewardTitle)) {
                        rewardText = lRewardTitle;
                    }
                }
            }
        }
        return rewardText;
    }

    /**
     * Shows the loading text on the reward button while an ad loads, the button text otherwise.
     */
    public final void updateRewardButtonText() {
        // isAdLoading is read at call time, so a caller must set it before calling this method.
        if (isAdLoading) {
            isRewardTextLoading = true;
            TextView textView = rewardTextView;
            if (textView != null) {
                textView.setText(R.string.text_loading_ad);
            }
        } else {
            isRewardTextLoading = false;
            TextView textView = rewardTextView;
            if (textView != null) {
                textView.setText(getRewardButtonText());
            }
        }
    }

    /**
     * Returns lowercase ids in config order, one for each locale, or null when there is no config
     * or the locale list is missing or empty.
     */
    public final ArrayList<String> getLocaleIds() {
        Premium premium = getPremiumConfig();
        if (premium != null) {
            List<Locale> locales = premium.locales;
            if (locales != null && !locales.isEmpty()) {
                ArrayList<String> localeIds = new ArrayList<>();
                for (Locale locale : premium.locales) {
                    // An empty or one-character id becomes "", which findLocaleIndex never
                    // matches.
                    if (!TextUtils.isEmpty(locale.id) && locale.id.length() > 1) {
                        // Lowercasing with Locale.US makes the result independent of the device
                        // locale.
                        localeIds.add(locale.id.toLowerCase(java.util.Locale.US));
                    } else {
                        // A skipped id keeps its place, so an index here is one into premium.locales.
                        localeIds.add("");
                    }
                }
                return localeIds;
            }
        }
        return null;
    }

    /**
     * Matches by prefix, so the language "EN" becomes "en" and picks the first id that starts with
     * it: for ["", "en-us", "en"] it returns 1. No match, no ids, or any exception such as a null
     * language gives -1, which callers treat as no locale override.
     */
    public final int findLocaleIndex() {
        try {
            ArrayList<String> localeIds = getLocaleIds();
            if (localeIds != null && !localeIds.isEmpty()) {
                String language = ActivityHelper.getLanguage().toLowerCase(java.util.Locale.US);
                for (int i = 0; i < localeIds.size(); i++) {
                    String localeId = localeIds.get(i);
                    if (!TextUtils.isEmpty(localeId) && localeId.startsWith(language)) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
        return -1;
    }

    /**
     * Parses the remote config string on every call, with no caching, so each caller sees the
     * value current at that moment. A parse failure or a null result returns null, and callers
     * then fall back to their defaults.
     */
    public final Premium getPremiumConfig() {
        try {
            Premium premium = new Gson().fromJson(
                    FirebaseRemoteConfig.getInstance().getString("app_premium_dialog_json"),
                    Premium.class);
            if (premium != null) {
                return premium;
            }
        } catch (Exception e) {
            // Ignore
        }
        return null;
    }
}
