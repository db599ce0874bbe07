/*
 * Serves two jobs, chosen by type, through the shared MenuController. As an activity-result
 * callback with type 0, it checks the notification permission again and sets BaseController's
 * flag. As a consent-update listener with type 1, it loads the banner once ads may be requested.
 */
package common

import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import com.google.android.ump.ConsentInformation

/**
 * 0: back from the settings screen, the notification permission is checked again.
 * 1: the consent information was updated, so the banner may load.
 */
class ControllerCallback(private val type: Int, private val controller: MenuController) :
    ActivityResultCallback<ActivityResult>, ConsentInformation.OnConsentInfoUpdateSuccessListener {
    override fun onActivityResult(result: ActivityResult) {
        if (type != 0) return
        // Below Android 13 there is no runtime grant to check, so the flag is set without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                controller.requireActivity(), "android.permission.POST_NOTIFICATIONS"
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            BaseController.onNotificationPermissionGranted()
        }
    }

    override fun onConsentInfoUpdateSuccess() {
        if (type == 1 && controller.consentInformation?.canRequestAds() == true) controller.refreshBannerAd()
    }
}
