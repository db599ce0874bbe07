package common

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText
import com.solnerix.wordmaster.R

/**
 * A promo code is a purchase check. No code is issued in this build, so every entered code is
 * refused on the field.
 */
class SerialTextWatcher(private val controller: MenuController, private val serialText: TextInputEditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (!s.isNullOrEmpty()) serialText.error = controller.requireActivity().getString(R.string.promo_code_invalid)
    }
}
