/*
 * Holds a kind code and two untyped slots, source and secondary, that each interface method reads
 * under its own casts, so the constructor used decides which methods can be called. The Context
 * constructor pairs the application context with a fresh o32 for zza_4. The stream overload of zza
 * parses a JSON response into a t11 and wraps it with source and secondary in a k11. zzc, a, zza()
 * and zzb all forward to the wr0 held in source.
 */
package app.dispatch;

import android.content.Context;
import android.util.JsonReader;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.internal.util.zzbu;
import com.google.android.gms.internal.ads.bn;
import com.google.android.gms.internal.ads.e10;
import com.google.android.gms.internal.ads.er0;
import com.google.android.gms.internal.ads.ev1;
import com.google.android.gms.internal.ads.k11;
import com.google.android.gms.internal.ads.li1;
import com.google.android.gms.internal.ads.my1;
import com.google.android.gms.internal.ads.o32;
import com.google.android.gms.internal.ads.ok1;
import com.google.android.gms.internal.ads.pi2;
import com.google.android.gms.internal.ads.qi2;
import com.google.android.gms.internal.ads.t11;
import com.google.android.gms.internal.ads.tx1;
import com.google.android.gms.internal.ads.v22;
import com.google.android.gms.internal.ads.wr0;
import com.google.android.gms.internal.ads.y91;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Only zza_5 switches on kind; every other method casts source and secondary directly, so calling
 * one on a holder built with other objects throws ClassCastException.
 */
public final class ResponseHolder implements bn, ok1, tx1, y91 {
    public final int kind;
    public Object source;
    public Object secondary;

    /**
     * After this, any method that dereferences source or secondary throws NullPointerException.
     */
    public final void reset() {
        this.source = null;
        this.secondary = null;
    }

    public ResponseHolder(Object obj, int i, Object obj2) {
        this.kind = i;
        this.source = obj;
        this.secondary = obj2;
    }

    @Override
    public final void zza_5(Object obj) {
        // Only the argument's type is checked; nothing else is done.
        switch (this.kind) {
            case 5: {
                qi2 value = (qi2) obj;
                return;
            }
            default: {
                qi2 value = (qi2) obj;
                return;
            }
        }
    }

    @Override
    public final void zzc() {
        // onClick runs only if the map from zzm() has a non-null value for one of the first keys.d
        // keys of er0.o. For example, with three keys and only the second present, the loop stops
        // at index 1 and calls onClick once; a null map or no match does nothing.
        wr0 adView = (wr0) this.source;
        ev1 keys = er0.o;
        Map map = adView.zzm();
        if (map != null) {
            int size = keys.d;
            for (int i = 0; i < size; i++) {
                if (map.get((String) keys.get(i)) != null) {
                    ((wr0) this.source).onClick((ViewGroup) this.secondary);
                    return;
                }
            }
        }
    }

    public ResponseHolder(pi2 pi2Var, String str) {
        this.kind = 6;
        this.source = pi2Var;
        this.secondary = str;
    }

    @Override
    public final my1 zza_4() {
        // Requires source to be a Context and secondary an o32, which is how the Context
        // constructor fills them.
        return new v22((Context) this.source, ((o32) ((tx1) this.secondary)).zza_4());
    }

    @Override
    public final Object zza(Object obj) throws li1 {
        JSONObject json = (JSONObject) this.source;
        e10 details = (e10) this.secondary;
        InputStream inputStream = (InputStream) obj;
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        t11 response;
        try {
            JsonReader jsonReader = new JsonReader(inputStreamReader);
            HashMap hashMap = new HashMap();
            // Defaults for absent fields are status 0, empty body, latency -1 and an empty header
            // map, so an empty object {} still yields a t11.
            long j2 = -1;
            int i2 = 0;
            String str = "";
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                if ("response".equals(nextName)) {
                    i2 = jsonReader.nextInt();
                } else if ("body".equals(nextName)) {
                    str = jsonReader.nextString();
                } else if ("latency".equals(nextName)) {
                    j2 = jsonReader.nextLong();
                } else if ("headers".equals(nextName)) {
                    // A repeated headers field replaces the earlier map rather than merging into
                    // it.
                    hashMap = new HashMap();
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        hashMap.put(jsonReader.nextName(), zzbu.zzd(jsonReader));
                    }
                    jsonReader.endObject();
                } else {
                    // Unknown fields are skipped, so extra keys do not break parsing.
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
            response = new t11();
            response.a = i2;
            if (str != null) {
                response.c = str;
            }
            response.d = j2;
            response.b = hashMap;
        } catch (IOException | AssertionError | IllegalStateException | NumberFormatException e) {
            throw new li1("Unable to parse Response", e);
        } finally {
            // Runs on success and failure alike, so the reader reaches s9.h_2.a even when parsing
            // throws.
            s9.h_2.a(inputStreamReader);
        }
        return new k11(response, json, details);
    }

    @Override
    public final JSONObject zza() {
        return ((wr0) this.source).zzo();
    }

    @Override
    public final void a(MotionEvent motionEvent) {
        ((wr0) this.source).onTouch(null, motionEvent);
    }

    @Override
    public final JSONObject zzb() {
        return ((wr0) this.source).zzp();
    }

    public ResponseHolder(Context context) {
        this.kind = 4;
        o32 delegate = new o32();
        this.source = context.getApplicationContext();
        this.secondary = delegate;
    }

    /**
     * Leaves source and secondary null; they must be set through the public fields before any
     * method reads them.
     */
    public ResponseHolder(int i) {
        this.kind = i;
    }
}
