package session;

import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import format.TrackFormat;

/**
 * Hands out playback sessions per track format while it has active users, and keeps the
 * references that pre-acquired one. Used by the library-side kind 2 of
 * app.fragment.DispatchRunnable (acquire on the playback looper), which no app code constructs.
 */
public class SessionManager {
    /** How many users hold the manager; sessions are acquired only while this is not zero. */
    public int activeCount;
    /** The playback looper sessions are bound to; set by the first user. */
    public Looper looper;
    public final Set<SessionReference> references = new HashSet<>();

    /** A session for one format, bound to a looper; released once. */
    public static class Session {
        public final TrackFormat format;
        public final Looper looper;
        public boolean released;

        public Session(TrackFormat format, Looper looper) {
            this.format = format;
            this.looper = looper;
        }

        public void release() {
            released = true;
        }
    }

    public Session acquire(Looper looper, Object eventDispatcher, TrackFormat format, boolean playback) {
        return new Session(format, looper);
    }

    public void prepare(Looper looper) {
        this.looper = looper;
        activeCount++;
    }

    /** Releases every pre-acquired session once the last user leaves. */
    public void release() {
        if (activeCount > 0 && --activeCount == 0) {
            for (SessionReference reference : references) {
                reference.release();
            }
            references.clear();
        }
    }

    /** A session acquired ahead of playback for one format. */
    public static final class SessionReference {
        public final SessionManager manager;
        public final Object dispatcher;
        public Session session;
        public boolean released;

        public SessionReference(SessionManager manager, Object dispatcher) {
            this.manager = manager;
            this.dispatcher = dispatcher;
        }

        public void release() {
            released = true;
            if (session != null) {
                session.release();
                session = null;
            }
        }
    }
}
