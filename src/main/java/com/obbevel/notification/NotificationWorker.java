/*
 * Runs as WorkManager work and posts one reminder notification. The saved setting is checked
 * first; input without "gamename" skips that check. The activity named by "classname" is loaded by
 * reflection, and a class that cannot be found ends the work as failure with nothing posted.
 * Posting creates the channel on API 26 and later, then builds a tap intent that opens the
 * activity.
 */
package com.obbevel.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.obbevel.blockouthd.R;
import com.obbevel.common.saves.SaveData;

/**
 * The daily reminder: posts a notification with the app's name and a short text whose tap opens
 * the game's activity (input "classname"). Nothing is posted while the game's reminders (input
 * "gamename" names its saves) are turned off.
 */
public class NotificationWorker extends Worker {
    public static final String CHANNEL_ID = "blockouthd_reminder";
    public static final int NOTIFICATION_ID = 2002;

    public NotificationWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String gameName = getInputData().getString("gamename");
        if (gameName != null && !new SaveData(context, gameName).canPushNotif()) {
            // Reminders turned off count as done work, not as a failure.
            return Result.success();
        }
        Class<?> activity;
        try {
            activity = Class.forName(getInputData().getString("classname"));
        } catch (ClassNotFoundException e) {
            return Result.failure();
        }

        // Channels exist only from API 26; creating a channel whose id already exists makes no new
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, activity);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP reuses a
        // running instance of the activity and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE is required when targeting API 31 and later; UPDATE_CURRENT refreshes the
        // one pending intent with request code 0 rather than adding another.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // An icon of 0 means the app declares none, and a notification needs a small icon, so a
        // system icon is used then.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notif_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The fixed id makes each reminder replace the one before instead of stacking.
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        return Result.success();
    }
}
