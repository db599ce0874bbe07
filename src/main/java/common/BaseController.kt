package common

/**
 * Holds what every controller shares: whether the user has allowed notifications.
 */
open class BaseController {
    companion object {
        // Read by NotificationThread; set once the POST_NOTIFICATIONS grant is known.
        @Volatile
        var notificationPermissionGranted = false

        fun onNotificationPermissionGranted() {
            notificationPermissionGranted = true
        }
    }
}
