// Stand-in for the premium helper's rewarded callback (Zipoapps premium helper, short package "callbacks"), not served here.
package callbacks;

/**
 * Told when the user earned the reward of a rewarded ad (never here: no ad network).
 */
public interface RewardedCallback {
    void onRewarded(int amount);
}
