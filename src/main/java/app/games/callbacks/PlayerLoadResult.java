package app.games.callbacks;

import com.google.android.gms.common.data.DataHolder;

/**
 * Result of a player load, with the loaded data's status.
 */
final class PlayerLoadResult extends DataHolderBuffer {
    /**
     * Adds nothing to DataHolderBuffer; its status is the holder's status code.
     */
    PlayerLoadResult(DataHolder dataHolder) {
        super(dataHolder);
    }
}
