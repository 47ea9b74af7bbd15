// Stand-in for OneSignal's com.onesignal.OneSignalApiResponseHandler (REST response callback):
// only the members this app calls (none; outcome/events names it as a parameter type).
package com.onesignal;

public interface OneSignalApiResponseHandler {
}
