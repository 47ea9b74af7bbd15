/*
 * Groups unrelated static helpers with two interface implementations. The static methods read one
 * string preference, join strings, wrap a binder read from a parcel, and apply a linear formula.
 * Others convert between the integers 1–4 and audience names, or 1–2 and mapping-method names. As
 * an event, an instance forwards invoke to a PlaybackEventListener. As an instance factory, it
 * hands out a scheduled executor taken from ExecutorsRegistrar.
 */
package app.auth;

import android.content.Context;
import android.os.Parcel;

import analytics.PlaybackEventListener;
import binder.RemoteObject;
import components.DependencyContainer;
import components.InstanceFactory;
import events.ListenerGroup;

import com.google.android.gms.internal.ads.pe_2;
import com.google.firebase.concurrent.ExecutorsRegistrar;

import java.util.concurrent.ScheduledExecutorService;

public final class GeneralHelpers implements InstanceFactory, ListenerGroup.Event {

    public static String getPrefString(Context ctx, int mode, String key, String defaultValue) {
        // The file name comes from androidx.preference.e_2.a(ctx) and the mode from the caller.
        // defaultValue is returned when the key is absent.
        return ctx.getSharedPreferences(androidx.preference.e_2.a(ctx), mode)
                .getString(key, defaultValue);
    }

    /**
     * Same result as concat3 for non-null input. A null a throws NullPointerException in the
     * StringBuilder constructor, while a null b or c is appended as "null".
     */
    public static String concatWithBuilder(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static RemoteObject readBinderInterface(Parcel source, Parcel dest) {
        // The binder is read from source before dest is handed to pe_2.b, so source's read
        // position has already moved past the binder.
        RemoteObject res = RemoteObject.Stub.asInterface(source.readStrongBinder());
        pe_2.b(dest);
        return res;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    @Override
    public void invoke(Object listener) {
        ((PlaybackEventListener) listener).onPlaybackEvent();
    }

    public GeneralHelpers() {}

    public GeneralHelpers(PlaybackEventListener.EventInfo eventInfo, Exception exception) {}

    public static String audienceKey(int n) {
        // Maps 1 to null and 2–4 to lowercase keys; for example, 3 gives "friends". Any other
        // value reaches throw null, which throws NullPointerException.
        switch (n) {
            case 1: return null;
            case 2: return "only_me";
            case 3: return "friends";
            case 4: return "everyone";
            default: throw null;
        }
    }

    public static float scaleValue(float value, float min, float max, float range) {
        // Multiplies by max and adds range, whatever the names suggest: value 5, min 2, max 3,
        // range 1 gives (5 − 2) × 3 + 1 = 10.
        return ((value - min) * max) + range;
    }

    public static String audienceName(int n) {
        switch (n) {
            case 1: return "NONE";
            case 2: return "ONLY_ME";
            case 3: return "FRIENDS";
            case 4: return "EVERYONE";
            default: throw null;
        }
    }

    public static int audienceFromName(String value) {
        // Inverse of audienceName: "FRIENDS" gives 3. Matching is exact and case-sensitive, so
        // "friends" throws IllegalArgumentException with the value at the end of the message.
        if (value != null) {
            if (value.equals("NONE")) return 1;
            if (value.equals("ONLY_ME")) return 2;
            if (value.equals("FRIENDS")) return 3;
            if (value.equals("EVERYONE")) return 4;
            throw new IllegalArgumentException("No enum constant com.facebook.login.DefaultAudience.".concat(value));
        }
        throw new NullPointerException("Name is null");
    }

    public static int mappingMethodFromName(String value) {
        if (value != null) {
            if (value.equals("MANUAL")) return 1;
            if (value.equals("INFERENCE")) return 2;
            throw new IllegalArgumentException("No enum constant com.facebook.appevents.codeless.internal.EventBinding.MappingMethod.".concat(value));
        }
        throw new NullPointerException("Name is null");
    }

    @Override
    public Object create(DependencyContainer container) {
        // The container is ignored, and the cast fails with ClassCastException if the stored value
        // is not a ScheduledExecutorService.
        return (ScheduledExecutorService) ExecutorsRegistrar.a.get();
    }
}
