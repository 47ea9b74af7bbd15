// Stand-in for ironSource's com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo: only the
// members this app calls (none). No ad ever loads or shows.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * The SDK's AdInfo describes the served ad, such as its network and revenue; this stub has no
 * members.
 */
public class AdInfo {
}
