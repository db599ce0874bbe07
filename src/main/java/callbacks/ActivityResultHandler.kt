package callbacks

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import common.MenuController

/** Back from a launched screen: the purchases are asked for again. */
class ActivityResultHandler(private val type: Int, private val controller: MenuController) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        controller.queryPurchases()
    }
}
