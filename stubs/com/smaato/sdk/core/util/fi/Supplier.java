// Stand-in for the Smaato SDK's com.smaato.sdk.core.util.fi.Supplier: only the members this app
// calls.
package com.smaato.sdk.core.util.fi;

public interface Supplier<T> {
    T get();
}
