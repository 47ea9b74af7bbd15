// Stand-in for Start.io's com.startapp.sdk.adsbase.model.AdPreferences.
package com.startapp.sdk.adsbase.model;

public class AdPreferences {
}
