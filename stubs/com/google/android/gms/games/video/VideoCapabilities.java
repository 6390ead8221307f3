// Stands in for Play Games' VideoCapabilities (play-services-games is not served here):
// only named by the callbacks, so it has no members.
package com.google.android.gms.games.video;

/**
 * The device's video capture capabilities, as a Games callback names them.
 */
public final class VideoCapabilities {
}
