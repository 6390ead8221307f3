// Stand-in for the premium helper's relaunch result (Zipoapps premium helper, short package "wc"), not served here.
package wc;

/**
 * The end of the relaunch flow; the stand-in's flow shows nothing, so the result carries nothing.
 */
public final class RelaunchResult {
}
