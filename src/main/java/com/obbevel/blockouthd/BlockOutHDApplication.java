package com.obbevel.blockouthd;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.obbevel.blockouthd.util.PhUtils;

/**
 * The application: sets up the premium helper before the main activity starts and gives
 * WorkManager its configuration, so that WorkManager is initialised on demand.
 */
public class BlockOutHDApplication extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so the premium helper is ready
        // when the main activity starts.
        PhUtils.initialize(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
