package app.games.status;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Turns a Games status code into a Status.
 */
public final class StatusCodes {
    private StatusCodes() {
    }

    public static Status fromCode(int code) {
        // The message is the code's common name as CommonStatusCodes gives it.
        return new Status(code, CommonStatusCodes.getStatusCodeString(code));
    }
}
