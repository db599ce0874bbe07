/*
 * Receives Firebase Cloud Messaging callbacks and turns them into local work: a new token is only
 * logged, a data payload enqueues a one-off WorkManager job, and a notification payload is posted
 * as a system notification. That notification opens the activity held in the companion's
 * targetActivity, or WebActivity when it is null, with CLEAR_TOP. On Oreo and later the channel is
 * created on every post, just before notify.
 */
package com.solnerix.crispylib

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Collections

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Only logs the token; nothing here stores it or sends it anywhere.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
        Log.d(TAG, "sendRegistrationTokenToServer($token)")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)

            // Schedule a one-off background job.
            val workRequest = OneTimeWorkRequest.Builder(MyWorker::class.java).build()
            // Enqueued whenever the data map is non-empty; MyWorker returns success at once, so
            // the job does no work of its own.
            WorkManager.getInstance(this).beginWith(Collections.singletonList(workRequest)).enqueue()
        }

        // getNotification() builds the notification part from the message bundle if it carries one.

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
            // A notification part without a body posts a notification with no text.
            val body: String? = it.body

            // Callers wanting another screen must set the companion field before a message
            // arrives, since it is read fresh on each notification.
            val target: Class<*> = targetActivity ?: WebActivity::class.java
            val intent = Intent(this, target)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // With request code 0 and the same target class, every notification resolves to the
            // same PendingIntent; FLAG_IMMUTABLE stops the sender from altering its intent.
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

            val channelId="1";
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            val notificationBuilder = NotificationCompat.Builder(this, channelId)
            notificationBuilder.setSmallIcon(R.drawable.icon)
            notificationBuilder.setContentTitle("FCM Message")
            notificationBuilder.setContentText(body)
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(body)
            notificationBuilder.setStyle(bigTextStyle)
            notificationBuilder.setAutoCancel(true)
            // The sound plays on the default stream, with sonification / notification audio attributes.
            notificationBuilder.setSound(defaultSoundUri)
            notificationBuilder.setVibrate(longArrayOf(100,200,300))
            notificationBuilder.setDefaults(7)
            notificationBuilder.setWhen(System.currentTimeMillis())
            notificationBuilder.setContentIntent(pendingIntent)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Since android Oreo notification channel is needed.
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(
                    NotificationChannel(channelId, "FCM", NotificationManager.IMPORTANCE_DEFAULT))
            }

            // Notification id 0 is reused, so a newer message replaces the one still shown instead
            // of adding another.
            notificationManager.notify(0, notificationBuilder.build())
        }

    }

    companion object {
        private const val TAG = "MyFirebaseMsgService"
        @JvmField
        var targetActivity: Class<*>? = null
    }

    class MyWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

        override fun doWork(): ListenableWorker.Result {
            return ListenableWorker.Result.success();
        }
    }


}
