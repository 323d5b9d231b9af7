/*
 * Starts TimerService while an activity is in front and stops it when one pauses, driven by the
 * AppLifecycleTracker registered in onCreate, which also sets the default Calligraphy font. On
 * resume, startService fills a blank stored timer date with today. It then starts the service only
 * if that date is today or earlier, the stored user id is non-empty and no instance is already
 * running. From Android O on it uses startForegroundService and checks the foreground flag, while
 * earlier versions use a plain start and look for any running instance. stopService applies the
 * same version split before stopping.
 */
package com.melveno.Application

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.support.multidex.MultiDexApplication
import android.util.Log
import com.melveno.Others.MySharedPrefs
import com.melveno.R
import com.melveno.TimerService
import java.text.SimpleDateFormat
import java.util.Calendar
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class MyApplication : MultiDexApplication() {
    private var activityVisible: Boolean = false
    var timer: CountDownTimer? = null
    var serviceIntent:Intent? = null
    var timerClass:Class<TimerService>? = null
    var timerRemaining:Long = 0
    override fun onCreate() {
        super.onCreate()
        timerClass = TimerService::class.java
        // Kept for stopService; Android stops a service by its component, so this matches
        // instances started with the fresh intents in startService.
        serviceIntent = Intent(applicationContext,timerClass)
        registerActivityLifecycleCallbacks(AppLifecycleTracker())
        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath("font/nexa-light.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build())
    }

    fun isActivityVisible():Boolean{
        return activityVisible
    }

    fun activityResumed(){
        startService()
        activityVisible = true;
    }

    fun activityPaused(){
        stopService()
        activityVisible = false;
    }

    fun getTodayDate():String{
        val c = Calendar.getInstance().time

        println("Current time => " + c)

        // Day-only pattern, so parsing the result back yields midnight and startService compares
        // whole days.
        val df = SimpleDateFormat( "dd/MM/yyyy")
        return df.format(c)
    }

    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE lifts the cap on how many running services are listed.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    fun isServiceRunningInForeground(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }

    fun startService() {
        val sharedPrefs = MySharedPrefs(applicationContext)
        // A null stored date makes this comparison false, so only a blank or whitespace-only one
        // is seeded with today.
        if(sharedPrefs.getTimerDate()?.trim() == ""){
            Log.d("Timer ", "=> date empty")
            sharedPrefs.setTimerDate(getTodayDate())
        }
        val formatter = SimpleDateFormat("dd/MM/yyyy")
        val timerDate = formatter.parse(sharedPrefs.getTimerDate())
        // Only start the service once the stored timer date is today or already past
        if(timerDate == formatter.parse(getTodayDate()) || timerDate.before(formatter.parse(getTodayDate()))){
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // An instance that is running but not in the foreground counts as not running
                // here, so it is started in the foreground again.
                if (!isServiceRunningInForeground(applicationContext, TimerService::class.java) && sharedPrefs.getUserId() != "")
                    startForegroundService(Intent(applicationContext, TimerService::class.java))
            }
            else {
                if (!isMyServiceRunning(applicationContext, TimerService::class.java) && sharedPrefs.getUserId() != ""){
                    Log.d("BOOMBOOMTESTGPS","my service start")
                    startService(Intent(applicationContext, TimerService::class.java))
                }
            }
        }
    }

    fun stopService() {
        // Below O any running instance is stopped; from O on, only a foreground one is.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isServiceRunningInForeground(applicationContext, TimerService::class.java)){
                stopService(serviceIntent)
            }
        }
        else {
            if (isMyServiceRunning(applicationContext, TimerService::class.java)){
                Log.d("BOOMBOOMTESTGPS","my service start")
                stopService(serviceIntent)
            }
        }
    }
}
