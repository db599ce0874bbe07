package com.solnerix.crispylib

import D.n_2
import D.o_2
import D.x_2
import D.y_2

import F0.m_2

import G0.C_2

import H4.u_2

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Collections

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * The refreshed token is only logged here.
     */
    override fun onNewToken(token: String) {
        Log.d("MyFirebaseMsgService", "Refreshed token: $token")
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.r.getString("from")}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)

            // Schedule a one-off background job.
            val workRequest = m_2.a_2(MyWorker::class.java).a()
            // The single MyWorker request is enqueued as a one-item list.
            C_2.d(this).a(Collections.singletonList(workRequest)).A()
        }

        // Build the notification part from the message bundle if it carries one.
        if(remoteMessage.t==null && u_2.k(remoteMessage.r)) remoteMessage.t=RemoteMessage.Notification(u_2(remoteMessage.r));

        // Check if message contains a notification payload.
        remoteMessage.t?.let {
            Log.d(TAG, "Message Notification Body: ${it.a}")
            // Throws NullPointerException when the notification part has no body.
            val body: String = it.a!!

            // Falls back to WebActivity when targetActivity has not been set.
            val tA:Class<*> = targetActivity ?: WebActivity::class.java
            val intent = Intent(this, tA)
            // CLEAR_TOP reuses a running instance of the target by finishing the activities above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later.
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

            // On Oreo and later the channel must exist before notify, or the notification is
            // dropped.
            val channelId="1";
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val notificationBuilder = o_2(this, channelId)
            val notification = notificationBuilder.s
            notification.icon = R.drawable.icon
            notificationBuilder.e = o_2.b("FCM Message")
            notificationBuilder.f = o_2.b(body)
            val bigTextStyle = n_2()
            bigTextStyle.b = o_2.b(body)
            notificationBuilder.f(bigTextStyle)
            notificationBuilder.c(true)
            notification.sound = defaultSoundUri
            // -1 is Notification.STREAM_DEFAULT, so the audio attributes below select the stream.
            notification.audioStreamType = -1
            notification.audioAttributes = AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build()
            // The pattern alternates wait and vibrate: wait 100 ms, vibrate 200 ms, wait 300 ms.
            notification.vibrate = longArrayOf(100,200,300)
            notificationBuilder.d(7)
            notification.`when` = System.currentTimeMillis()
            notificationBuilder.g = pendingIntent

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Since android Oreo notification channel is needed.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                y_2.i()
                notificationManager.createNotificationChannel(x_2.n())
            }

            // The id is always 0, so each new message replaces the previous notification.
            notificationManager.notify(0, notificationBuilder.a())
        }

    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
        /**
         * JvmField exposes this as a static field, so Java callers can set the target activity
         * directly.
         */
        @JvmField
        var targetActivity: Class<*>? = null
    }

    class MyWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

        override fun doWork(): ListenableWorker.Result {
            return ListenableWorker.Result.c_3();
        }
    }


}
