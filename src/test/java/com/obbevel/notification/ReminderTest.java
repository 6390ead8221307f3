/*
 * Tests the daily reminder that the app schedules with WorkManager as unique work named
 * "blockouthd_notification". Before each test WorkManager is replaced by an instance whose
 * executors run each task on the calling thread, so enqueueing and cancelling finish before the
 * call returns. The tests check four paths: a launch with the notification permission granted, a
 * denial and then a grant in the permission result, running the work as the scheduler would, and
 * reminders turned off in settings. Each test reads the one WorkInfo of that name and the flags in
 * the game's SaveData.
 */
package com.obbevel.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.obbevel.blockouthd.AppDriver;
import com.obbevel.blockouthd.BlockOutHD;
import com.obbevel.common.saves.SaveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private static final String WORK = "blockouthd_notification";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same game-named save data that the app writes, such as the "pushstopped" flag.
     */
    private final SaveData saves = new SaveData(app, BlockOutHD.GAME_NAME);

    @Before
    public void setUp() {
        AppDriver.freshDevice();
        // Synchronous WorkManager on an in-memory database (what work-testing would set up).
        Configuration conf = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes WorkManager.getInstance return this instance for every caller, the app
        // included.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, conf, new WorkManagerTaskExecutor(Runnable::run), true));
    }

    @After
    public void tearDown() {
        // Clears the delegate so no later test reaches this test's WorkManager or its database.
        WorkManagerImpl.setDelegate(null);
    }

    private static WorkInfo work() throws Exception {
        // With synchronous executors the future is already done, so get() returns at once.
        List<WorkInfo> infos = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork(WORK).get();
        // Exactly one entry is required, so scheduling again under this name must not leave a
        // second one.
        assertEquals(1, infos.size());
        return infos.get(0);
    }

    private AppDriver grantedStart() {
        // The grant comes before the launch so that the start already sees the permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return new AppDriver().launch();
    }

    @Test
    public void firstStartWithGrantSchedulesDailyWork() throws Exception {
        grantedStart();
        WorkInfo info = work();
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        // WorkInfo carries neither the worker class nor the interval, so the full WorkSpec is read
        // from WorkManager's database by the work's id.
        WorkSpec spec = WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao()
                .getWorkSpec(info.getId().toString());
        assertEquals(NotificationWorker.class.getName(), spec.workerClassName);
        // 24 hours = 86,400,000 ms.
        assertEquals(TimeUnit.HOURS.toMillis(24), spec.intervalDuration);
        assertEquals(BlockOutHD.class.getName(), spec.input.getString("classname"));
        assertEquals(BlockOutHD.GAME_NAME, spec.input.getString("gamename"));
    }

    @Test
    public void refusalCancelsAndLaterGrantReschedules() throws Exception {
        BlockOutHD activity = grantedStart().activity;
        String[] perm = {Manifest.permission.POST_NOTIFICATIONS};
        // Feeds request code 2002 back as denied, as the system would deliver the user's answer.
        activity.onRequestPermissionsResult(2002, perm, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(WorkInfo.State.CANCELLED, work().getState());
        // The default false means a true result shows the flag was written, not merely left
        // absent.
        assertTrue(saves.getBooleanParam("pushstopped", false));
        activity.onRequestPermissionsResult(2002, perm, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(WorkInfo.State.ENQUEUED, work().getState());
        // The default true means a false result shows the grant wrote the flag back to false.
        assertFalse(saves.getBooleanParam("pushstopped", true));
    }

    @Test
    public void workerPostsReminderOpeningTheGame() throws Exception {
        grantedStart();
        // What the job scheduler does when the day is over: start the enqueued work.
        WorkManagerImpl.getInstance(app).startWork(work().getId().toString());
        AppDriver.idle();
        List<Notification> posted = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // The notification's PendingIntent must wrap an intent whose component is the game
        // activity.
        assertEquals(BlockOutHD.class.getName(), shadowOf(posted.get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void remindersOffInSettingsCancelWorkAtNextStart() throws Exception {
        grantedStart();
        // The setting is stored before the next launch, and that launch is what must cancel the
        // work.
        saves.setPushNotif(false);
        new AppDriver().launch();
        assertEquals(WorkInfo.State.CANCELLED, work().getState());
        assertTrue(saves.getBooleanParam("pushstopped", false));
    }
}
