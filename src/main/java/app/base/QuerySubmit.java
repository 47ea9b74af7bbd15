/*
 * Adapts two Text callbacks to SearchView's listener. onSubmit must be non-null and is called on
 * every submit, while onChange may be null.
 */
package app.base;

import androidx.appcompat.widget.SearchView;

/** A search box's listener: a submitted query goes to the screen's search, an edited one to onChange (if any). */
public final class QuerySubmit implements SearchView.OnQueryTextListener {

    /** Takes the text of the box. */
    public interface Text {
        void take(String text);
    }

    private final Text onSubmit;
    private final Text onChange;

    public QuerySubmit(Text onSubmit, Text onChange) {
        this.onSubmit = onSubmit;
        this.onChange = onChange;
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        onSubmit.take(text);
        // Returning true tells the SearchView the submit was handled, so it skips its default
        // action of launching a search intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        if (onChange != null) onChange.take(text);
        // Returning false leaves the SearchView's own handling of text changes, such as
        // suggestions, in place.
        return false;
    }
}
