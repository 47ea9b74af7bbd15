/*
 * A static pass-through that forwards both arguments unchanged to app.util.IntentFactory.create,
 * adding no logic.
 */
package intents;

import android.content.Intent;
import android.os.Bundle;

/** The intent that opens a post, as the Mub search and the related Mic posts name it (see app.util.IntentFactory). */
public final class IntentFactory {

    private IntentFactory() {
    }

    /** An intent carrying {@code bundle} under {@code key} (the post screens read "i_bundle"). */
    public static Intent create(String key, Bundle bundle) {
        return app.util.IntentFactory.create(key, bundle);
    }
}
