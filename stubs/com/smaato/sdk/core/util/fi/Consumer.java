// Stand-in for the Smaato SDK's com.smaato.sdk.core.util.fi.Consumer: only the members this app
// calls.
package com.smaato.sdk.core.util.fi;

public interface Consumer<T> {
    void accept(T t);
}
