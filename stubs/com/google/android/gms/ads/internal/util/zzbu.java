// Stand-in for the Google Mobile Ads SDK internal JSON helper (obfuscated name zzbu) that the copied
// app/dispatch/ResponseHolder calls: zzd reads one header value, a string or an array of strings,
// as a list of strings.
package com.google.android.gms.ads.internal.util;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class zzbu {
    private zzbu() {}

    public static List<String> zzd(JsonReader reader) throws IOException {
        List<String> values = new ArrayList<>();
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            while (reader.hasNext()) {
                values.add(reader.nextString());
            }
            reader.endArray();
        } else {
            values.add(reader.nextString());
        }
        return values;
    }
}
