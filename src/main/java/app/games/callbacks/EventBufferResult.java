/*
 * Wraps a loaded data holder as a result buffer and builds an event buffer over that same holder.
 */
package app.games.callbacks;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.games.event.EventBuffer;

final class EventBufferResult extends DataHolderBuffer {
    private final EventBuffer eventBuffer;

    EventBufferResult(DataHolder dataHolder) {
        super(dataHolder);
        eventBuffer = new EventBuffer(dataHolder);
    }
}
