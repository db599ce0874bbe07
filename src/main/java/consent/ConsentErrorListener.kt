package consent

import android.util.Log
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

/** A failed consent update is only logged; the banner stays as it is. */
class ConsentErrorListener : ConsentInformation.OnConsentInfoUpdateFailureListener {
    override fun onConsentInfoUpdateFailure(error: FormError) {
        Log.w("ConsentErrorListener", "Consent update failed: ${error.errorCode} ${error.message}")
    }
}
