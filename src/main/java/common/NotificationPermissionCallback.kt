package common

import androidx.activity.result.ActivityResultCallback

/** Records the answer to the notification permission request. */
class NotificationPermissionCallback(private val controller: MenuController) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        if (result) BaseController.onNotificationPermissionGranted()
    }
}
