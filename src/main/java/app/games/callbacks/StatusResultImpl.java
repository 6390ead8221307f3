/*
 * Builds a Result from a numeric status code, which StatusCodes.fromCode maps to a Status, along
 * with a message.
 */
package app.games.callbacks;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import app.games.status.StatusCodes;

final class StatusResultImpl implements Result {
    private final Status status;
    private final String statusMessage;

    StatusResultImpl(int statusCode, String message) {
        // The code is converted once here, so getStatus just returns the stored object.
        status = StatusCodes.fromCode(statusCode);
        statusMessage = message;
    }

    @Override
    public final Status getStatus() {
        return status;
    }
}
