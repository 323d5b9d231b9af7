/*
 * Runs a once-a-day countdown that survives restarts by saving its progress in MySharedPrefs.
 * onStartCommand compares the stored date with today to choose a duration, shows an ongoing
 * notification and starts a CountDownTimer. Each tick broadcasts the remaining time locally and
 * saves it with today's date. On finish it broadcasts a stop, removes the notification, sets the
 * stored date to tomorrow, clears the time and posts to Urls.TRANSFER_TO_MAIN, whose reply
 * apiResponse handles. Listeners register for Keys.LOCAL_BROADCAST_INTENT and read the "key"
 * extra.
 */
package com.melveno

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import android.widget.Toast

import com.melveno.Application.MyApplication
import com.melveno.Others.MySharedPrefs
import com.melveno.Others.Parsing

import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.TimeUnit

class TimerService : Service() {
    var timer: CountDownTimer? = null
    /**
     * Full countdown length in minutes, used when there is no saved remaining time to resume from.
     */
    var totalTime = 5L

    fun mintuesToMillis(minutes: Long): Long {
        return TimeUnit.MINUTES.toMillis(minutes)

    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * The dd/MM/yyyy pattern matches the one parsed in onStartCommand, so stored and current dates
     * compare at day precision.
     */
    fun getTodayDate(): String {
        val c = Calendar.getInstance().getTime()
        println("Current time => $c")

        val df = SimpleDateFormat("dd/MM/yyyy")
        return df.format(c)
    }

    /**
     * Assigned at each onStartCommand; until then sendReceiver sends nothing.
     */
    private var broadcaster: LocalBroadcastManager? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        this.broadcaster = LocalBroadcastManager.getInstance(this)

        Log.d("Timer ", "=> timer started")

        // totalTime holds minutes; this start's period is its value in ms, e.g. 5 gives 300000 ms.
        val totalTime = mintuesToMillis(this.totalTime)
        var diffMillis: Long = 0

        val sharedPrefs = MySharedPrefs(getApplicationContext())
        val sharedPreferenceDate = sharedPrefs.getTimerDate()?.trim()
        // On a first run the stored date is empty, so it becomes today and the same-day branch
        // below decides the duration.
        if(sharedPreferenceDate == ""){
            Log.d("Timer ", "=> date empty")
            sharedPrefs.setTimerDate(getTodayDate())
        }



        // custom format
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")

        // Both values are parsed from day-only strings, so they are midnight Dates and compare
        // equal on the same day.
        val sharedPrefDate = simpleDateFormat.parse(sharedPrefs.getTimerDate())
        val todayDate = simpleDateFormat.parse(getTodayDate())
        Log.d("Timer ", "Shared Pref Date => ${sharedPrefDate} \n TodayDate => ${todayDate}")

        // On the same day, resume from the saved remaining ms; an empty or unparseable value gives
        // the full length, e.g. a saved "120000" resumes with two minutes left.
        if(sharedPrefDate == todayDate) {
            Log.d("Timer ", "=> today = Sharepref")
            var sharedPrefTime: String? = sharedPrefs.getTimerTime()?.trim()
            diffMillis = if (sharedPrefTime == "") {
                Log.d("Timer ", "=> sharedprefTime empty")
                totalTime
            } else {
                try {
                    Log.d("Timer ", "=> sharepref time")
                    sharedPrefs.getTimerTime()!!.toLong()
                } catch (e: Exception) {
                    Log.d("Timer ", "=> shared pref time exception")
                    e.printStackTrace()
                    totalTime
                }
            }
        }else if(sharedPrefDate.before(todayDate)){
                Log.d("Timer ", "=> sharedpref before today")
                diffMillis = totalTime
        }else{
            Log.d("Timer ", "=> else")
            return super.onStartCommand(intent, flags, startId)
        }
        // A zero or negative saved time leaves nothing to count, so no notification or timer is
        // created.
        if(diffMillis <= 0){
            return super.onStartCommand(intent, flags, startId)

        }


        val pendingIntent = PendingIntent.getActivity(this, 0, Intent(), PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationBuilder = NotificationCompat.Builder(applicationContext, "TIMER")
                .setSmallIcon(getNotificationIcon())//a resource for your custom small icon
                .setContentTitle(this.resources.getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentText("Calculating Time")
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                .setChannelId("TIMER")

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From API 26 the "TIMER" channel must exist before posting; both branches use id 777,
        // which onFinish cancels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationManager.createNotificationChannel(
                    NotificationChannel("TIMER",
                    "Location",
                    NotificationManager.IMPORTANCE_LOW))
            startForeground(777, notificationBuilder.build())
        } else {
            notificationManager.notify(777, notificationBuilder.build())
        }

        Log.d("Timer","Time => ${diffMillis}")
        sendReceiver(Keys.TIMER_START)
        // Ticks every 1000 ms until diffMillis runs out; a countdown of an earlier start stops.
        timer?.cancel()
        timer = object : CountDownTimer(diffMillis,1000){
            override fun onFinish() {
                sendReceiver(Keys.TIMER_STOP)
                val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(777)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this@TimerService.stopForeground(true)
                }

                // Writing tomorrow's date blocks restarts today; the cleared time makes that day
                // run the full length through the same-day branch.
                sharedPrefs.setTimerDate(getTomorrowDate())
                sharedPrefs.setTimerTime("")
                Log.d("Timer", "=> End")
                val params = HashMap<String,String>()
                // The request carries no parameters; the JSON reply goes to apiResponse.
                Parsing(applicationContext).post(Urls.TRANSFER_TO_MAIN, params, ::apiResponse)

            }

            override fun onTick(millisUntilFinished: Long) {
                // Saving the remaining ms with today's date on every tick lets a restart on the
                // same day resume within about a second of this point.
                sendReceiver(Keys.TIMER_UPDATE,millisUntilFinished)

                MyApplication().timerRemaining = millisUntilFinished
                sharedPrefs.setTimerDate(getTodayDate())
                sharedPrefs.setTimerTime(millisUntilFinished.toString())

                // Minutes, then leftover seconds without zero padding: 125000 ms gives 2 minutes
                // and 125 - 120 = 5 seconds, shown as "2 : 5".
                val text = String.format("%d : %d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                Log.d("Timer : Time Remaining","=> ${text}")
            }
        }
        timer?.start()

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * On a true "status" the "data" string is stored as the balance; either way "msg" is shown as
     * a toast.
     */
    fun apiResponse(responseObj: JSONObject) {
        val status = responseObj.getBoolean("status")
        if (status == true) {
            //Update shared pref balance
            MySharedPrefs(applicationContext).setBalance(responseObj.getString("data"))
            val msg = responseObj.getString("msg")
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

        } else {
            val msg = responseObj.getString("msg")
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    private fun getNotificationIcon(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return R.drawable.ic_coinsmall
        } else {
            R.drawable.ic_coinsmall
        }
    }


    /**
     * Tomorrow in the same dd/MM/yyyy pattern, stored when a countdown finishes.
     */
    fun getTomorrowDate(): String {
        val cal = Calendar.getInstance()

        cal.add(Calendar.DAY_OF_YEAR, 1)

        val sdf1 = SimpleDateFormat("dd/MM/yyyy")
        return sdf1.format(cal.time)

    }

    /**
     * The "time" extra is added only for TIMER_UPDATE, so start and stop broadcasts carry just
     * "key".
     */
    fun sendReceiver(key: String, time: Long = 0) {
        val intent = Intent(Keys.LOCAL_BROADCAST_INTENT)
        intent.putExtra("key", key)
        if (key == Keys.TIMER_UPDATE) {
            intent.putExtra("time", time)
        }
        broadcaster?.sendBroadcast(intent)
    }


    /**
     * The saved remaining time is kept here, so a later start on the same day resumes instead of
     * restarting.
     */
    override fun onDestroy() {
        sendReceiver(Keys.TIMER_STOP)
        timer?.cancel()
        super.onDestroy()
    }
}
