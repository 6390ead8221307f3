// Stand-in for the premium helper's AdCallback (Zipoapps premium helper, short package "cc"), not served here.
package cc;

import callbacks.InterstitialCallback;

/**
 * An interstitial callback whose methods do nothing unless overridden.
 */
public abstract class AdCallback implements InterstitialCallback {
    @Override
    public void onAdDismissedFullScreenContent() {
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
