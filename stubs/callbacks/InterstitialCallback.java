// Stand-in for the premium helper's interstitial callback (Zipoapps premium helper, short package "callbacks"), not served here.
package callbacks;

import cc.AdError;

/**
 * Told when a full-screen ad closes or could not be shown.
 */
public interface InterstitialCallback {
    void onAdDismissedFullScreenContent();

    void onAdFailedToShowFullScreenContent(AdError adError);
}
