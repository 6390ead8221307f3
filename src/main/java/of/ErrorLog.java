package of;

import android.util.Log;

/**
 * Writes the game's error messages to the system log.
 */
public class ErrorLog {
    private static final String TAG = "ErrorLog";

    private ErrorLog() {
    }

    public static void log(String message) {
        // Every message goes out at error level under the one tag, so the game's errors can be
        // filtered together.
        Log.e(TAG, message);
    }
}
