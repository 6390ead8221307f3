// Stand-in for the premium helper's logger (Zipoapps premium helper, short package "logging"), not served here.
package logging;

import android.util.Log;

/**
 * Formats and writes to the device log (tag "PremiumHelper").
 */
public final class PhLog {
    private PhLog() {
    }

    public static void log(String format, Object... args) {
        Log.d("PremiumHelper", String.format(format, args));
    }
}
