/*
 * Base for the related-post lists: inflates one layout and wires its list and state views, leaving
 * adapters and loading to subclasses. Subclasses call setAdapter after onCreateView and report
 * progress through showState, which picks the single view to show from three flags.
 * isPremiumContent combines the post's own mark from isPremiumPost with the user's premium state.
 */
package app.premium.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normebex.app.R;

import org.json.JSONObject;

import java.util.Locale;

import app.auth.PrefsStore;
import app.base.BaseFragment;

/**
 * The base of the lists under a player (the related posts): the list with its progress, load-more,
 * empty and error views (layout fragment_related_posts, which also holds the ad placeholders) and
 * the premium rule for a post.
 */
public class BaseListFragment extends BaseFragment {

    public RecyclerView listView;
    public ProgressBar progressView;
    public ProgressBar loadMoreBar;
    public View emptyView;
    public View errorView;
    /** The error view's retry button. */
    public View retryView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                  @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_related_posts, container, false);
        listView = view.findViewById(R.id.related_list);
        progressView = view.findViewById(R.id.progress_bar);
        loadMoreBar = view.findViewById(R.id.loadMoreBar);
        emptyView = view.findViewById(R.id.empty_view);
        errorView = view.findViewById(R.id.error_view);
        retryView = view.findViewById(R.id.retry_btn);
        listView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Nested scrolling stays on only for a root list; a subclass returning false leaves the
        // scrolling to the surrounding container.
        listView.setNestedScrollingEnabled(isRootList());
        return view;
    }

    /** Whether the list is the screen's main content (it scrolls by itself) rather than a part under a player. */
    public boolean isRootList() {
        return true;
    }

    /**
     * Must be called after onCreateView, since listView is only set there.
     */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        listView.setAdapter(adapter);
    }

    /** Shows the rows, the progress, the empty view or the error view. */
    public void showState(boolean loading, boolean failed, boolean empty) {
        // Each state view shows only while the list is empty: progress while loading, error when
        // not loading and failed, empty view when neither. For example, loading=false,
        // failed=true, empty=false hides all three and leaves the rows.
        if (progressView != null) progressView.setVisibility(loading && empty ? View.VISIBLE : View.GONE);
        if (errorView != null) errorView.setVisibility(!loading && failed && empty ? View.VISIBLE : View.GONE);
        if (emptyView != null) emptyView.setVisibility(!loading && !failed && empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Whether post may only be played by a premium user who is not one here: the post is premium
     * when a badge says "premium" or "vip" or its stream data has "is_premium" (or "premium") true,
     * and the user has neither has_subscription nor has_premium.
     */
    public boolean isPremiumContent(Bundle post) {
        if (post == null || !isPremiumPost(post)) {
            return false;
        }
        // Without a context a premium post counts as locked; with one, the user's premium state
        // decides.
        return getContext() == null || !PrefsStore.isPremium(requireContext());
    }

    /** The post's own premium mark (badges or stream data), whoever the user is. */
    public static boolean isPremiumPost(Bundle post) {
        // Badges are checked before the stream data, and any one matching badge is enough.
        for (String key : new String[]{"badge1", "badge2", "badge3"}) {
            String badge = post.getString(key);
            if (badge != null) {
                // Trimming and lowercasing let values such as " VIP " or "Premium" match.
                String b = badge.trim().toLowerCase(Locale.ROOT);
                if (b.equals("premium") || b.equals("vip")) {
                    return true;
                }
            }
        }
        String streamData = post.getString("stream_data");
        if (!TextUtils.isEmpty(streamData)) {
            try {
                JSONObject json = new JSONObject(streamData);
                // Either key being true marks the post; when both are absent, optBoolean falls
                // back to false.
                return json.optBoolean("is_premium", false) || json.optBoolean("premium", false);
            } catch (Exception ignored) {
                // Not JSON: no mark.
            }
        }
        return false;
    }
}
