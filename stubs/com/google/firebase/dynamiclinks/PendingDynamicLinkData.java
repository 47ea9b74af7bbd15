/*
 * Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: a resolved deep link. The app reads
 * the link from its own intent, so no member is called. See FirebaseDynamicLinks.
 */
package com.google.firebase.dynamiclinks;

/**
 * Firebase's class gives the deep link through getLink(); this stub has no members.
 */
public class PendingDynamicLinkData {
}
