// Stand-in for Google Mobile Ads (AdMob): no network, shows nothing real.
// Java, because the app overrides onAdFailedToShowFullScreenContent both with AdError and AdError?.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {}

    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}
}
