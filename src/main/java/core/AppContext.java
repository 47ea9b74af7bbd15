/*
 * A plain ContextWrapper with no behaviour of its own; every call goes to the wrapped Context.
 */
package core;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The Context that PrefsStore's OneDrive token setters take: any Context, wrapped. The token
 * cache is written to the wrapped Context's "onedrive_tokenizer" preferences file.
 */
public class AppContext extends ContextWrapper {

    public AppContext(Context base) {
        super(base);
    }
}
