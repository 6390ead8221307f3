// Stand-in for the premium helper's relaunch listener (Zipoapps premium helper, short package "wc"), not served here.
package wc;

/**
 * The main activity, told when the premium helper's relaunch flow has ended.
 */
public interface RelaunchListener {
    void onRelaunchComplete(RelaunchResult result);
}
