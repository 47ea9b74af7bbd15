// Stand-in for ironSource's com.ironsource.mediationsdk.logger.IronSourceError: only the members
// this app calls, plus the SDK's no-fill codes that the loads of these stand-ins report
// (606 banner, 1158 interstitial).
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    public static final int ERROR_BN_LOAD_NO_FILL = 606;
    public static final int ERROR_IS_LOAD_NO_FILL = 1158;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ", errorMessage:" + errorMessage;
    }
}
