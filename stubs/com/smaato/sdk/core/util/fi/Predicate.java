// Stand-in for the Smaato SDK's com.smaato.sdk.core.util.fi.Predicate: only the members this app
// calls.
package com.smaato.sdk.core.util.fi;

public interface Predicate<T> {
    boolean test(T t);
}
