/*
 * Forwards each activity's pause and resume to MyApplication, which stops or starts TimerService
 * and tracks visibility; other lifecycle callbacks do nothing.
 */
package com.melveno.Application

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppLifecycleTracker : Application.ActivityLifecycleCallbacks {

    /**
     * Switching activities pauses the old one before resuming the new one, so the service stops
     * and then restarts.
     */
    override fun onActivityPaused(act: Activity?) {
        (act?.application as MyApplication).activityPaused();
    }

    override fun onActivityResumed(act: Activity?) {
        (act?.application as MyApplication).activityResumed();
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity?) {}

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    override fun onActivityStarted(act: Activity?) {}

    override fun onActivityStopped(act: Activity?) {}
}
