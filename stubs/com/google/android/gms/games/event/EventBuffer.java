// Stands in for Play Games' EventBuffer (play-services-games is not served here):
// a buffer over the loaded events' DataHolder.
package com.google.android.gms.games.event;

import com.google.android.gms.common.data.DataHolder;

/**
 * The loaded events, one row each in the DataHolder.
 */
public final class EventBuffer {
    private final DataHolder dataHolder;

    public EventBuffer(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    public int getCount() {
        return dataHolder.getCount();
    }
}
