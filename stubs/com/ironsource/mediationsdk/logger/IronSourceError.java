// Stand-in for ironSource's com.ironsource.mediationsdk.logger.IronSourceError: only the members
// this app calls (none). No ad ever loads or shows.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
