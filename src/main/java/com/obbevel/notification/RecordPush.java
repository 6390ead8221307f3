package com.obbevel.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The reminder service of older versions, replaced by NotificationWorker. A copy of it that still
 * runs is found and stopped by the game at its start; it does nothing itself.
 */
public class RecordPush extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // NOT_STICKY: once killed, the system does not start it again.
        return START_NOT_STICKY;
    }
}
