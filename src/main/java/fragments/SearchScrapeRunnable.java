/*
 * Carries a WebViewSearch, its chosen source and the page's list elements onto an executor thread.
 * There run passes them to saveSearchResults. The context is taken from the search when the
 * runnable is built, and that context is the application context.
 */
package fragments;

import android.content.Context;

import com.normebex.app.model.modules.web.Source;

import org.jsoup.select.Elements;

/** Scrapes the list elements of a web-search page into the search's table, off the UI thread. */
public final class SearchScrapeRunnable implements Runnable {
    public final WebViewSearch search;
    public final Source source;
    public final Elements elements;
    public final int kind;
    public final Context context;

    public SearchScrapeRunnable(WebViewSearch search, Source source, Elements elements, int kind) {
        this.search = search;
        this.source = source;
        this.elements = elements;
        this.kind = kind;
        this.context = search.context;
    }

    @Override
    public void run() {
        search.saveSearchResults(context, source, elements);
    }
}
