/*
 * Adds nothing; construction and clicks behave exactly as in PlayerClickListener.
 */
package listeners;

/** Click listener of the Mub ExoPlayer screen under the name it imports: {@link PlayerClickListener}. */
public final class MubPlayerClickListener extends PlayerClickListener {

    public MubPlayerClickListener(Object target, int kind) {
        super(target, kind);
    }
}
