package intents;

import android.content.Intent;
import android.os.Bundle;

/** The intents that open a post, as the Mub search and the Muv lists name them (see app.util.IntentFactory). */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** An intent carrying {@code bundle} under {@code key} (the post screens read "i_bundle"). */
    public static Intent create(String key, Bundle bundle) {
        return app.util.IntentFactory.create(key, bundle);
    }

    /** The same as {@link #create(String, Bundle)}. */
    public static Intent createWithBundle(String key, Bundle bundle) {
        return create(key, bundle);
    }
}
