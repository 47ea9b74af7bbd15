/*
 * Inflates the detail layout, then in onViewCreated reads the post bundle and fills the title and
 * date. It enables JavaScript and DOM storage on the WebView and wraps the content HTML in a
 * minimal page that scales media to the screen width. BackPressHandler becomes the WebView's
 * chrome client and gets both the content and video containers. onDestroyView releases the
 * WebView.
 */
package app.premium.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.normebex.app.R;

import webchrome.BackPressHandler;

/**
 * The article view of a post that is no audio or video: its title and date, and its content in a
 * WebView (based at the post's link, so relative links resolve), with full-screen video.
 */
public class PostDetailFragment extends Fragment {

    public Bundle postBundle;
    public TextView titleView;
    public TextView dateView;
    public WebView webView;
    public BackPressHandler backPressHandler;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_post_detail, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fragment created without arguments gets an empty bundle, so every getString below
        // falls back to its default of "".
        postBundle = getArguments() != null ? getArguments() : new Bundle();
        titleView = view.findViewById(R.id.detail_title);
        dateView = view.findViewById(R.id.detail_date);
        webView = view.findViewById(R.id.detail_webview);
        titleView.setText(postBundle.getString("title", ""));
        dateView.setText(postBundle.getString("date", ""));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        backPressHandler = new BackPressHandler(view.findViewById(R.id.detail_content_layout), view.findViewById(R.id.detail_video_layout));
        webView.setWebChromeClient(backPressHandler);
        String link = postBundle.getString("b_url", "");
        String content = postBundle.getString("content", "");
        // An empty link becomes a null base URL, so the page loads with no base. The viewport meta
        // and the max-width style keep images, iframes and videos from overflowing the screen.
        webView.loadDataWithBaseURL(TextUtils.isEmpty(link) ? null : link,
                "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                        + "<style>img,iframe,video{max-width:100%;height:auto}</style></head><body>"
                        + content + "</body></html>", "text/html", "utf-8", null);
    }

    @Override
    public void onDestroyView() {
        // destroy() frees the WebView's resources, and the field is cleared so nothing calls into
        // the destroyed instance.
        if (webView != null) webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
