/*
 * Exposes the ExpandableTextView styleable array for reading its XML attributes.
 */
package res;

import com.normebex.app.R;

/** The styleable attributes ExpandableTextView reads (res/values/attrs.xml). */
public final class ExpandableTextViewAttrs {

    private ExpandableTextViewAttrs() {}

    /**
     * The attribute ids, in the order the styleable defines.
     */
    public static final int[] attributes = R.styleable.ExpandableTextView;
}
