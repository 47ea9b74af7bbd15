// Stand-in for the Smaato SDK's com.smaato.sdk.core.mvvm.repository.SmaatoSdkRepository: only the
// two static hooks the copied app/fragment code calls, each handing the error to the consumer.
package com.smaato.sdk.core.mvvm.repository;

import com.smaato.sdk.core.util.fi.Consumer;

public final class SmaatoSdkRepository {
    private SmaatoSdkRepository() {}

    @SuppressWarnings("unchecked")
    public static void h(Consumer consumer, Exception error) {
        if (consumer != null) {
            consumer.accept(error);
        }
    }

    @SuppressWarnings("unchecked")
    public static void i(Consumer consumer, Throwable error) {
        if (consumer != null) {
            consumer.accept(error);
        }
    }
}
