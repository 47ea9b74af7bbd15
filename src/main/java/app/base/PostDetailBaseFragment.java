/*
 * Inflates one fixed layout, keeps its views in public fields, then fills them from the argument
 * bundle in onViewCreated; refreshContent runs the same bind path again later. The related-posts
 * child is added only on a fresh creation and receives the same bundle as its arguments, so the
 * list and the detail describe one post. Subclasses supply openPost and retry, and a tap in the
 * related list reaches openPost through openContent. The ad-slot methods only hide or empty
 * nativeAdContainer, and the two interstitial callbacks route to them.
 */
package app.base;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.normebex.app.ui.view.ExpandableTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.normebex.app.R;
import com.normebex.app.model.streaming.StreamData;

import app.auth.BundleConverter;

import app.home.RelatedPostsFragment;
import app.premium.dialog.HostFragment;
import app.util.IntentFactory;

/**
 * The detail of a module post under its player: title, date, badges and the post's text, from the
 * post bundle given as arguments, then its related posts ({@link #relatedList()}). Opening another
 * post goes to the hosting screen through the module's listener interface ({@link #openPost(Bundle)}),
 * which rebuilds the screen in place.
 */
public abstract class PostDetailBaseFragment extends HostFragment
        implements RelatedPostsFragment.ContentOpener {

    /**
     * Never null after onViewCreated: it falls back to an empty bundle, and then bind shows a
     * blank title, date and content and hides the badge row.
     */
    public Bundle postBundle;
    public TextView titleView;
    public TextView dateView;
    public TextView badgesView;
    public ExpandableTextView contentView;
    /**
     * Holds the same view as contentView, since onViewCreated assigns it from that field, so
     * either name reaches one view.
     */
    public ExpandableTextView expandableTextView;
    public NestedScrollView scrollView;
    public View expandArrow;
    public View nativeAdContainer;
    /** Set when a native-ad refresh was asked for; the next ad load scrolls back to the top. */
    public boolean refreshNativeAd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_player_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postBundle = getArguments() != null ? getArguments() : new Bundle();
        titleView = view.findViewById(R.id.detail_title);
        dateView = view.findViewById(R.id.detail_date);
        badgesView = view.findViewById(R.id.detail_badges);
        contentView = view.findViewById(R.id.detail_content);
        expandableTextView = contentView;
        scrollView = view.findViewById(R.id.detail_scroll);
        expandArrow = view.findViewById(R.id.expand_arrow);
        nativeAdContainer = view.findViewById(R.id.nativeAdContainer);
        // One listener serves both the text and the arrow, so tapping either one runs the same
        // toggle and keeps the arrow's rotation matched to the text's state.
        View.OnClickListener toggle = v -> toggleContent();
        contentView.setOnClickListener(toggle);
        expandArrow.setOnClickListener(toggle);
        bind(postBundle);
        // Runs only on first creation: after a recreation the child fragment manager restores the
        // related list itself, and replacing it here would swap the restored list for a new one.
        if (savedInstanceState == null) {
            Fragment related = relatedList();
            // The related list gets this post's bundle as its arguments, the same object that bind
            // reads.
            related.setArguments(postBundle);
            getChildFragmentManager().beginTransaction().replace(R.id.related_frame, related).commit();
        }
    }

    /** The list of the post's related posts under the detail (the module's list; PostRelatedWorker's by default). */
    public Fragment relatedList() {
        return new RelatedPostsFragment();
    }

    /** The screen a related post opens in when it does not replay here. */
    public Class<?> screenFor(Bundle post) {
        return IntentFactory.screenFor(post);
    }

    /** A related post the list plays in the app: the hosting screen replays it in place. */
    @Override
    public void openContent(Bundle post) {
        openPost(post);
    }

    /** Shows the post's texts. */
    public void bind(Bundle bundle) {
        titleView.setText(bundle.getString("title", ""));
        dateView.setText(bundle.getString("date", ""));
        StringBuilder badges = new StringBuilder();
        // Reads the keys badge1 to badge3, skips the empty ones and joins the rest with a spaced
        // middle dot. For example, badge1 "HD", badge2 "" and badge3 "New" give "HD  ·  New". When
        // there are no badges, the row is hidden.
        for (int i = 1; i <= 3; i++) {
            String badge = bundle.getString("badge" + i, "");
            if (!TextUtils.isEmpty(badge)) {
                if (badges.length() > 0) badges.append("  ·  ");
                badges.append(badge);
            }
        }
        badgesView.setText(badges);
        badgesView.setVisibility(badges.length() > 0 ? View.VISIBLE : View.GONE);
        // Without the stream-data element that the content still holds.
        String content = BundleConverter.resolveContent(new StreamData(), bundle.getString("content", ""));
        // Empty content clears the view. Any other content is parsed as HTML in compact mode and
        // turned into plain text with outer whitespace trimmed, so neither tags nor formatting
        // spans reach the view.
        contentView.setText(TextUtils.isEmpty(content) ? "" : Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT).toString().trim());
    }

    /** Expands or collapses the post's text, turning the arrow with it. */
    public void toggleContent() {
        // Taps during an animation are ignored, so a second tap cannot turn the arrow out of step
        // with the text; 0 degrees means collapsed and 180 means expanded.
        if (contentView.animating) return;
        if (contentView.expanded) {
            contentView.collapse();
            expandArrow.setRotation(0f);
        } else {
            contentView.expand();
            expandArrow.setRotation(180f);
        }
    }

    /** Shows the post's texts again (remote content refresh). */
    public void refreshContent() {
        // Skipped when there is no view (before onCreateView or after onDestroyView), because bind
        // writes into the view fields, which would be unset or stale then.
        if (getView() != null && postBundle != null) bind(postBundle);
    }

    /** The native-ad slot: no ad network serves this build's requests, so the slot stays hidden. */
    public void loadNativeAd() {
        if (nativeAdContainer != null) nativeAdContainer.setVisibility(View.GONE);
    }

    /**
     * The single entry the screens call for the ad slot, and it comes down to loadNativeAd.
     */
    public void loadBannerOrNative() {
        loadNativeAd();
    }

    public void destroyBanners() {
        // Removes the children only when the slot is a ViewGroup, then hides it; both steps do
        // nothing when the layout has no slot.
        if (nativeAdContainer instanceof ViewGroup) ((ViewGroup) nativeAdContainer).removeAllViews();
        if (nativeAdContainer != null) nativeAdContainer.setVisibility(View.GONE);
    }

    /**
     * An opening interstitial takes the slot down, and a failed one goes back to loadNativeAd.
     */
    public void notifyInterstitialAdOpened() {
        destroyBanners();
    }

    public void notifyInterstitialAdFailed() {
        loadNativeAd();
    }

    /** Asks the hosting screen to open another post in place. */
    public abstract void openPost(Bundle bundle);

    /** Asks the hosting screen to load this post again. */
    public abstract void retry();
}
