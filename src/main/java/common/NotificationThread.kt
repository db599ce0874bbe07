/*
 * Runs on its own thread and posts one reminder notification that opens the app's launch intent.
 * It then stores the post time in milliseconds under LastNotiTimeA in the Main preferences. It
 * does nothing unless BaseController's volatile flag says notifications are allowed. The
 * controller must still hold an activity when the thread runs, because the context is taken from
 * it.
 */
package common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.solnerix.wordmaster.R
import java.util.Date

/**
 * Posts the daily reminder, if notifications are allowed, and records when it was posted so that
 * at most one is posted per 24 hours.
 */
class NotificationThread(private val controller: MenuController) : Thread() {
    override fun run() {
        if (!BaseController.notificationPermissionGranted) return
        val context = controller.requireActivity().applicationContext
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android 8 on. Creating an existing channel id again changes
        // nothing, so every run may create it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(context.getString(R.string.notification_reminder))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // A fixed id makes a new reminder replace one still showing instead of stacking.
        manager.notify(NOTIFICATION_ID, notification)
        context.getSharedPreferences("Main", Context.MODE_PRIVATE).edit().putLong("LastNotiTimeA", Date().time).apply()
    }

    companion object {
        private const val CHANNEL_ID = "reminder"
        private const val NOTIFICATION_ID = 1
    }
}
