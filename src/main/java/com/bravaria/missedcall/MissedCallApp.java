/*
 * Runs once per process start, before any component: the device checks and upgrade steps run
 * first, then the periodic check is scheduled, in that order.
 */
package com.bravaria.missedcall;

import android.app.Application;

import com.bravaria.missedcall.setup2.AppInitializer;
import com.bravaria.missedcall.setup2.ServiceScheduler;

/**
 * The app's start: runs the device checks and upgrade steps, then schedules the periodic check,
 * the first one after a minute.
 */
public class MissedCallApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.initialize(this);
        ServiceScheduler.schedule(this, false, true);
    }
}
