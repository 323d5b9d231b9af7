/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a system notification
 * that opens Splash when tapped. onMessageReceived reads "body" and "key" from the data payload
 * and passes them to sendNotificationImage. That method asks Glide to load "key" as a bitmap: on
 * success it posts a big-picture notification, and on failure it falls back to the text-only
 * sendNotification. Both paths use the "GENERAL" channel and notification id 1, so each new
 * message replaces the one already shown. onNewToken stores every refreshed registration token in
 * MySharedPrefs.
 */
package com.melveno.Firebase

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.melveno.Nishant.Splash
import com.melveno.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Walks the process list from ActivityManager and returns true only when a process name equals
     * the literal exactly. A null list, or no match, returns false.
     */
    fun isAppRunning(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val procInfo = activityManager.runningAppProcesses
        if (procInfo != null) {
            for (processInfo in procInfo) {
                if (processInfo.processName == "in.melveno") {
                    return true
                }
            }
        }
        return false
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        // Any exception thrown while building the notification request is printed, and that
        // message produces no notification.
        try {
            // A null message or a payload without the entry gives null here. A missing "key"
            // reaches sendNotificationImage as the text "null" rather than null, so the image load
            // is still attempted.
            val body = remoteMessage?.data?.get("body")
            val key = remoteMessage?.data?.get("key")
            sendNotificationImage("MelveNo Notification", body, key.toString(),Intent(applicationContext, Splash::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when FCM issues a new registration token. The token is logged and saved through
     * MySharedPrefs so other code can read it later.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.d("ToKeN FcM", token)
        com.melveno.Others.MySharedPrefs(this).setFcmToken(token)
    }

    fun sendNotificationImage(title: String, message: String? = "", image: String? = "", intent: Intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and each new one replaces its extras with the latest intent.
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
       // submit() has no view target, so the loaded bitmap is delivered only to this listener,
       // which builds and posts the notification itself.
       Glide.with(this).asBitmap().load(image).listener(object : RequestListener<Bitmap> {
            override fun onResourceReady(
                resource: Bitmap?,
                model: Any?,
                target: Target<Bitmap>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                val mNotificationBuilder = Notification.Builder(applicationContext)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(notificationIcon)
                    .setStyle(Notification.BigPictureStyle().bigPicture(resource)) //Notification with Image
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setPriority(Notification.PRIORITY_HIGH)


                // Builder.setColor exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mNotificationBuilder.setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))

                }
                var notification: Notification

                // From API 26 a notification without a valid channel id is not shown. The
                // "GENERAL" channel is created below, before notify is called.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = mNotificationBuilder.setChannelId("GENERAL").build()
                } else {
                    notification = mNotificationBuilder.build()
                }
                // Assigning the flags replaces any flags the builder set with auto-cancel alone,
                // so the notification is removed when tapped.
                notification.flags = Notification.FLAG_AUTO_CANCEL
                val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The sound, vibration and importance of a channel are fixed by whichever call
                // creates it first. If sendNotification created "GENERAL" first, these settings do
                // not apply later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                    val channel = NotificationChannel("GENERAL", "General", NotificationManager.IMPORTANCE_HIGH)
                    channel.enableVibration(true)
                    channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes)
                    channel.importance = NotificationManager.IMPORTANCE_HIGH
                    notificationManager.createNotificationChannel(channel)
                }
                // The fixed id 1 makes each post replace the previous notification from this
                // service.
                notificationManager.notify(1, notification)
                // Returning true tells Glide the resource has been handled, so it is not passed on
                // to a target.
                return true
            }

            // The image could not be loaded (for example "key" was missing), so the same title,
            // text and intent go out without a picture. Returning false leaves Glide's normal
            // failure handling in place.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                sendNotification(title, message, intent)
                return false
            }
        }).submit()
    }

    @SuppressLint("NewApi")
    fun sendNotification(title: String, message: String? = "",  intent: Intent) {
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        val mNotificationBuilder = Notification.Builder(applicationContext)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(notificationIcon)
            .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
            .setContentIntent(pendingIntent)
        // Uses the device default sound flag instead of the explicit ringtone URI used in the
        // image path.
        mNotificationBuilder.setDefaults(Notification.DEFAULT_SOUND)


        var notification: Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = mNotificationBuilder.setChannelId("GENERAL").build()
        } else {
            notification = mNotificationBuilder.build()
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is created with no explicit sound or vibration. When this call runs
            // before the image path, it fixes those settings for the channel.
            val channel = NotificationChannel("GENERAL", "General", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(1, notification)
    }


    /**
     * Returns R.drawable.logodreamad on every API level.
     */
    private val notificationIcon: Int
        get() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            }
            return R.drawable.logodreamad


        }

}
