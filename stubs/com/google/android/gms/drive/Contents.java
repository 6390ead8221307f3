// Stands in for Drive's Contents (play-services-drive is not served here):
// only named by the callbacks, so it has no members.
package com.google.android.gms.drive;

/**
 * The contents of a Drive file, as a Games callback names them.
 */
public final class Contents {
}
