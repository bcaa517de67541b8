/*
 * Application entry point that, after the multidex base setup, turns on AppCompat's support for
 * loading vector drawables from resources.
 */
package com.talrotor.AttendanceApp;

import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

public class AttendanceApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        /** Enabling vector drawables support... **/
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
