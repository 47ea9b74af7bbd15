package fragments;

import android.content.Context;

import com.normebex.app.model.modules.web.Source;

import org.jsoup.select.Elements;

/** Scrapes the list elements of a web-search page into the Mub search table, off the UI thread. */
public final class SearchScrapeRunnable implements Runnable {
    public final MubPostSearchFragment fragment;
    public final Source source;
    public final Elements elements;
    public final int kind;
    public final Context context;

    public SearchScrapeRunnable(MubPostSearchFragment fragment, Source source, Elements elements, int kind) {
        this.fragment = fragment;
        this.source = source;
        this.elements = elements;
        this.kind = kind;
        this.context = fragment.requireContext().getApplicationContext();
    }

    @Override
    public void run() {
        fragment.saveSearchResults(context, source, elements);
    }
}
