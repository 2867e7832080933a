// Stand-in for the ad SDK's AdListener (no ad server here): the callbacks TestActivity overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
