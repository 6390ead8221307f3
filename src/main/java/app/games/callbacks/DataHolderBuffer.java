package app.games.callbacks;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import app.games.status.StatusCodes;

/**
 * Result over a loaded DataHolder; its status comes from the holder's status code.
 */
abstract class DataHolderBuffer implements Result {
    private final Status status;

    /**
     * The status is read once, here, and kept for the life of the result.
     */
    DataHolderBuffer(DataHolder dataHolder) {
        status = StatusCodes.fromCode(dataHolder.getStatusCode());
    }

    @Override
    public final Status getStatus() {
        return status;
    }
}
